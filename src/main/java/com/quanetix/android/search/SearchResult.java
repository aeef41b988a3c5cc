/*
 * Holds one full-text hit with the values the ranker needs; the score stays 0 until
 * BMSearchRanker.rankList sets it.
 */
package com.quanetix.android.search;

/** One full-text hit: a docs row with its matchinfo "pcx" values; sorts best score first. */
public class SearchResult implements Comparable<SearchResult> {
	private final int catCode;
	private final int docid;
	/**
	 * Phrase count, column count, then three ints per phrase and column; the getter returns this
	 * same array.
	 */
	private final int[] matchinfo;
	private final String snippet;
	private final String title;
	private final int wordCount;
	private double score;

	public SearchResult(int catCode, int docid, int[] matchinfo, String snippet, String title, int wordCount) {
		this.catCode = catCode;
		this.docid = docid;
		this.matchinfo = matchinfo;
		this.snippet = snippet;
		this.title = title;
		this.wordCount = wordCount;
	}

	public int getCatCode() {
		return catCode;
	}

	public int getDocid() {
		return docid;
	}

	public int[] getMatchinfo() {
		return matchinfo;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTitle() {
		return title;
	}

	public int getWordCount() {
		return wordCount;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	@Override
	public int compareTo(SearchResult other) {
		// Arguments are swapped so an ascending sort puts higher scores first: 2.5 sorts ahead of
		// 1.0.
		return Double.compare(other.score, score);
	}
}
