/*
 * Keeps flash-card decks and cards in a local SQLite database and reconciles them with the server.
 * addCard marks new cards pending. sync runs syncNow, which posts the pending cards one at a time
 * and deletes each local row only after its post is answered. It then fetches the deck list and,
 * in one transaction, replaces every deck and every non-pending card. Cards still pending survive
 * that refresh, so getCards returns them next to the server's cards.
 */
package com.quanetix.android.flashcards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.sync.HttpConn;
import com.quanetix.android.utility.PropsLoader;

import org.json.JSONArray;
import org.json.JSONObject;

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
		// The name passed is a full path under the private data directory, and getInstance
		// compares it with getDatabaseName.
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, 1);
		this.context = context;
	}

	public static synchronized SyncGrasp getInstance(Context context) {
		// A new shared helper is built whenever the private data directory for this context gives
		// a different path than the open one, so that directory gets its own grasp.db. It holds
		// the application context.
		if (instance == null || !instance.getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + DB_NAME))
			instance = new SyncGrasp(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE decks (id INTEGER PRIMARY KEY, name TEXT)");
		// pending is 1 for cards made on this device and not yet taken by the server; rows from
		// the server get the default 0. Cards have no key column, so syncNow addresses them by
		// rowid.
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
		// The handler gets an empty message whose what is 1 on success and 0 otherwise; with
		// foreground false the whole sync, network included, runs on the caller's thread.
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

	/**
	 * synchronized on the helper, so two syncs never interleave their posts or the table rebuild.
	 */
	private synchronized boolean syncNow() {
		PropsLoader props = PropsLoader.getProperties(context);
		String url = props.getBaseUrl(context) + UBActivity.getMainServletName();
		String ck = props.getCustomerKey();
		String device = UBActivity.getDeviceID(context), platform = UBActivity.getPlatform(context);
		String creator = PropsLoader.getCreatorId(context), partner = UBActivity.getPartnerId(context);
		SQLiteDatabase db = getWritableDatabase();
		try {
			ArrayList<String[]> pending = new ArrayList<>();
			try (Cursor c = db.rawQuery("SELECT rowid, deck, front, back FROM cards WHERE pending = 1", null)) {
				while (c.moveToNext())
					pending.add(new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
			}
			for (String[] p : pending) {
				ArrayList<String> names = new ArrayList<>(), values = new ArrayList<>();
				// Read two at a time as name/value pairs: (cmd, grasp), (subcmd, addcard), then
				// deck, front, back and ck, six pairs in all.
				String[] form = {"cmd", "grasp", "subcmd", "addcard", "deck", p[1], "front", p[2], "back", p[3], "ck", ck};
				for (int i = 0; i < form.length; i += 2)
					HttpConn.addNV(names, values, form[i], form[i + 1]);
				// An empty answer stops the sync at this card: cards posted before it are already
				// deleted, while this card and later ones stay pending for the next run.
				if (HttpConn.httpPost(url, names, values, true, ck, device, platform, creator, partner).isEmpty())
					return false;
				db.delete("cards", "rowid = ?", new String[] {p[0]});
			}
			String answer = HttpConn.readUrlToString(url + "?cmd=grasp&subcmd=decks&ck=" + Uri.encode(ck), true, false, ck, device,
					platform, creator, partner);
			if (answer == null)
				return false;
			// Parsed before the transaction begins, so a malformed answer leaves both tables
			// untouched.
			JSONArray decks = new JSONObject(answer).getJSONArray("decks");
			db.beginTransaction();
			try {
				db.delete("decks", null, null);
				// Pending cards are kept. Any exception before setTransactionSuccessful makes
				// endTransaction roll back the deletes and inserts together, so a half-read deck
				// list never empties the store.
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
}
