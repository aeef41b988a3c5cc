/*
 * Shows one of three saved-item lists (favorites, notes or recent history) in a single fragment
 * container, chosen from an intent extra, and routes the list's callbacks to the favorites
 * database, the notes database and their sync helpers. Filter panels slide in over the list as
 * back-stack entries tagged with their class name. Filter selection, the back key and the up
 * button all find a panel by that tag to remove it. Static helpers take the activity as a
 * parameter so other screens can reuse the click, filter and dialog logic. The current filters
 * live in fields so a reopened panel starts from the current choice, and isRefreshing stops a
 * second pull-to-refresh from starting another sync.
 */
package com.quanetix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.ForuProfile;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.medline.SearchData;
import com.quanetix.android.medline.TagDialogView;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.HistoryDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.Savable;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter;
import com.quanetix.android.savables.FavoritesOnlyFilterFragment;
import com.quanetix.android.savables.FavoritesOnlyFragment;
import com.quanetix.android.savables.NotesOnlyFilterFragment;
import com.quanetix.android.savables.NotesOnlyFragment;
import com.quanetix.android.savables.OnSavedItemClickListener;
import com.quanetix.android.savables.RecentsOnlyFragment;
import com.quanetix.android.savables.SavedItem;
import com.quanetix.android.savables.SavedItemFragmentListener;
import com.quanetix.android.savables.Updatable;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.sync.SyncNotes;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.FavsAndHistoryFullView;
import com.quanetix.android.view.FavsAndHistoryView;

import java.util.ArrayList;

/**
 * Activity for showing Saved Items.
 *
 */

public class SavedItemActivity extends UBActivity implements SavedItemFragmentListener, OnSavedItemClickListener {
	
	/**
	 * Log tag written by the favorite-removal dialog handlers for each record they receive.
	 */
	protected static final String TAG = "FAVS_NEW";
	
	/**
	 * Intent extra key whose value onCreate reads as a SavedItemType; an absent value selects
	 * favorites.
	 */
	public static final String SAVED_ITEM_TYPE_ARG = "SAVED_ITEM_TYPE_ARG";
	
	public static enum SavedItemType {
		
		favorites,
		notes,
		recent

	}
	
	/**
	 * Set once in onCreate; filter handling, back handling, activity results and refresh all
	 * branch on it.
	 */
	protected SavedItemType 	siType;
	
	/**
	 * onCreate assigns only the fragment field that matches siType, so the other two stay null for
	 * the life of the activity.
	 */
	protected FavoritesOnlyFragment 			favoritesOnlyFragment 		= null;
	/**
	 * Seeded from the sticky favorites filter in onCreate and replaced in handleFilterSelection;
	 * filterClick passes it to a new favorites filter panel.
	 */
	protected FavoritesFilterRecyclerAdapter.FilterType 	activeFavsFilter 			= null;
	/**
	 * Tag paired with activeFavsFilter; it starts as an empty string and is replaced together with
	 * the filter.
	 */
	protected String 									activeFavsTag;
	
	protected NotesOnlyFragment 				notesOnlyFragment 			= null;
	/**
	 * Stays null until the user picks a note filter, so the first notes filter panel is created
	 * with null.
	 */
	protected NoteFilter 								activeNoteFilter 			= null;
	
	protected RecentsOnlyFragment 				recentsOnlyFragment 		= null;
	
	/**
	 * Set by onRefresh and cleared only by the sync completion callbacks.
	 */
	protected boolean 									isRefreshing				= false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        
        // Enables the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
                
        String title = getResources().getString(R.string.app_title);
        getSupportActionBar().setTitle(title);
        
        // The layout supplies favorites_fragment_container, which holds both the list fragment and
        // any filter panel added over it.
        setContentView(R.layout.favorites_only_cl);
        
        Bundle extras = getIntent().getExtras();
        
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A missing extra yields null here, and the first branch treats that the same as
        // favorites.
        siType = (SavedItemType)extras.get(SAVED_ITEM_TYPE_ARG);
        
