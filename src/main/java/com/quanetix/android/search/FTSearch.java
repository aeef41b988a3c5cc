package com.quanetix.android.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.CategorySearchItem;
import com.quanetix.android.category.ContentCategory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Full Text Search
 *
 * Uses the Full Text Search support of SQLite
 */
public class FTSearch {

	/**
	 * Call the search method for the specified categories
	 *
	 * @param context The context of the main running activity
	 * @param categories An ArrayList of categories to search
	 * @param searchString The string to search the category for
	 * @param creatorId The creator id passed on to every CategorySearchItem
	 * @param searchCategories Receives an item for every category that has results
	 * @return Returns an ArrayList of SearchResult objects
	 */	
	public ArrayList<SearchResult> multiSearch(Context context, ArrayList<ContentCategory> categories, String searchString, String creatorId, ArrayList<CategorySearchItem> searchCategories) {

        // A null search string is searched as an empty string.
        if (searchString == null)
            searchString = "";
        // An odd number of double quotes removes every quote, so no unclosed phrase reaches MATCH.
        // For example, `"heart attack` becomes `heart attack`.
        int quoteCount = 0;
        for (int i=0; i < searchString.length(); i++) {
            if (searchString.charAt(i)=='"') {
                quoteCount++;
            }
        }
        // drop unbalanced quotes
        if (quoteCount % 2 != 0) {
            searchString = searchString.replaceAll("\"", "");
        }
        // These punctuation characters become spaces, so "a-b" is searched as "a b".
        searchString = searchString.replaceAll("[-,.?+=!@#$%^]"," ");
		ArrayList<SearchResult> results = new ArrayList<>();

		for (int c=0; c < categories.size(); c++) {
			ContentCategory cat = categories.get(c);

			// Search the category
			ArrayList<SearchResult> catResults = search(context, cat, searchString);
			// Categories without results add no CategorySearchItem.
			if (!catResults.isEmpty()){
				searchCategories.add(new CategorySearchItem(context,cat.getName(),cat.getCatCode(),creatorId));
				results.addAll(search(context, categories.get(c), searchString));
			}
		}
		// Sort the search results
		Collections.sort(results);
		return results;
	}

