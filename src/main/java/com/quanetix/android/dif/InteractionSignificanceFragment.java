/*
 * Shows the interactions for the selected drugs, sorted by significance, in a list. refresh builds
 * a new InteractionListAdapter, hides the list and warning banner and shows the progress bar. It
 * then starts refreshThreaded, whose completion message to postThreadUIHandler reveals the list
 * and attaches that adapter and a click listener. refreshWithSingle also builds a new adapter, but
 * shows the banner and reports through handlers supplied by the caller. Tapping a row opens a
 * record, and when it returns, the host, which must implement InteractionSelectedListener, is told
 * to close (-1) or to reset (0).
 */
package com.quanetix.android.dif;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.utility.PropsLoader;

public class InteractionSignificanceFragment extends Fragment {

	/**
	 * onActivityResult sends -1 when a record asks to go home on phones and 0 when a record
	 * returns with no extras.
	 */
	public interface InteractionSelectedListener {
		public void onInteractionSelected(int viewNum);
	}
	private final String TAG = "IntSignificanceFragment";

	public InteractionSelectedListener mCallback;

	private RelativeLayout significanceRL;
	private ListView significanceLV;
	private ProgressBar progressBar;
	
	private InteractionListAdapter interactionListAdapter = null;


	/**
	 * Runs when refreshThreaded finishes. It hides the progress bar, shows the list and attaches
	 * the adapter built by the latest refresh. The interactionskey property is read once here and
	 * captured for header-row taps.
	 */
	private final Handler postThreadUIHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			
			if (significanceLV == null) {
				// should never be null
				Log.e(TAG, "significanceLV is null");
				return false;
			}
			
			significanceLV.setVisibility(View.VISIBLE);
			
			Activity activ = getActivity();
    		String interactionskey = CategoriesDB.getCategoriesDB(activ).
    				getCategory(activ, DIFDB.CAT_CODE).getProperty(activ, PropsLoader.Property.interactionskey.name());
    		
    		significanceLV.setAdapter(interactionListAdapter);
    		significanceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        @Override
    	        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
    	        	
    	        	DrugInteractionItem iItem = (DrugInteractionItem) av.getItemAtPosition(pos);
    	        	int code = -1;
    	        	boolean actAsItemSelected = false;
    	        	// Header rows open the record whose code is the interactionskey property;
    	        	// other rows use their own code. If the property is not a number, code stays
    	        	// -1 and the header row falls through to the severity check.
    	        	if (iItem.getType() == DrugInteractionItem.Type.SIG_HEADER_ITEM) {
    	        		try {
    	        			code = Integer.parseInt(interactionskey);
    	        			actAsItemSelected = true;
    	        		}
    	        		catch (NumberFormatException nfe) {
    	        			//ignore invalid cdr code
    	        			Log.e(TAG, "InteractionSignificanceFragment.onItemClick() -> " + nfe.getMessage());
    	        		}
    	        	}
    	        	else {
    	        		code = iItem.getCode();
    	        	}
    	        	
    	        	// A non-header row whose severity is "N" in any case opens nothing.
    	        	if (!actAsItemSelected && iItem.getSeverity().equalsIgnoreCase("N")) {
    	        		// none
    	        	}
    	        	else {
    	        	
    	        		IndexRecord ir = null;
	    	            // A code of -1 never produces a record, so nothing is started.
	    	            if (code != -1) {
	    	            	int pageNum = 0;
	    	            	ir = new IndexRecord(new RecordUrl(code, pageNum), null);
	    	            }
	    	            
	    	            // go to cdr record
	    	            if (ir != null) {
		    	            Intent intent = new Intent();
		    	            intent.setClass(activ, UBActivity.getTabMode() ? IndexAndRecActivity.class : RecordActivity.class);
		    	            intent.putExtra(UBActivity.IntentExtraField.record.name(), ir);
		    	            // Started from the fragment, so the result comes back to this
		    	            // fragment's onActivityResult.
		    	            startActivityForResult(intent, 0);
	    	            }
    	        	}
    	        }
    	    });

			
			return false;
		}
		
		
	});
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent; the layout is returned as this fragment's view.
		significanceRL = (RelativeLayout) inflater.inflate(R.layout.interactions_significance_fragment, null);
		
		progressBar = significanceRL.findViewById(R.id.pb);
		significanceLV = significanceRL.findViewById(R.id.interactions_lv);		
		
		// Returning null leaves the fragment without a view.
		if (significanceLV == null) {
			// should never be null
			Log.e(TAG, "significanceLV is null");
			return null;
		}
		
		
		// onscreen divider between listitems
		Drawable seperator = getResources().getDrawable(R.drawable.list_divider);
		significanceLV.setDivider(seperator);
		significanceLV.setDividerHeight(3);
		significanceLV.requestFocus();

		
		// refresh dereferences significanceLV and significanceRL, so it can only run after both
		// are found here.
		refresh();
		
		return significanceRL;
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException.
        try {
            mCallback = (InteractionSelectedListener) activity;
        } catch (Exception e) {
            throw new RuntimeException(activity.toString()
                    + " must implement InteractionSelectedListener");
        }
    }
	

	
	/**
	 * Each call replaces the adapter. The list stays hidden until postThreadUIHandler receives the
	 * completion message.
	 */
	public void refresh() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		significanceLV.setVisibility(View.GONE);
		
		significanceRL.findViewById(R.id.warning_banner_ll).setVisibility(View.GONE);

		interactionListAdapter = new InteractionListAdapter(getActivity(), drugListHandler);
		interactionListAdapter.refreshThreaded(InteractionListAdapter.Sort.SIGNIFICANCE, postThreadUIHandler);
	}  
	
	/**
	 * Shows the warning banner but leaves the progress bar and list visibility as they are;
	 * results go to the two handlers passed in.
	 */
	public void refreshWithSingle(Drug single, 
			Handler interactionsHandler, Handler effectsTemplateHandler) {
		
		significanceRL.findViewById(R.id.warning_banner_ll).setVisibility(View.VISIBLE); 
				
		
		interactionListAdapter = new InteractionListAdapter(getActivity(), drugListHandler);
		interactionListAdapter.refreshWithSingleThreaded(single, InteractionListAdapter.Sort.SIGNIFICANCE, 
				interactionsHandler, effectsTemplateHandler);
		
	}
	
	/**
	 * Given to each new adapter; it consumes every message without acting on it.
	 */
	private Handler drugListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}		
	});
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  
    	//requestCode is the code that was sent to it
    	//resultCode is the result code returned by the child activity through its setResult()
    	//data is intent that sends the result data back

		Bundle b = data != null ? data.getExtras() : null;
		// With extras, only a go_home string on phones closes the host, and tablets ignore it.
		// With no data or no extras, the host is told to reset to view 0.
		if (b != null) {
		  if (b.getString(UBActivity.IntentExtraField.go_home.name()) != null) { // record asked to go all the way back
			if (!UBActivity.getTabMode()) { 
				mCallback.onInteractionSelected(-1);
			}
		  }
		}
		else {
			mCallback.onInteractionSelected(0);
		}
		super.onActivityResult(requestCode, resultCode, data);   
	}

	/**
	 * Moves the selection to the first item after any header views.
	 */
	public void scrollToTop() {
		significanceLV.setSelectionAfterHeaderView();
	}	
}