        if (siType == null || siType.equals(SavedItemType.favorites)) {
        	
        	siType = SavedItemType.favorites;
        	
        	// On a new activity instance the field is still null, so this block runs and the
        	// filter state is initialised only together with the fragment.
        	if (favoritesOnlyFragment == null) {
        		
        		favoritesOnlyFragment = FavoritesOnlyFragment.newInstance();
        	
        		fragmentManager.beginTransaction()
		        	.replace(R.id.favorites_fragment_container, favoritesOnlyFragment)
		        	.commit();
	        
        		// The initial favorites filter comes from the stored properties rather than a
        		// fixed default.
        		activeFavsFilter = PropsLoader.getProperties(this).getFavoritesStickyFilter();
        	
        		activeFavsTag = "";
        		
        	}
        	
        } else if (siType.equals(SavedItemType.notes)) {
        	
        	notesOnlyFragment = NotesOnlyFragment.newInstance();
        	
        	fragmentManager.beginTransaction()
        		.replace(R.id.favorites_fragment_container, notesOnlyFragment)
        		.commit();
        	
        } else if (siType.equals(SavedItemType.recent)) {
        	
        	recentsOnlyFragment = RecentsOnlyFragment.newInstance();
        	
        	fragmentManager.beginTransaction()
        		.replace(R.id.favorites_fragment_container, recentsOnlyFragment)
        		.commit();
        	
        }
    }
    

    @Override
	public void onFilterClick() {
		
		// Hands the current filter state to the static helper, which works from any activity's
		// fragment manager and container.
		filterClick(this, siType, activeFavsFilter, activeFavsTag, activeNoteFilter, R.id.favorites_fragment_container);
		
	}
    
    /**
     * Adds the filter panel for siType only when none with its class-name tag is already in the
     * manager, so repeated taps do not stack panels. For example, a first tap on favorites finds
     * nothing, creates the panel with the current filter and tag, then slides it up onto the back
     * stack. A second tap finds that panel and leaves everything unchanged. The recent type has no
     * panel.
     */
    public static void filterClick(AppCompatActivity activity, SavedItemType siType, FavoritesFilterRecyclerAdapter.FilterType favoritesFilterType, String filterTag, NoteFilter currentNoteFilter, int containerId) {
    	
    	FragmentManager fragmentManager = activity.getSupportFragmentManager();
    	
    	Fragment filterFragment = null;
    	
    	String fragmentClassName = null;
    	
    	switch (siType) {
    	
    	case favorites:
    		
    		// The tag is the class name, the same string that getFilterFragmentClassName returns,
    		// so removal finds the panel the same way.
    		filterFragment = fragmentManager.findFragmentByTag(FavoritesOnlyFilterFragment.class.getName());
    		
    		if (filterFragment == null) { 
    			
    			filterFragment = FavoritesOnlyFilterFragment.newInstance(favoritesFilterType, filterTag);
    		
    			fragmentClassName = FavoritesOnlyFilterFragment.class.getName();
    			
    		}
    		
    		break;
    		
    	case notes:
    		
    		filterFragment = fragmentManager.findFragmentByTag(NotesOnlyFilterFragment.class.getName());
    		
    		if (filterFragment == null) {
    		
    			filterFragment = NotesOnlyFilterFragment.newInstance(currentNoteFilter);
        		
    			fragmentClassName = NotesOnlyFilterFragment.class.getName();

    		}
    		
    		break;
    		
    	case recent:
    		
    		break;
    	
    	}
    	 	
    	// fragmentClassName is set only when a new panel was created, so it also decides whether a
    	// transaction is needed.
    	if (fragmentClassName != null) {
    		
    		// add rather than replace keeps the list fragment under the panel, and the back-stack
    		// name is what removeFilterFragment pops.
    		fragmentManager.beginTransaction()
    			.setCustomAnimations(R.anim.slideupinfast, R.anim.slidedownoutfast, R.anim.slideupinfast, R.anim.slidedownoutfast)
    			.add(containerId, filterFragment, fragmentClassName)
    			.addToBackStack(fragmentClassName)
    			.commit();
    		
    	}
    	
    }
    
    @Override
	public void handleFilterSelection(Object filterSelection, String tag) {
		
		// The runtime type of the selection decides which list receives it; a selection of any
		// other type is ignored and the panel stays open.
		if (filterSelection instanceof NoteFilter) {
			
			activeNoteFilter = (NoteFilter)filterSelection;
			
			// A NoteFilter can come only from the notes panel, which filterClick opens only when
			// siType is notes, the case in which notesOnlyFragment is created.
			notesOnlyFragment.setFilterType(activeNoteFilter);
			
			removeFilterFragment();
			
		} else if (filterSelection instanceof FavoritesFilterRecyclerAdapter.FilterType) {
			
			activeFavsFilter = (FavoritesFilterRecyclerAdapter.FilterType)filterSelection;
			
			// The tag is stored with the filter so the next favorites panel opens with both.
			activeFavsTag = tag;
			
			favoritesOnlyFragment.setFilterType(activeFavsFilter, activeFavsTag);
			
			removeFilterFragment();
			
		}
		
	}
	
	/**
	 * Removes the open filter panel for the current siType and pops its back-stack entry, so a
	 * later back press does not land on an empty entry. If no such panel is added, nothing
	 * changes.
	 */
	private void removeFilterFragment() {
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		
   		String fragmentClassName = getFilterFragmentClassName(siType);
   		
   		Fragment filterFragment = fragmentManager.findFragmentByTag(fragmentClassName);
   		
   		if (filterFragment != null && filterFragment.isAdded()) {
   			
	   		fragmentManager.beginTransaction()
	   			.setCustomAnimations(R.anim.slideupinfast, R.anim.slidedownoutfast, R.anim.slideupinfast, R.anim.slidedownoutfast)
	   			.remove(filterFragment)
	   			.commit();
	   		
	   		// POP_BACK_STACK_INCLUSIVE pops the entry with this name as well as any entries pushed
	   		// above it.
	   		fragmentManager.popBackStack(fragmentClassName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
   			
   		}
		
	}
	
	/**
	 * Maps a list type to its filter panel's tag; recent has no case and yields null, which
	 * onKeyDown checks before any lookup.
	 */
	public static String getFilterFragmentClassName(SavedItemType siType) {
		
		String fragmentClassName = null;
		
		switch (siType) {
		
		case favorites:
			
			fragmentClassName = FavoritesOnlyFilterFragment.class.getName();
			
			break;
			
		case notes:
			
			fragmentClassName = NotesOnlyFilterFragment.class.getName();
			
			break;
		
		}
		
		return fragmentClassName;
		
	}
    
	@Override
	public void onStart() {
		
		super.onStart();
				
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any returning activity, whatever the request or result code, and reloads the
        // shown list with true, so edits made in the opened screen appear.
        switch (siType) {
        
        case favorites:
        	
        	favoritesOnlyFragment.update(true);
        	
        	break;
        	
        case notes:
        	
        	notesOnlyFragment.update(true);
        	
        	break;
        	
        case recent:
        	
        	recentsOnlyFragment.update(true);

        	break;
        
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first closes an open filter panel and consumes the key; only when no panel is
		// showing does the default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			final FragmentManager fragmentManager = getSupportFragmentManager();
			
			String fragmentClassName = getFilterFragmentClassName(siType);
			
			// Null for recent lists, so back goes straight to the default handling.
			if (fragmentClassName != null) {
			
				Fragment filterFragment = fragmentManager.findFragmentByTag(fragmentClassName);
		
		   		if (filterFragment != null && filterFragment.isAdded()) {
		   		   			
		   			removeFilterFragment();
		   			
		   			return true;
		   			
		   		}
		   		
			}
	   		
		}
		
		return super.onKeyDown(keyCode, event);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		
		// Up closes a filter panel if one is found and otherwise goes home; either way the result
		// of the superclass call is returned.
		if (mi.getItemId() == android.R.id.home) {

			FragmentManager fragmentManager = getSupportFragmentManager();
			
			String fragmentClassName = getFilterFragmentClassName(siType);
			
			Fragment filterFragment = fragmentManager.findFragmentByTag(fragmentClassName);

			if (filterFragment != null) {
				
				removeFilterFragment();

			} else {

				goHome(this);

			}
		}
		
		return super.onOptionsItemSelected(mi);
		
	}
	
	@Override
	public void onSearched(String searchString) {
		
		// Search text is sent only to the favorites list.
		favoritesOnlyFragment.setSearchString(searchString);
		
	}

	@Override
	public void onSavedItemClick(SavedItem item) {
		
		if (item == null) { return; }
		
		// Passing no handler makes savedItemClick open the target screen directly.
		savedItemClick(this, item, null);
		
	}
	
	/**
	 * A Note is first turned into a FavMedRecord whose anchor points at that note, then handled
	 * like a favorite. A Medline savable opens the Medline screen, with its feed URL when it is a
	 * saved search that has one. A plain record opens the exam or record screen. When a handler is
	 * given, no screen opens and a message carrying the item goes to the handler.
	 */
	public static void savedItemClick(Activity activity, SavedItem item, Handler handler) {
		
		if(item instanceof Note) {
			Note note = (Note) item;
			FavMedRecord favMedRec = note.toFavMedRec(activity);
			// For example, a note with database id 42 gets the anchor "note-42".
			favMedRec.setAnchor("note-" + note.getDBID());
			item = favMedRec;
		}
		
		if (item instanceof FavMedRecord) {
			
			FavMedRecord favMedRecord = (FavMedRecord)item;
			
			if (favMedRecord.getMedlineSavable() != null) {
				
				MedlineDBSavable dbs = favMedRecord.getMedlineSavable();
				
				if (dbs instanceof SearchData) {
					
					//Get search feed url, and if exists, pass it to medline activity.
					ForuProfile foruProfile = ForuProfile.getInstance(activity);
					// Only a saved search with a feed URL takes this path; without one it falls
					// through to the plain Medline opening below.
					String searchFeedUrl = foruProfile.getSavedSearchFeedUrl(activity, (SearchData)dbs);
					
					if (searchFeedUrl != null) {
						// In this branch and the next, the message carries the Medline savable
						// itself, not the wrapping FavMedRecord.
						if (handler != null) {
							Message msg = new Message();
							msg.obj = dbs;
							handler.sendMessage(msg);
							return;	
						}
						openMedlineActivity(activity, new MedlineCategory(activity), dbs, false, false, null, null, searchFeedUrl);
						return;
					}
				}
				
				if (handler != null) {
					Message msg = new Message();
					msg.obj = dbs;
					handler.sendMessage(msg);
				} else {
					openMedlineActivity(activity, new MedlineCategory(activity), dbs);
				}
			} else if (favMedRecord.getRecord() != null) {
				
				Record rec = favMedRecord.getRecord();
				
				// For records the message carries the whole FavMedRecord.
				if (handler != null) {
					Message msg = new Message();
					msg.obj = favMedRecord;
					handler.sendMessage(msg);
				} else {					
					Intent recordIntent = new Intent();
					// record type 2 is an exam
					if (getTabMode()) {
						recordIntent.setClass(activity, (rec.getType(activity) == Record.TYPE_EXAM) ?
							ExamActivity.class : IndexAndRecActivity.class);
					} else {
						recordIntent.setClass(activity, (rec.getType(activity) == Record.TYPE_EXAM) ?
								ExamActivity.class : RecordActivity.class);
					}
					recordIntent.putExtra(UBActivity.IntentExtraField.record.name(), rec);
					
					// Request code 0; the result comes back through onActivityResult, which
					// reloads the list.
					activity.startActivityForResult(recordIntent, 0);
				}
			} 
			
		}
		
	}
	
	@Override
	public void onSavedItemLongClick(SavedItem item) {
		
		if (item == null) { return; }
		
		// The favorites fragment takes precedence over notes, and recent lists get no long-click
		// menu because neither field is set for them.
		Fragment fragment = (favoritesOnlyFragment != null) ? 
				favoritesOnlyFragment :
				(notesOnlyFragment != null) ? notesOnlyFragment : null;
		
		if (fragment != null) {
		
			savedItemLongClick(this, item, fragment);
		
		}
		
	}
	
	@Override
	public void onSavedItemPin(SavedItem item) {
		
		// Notes have no pin state, so only favorites pass on to the cast below.
		if (item instanceof Note) { return; }
		
		FavMedRecord record = (FavMedRecord)item;
		
		if (record == null || record.getSavable() == null) { return; }
		
		FavoritesDB fdb = FavoritesDB.getInstance(this);
		
		// An item counts as pinned when its tags include FavoritesDB.PIN, and this method flips
		// that state.
		boolean isPinned = fdb.getTagsForSavable(record.getSavable()).contains(FavoritesDB.PIN);
		
		Savable s = record.getSavable();
		
		if (s != null) {
			
	        ArrayList<String> tagList = new ArrayList<String>();            
	        
	        tagList.add(FavoritesDB.PIN);
	        
	        if (isPinned) {
	        	
	        	FavoritesDB.getInstance(this).removeRecFromSpecificTags(s, tagList, true);
	        
	        } else {
	        	
	        	FavoritesDB.getInstance(this).addTagsToDB(s, tagList, true);	        	
	        }
	        // After the local change, a sync starts with no completion handler, and the list
	        // updates with false; that flag is used after local edits here, while true is used
	        // after syncs and returning activities.
	        SyncFavorites.getSyncFavorites(this).sync(false, null);
			
			favoritesOnlyFragment.update(false);
		
		}
		
	}
	
	@Override
	public void onSavedItemTag(SavedItem item) {
		
		if (item instanceof Note) { return; }
		
		FavMedRecord record = (FavMedRecord)item;
		
		if (record == null || record.getSavable() == null) { return; }
		
		// The dialog's handler updates the favorites list when the tag dialog reports back.
		new TagDialogView(this, record).show(this, 
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						if (favoritesOnlyFragment != null) {
							
							favoritesOnlyFragment.update(false);
							
						}

						return false;
					}

				}));

	}
		
	@Override
	public void onSavedItemDelete(SavedItem item) {
		
		if (item instanceof Note) { return; }
		
		FavMedRecord record = (FavMedRecord)item;
		
		if (record == null || record.getSavable() == null) { return; }
		
		Savable s = record.getSavable();
		
		// Removes the favorite and all its tag links, then syncs and updates the list, the same
		// steps as option 2 of the long-click menu.
		FavoritesDB.getInstance(this).removeSavable(s);
        FavoritesDB.getInstance(this).removeRecFromAllTags(s);
        SyncFavorites.getSyncFavorites(this).sync(false, null);
        
        favoritesOnlyFragment.update(false);
		
	}
	
	/**
	 * Notes shown in the notes fragment get a delete confirmation. Anything else is treated as a
	 * favorite and gets a menu whose positions matter: 0 pins or unpins, 1 opens the tag dialog,
	 * and 2 removes it.
	 */
	public static void savedItemLongClick(Activity activity, SavedItem item, final Fragment fragment) {
		
		if (item instanceof Note && fragment instanceof NotesOnlyFragment) {
			
			final Note note = (Note)item;
			
			if (note != null) {
		    
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    
				// The message is a prefix string, the note title and a suffix string joined
				// together.
				builder.setMessage(activity.getString(R.string.remove_note_msg_1)
						+ note.getTitle() + activity.getString(R.string.remove_note_msg_2_default));
				builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int item) {
			    		
			    		// Deletes the note, starts a notes sync, then fully reloads the notes
			    		// list.
			    		new NotesDB(activity).removeNote(note);
			    		SyncNotes.getSyncNotes(activity).sync(false, null);
			    		
			    		((NotesOnlyFragment)fragment).update(true);
			    		
			        }
			    });
			    
				builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int item) {
			    		
			        	dialog.dismiss();
			    		
			    	}			    	
			    });
			    
				AlertDialog alert = builder.create();
			    
				alert.show();
			
			}
			// Returning here keeps notes out of the FavMedRecord cast below.
			return;
			
		}
		
		final FavMedRecord record = (FavMedRecord)item;
		
		if (record == null || record.getSavable() == null) { return; }
		
		final Savable s = record.getSavable();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    
		boolean isPinned = FavoritesDB.getInstance(activity).getTagsForSavable(record.getSavable()).contains(FavoritesDB.PIN);
		
		// The order of these labels must match the case indices in the click switch below.
		String[] options = {
			(isPinned) ? activity.getString(R.string.unpin_favorite) : activity.getString(R.string.pin_favorite),
			activity.getString(R.string.tag_favorite),
			activity.getString(R.string.remove_favorite)
		};
		
		// Captured when the menu is built, so option 0 sets the opposite of the pin state shown
		// when the dialog opened.
		final boolean setPin = !isPinned;
		
		builder.setItems(options, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int item) {
	    		
	    		switch (item) {
	    		
	    		case 0: 
	    			
	    			if (s != null) {
	    				
	    		        ArrayList<String> tagList = new ArrayList<String>();            
	    		        tagList.add(FavoritesDB.PIN);
	    		        
	    		        if (setPin) {
	    		        	
	    	        		FavoritesDB.getInstance(activity).addTagsToDB(s, tagList, true);	        	
	    	        
	    		        } else {
	    		        
	    		        	FavoritesDB.getInstance(activity).removeRecFromSpecificTags(s, tagList, true);

	    		        }
	    		        SyncFavorites.getSyncFavorites(activity).sync(false, null);

    					((FavoritesOnlyFragment)fragment).update(false);
	    				
	    			}

	    			
	    			break;
	    		
	    		case 1:
	    			
	    			new TagDialogView(activity, record).show(activity, 
	    	        		new Handler(new Handler.Callback() {

	                            @Override
	                            public boolean handleMessage(Message msg) {
	                            			    	        			
	                                ((FavoritesOnlyFragment)fragment).update(false);	                                                                

	                            	return false;
	                            }

	                        }));
	    			
	    			break;
	    			
	    		case 2:
	    			
	    	        FavoritesDB.getInstance(activity).removeSavable(s);
	    	        FavoritesDB.getInstance(activity).removeRecFromAllTags(s);
	    	        SyncFavorites.getSyncFavorites(activity).sync(false, null);
	    	        
	    	        ((FavoritesOnlyFragment)fragment).update(false);
	    			
	    			break;
	    			
	    		}	    		
	        }	        
	    });
		
		AlertDialog alert = builder.create();
	    
		alert.show();
		
	}



	/**
	 * Builds a handler whose messages must carry a FavMedRecord. When the record holds a record or
	 * a Medline savable, it asks the user to confirm removal. Yes removes the record and its tags
	 * and updates the given list with false; this path starts no sync. The creator id "CQfd"
	 * selects a different message suffix.
	 */
	public static Handler getFavPopupDialogHandler(final UBActivity activity, final Updatable favsOnlyFragment) {
		return new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				final FavMedRecord favMedRecord = (FavMedRecord)msg.obj;

				Log.i(TAG, "" + favMedRecord);

				final Record record = favMedRecord.getRecord();

				final MedlineDBSavable medlineDBSavable = favMedRecord.getMedlineSavable();

				if (record != null || medlineDBSavable != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getString(R.string.remove_favorite_msg_1) + favMedRecord.getTitle()
							+ activity.getString(PropsLoader.getCreatorId(activity).equals("CQfd") ?
									R.string.remove_favorite_msg_2_cqfd : R.string.remove_favorite_msg_2_default));
					builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							FavoritesDB.getInstance(activity).removeRecord(favMedRecord);
							FavoritesDB.getInstance(activity).removeRecFromAllTags(favMedRecord.getSavable());
							favsOnlyFragment.update(false);
						}
					});
					builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
						}

					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				return false;
			}
		});
	}

	/**
	 * Same confirmation as the variant above, but after removal it reinitialises the given
	 * FavsAndHistoryView instead of updating an Updatable.
	 */
	public static Handler getFavPopupDialogHandler(final UBActivity activity, final FavsAndHistoryView fahfv, final Handler uihandler) {
		return new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				final FavMedRecord record = (FavMedRecord)msg.obj;

				Log.i(TAG, "" + record);

				Record r = record.getRecord();

				MedlineDBSavable dbSavable = record.getMedlineSavable();
				if (r != null || dbSavable != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getString(R.string.remove_favorite_msg_1) + record.getTitle()
							+ activity.getString(PropsLoader.getCreatorId(activity).equals("CQfd") ?
									R.string.remove_favorite_msg_2_cqfd : R.string.remove_favorite_msg_2_default));
					builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							FavoritesDB.getInstance(activity).removeRecord(record);
							FavoritesDB.getInstance(activity).removeRecFromAllTags(record.getSavable());
							fahfv.initialize(activity, null, true);
						}
					});
					builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
						}

					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				return false;
			}
		});
	}

	/**
	 * Builds a handler that, on any message, asks the user to confirm clearing history. Yes
	 * removes all history entries, reinitialises the view if one is given, and sends empty message
	 * 0 to uihandler if one is given. Either argument may be null.
	 */
	public static Handler getClearHistoryDialogHandler(final UBActivity activity, final FavsAndHistoryFullView fahfv, final Handler uihandler) {
		return new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(activity.getString(R.string.remove_history_msg));
				builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						HistoryDB.getInstance(activity).removeAll();
						if(fahfv != null) {
							fahfv.initialize(activity, null, true);
						}
						if (uihandler != null) {
							uihandler.sendEmptyMessage(0);
						}
					}
				});
				builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
					}

				});
				AlertDialog alert = builder.create();
				alert.show();

				return false;
			}
		});
	}
	    
    /**
     * For favorites and notes, starts a full sync whose callback reloads the list with true, stops
     * the spinner and clears isRefreshing. A pull while isRefreshing is set starts nothing and
     * leaves the running sync's callback to stop the spinner.
     */
    @Override
    public void onRefresh() {
    	
    	Log.i("UB_SyncFavs", "SavedItemActivity, onRefresh()");
    	
    	// Recents have no sync, so a pull to refresh only stops the spinner.
    	if (siType == SavedItemType.recent) { swipeLayout.setRefreshing(false); return; }
    	
    	if (!isRefreshing) {
    		
    		switch (siType) {
    		
	    	case favorites:
	    		
	    		SyncFavorites.getSyncFavorites(this).sync(true, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						
						favoritesOnlyFragment.update(true);
						
						if (swipeLayout != null) {
							
							swipeLayout.setRefreshing(false);
							
						}
						
						isRefreshing = false;
						
						return false;
					}
	    			
	    		}));
	    		
	    		break;
	    		
	    	case notes:
	    		
	    		SyncNotes.getSyncNotes(this).sync(true, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						
						notesOnlyFragment.update(true);
						
						if (swipeLayout != null) {
							
							swipeLayout.setRefreshing(false);
							
						}
						
						isRefreshing = false;
						
						return false;
					}
	    			
	    		}));
	    		
	    		break;
	    		
	    	}
	    	
    	}
    	
    	// Set after the switch, so it is true from the first pull until a sync callback clears it.
    	isRefreshing = true;
    	
    }
    
    @Override
    public void onRefreshed() {
    	
    	
    }
	
}
