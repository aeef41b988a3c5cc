/*
 * Shows saved-item lists in a left pane and opens the chosen item in a fragment on the right.
 * onCreate reads the list type from the intent, builds SavedItemLists and inflates the record
 * layout once. initActivity then applies the layout for the current orientation and moves the list
 * pager and record layout into it, and it runs again on every configuration change. A click
 * collapses the left pane in portrait, turns a note into its record, and then shows a MEDLINE
 * results, citation or record fragment, or starts ExamActivity for an exam record in tab mode. The
 * right fragment and its class name are kept so the up button, action modes and contextual menu
 * clicks can be routed to it.
 */
package com.quanetix.android;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.ForuProfile;
import com.quanetix.android.medline.MedlCitationFrag;
import com.quanetix.android.medline.MedlResultsFrag;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.medline.SearchData;
import com.quanetix.android.notes.Note;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordFrag;
import com.quanetix.android.savables.DataChangedListener;
import com.quanetix.android.savables.OnSavedItemClickListener;
import com.quanetix.android.savables.SavedItem;
import com.quanetix.android.savables.SavedItemFragmentListener;
import com.quanetix.android.savables.SavedItemLists;

public class SavedItemTabletActivity extends UBActivity implements SavedItemFragmentListener, OnSavedItemClickListener,
        DataChangedListener {

    /**
     * Owns the left-pane lists and pager; back, filter, search and refresh events are passed on to
     * it.
     */
    private SavedItemLists savedItemLists = null;

    /**
     * Container of the list pager in the current layout; it is replaced on every initActivity.
     */
    private FrameLayout vpfl = null;

    /**
     * True while the left pane is slid off-screen in portrait; initActivity resets it because a
     * fresh layout starts expanded.
     */
    private boolean vpflCollapsed = false;
    /**
     * Fragment currently shown on the right and its class name, which doubles as its fragment tag;
     * both stay null until the first item is opened.
     */
    private Fragment fragOnTheRight = null;
    /**
     * Inflated once with no parent, so the same view and the fragment container inside it survive
     * layout rebuilds by being moved between containers.
     */
    private RelativeLayout recordLayoutRL = null;
    private FrameLayout recordLayoutFL = null;

    private String fragOnRightClassName = null;

    /**
     * Action mode set up by the right fragment; null when none is active, so only the first mode
     * to start gets set up.
     */
    private ActionMode curActionMode = null;

    public void onCreate( Bundle savedInstance ) {
        super.onCreate( savedInstance );

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true);
        actionBar.setElevation( 0);
        actionBar.setTitle( getResources().getString(R.string.app_title));

        Bundle extras = getIntent().getExtras();
        // A missing type extra falls back to the favorites list.
        SavedItemActivity.SavedItemType siType = (SavedItemActivity.SavedItemType)extras.get( SavedItemActivity.SAVED_ITEM_TYPE_ARG);
        if( siType == null )
            siType = SavedItemActivity.SavedItemType.favorites;

        savedItemLists = new SavedItemLists( this, false );
        savedItemLists.setCurItem( siType );

        recordLayoutRL = (RelativeLayout) getLayoutInflater().inflate(R.layout.record_layout_rl, null);

        initActivity();
    }

    // called from onCreate() and onConfigurationChanged() methods
    private void initActivity() {
        int ori = getResources().getConfiguration().orientation;
        Log.i("FAVS_NEW", "initActivity orientation: " + ori );

        // Landscape and portrait use different layouts, so this whole setup is repeated whenever
        // the orientation changes.
        setContentView( ori == Configuration.ORIENTATION_LANDSCAPE ? R.layout.saved_item_tab_land_rl : R.layout.saved_item_tab_rl );

        // The pager must be removed from the old container before it can be added to the new one,
        // because Android rejects adding a view that already has a parent.
        if( vpfl != null )
            vpfl.removeAllViews();
        vpfl = findViewById( R.id.saved_item_frag_fl);
        savedItemLists.addViewPagerToContainer( vpfl );

        // The new layout starts expanded, so the collapse toggle icon is cleared.
        getSupportActionBar().setHomeAsUpIndicator( null );

        vpflCollapsed = false;
        // Only layouts that include this shadow view collapse the left pane when the right side is
        // touched; returning false lets the touch still reach the views underneath.
        FrameLayout fl = findViewById( R.id.favs_frag_right_shadow);
        if( fl != null ) {
            fl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    collapseLeftFrag();
                    return false;
                }
            });
        }

        // Same reparenting rule as the pager: recordLayoutRL is detached from the previous
        // container before being added here.
        if( recordLayoutFL != null )
            recordLayoutFL.removeAllViews();
        recordLayoutFL = findViewById(R.id.record_layout_fl);
        recordLayoutFL.addView( recordLayoutRL );
    }

    /**
     * Rebuilds the layout for the new orientation while keeping savedItemLists and recordLayoutRL,
     * so list state and the open fragment carry over.
     */
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        initActivity();
    }

    public void onStart() {
        super.onStart();
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }


    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // The lists get the back key first, for example to step back within a list; only when they
        // do not consume it does the default handling run.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            if( savedItemLists.goBack() ) {
                return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    public boolean onCreateOptionsMenu( Menu menu ) {
        super.onCreateOptionsMenu( menu );
        getMenuInflater().inflate( R.menu.main, menu );
        MenuItem mi = menu.findItem( R.id.action_search);
        mi.setVisible( false );

        mi = menu.findItem( R.id.home_button);
        mi.setVisible( true );

        return true;
    }

    // the up button closes a shown filter, leaves find mode or expands the collapsed left pane before going home
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() ) {
            case android.R.id.home:
                // The checks run in priority order, and only the first match acts: an open filter,
                // then find mode in a record, then a collapsed left pane, and only then going
                // home.
                if( getSupportFragmentManager().findFragmentByTag( savedItemLists.getFilterFragmentClassName()) != null )
                    savedItemLists.removeFilterFragment();
                else if( fragOnRightClassName != null && fragOnRightClassName.equals( RecordFrag.class.getName()) &&
                        ((RecordFrag)fragOnTheRight).getShowingFind() ) {
                        ((RecordFrag)fragOnTheRight).refreshActionBar();
                }
                else if( getVPFLIsCollapsed())
                        expandLeftFrag();
                else
                    goHome(this);
                break;

            case R.id.home_button:
                goHome(this);
                break;
        }
        // The superclass still receives the item after every branch above.
        return super.onOptionsItemSelected( item );

    }

    private void collapseLeftFrag() {
        // Only acts in portrait with the pane expanded; a 400 px wide pane slides to translationX
        // -400, fully off the left edge.
        if( !isLandscape( this ) && !vpflCollapsed ) {
            animateLeftFrag( - vpfl.getWidth() );
            vpflCollapsed = true;
        }
    }

    private void expandLeftFrag() {
        if( !isLandscape( this ) && vpflCollapsed ) {
            animateLeftFrag( 0 );
            vpflCollapsed = false;
        }
    }

    private boolean getVPFLIsCollapsed() {
        // Landscape always reports expanded, whatever the flag says.
        return !isLandscape( this ) && vpflCollapsed;
    }

    private void animateLeftFrag( float to ) {
        final float targetVal = to;

        // Animates the container's translationX to the target over 300 ms.
        final ObjectAnimator oa = ObjectAnimator.ofFloat( findViewById(R.id.favorites_fragment_container), "translationX", to );
        oa.setDuration( 300 );
        oa.start();
        // update the up indicator once the animation has finished
        Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ActionBar ab = getSupportActionBar();
                if( targetVal < 0 ) {
                    ab.setHomeAsUpIndicator( R.drawable.action_bar_toggle );
                }
                else
                    ab.setHomeAsUpIndicator(null);
                return false;
            }
        });
        h.sendEmptyMessageDelayed(0, 300);
    }


    public void onSavedItemClick( SavedItem sItem ) {
        // Opening an item first slides the list away in portrait so the right pane gets the full
        // width.
        collapseLeftFrag();

        // a Note is opened as its record, positioned at the note's anchor
        if( sItem instanceof Note) {
            Note note = (Note) sItem;
            // The note becomes its record with an anchor of "note-" plus its database id, so a
            // note with id 42 opens at "note-42".
            sItem = note.toFavMedRec( this );
            ((FavMedRecord)sItem).setAnchor("note-" + note.getDBID());
        }

        if( sItem instanceof FavMedRecord) {

            FavMedRecord fmRec = (FavMedRecord)sItem;
            if( fmRec.getMedlineSavable() != null ) {
                MedlineDBSavable mSave = fmRec.getMedlineSavable();
                // A saved search opens the results fragment, with a feed URL only when the profile
                // returns one; any other MEDLINE item opens as a citation.
                if( mSave instanceof SearchData ) {
                    Bundle args = new Bundle();
                    args.putParcelable( "medlCat", new MedlineCategory( this ));
                    args.putParcelable( "searchData", mSave );
                    args.putBoolean( "savedItemTabletAct", true );
                    String feedUrl = ForuProfile.getInstance( this ).getSavedSearchFeedUrl( this, (SearchData) mSave );
                    if( feedUrl != null )
                        args.putString( "feedUrl", feedUrl );
                    setUpFragOnTheRight( CurFragType.mrf, args );
                }
                else {
                    Bundle args = new Bundle();
                    args.putParcelable( "medlCat", new MedlineCategory( this ));
                    args.putParcelable("citation", mSave);
                    args.putInt("uiModeOrd", MedlCitationFrag.UIMode.citation_view.ordinal());
                    args.putBoolean( "savedItemTabletAct", true);
                    setUpFragOnTheRight( CurFragType.mcf, args );

                }
            }
            else if( fmRec.getRecord() != null ) {

                com.quanetix.android.record.Record rec;
                if ((rec = fmRec.getRecord()) != null) {
                    // In tab mode an exam record is opened in ExamActivity instead of the right
                    // pane; all other records go to a RecordFrag.
                    if( getTabMode() &&
                            rec.getType( this ) == Record.TYPE_EXAM) {
                        Intent intent = new Intent();
                        intent.setClass( this, ExamActivity.class );
                        intent.putExtra( IntentExtraField.record.name(), fmRec.getRecord() );
                        startActivityForResult( intent, 0 );
                    } else {
                        Bundle args = new Bundle();
                        args.putParcelable("record", rec);
                        setUpFragOnTheRight( CurFragType.rf, args );
                    }
                }
            }
        }

    }

    public void onSavedItemLongClick( SavedItem sItem ) {
        // Notes get their own long-click handling; every other item is treated as a FavMedRecord.
        if( sItem instanceof Note )
            savedItemLists.longClickNotes( this, sItem );
        else {
            final FavMedRecord fmr = (FavMedRecord) sItem;
            if (fmr != null && fmr.getSavable() != null) {

                AlertDialog.Builder ab = new AlertDialog.Builder(this);

                // Pin state is read before the dialog opens, so the first entry reads unpin or
                // pin, and that same state is handed to the chosen option.
                final boolean isPinned = FavoritesDB.getInstance(SavedItemTabletActivity.this).getTagsForSavable(fmr.getSavable()).contains(FavoritesDB.PIN);
                ab.setItems(
                        new String[]{
                                isPinned ? getString(R.string.unpin_favorite) : getString(R.string.pin_favorite),
                                getString(R.string.tag_favorite),
                                getString(R.string.remove_favorite)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The clicked index is passed straight on: 0 pin or unpin, 1 tag,
                                // 2 remove, matching the order of the dialog entries and the
                                // indices used by onSavedItemPin, onSavedItemTag and
                                // onSavedItemDelete.
                                savedItemLists.doFavListItemOption( SavedItemTabletActivity.this, which, fmr, isPinned );
                            }
                        });

                AlertDialog ad = ab.create();
                ad.show();

            }
        }
    }


    public void onSavedItemPin( SavedItem sItem ) {
        if( sItem instanceof Note ) {

        }
        else {
            FavMedRecord fmr = (FavMedRecord) sItem;
            if (fmr != null && fmr.getSavable() != null) {
                // The current pin state is read from the favorites tags so the pin option knows
                // whether the item is pinned now.
                final boolean isPinned = FavoritesDB.getInstance(SavedItemTabletActivity.this).getTagsForSavable(fmr.getSavable()).contains(FavoritesDB.PIN);
                savedItemLists.doFavListItemOption(this, 0, fmr, isPinned); // 0 indicates pin option was selected
            }
        }
    }

    public void onSavedItemTag( SavedItem sItem ) {
        if( sItem instanceof Note ) {

        }
        else {
            FavMedRecord fmr = (FavMedRecord) sItem;
            if (fmr != null && fmr.getSavable() != null) {
                // Tagging does not depend on pin state, so false is passed.
                savedItemLists.doFavListItemOption(this, 1, fmr, false); // 1 indicates tag option was selected

            }
        }
    }

    public void onSavedItemDelete( SavedItem sItem ) {
        if( sItem instanceof Note ) {

        }
        else {
            FavMedRecord fmr = (FavMedRecord) sItem;
            if (fmr != null && fmr.getSavable() != null) {
                // As with tagging, the pin flag is not needed for removal.
                savedItemLists.doFavListItemOption(this, 2, fmr, false); // 2 indicates delete option was selected
            }
        }
    }

    /**
     * These notifications and the callbacks below are forwarded to savedItemLists, which owns the
     * left pane.
     */
    public void notifyFavoritesChanged() {
        savedItemLists.notifyFavoritesChanged();
    }

    public void notifyNotesChanged() {
        savedItemLists.notifyNotesChanged();
    }

    private void setUpFragOnTheRight( CurFragType fragType, Bundle args ) {
        // A new fragment is created on every call and replaces the one in record_layout inside
        // recordLayoutRL, with its class name as the tag used by onOptionsItemSelected.
        switch( fragType ) {
            case rf:
                fragOnTheRight = RecordFrag.newInstance();
                fragOnRightClassName = RecordFrag.class.getName();
                break;

            case mrf:
                fragOnTheRight = new MedlResultsFrag();
                fragOnRightClassName = MedlResultsFrag.class.getName();
                break;

            case mcf:
                fragOnTheRight = new MedlCitationFrag();
                fragOnRightClassName = MedlCitationFrag.class.getName();
                break;
        }

        if( fragOnTheRight != null ) {
            fragOnTheRight.setArguments( args );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.record_layout, fragOnTheRight, fragOnRightClassName );
            ft.commit();
        }
    }


    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Only a mode that starts while none is active is set up; a RecordFrag supplies its own, a
        // citation uses RecordActivity's shared setup, and any other fragment leaves curActionMode
        // null.
        if( curActionMode == null ) {
            if( RecordFrag.class.getName().equals( fragOnRightClassName ) ) {
                curActionMode = ((RecordFrag)fragOnTheRight).actionModeStarted( this, mode );
            }
            else if( MedlCitationFrag.class.getName().equals( fragOnRightClassName )) {
                curActionMode = RecordActivity.actionModeStarted( this, mode, false );
                // Asks the mode to recompute where its floating toolbar sits over the content.
                if( curActionMode != null )
                    curActionMode.invalidateContentRect();
            }
        }
        super.onActionModeStarted(mode);
    }

    // forwards the click to the fragment on the right, then finishes the action mode shortly after
    public void onContextualMenuItemClicked( MenuItem mi ) {

        if( fragOnTheRight != null ) {
            if (fragOnTheRight instanceof MedlCitationFrag)
                ((MedlCitationFrag) fragOnTheRight).onContextualMenuItemClicked( mi );
            else if (fragOnTheRight instanceof RecordFrag)
                ((RecordFrag) fragOnTheRight).onContextualMenuItemClicked( mi );
        }

        // The mode is finished 50 ms later rather than right away, and curActionMode is checked
        // again then because onActionModeFinished may already have cleared it.
        Handler h = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if( curActionMode != null )
                    curActionMode.finish();
                return false;
            }
        });
        h.sendEmptyMessageDelayed( 0, 50 );

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clearing the field lets the next onActionModeStarted set up a new mode.
        curActionMode = null;
        super.onActionModeFinished( mode );
    }


    public void refreshRecents() {
        savedItemLists.refreshRecents();
    }

    @Override
    public void onFilterClick() {
        savedItemLists.onFilterClick();
    }

    @Override
    public void onSearched( String query ) {
        savedItemLists.onSearched( query );
    }

    public void onRefreshed() {
        savedItemLists.onRefreshed();
    }

    public void handleFilterSelection( Object filterSelection, String tag ){
        savedItemLists.handleFilterSelection( filterSelection, tag );
    }


    /**
     * Selects the fragment built in setUpFragOnTheRight: rf a RecordFrag, mrf a MedlResultsFrag,
     * mcf a MedlCitationFrag.
     */
    private enum CurFragType { rf, mrf, mcf }
}
