/*
 * Tests how AssistListAdapter turns a JSON array of sets, each holding trees, into one flat list.
 * Each set becomes a disabled header row followed by its trees as enabled rows, in the order
 * given. A tree shows the beta mark only when its treeProps has inBeta true, and a reused row view
 * must show or hide the mark for the item it now holds.
 */
package com.quanetix.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanetix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssistListAdapterTest {
	/**
	 * Two sets with three trees in all, giving five rows; only Tree A2 has inBeta.
	 */
	private static final String JSON = "[{\"displayName\":\"Set A\",\"trees\":["
			+ "{\"id\":1,\"path\":\"a1\",\"type\":\"t\",\"displayName\":\"Tree A1\",\"position\":0},"
			+ "{\"id\":2,\"path\":\"a2\",\"type\":\"t\",\"displayName\":\"Tree A2\",\"position\":1,\"treeProps\":{\"inBeta\":true}}]},"
			+ "{\"displayName\":\"Set B\",\"trees\":[{\"id\":3,\"path\":\"b1\",\"type\":\"t\",\"displayName\":\"Tree B1\",\"position\":0}]}]";

	private static String name(AssistListAdapter adapter, int i) {
		return ((AssistListAdapter.AssistListItem) adapter.getItem(i)).getDisplayName();
	}

	@Test
	public void headersAndTreesInOrderWithBetaMarkOnlyOnBetaTree() throws Exception {
		AssistListAdapter adapter = new AssistListAdapter(RuntimeEnvironment.getApplication(), JSON);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		assertEquals(5, adapter.getCount());
		String[] names = {"Set A", "Tree A1", "Tree A2", "Set B", "Tree B1"};
		boolean[] headers = {true, false, false, true, false};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], name(adapter, i));
			assertEquals(headers[i], ((AssistListAdapter.AssistListItem) adapter.getItem(i)).isTreeSet());
			// Headers cannot be clicked; tree rows can.
			assertEquals(!headers[i], adapter.isEnabled(i));
		}

		// One layout serves both kinds: a header shows its header text and hides the item part.
		View header = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, header.findViewById(R.id.list_item_header_tv).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.list_item_ll).getVisibility());

		View plain = adapter.getView(1, null, parent);
		assertEquals("Tree A1", ((TextView) plain.findViewById(R.id.list_item_tv)).getText().toString());
		assertEquals(View.GONE, plain.findViewById(R.id.beta_iv).getVisibility());

		// the recycled row of the plain tree shows the mark for the beta tree only
		View beta = adapter.getView(2, plain, parent);
		// The adapter fills in the row view it is given instead of making a new one.
		assertTrue(beta == plain);
		assertEquals(View.VISIBLE, beta.findViewById(R.id.beta_iv).getVisibility());
		// Tree B1 reuses the row that showed the mark, and the mark must be hidden again.
		assertFalse(adapter.getView(4, beta, parent).findViewById(R.id.beta_iv).getVisibility() == View.VISIBLE);
	}
}
