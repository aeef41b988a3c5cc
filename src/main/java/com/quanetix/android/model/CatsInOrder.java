package com.quanetix.android.model;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.ForuCategory;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.category.HistoryCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.category.NotesCategory;
import com.quanetix.android.category.WebCategory;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.resource.ResourceRec;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the display order of categories. A stored JSON order profile is used first, and only when
 * re-ordering is enabled. Otherwise an SR2 JSON resource is used, again only when re-ordering is
 * enabled, and then an SRT comma list. Categories not placed by any of these follow in
 * alphabetical order. Notes and favorites are forced to the front and history to the end.
 */
public class CatsInOrder {
	public static final String TAG = "ub-catsinorder";
	
	private HashMap<String, SortingCat> sortingCatsMap;
	private ArrayList<String> sortedSortingCatKeys;
	
	public CatsInOrder(Context context,
			ArrayList<Category> catsList) {

		this.sortingCatsMap = new HashMap<>();
		this.sortedSortingCatKeys = new ArrayList<>();
		
		// sort catsList alphabetically
		catsList.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));

		// Look for either a json array of catcode orders stored in the db,
		// or, failing that, look for a sr2 or srt resource entry.
		UBUserSettingsDB usdb = UBUserSettingsDB.getInstance(context);
		// See if the context is to support category re-ordering.
		boolean enableReOrdering = UBActivity.getEnableReOrdering(context);
		String reOrderInfoJSONString = null;
		// First, check if the user or app customized the order in the db		
		if (enableReOrdering){
			reOrderInfoJSONString = usdb.getValue(UBUserSetting.UserSettingType.config,
					"RESOURCE_ORDER_PROFILE");			
		}
		// The stored profile wins outright, so SR2 and SRT are read only when no profile exists.
		// SRT is read even when re-ordering is disabled.
		if (reOrderInfoJSONString != null){
			getSortedCatsFromJSONArray(reOrderInfoJSONString, catsList);
		}
		else {
			ResourceDB rdb = ResourceDB.getResourceDB(context);
			ResourceRec sr2Rec = null;
			if (enableReOrdering){
				sr2Rec = rdb.getResourceByType(context,"SR2");			
			}
			if (sr2Rec != null){
				getSR2CatsByBlobOrExtra(catsList, sr2Rec);
			}
			else {
				// check for a resource of type SRT.  The blob
				// will contain the category codes, in the proper sort order.
				ResourceRec srtRec = rdb.getResourceByType(context,"SRT");				
				if (srtRec != null){
					getSRTCatsByBlobOrExtra(catsList, srtRec, context);
				}
			}
		}
		String favoritesKey = SortingCat.createKey("feature","favorites");
		String notesKey = SortingCat.createKey("feature","notes");
		String historyKey = SortingCat.createKey("feature","recent");
		boolean hasFavorites = false;
		boolean hasNotes = false;
		boolean hasHistory = false;
		// Keys already placed by a stored order keep that position. The remaining categories are
		// appended, so they keep the alphabetical order from the sort above.
		for (Category cat : catsList){
			String key = SortingCat.createSortingCatKeyFromRealCat(cat, null, null);
			if (key == null){
				Log.e(TAG, "key is null for cat: " + cat.getName());
				// A category with no derivable key is left out; the rest are still placed.
				continue;
			}
			// A feature already named in a stored order keeps its stored place, because its
			// has-flag then stays false.
			if (sortingCatsMap.containsKey(key) == false){
				if (key.equals(favoritesKey)){
					hasFavorites = true;
				}
				else if (key.equals(notesKey)){
					hasNotes = true;
				}
				else if (key.equals(historyKey)){
					hasHistory = true;
				}
				else {
					SortingCat sortingCat = new SortingCat(cat);
					sortingCatsMap.put(key, sortingCat);
					sortedSortingCatKeys.add(key);
				}				
			}
		}

		// If the catsList included these features, put them into the sorted list:
		// notes and favorites at the beginning, history at the end
		if (hasNotes){
			// Notes is inserted at 0 and then favorites at 0, so the result starts favorites,
			// notes, and then the other categories.
			addSortingCatToMap("feature",
					"notes", null,
					new NotesCategory(context), 0);			
		}
		if (hasFavorites){
			addSortingCatToMap("feature",
					"favorites", null,
					new FavoritesCategory(context), 0);			
		}
		if (hasHistory){
			addSortingCatToMap("feature",
					"recent", null,
					new HistoryCategory(context), -1);			
		}		
	}
	
	/**
	 * Entries whose real category was never attached are skipped. An example is an order entry
	 * naming a category absent from catsList.
	 */
	public ArrayList<Category> getSortedCats(){
		ArrayList<Category> catsInOrder = new ArrayList<>();
		
		for (String key : sortedSortingCatKeys){
			SortingCat sortingCat = sortingCatsMap.get(key);
			if (sortingCat != null){
				Category realCat = sortingCat.cat;
				if (realCat != null){
					catsInOrder.add(realCat);					
				}
			}
		}
		return catsInOrder;
	}
	
	private void getSR2CatsByBlobOrExtra(ArrayList<Category> catsList, ResourceRec sr2Rec){
		// The blob should contain a json array of ordered values.
		String srString = sr2Rec.getBlobAsString();
		if (srString != null){
			getSortedCatsFromJSONArray(srString, catsList);
		}
	}
		
	/**
	 * Each element needs "order", "type" and "value". A missing "order" throws before anything is
	 * added. A failure part way through the adding loop keeps the entries added before it. The
	 * attach loop below runs in either case.
	 */
	private void getSortedCatsFromJSONArray(String jsonArrayOfOrdersAndTypes, ArrayList<Category> catsList){
		try {
			// each element contains key-value pairs for "order", "type", and "value".
			JSONArray orderArray = new JSONArray(jsonArrayOfOrdersAndTypes);
			// sort the array by order
			int i;
			for (i = 0; i < orderArray.length(); i++){
				int j;
				for (j = i + 1; j < orderArray.length(); j++){
					// Both elements are re-read on every pass because a swap may have replaced the
					// one at i. Example: orders 3,1,2 end as 1,2,3.
					JSONObject orderRec = orderArray.getJSONObject(i);
					JSONObject orderRecTest = orderArray.getJSONObject(j);
					int order = orderRec.getInt("order");
					int orderTest = orderRecTest.getInt("order");
					if (order > orderTest){
						// swap the two elements
						orderArray.put(i, orderRecTest);
						orderArray.put(j, orderRec);
					}
				}
			}
			// go through again and add orders to arrays and hashmap
			for (i = 0; i < orderArray.length(); i++){
				JSONObject orderRec = orderArray.getJSONObject(i);
				String type = orderRec.getString("type");
				String value = orderRec.getString("value");
				addSortingCatToMap(type, value, null, null, -1);
			}
		} catch (JSONException e) {
			Log.e(TAG,
					"getSortedCatsFromJSONArray(), JSONException: " + e);
		}
		
		// Update sorting cats with real categories
		// For this String key to be matched with a key from a sorting cat, they must also have
		// a type and value that can be mapped appropriately
		for (Category cat : catsList){
			String catKey = SortingCat.createSortingCatKeyFromRealCat(cat,null,null);
			if (catKey != null){
				SortingCat sortingCat = sortingCatsMap.get(catKey);
				if (sortingCat != null){
					sortingCat.setCat(cat);
				}				
			}
		}
	}

	/**
	 * Tokens that are not integers are skipped silently. An integer is matched first as a
	 * ContentCategory cat code. Failing that, it is looked up as a resource ID.
	 */
	private void getSRTCatsByBlobOrExtra(ArrayList<Category> catsList, ResourceRec srtRec, Context context){
		ResourceDB rdb = ResourceDB.getResourceDB(context);
		// The blob should contain a comma separated list of ordered values.
		// The values will be either integer cat codes, or resource ids
		String srtCatCodesString = srtRec.getBlobAsString();
		if (srtCatCodesString != null){
			// tokenize by comma
			StringTokenizer tok = new StringTokenizer(srtCatCodesString, ",");
			while (tok.hasMoreTokens()){
				String catCodeStr = tok.nextToken();
				int catCode = 0;
				boolean catCodeIsValid = false;
				try {
					catCode = Integer.parseInt(catCodeStr);
					catCodeIsValid = true;					
				} catch (NumberFormatException e){
					;
				}
				boolean catFound = false;
				if (catCodeIsValid){
					// Find this category in catsList and store the cat code as the key
					for (Category cat : catsList){
						if (cat instanceof ContentCategory){
							ContentCategory contentCat = (ContentCategory)cat;
							if (contentCat.getCatCode() == catCode){
								addSortingCatToMap("category",
										contentCat.getCatCode() + "",
										null, contentCat, -1);
								catFound = true;
								break;
							}
						}
					}
				}
				if (catCodeIsValid && !catFound){
					// No matching category, so see if it's an integer representing a database resource
					ResourceRec srtResRec = rdb.getResourceByID(context, catCode);
					if (srtResRec != null){
						String srtResRecExtra = srtResRec.getExtra();
						// If the extra field is set, the label may precede a caret ('^').
						// Only look for resources to be displayed as categories.
						if ((srtResRecExtra != null) && (srtResRecExtra.contains("^"))){
							// We have to find the sorting cat that corresponds to the resource,
							// by looking for matching title.
							String catLabel = srtResRecExtra.substring(0, srtResRecExtra.indexOf("^"));
							for (Category cat : catsList){
								if (cat.getName().equals(catLabel)){
									// create the sorting cat using the label's category key
									String catKey = SortingCat.createSortingCatKeyFromRealCat(cat,null,null);
									if (catKey != null){
										StringBuilder type = new StringBuilder();
										StringBuilder value = new StringBuilder();
										// The key is split back at its first underscore, so
										// "ICL_42" gives type "ICL" and value "42". None of the
										// derived types contain an underscore, so the split is
										// exact.
										SortingCat.getKeyPartSBs(type, value, catKey);
										addSortingCatToMap(type.toString(), value.toString(), catKey, cat, -1);		
										break;						
									}
								}
							}
						}
					}
				}					
			}
		}
	}
	
	/**
	 * An index of -1 appends the key. Any other index inserts it there and shifts later keys back.
	 * A null valueAsKey becomes type_value. An existing map entry under the same key is replaced.
	 */
	private void addSortingCatToMap(String type, String value, 
			@Nullable String valueAsKey, @Nullable Category realCat, int index){
		if (valueAsKey == null){
			valueAsKey = SortingCat.createKey(type, value);			
		}
		SortingCat sortingCat = new SortingCat(type,value);
		if (realCat != null){
			sortingCat.setCat(realCat);
		}
		sortingCatsMap.put(valueAsKey, sortingCat);
		if (index == -1){
			sortedSortingCatKeys.add(valueAsKey);			
		}
		else {
			sortedSortingCatKeys.add(index,valueAsKey);						
		}			
	}
	
	/*
	 * The purpose of this class is to maintain a loosely coupled separation between 
	 * the real categories (and their names) and order stored in the user db.
	 */
	public static class SortingCat  {

		String key;
		
		String type;
		String value;
		Category cat;

		public SortingCat(String type, String value){
			this.key = SortingCat.createKey(type, value);

			this.type = type;
			this.value = value;

		}
		
		/**
		 * For a category with no mapping, the key, type and value all stay null.
		 */
		public SortingCat (Category cat){
			this.cat = cat;
			// For this String key to be matched with a key from a sorting cat, they must also have
			// a type and value that can be mapped appropriately
			StringBuilder type = new StringBuilder();
			StringBuilder value = new StringBuilder();
			this.key = SortingCat.createSortingCatKeyFromRealCat(cat,type,value);
			this.type = (type.length() > 0)? type.toString() : null;
			this.value = (value.length() > 0)? value.toString() : null;
		}
		
		public void setCat(Category cat){
			this.cat = cat;
		}
		
		public String getKey(){
			return key;
		}
		
		public JSONObject toJSONObject(int order) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", this.type);
				jsonObject.put("value", this.value);
				jsonObject.put("order", order);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return jsonObject;
		}
		
		public String toString(){
			return "key: " + this.key;
		}

		/**
		 * Example: ("feature", "favorites") gives "feature_favorites".
		 */
		public static String createKey(String type, String value){
			return type + "_" + value;
		}
		
		public static void getKeyPartSBs(StringBuilder typeSB, StringBuilder valueSB, String key){
			
			int firstUnderscoreIndex = key.indexOf('_');
			if (firstUnderscoreIndex != -1){
				typeSB.append(key.substring(0, firstUnderscoreIndex));
				valueSB.append(key.substring(firstUnderscoreIndex + 1));
			}
		}
		/**
		 * The first matching branch wins. Moving the ContentCategory test earlier would change the
		 * key of any category that also matches a later-listed type. The StringBuilders are
		 * appended to only when a branch matches.
		 */
		@Nullable
		public static String createSortingCatKeyFromRealCat(Category cat, @Nullable StringBuilder typeSB, @Nullable StringBuilder valueSB){
			// In order to match categories in the map with those in a catsList,
			// for each real category we derive a unique key to represent the entity.
			String type = null;
			String value = null;
			// While the key is a simple concatenation of the type and the value,
			// the type and value are exploded into 2 properties of this class instance
			// (used in marshalling to/from a json array of order-type-value.
			
			// GraspCategory is checked first.
			if (cat instanceof GraspCategory){
				// GRASP cats are all the same
				type = "FCD";
				value = type;
			}
			// Look for favorites before checking for content or other types.
			else if (cat instanceof FavoritesCategory){
				// FavoritesCats are always the same
				type = "feature";
				value = "favorites";
			}
			else if (cat instanceof NotesCategory){
				// NotesCats are always the same
				type = "feature";
				value = "notes";
			}
			else if (cat instanceof HistoryCategory){
				// HistoryCats are always the same
				type = "feature";
				value = "recent";
			}
			else if (cat instanceof ForuCategory){
				// Journals get "JNL_JNL" and every other foru type gets "FRU_FRU". All non-journal
				// foru categories therefore share one key, and the constructor keeps only the
				// first.
				switch(((ForuCategory)cat).getForuType()){
				case foru_journals:
					type = "JNL";
					break;
				default:
					type = "FRU";
				}
				value = type;
			}
			else if (cat instanceof MedlineCategory){
				// MedlineCats are always the same
				type = "MLC";
				value = type;
			}
			else if (cat instanceof WebCategory){
				// The resId of the WebCat uniquely identifies each
				WebCategory webCat = (WebCategory)cat;
				type = "ICL";							
	
				// Example: resId 42 gives "ICL_42".
				value = webCat.getResId() + "";
			}
			else if (cat instanceof ContentCategory){
				type = "category";
				value = ((ContentCategory)cat).getCatCode() + "";
			}
			if (typeSB != null){
				if (type != null){
					typeSB.append(type);
				}				
			}
			if (valueSB != null){
				if (value != null){
					valueSB.append(value);
				}				
			}					
			// Returns null when no branch matched.
			return (type != null)? createKey(type, value) : null;
		}		
	}
	
	/**
	 * Produces the order/type/value array read by getSortedCatsFromJSONArray. Orders start at 1
	 * because of the pre-increment, so three categories get 1, 2 and 3.
	 */
	public static JSONArray createCatJSONArray(ArrayList<Category> cats){
		JSONArray arr = new JSONArray();
		int cIdx = 0;
		for(Category cat: cats){
			SortingCat collectionCat = new SortingCat(cat);
			JSONObject jsonCollectionCat = collectionCat.toJSONObject(++cIdx );
			arr.put(jsonCollectionCat);
		}
		return arr;
	}
}
