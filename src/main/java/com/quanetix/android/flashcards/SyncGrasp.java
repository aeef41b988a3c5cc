package com.quanetix.android.flashcards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.utility.PropsLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The flash-card store (grasp.db: decks, cards) and its sync: cards made here wait as pending until
 * POST cogniq cmd=grasp subcmd=addcard takes them; GET cogniq?cmd=grasp&subcmd=decks gives the decks.
 */
public class SyncGrasp extends SQLiteOpenHelper {
	private static final String TAG = "ub-grasp";
	private static final String DB_NAME = "grasp.db";
	private static SyncGrasp instance;
	private final Context context;

	private SyncGrasp(Context context) {
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, 1);
		this.context = context;
	}

	public static synchronized SyncGrasp getInstance(Context context) {
		if (instance == null || !instance.getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + DB_NAME))
			instance = new SyncGrasp(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE decks (id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE cards (deck INTEGER, front TEXT, back TEXT, pending INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<DeckOld> getDecks() {
		ArrayList<DeckOld> decks = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM decks ORDER BY name", null)) {
			while (c.moveToNext())
				decks.add(new DeckOld(c.getInt(0), c.getString(1)));
		}
		return decks;
	}

	/** The deck's cards as {front, back}. */
	public ArrayList<String[]> getCards(int deck) {
		ArrayList<String[]> cards = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT front, back FROM cards WHERE deck = ? ORDER BY rowid",
				new String[] {String.valueOf(deck)})) {
			while (c.moveToNext())
				cards.add(new String[] {c.getString(0), c.getString(1)});
		}
		return cards;
	}

	/** Stores a new card as pending; the next sync sends it. */
	public void addCard(int deck, String front, String back) {
		ContentValues cv = new ContentValues();
		cv.put("deck", deck);
		cv.put("front", front);
		cv.put("back", back);
		cv.put("pending", 1);
		getWritableDatabase().insert("cards", null, cv);
	}

	/** Sends the pending cards and reloads the decks; in a new thread when foreground. doneHandler gets 1 on success, 0 else. */
	public void sync(boolean foreground, Handler doneHandler) {
		Runnable run = () -> {
			boolean ok = syncNow();
			if (doneHandler != null)
				doneHandler.sendEmptyMessage(ok ? 1 : 0);
		};
		if (foreground)
			new Thread(run).start();
		else
			run.run();
	}

	private synchronized boolean syncNow() {
		PropsLoader props = PropsLoader.getProperties(context);
		String url = props.getBaseUrl(context) + UBActivity.getMainServletName();
		String ck = props.getCustomerKey();
		SQLiteDatabase db = getWritableDatabase();
		try {
			ArrayList<String[]> pending = new ArrayList<>();
			try (Cursor c = db.rawQuery("SELECT rowid, deck, front, back FROM cards WHERE pending = 1", null)) {
				while (c.moveToNext())
					pending.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
			}
			for (String[] p : pending) {
				request(url, "cmd=grasp&subcmd=addcard&deck=" + p[1] + "&front=" + enc(p[2]) + "&back=" + enc(p[3]) + "&ck=" + enc(ck));
				db.delete("cards", "rowid = ?", new String[] {p[0]});
			}
			JSONArray decks = new JSONObject(request(url + "?cmd=grasp&subcmd=decks&ck=" + enc(ck), null)).getJSONArray("decks");
			db.beginTransaction();
			try {
				db.delete("decks", null, null);
				db.delete("cards", "pending = 0", null);
				for (int i = 0; i < decks.length(); i++) {
					JSONObject deck = decks.getJSONObject(i);
					db.execSQL("INSERT INTO decks (id, name) VALUES (?, ?)", new Object[] {deck.getInt("id"), deck.getString("name")});
					JSONArray cards = deck.optJSONArray("cards");
					for (int j = 0; cards != null && j < cards.length(); j++)
						db.execSQL("INSERT INTO cards (deck, front, back) VALUES (?, ?, ?)", new Object[] {deck.getInt("id"),
								cards.getJSONObject(j).getString("front"), cards.getJSONObject(j).getString("back")});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "grasp sync failed: " + e);
			return false;
		}
	}

	private static String enc(String s) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** GET url, or POST the form when given; the answer's text. */
	private static String request(String url, String form) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (conn.getResponseCode() != 200)
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0; )
					buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
