/*
 * Robolectric tests of the flash-card feature: syncing SyncGrasp against a local StandInServer,
 * browsing decks and stepping through cards, and making a card from a record screen or from the
 * form dialog. setUp clears all content with TestContent.reset() and points PropsLoader's base_url
 * at the server, so every request the app makes during a test goes to that server; tearDown stops
 * it. Results are checked in the local store through getDecks and getCards, and on the server
 * through serverCards or by reading the decks URL directly.
 */
package com.quanetix.android.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.GraspStudyActivity;
import com.quanetix.android.IndexActivity;
import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.MainActivity;
import com.quanetix.android.R;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.record.IndexRecordSection;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.HttpConn;
import com.quanetix.android.utility.PropsLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GraspTest {
	/**
	 * Robolectric application context, passed to every singleton the tests reach (SyncGrasp,
	 * PropsLoader and the databases).
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Root URL returned by StandInServer.start; makeCard builds its decks query from it.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		// The assignment inside the call keeps the URL in base while it sets the property. Reset
		// runs first so that no store keeps data from an earlier test.
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.base_url, base = StandInServer.start());
	}

	@After
	public void tearDown() {
		// Also runs after the test that already stopped the server partway through.
		StandInServer.stop();
	}

	/** The cards of deck 7 on the stand-in, as a new install gets them (after sending any waiting card). */
	private int serverCards() {
		// The first sync sends any waiting card. Deleting every row of cards and syncing again
		// leaves only what the server returns, so the count is the server's deck, not the local
		// one. Example: after one card is added to the two cards the server starts with, this
		// returns 3.
		SyncGrasp store = SyncGrasp.getInstance(ctx);
		store.sync(false, null);
		store.getWritableDatabase().delete("cards", null, null);
		store.sync(false, null);
		return store.getCards(7).size();
	}

	@Test
	public void syncSendsPendingCardsAndStoresDecksKeepingCardsWhenServerIsDown() throws Exception {
		SyncGrasp store = SyncGrasp.getInstance(ctx);
		// addCard only queues the card locally; the sync that follows sends it and then fetches
		// the decks.
		store.addCard(7, "Q", "A");
		store.sync(false, null);
		assertEquals("[Heart]", store.getDecks().toString());
		assertEquals("[Pacemaker?, SA node]", Arrays.toString(store.getCards(7).get(1)));
		// Index 2 is the new card, after the server's two cards at 0 and 1.
		assertEquals("[Q, A]", Arrays.toString(store.getCards(7).get(2)));
		assertEquals(3, serverCards());

		// With the server down the sync cannot reach it; the test requires the unsent card and the
		// earlier deck list to stay, so deck 7 holds 4 cards locally (3 plus the new one).
		StandInServer.stop();
		store.addCard(7, "Kept", "until sent");
		store.sync(false, null);
		assertEquals(4, store.getCards(7).size());
		assertEquals("[Heart]", store.getDecks().toString());
	}

	@Test
	public void graspCategoryListsDecksAndStudiesCardByCard() {
		SyncGrasp.getInstance(ctx).sync(false, null);
		// A category of type "grasp": as asserted below, IndexActivity starts GraspStudyActivity
		// for it straight away instead of showing an index.
		GraspCategory cat = new GraspCategory(900, "Flash Cards", "grasp", 1, "{}");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent(ctx, IndexActivity.class).putExtra(IntentExtraField.category.name(), cat)).setup().get();
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(GraspStudyActivity.class.getName(), open.getComponent().getClassName());

		GraspStudyActivity list = Robolectric.buildActivity(GraspStudyActivity.class, open).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		// With no deck_id extra, GraspStudyActivity lists the decks; row 0 is the "Heart" deck
		// synced above.
		assertEquals("Heart", lv.getAdapter().getItem(0).toString());
		lv.performItemClick(null, 0, 0);
		Intent deck = shadowOf(list).getNextStartedActivity();
		// The deck list passes the id as a String, "7".
		assertEquals("7", deck.getStringExtra(IntentExtraField.deck_id.name()));

		// IndexActivity's deck handler gives the id as an int
		for (Intent in : new Intent[] {deck, new Intent(ctx, GraspStudyActivity.class).putExtra(IntentExtraField.deck_id.name(), 7)}) {
			// Both intents, one with the String id and one with the int id, must open the same
			// deck.
			GraspStudyActivity study = Robolectric.buildActivity(GraspStudyActivity.class, in).setup().get();
			TextView text = study.findViewById(android.R.id.text1);
			TextView button = study.findViewById(android.R.id.button1);
			// Each click on button1 moves one side on: front, back, next front, next back, then
			// the grasp_done text after the last card. Four clicks reach the done text; the fifth
			// click has no assertion after it.
			String[] seen = {"Normal rate?", "60-100", "Pacemaker?", "SA node", study.getString(R.string.grasp_done)};
			for (String s : seen) {
				assertEquals(s, text.getText().toString());
				button.performClick();
			}
		}
	}

	/** Makes a card of the record shown with its card button; the stand-in's deck then has it. */
	private void makeCard(Activity a, String back) throws Exception {
		// The card button on the record screen shows GraspRecordFormFrag; idling the main looper
		// runs the fragment transaction so the tag lookup below finds it.
		a.findViewById(R.id.grasp_b).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ((GraspRecordFormFrag) a.getFragmentManager().findFragmentByTag("fragment_grasp_form_dialog")).getDialog();
		((EditText) dialog.findViewById(R.id.grasp_back_et)).setText(back);
		// The positive button saves the card; the second idle runs the work it posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		String decks = base + "cogniq?cmd=grasp&subcmd=decks&ck=demo-key";
		// The card reaches the server off the main thread, so this polls up to 300 times with 10
		// ms sleeps, about 3 seconds, until the back text shows up in the decks reply.
		for (int i = 0; i < 300 && !HttpConn.readUrlToString(decks, false, false, null, null, null, null, null).contains(back); i++)
			Thread.sleep(10);
		// The value just before "back" in the reply must be "Overview", the front the form filled
		// in for this record.
		assertTrue(HttpConn.readUrlToString(decks, false, false, null, null, null, null, null).contains("\"Overview\",\"back\":\"" + back));
	}

	@Test
	public void cardFromARecordReachesTheServerOnPhoneAndTablet() throws Exception {
		TestContent.loadSample(ctx);
		// Setup the record screen needs before it opens: the grasp_version property, a resources
		// row (4, 'FCD', 'Flash Cards') and a first sync.
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.grasp_version, "1");
		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (4, 'FCD', 'Flash Cards', NULL)");
		SyncGrasp.getInstance(ctx).sync(false, null);
		makeCard(TestContent.fromHome("Clinical Handbook", "Cardiology", "Atrial Fibrillation"), "Rate or rhythm");
		// Switches to the tablet landscape configuration, so the second fromHome goes through the
		// tablet screens; both ways must put a card on the server.
		RuntimeEnvironment.setQualifiers("sw720dp-land");
		makeCard(TestContent.fromHome("Clinical Handbook", "Cardiology", "Atrial Fibrillation"), "Anticoagulate");
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletHomeOpensFlashCardsAndStudiesADeck() {
		SyncGrasp.getInstance(ctx).sync(false, null);
		// Category 700 of type grasp is added after the sync, so the home list shows it.
		CategoriesDB.getCategoriesDB(ctx).getWritableDatabase().execSQL("INSERT INTO cats VALUES (700, 'Flash Cards', 'grasp', 1, '{}')");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView cats = home.findViewById(R.id.lv);
		// Clicks every row whose text contains "Flash Cards"; with the one row inserted here, one
		// activity is started.
		for (int i = 0; i < cats.getCount(); i++)
			if (cats.getItemAtPosition(i).toString().contains("Flash Cards"))
				shadowOf(cats).performItemClick(i);
		// On sw720dp the home click starts IndexAndRecActivity, which then starts the deck list;
		// row 0 of that list opens the deck and shows its first front.
		IndexAndRecActivity tablet = Robolectric.buildActivity(IndexAndRecActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GraspStudyActivity decks = Robolectric.buildActivity(GraspStudyActivity.class, shadowOf(tablet).getNextStartedActivity()).setup().get();
		shadowOf((ListView) decks.findViewById(android.R.id.list)).performItemClick(0);
		GraspStudyActivity study = Robolectric.buildActivity(GraspStudyActivity.class, shadowOf(decks).getNextStartedActivity()).setup().get();
		assertEquals("Normal rate?", ((TextView) study.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void recordFormSavesCardOfChosenSectionToDeck() throws Exception {
		SyncGrasp.getInstance(ctx).sync(false, null);
		// Built with no extras; the activity only hosts the dialog.
		GraspStudyActivity host = Robolectric.buildActivity(GraspStudyActivity.class).setup().get();
		ArrayList<IndexRecordSection> sections = new ArrayList<>(Arrays.asList(
				new IndexRecordSection(1, 1, "Dosage"), new IndexRecordSection(2, 1, "Side effects")));
		// The sections are "Dosage" and "Side effects"; with "page2" the front field is filled
		// with the second section's title, as the next assertion checks.
		GraspRecordFormFrag frag = GraspRecordFormFrag.newInstance("Grasp", 12, 1201, "page2", sections);
		frag.show(host.getSupportFragmentManager(), "fragment_grasp_form_dialog");
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) frag.getDialog();
		assertEquals("Side effects", ((EditText) dialog.findViewById(R.id.grasp_front_et)).getText().toString());
		((EditText) dialog.findViewById(R.id.grasp_back_et)).setText("Nausea");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// 3 is the server's two cards plus the new one, and index 2 of deck 7 holds it, so the
		// form saved to deck 7.
		assertEquals(3, serverCards());
		assertEquals("[Side effects, Nausea]", Arrays.toString(SyncGrasp.getInstance(ctx).getCards(7).get(2)));
	}
}
