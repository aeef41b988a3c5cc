/*
 * Hosts the search fragment under its own toolbar. onStart passes any search_data string from the
 * intent to the application object, which adds the fragment into the fl container. onStop stores
 * the fragment's saved state back in the application object. Activity results go to the fragment
 * first.
 */
package com.quanetix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quanetix.android.search.SearchFragment;

public class SearchActivity extends UBActivity {

    private SearchFragment searchFragment = null;

    public void onCreate( Bundle savedInstState ) {
        super.onCreate( savedInstState );

        setContentView( R.layout.search_fragment_fl );

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar( tb );

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setTitle( R.string.search );
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        String searchData = null;
        if( extras != null ) {
            searchData = extras.getString( IntentExtraField.search_data.name(), null );
        }

        // This runs on every start, so the fragment reference is renewed whenever the activity
        // returns to the foreground.
        searchFragment = ((UBAndroid) getApplication()).addSearchFragment( R.id.fl, getSupportFragmentManager(), searchData );
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // The fragment gets the result first; if it does not handle it, the superclass sees it
        // only when no goto_search extra is present, so a result with goto_search set is dropped
        // here.
        if( !(searchFragment != null && searchFragment.doActivityResult( requestCode, resultCode, data )) ) {
            Bundle extras = data != null ? data.getExtras() : null;
            if( extras == null || (extras != null && extras.getString( IntentExtraField.goto_search.name()) == null))
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    public void onStop() {
        if( searchFragment != null ) {
            // The state is captured before super.onStop so the fragment is still attached when it
            // is saved.
            Fragment.SavedState savedState = getSupportFragmentManager().saveFragmentInstanceState( searchFragment );
            ((UBAndroid)getApplication()).setSearchFragSavedState( savedState );
        }
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Up simply finishes this screen, returning to whatever screen opened it.
        if( item.getItemId() == android.R.id.home ) {
            finish();
            return true;
        }
        else
            return super.onOptionsItemSelected( item );
    }
}