	/**
	 * Search a category
	 * 
	 * @param context The context of the main running activity
	 * @param cat The ContentCategory to search
	 * @param searchString The string to search the category for
	 * @return Returns an ArrayList of SearchResult objects
	 */
	private ArrayList<SearchResult> search(Context context, ContentCategory cat, String searchString) {
		double averageDocLength = 0.0;
		// Defaults to 1 so the average stays finite when the count query fails or returns no row.
		int numberOfDocs = 1;
		
		// create a new ArrayList to hold the search results
		ArrayList<SearchResult> searchResultsAL = new ArrayList<>();
		Cursor cursor = null;
		
		CategoriesDB catsDB = CategoriesDB.getCategoriesDB(context);
        ContentCategory catg = catsDB.getCategory(context, cat.getCatCode());
		String limitedfts = catg.getProperty(context,"limitedfts");
		int catCode = cat.getCatCode();

		SQLiteDatabase db = null;
		try {
			// open the database read-only
			db = SQLiteDatabase.openDatabase(cat.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY |
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// get the number of docs
			try {
				String[] cols = new String[1];
				cols[0]="count(title) AS numTitles";
				// in order to calculate average document length we need to
				// know the number of documents and the total length of all
				// documents
				// first: get the number of documents in the database
				cursor = db.query("docs", // "docs" is the fts virtual table
						cols,
						null,
						null,
						null,	//group by
						null,	//having
						null);
				if (cursor != null) {
					if ((cursor.getCount() > 0)) {
						if (cursor.moveToFirst()){
							numberOfDocs = cursor.getInt(cursor.getColumnIndex("numTitles"));
						}
					}
					cursor.close();
				}

				// second: get query and pass it to sqlite fts
				if ((limitedfts == null) || (!limitedfts.equalsIgnoreCase("true"))) {
					cursor = db
							.query("docs", // "docs" is the fts virtual table
									new String[] {
											"docid",
											"snippet(docs, '', '', '', 0,6) AS snippet",
											"matchinfo(docs,\"pcx\") AS matchinfo",
											"title",
											"wordcount"
									},
									"docs MATCH ?",
									new String[] { searchString },
									null, // groupBy
									null, // having
									null); // orderBy
				} else {
					// limited fts has no snippet column
					cursor = db.query("docs", // "docs" is the fts virtual table
							new String[] {
									"docid",
									"matchinfo(docs,\"pcx\") AS matchinfo",
									"title",
									"wordcount"
							},
							"docs MATCH ?",
							new String[] { searchString },
							null, // groupBy
							null, // having
							null); // orderBy
				}
				if ((cursor != null) && (cursor.getCount() > 0)) {
					if (cursor.moveToFirst()) {
						// The average is the sum of wordcount over matching rows divided by
						// numberOfDocs. For example, matches of 100, 200 and 300 words among 10
						// docs give 60.0.
						double totDocLength = 0.0;
						do {
							// wordcount arrives as text. A non-numeric value throws
							// NumberFormatException, which is not caught here.
							totDocLength += Integer.parseInt(cursor.getString(cursor.getColumnIndex("wordcount")));
						} while (cursor.moveToNext());

						averageDocLength = totDocLength / numberOfDocs;
					}

					if (cursor.moveToFirst()){
						do {
							// Get the document ID, matchinfo, and the word count
							int docID = cursor.getInt(cursor.getColumnIndex("docid"));
							byte[] match = cursor.getBlob(cursor.getColumnIndex("matchinfo"));
							int docWordCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("wordcount")));
							String title = cursor.getString(cursor.getColumnIndex("title"));

							String snippet = null;
							if ((limitedfts == null) || (!limitedfts.equalsIgnoreCase("true"))) {
								snippet = cursor.getString(cursor.getColumnIndex("snippet"));
							} else {
								// Limited FTS has no snippet column, so the title stands in.
								snippet = title;
							}

							int matchinfoc[] = convertToIntArray(match);
							//  Construct a SearchResult object and add it to the ArrayList
							SearchResult newResult = new SearchResult(catCode,docID,matchinfoc,snippet,title,docWordCount);
							searchResultsAL.add(newResult);
						} while (cursor.moveToNext());
					}
				} else {
					Log.e("fts","No Results Found for search string: " + searchString);
				}

			} catch (SQLiteException se) {
				Log.e("fts", "Error: searching sqlite fts " + se);
			}
		} catch (SQLiteException se) { //catch open database error
			Log.e("fts", "Error: searching sqlite fts " + se);
		}
		
		// Close whatever is still open, also after an error above.
		if (cursor != null) {
			cursor.close();
		}
		
		if (db != null) {
			db.close();
		}		
				
		// create a new BMSearchRanker object
		BMSearchRanker ranker = new BMSearchRanker(averageDocLength,numberOfDocs);

		// Rank the SearchResults and then sort them by score
		ranker.rankList(searchResultsAL);
		// Scores exist only after rankList, so sorting must come after ranking.
		Collections.sort(searchResultsAL);
		return searchResultsAL;
	}
	
	/**
	 * An array of bytes taken from sqlite fts match info is converted
	 * to the corresponding array of little-endian integers.
	 *
	 * @param array An array of bytes from "matchinfo" in the sqlite fts db.
	 * @return The converted array of integers.
	 */
	private int[] convertToIntArray(byte[] array) {
		// matchinfo holds 32-bit ints, read here as little-endian. Trailing bytes that do not fill
		// 4 are dropped, so 12 bytes give 3 ints.
		ByteBuffer buffer = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN);
		IntBuffer intBuffer = buffer.asIntBuffer();
		int[] results = new int[intBuffer.remaining()];
		intBuffer.get(results);
		return results;
	}

	public FTSearch() {}

}
