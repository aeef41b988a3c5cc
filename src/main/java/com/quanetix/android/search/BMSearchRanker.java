package com.quanetix.android.search;

import java.util.ArrayList;

/**
 * Scores full-text hits with BM25 (BM25F over the columns) from matchinfo "pcx": p phrases, c
 * columns (body, title, wordcount: body first, as FTSearch takes its snippet from column 0), then
 * per phrase and column: hits in this row, hits in all rows, rows with a hit. A title hit counts
 * twice and is not scaled by the document length; the wordcount column does not count.
 */
public class BMSearchRanker {
	private static final double K1 = 1.2, B = 0.75;
	private static final double[] COLUMN_WEIGHTS = {1, 2, 0};
	private static final int TITLE = 1;

	private final double averageDocLength;
	private final int numberOfDocs;

	public BMSearchRanker(double averageDocLength, int numberOfDocs) {
		this.averageDocLength = averageDocLength;
		this.numberOfDocs = numberOfDocs;
	}

	public void rankList(ArrayList<SearchResult> results) {
		for (SearchResult r : results)
			r.setScore(score(r));
	}

	private double score(SearchResult r) {
		int[] m = r.getMatchinfo();
		if (m == null || m.length < 2)
			return 0;
		int phrases = m[0], cols = m[1];
		double norm = 1 - B + B * (averageDocLength > 0 ? r.getWordCount() / averageDocLength : 1);
		double score = 0;
		for (int p = 0; p < phrases; p++) {
			double tf = 0;
			int docsWithHit = 0;
			for (int c = 0; c < cols; c++) {
				int x = 2 + 3 * (p * cols + c);
				double w = c < COLUMN_WEIGHTS.length ? COLUMN_WEIGHTS[c] : 1;
				if (x + 2 >= m.length || w == 0)
					continue;
				tf += w * m[x] / (c == TITLE ? 1 : norm);
				docsWithHit = Math.max(docsWithHit, m[x + 2]);
			}
			double idf = Math.log(1 + (numberOfDocs - docsWithHit + 0.5) / (docsWithHit + 0.5));
			score += idf * tf * (K1 + 1) / (tf + K1);
		}
		return score;
	}
}
