package com.quanetix.android.category;

import android.content.Context;

import com.quanetix.android.index.Index;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.index.IndexManager;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.resource.ResourceRec;

import java.util.ArrayList;
import java.util.HashSet;

public class CategorySearchItem {
	
	private final int MAX_HITS_PER = 20;

	private String catname;
	private int catCode;
	private String creatorId;
	private int searchIndex = 0;	//default to search index zero
	private Index pi = null;
	private boolean init = false;
	private ArrayList<ArrayList<IndexEntry>> resultSetArr = null;
	
	public CategorySearchItem(Context context, String catname, int catcode, String creatorId){
		this.catname = catname;
		this.catCode = catcode;
		this.creatorId = creatorId;
		
		//which search index should be used to search this category
		int index = 0;
		ResourceRec resRec = ResourceDB.getResourceDB(context).getResourceByExtra(context, catname, "QIS");
		if (resRec != null){
			String blob = resRec.getBlobAsString();

			// The QIS resource text after the first comma is taken as the search index, e.g. "x,
			// 2" gives 2. If there is no comma or the tail is not a number, index 0 is used.
			int pos = blob.indexOf(',');
			if (pos != -1){
				blob = blob.substring(pos+1).trim();
				try{
					index = Integer.parseInt(blob);
				}catch (NumberFormatException e){
					//ignore nfe
				}
			}
		}
		searchIndex = index;
		
		pi = IndexManager.getSearchableIndex(context, catname, catcode, searchIndex, creatorId);
		init = true;
	}
	
	public boolean isSeachable(){
		return init && pi != null;
	}
	
	public int search(Context context, ArrayList<ArrayList<IndexEntry>> resultSetArr, String query, boolean qis) {
		// The constructor always sets init, so an index that was null at construction is never
		// looked up again, and every search returns 0 hits.
		if (init && pi == null)
			return 0;
		
		if (pi == null){
			 pi = IndexManager.getSearchableIndex(context, catname, catCode, searchIndex, this.creatorId);
			 init = true;
		}
		
		int num_hits = 0;
		if (pi != null){
			// MAX_HITS_PER (20) is passed to findEntries. The caller's list is kept so
			// getResultSetArr returns the last search's results; it stays null until a search
			// runs.
			num_hits = pi.findEntries(context, resultSetArr, query, MAX_HITS_PER, qis);
			this.resultSetArr = resultSetArr;
		}
		return num_hits;
	}
	
	public ArrayList<ArrayList<IndexEntry>> getResultSetArr(){
		return resultSetArr;
	}
	
	public String getCatName(){
		return catname;
	}
	public int getCatCode(){
		return catCode;
	}
	
	public Index getIndex(){
		return pi;
	}
	
	/**
	 * Convenience static method for adding a hit to a result sub-array without inserting duplicates.
	 * If resultSet is null the hit is always added. Otherwise a key built from the hit's
	 * name, id and page is checked against resultSet, and the hit is only added if the key is new.
	 * @param resultSetSubArr
	 * @param hit
	 * @param resultSet
	 * @return True if the hit was added
	 */
	public static boolean addToResultSet(ArrayList<IndexEntry> resultSetSubArr, IndexEntry hit, HashSet<String> resultSet) {
		if (resultSet == null) {
		    resultSetSubArr.add(hit);
		    return true;
		}
		// The duplicate key joins name, id and page, e.g. "Aspirin:12:0".
		String key = hit.getName() + ":" + hit.getId() + ":" + hit.getPage();
		if (resultSet.contains(key)){
		    return false;	    //key found - doing nothing
		}else {
		    resultSet.add(key);
		    resultSetSubArr.add(hit);
		    return true;
		}
	}

}
