/*
 * Turns a JSON array of tree sets into one flat list for an Android list view. Each set adds a
 * header entry, followed by one entry per tree, and entries are numbered in the order they are
 * added. Headers are disabled, so only tree rows respond to clicks. getView switches one row
 * layout between the header look and the item look. A tree entry can also build its URL from the
 * base URL, an extra segment, the tree's path, a creator id and a record number.
 */
package com.quanetix.android.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    private ArrayList<AssistTreeSet> assistTreeSets;
    private final ArrayList<AssistListItem> assistListItems;

    // jsonData is an array of tree sets, each with a "displayName" and an array of "trees".
    // The list shows every tree set as a header followed by its trees.
    public AssistListAdapter(Context context, String jsonData) throws JSONException {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        JSONArray treeSetsJA = new JSONArray(jsonData);

        assistTreeSets = new ArrayList<>();
        assistListItems = new ArrayList<>();

        // Counts headers and trees together, so it matches the list index. For example, set A with
        // two trees gives header 0 and trees 1 and 2, and set B's header is then 3.
        int position = 0;

        for (int i = 0; i < treeSetsJA.length(); i++) {
            JSONObject treeSet = treeSetsJA.getJSONObject(i);
            String displayName = treeSet.getString("displayName");

            // Only the set's display name is used here; its trees are added below as separate list
            // items.
            AssistTreeSet assistTreeSet = new AssistTreeSet(displayName, null);

            assistListItems.add(new AssistListItem(assistTreeSet, displayName, position++));
            assistTreeSets.add(assistTreeSet);

            JSONArray treesJA = treeSet.getJSONArray("trees");
            for(int j=0; j < treesJA.length(); j++) {
                JSONObject treeJO = treesJA.getJSONObject(j);

                int id = treeJO.getInt("id");

                String path = treeJO.getString("path");

                String type = treeJO.getString("type");

                // Reuses displayName for each tree; the header item above has already taken the
                // set's name.
                displayName = treeJO.getString("displayName");

                // The tree's own position from the JSON, separate from its index in this list.
                int btPosition = treeJO.getInt("position");

                // treeProps is optional; a missing object or a missing "inBeta" key both leave the
                // tree out of beta.
                JSONObject treePropsJO = treeJO.optJSONObject("treeProps");

                boolean inBeta = false;
                if (treePropsJO != null) {
                    inBeta = treePropsJO.optBoolean("inBeta", false);
                }

                AssistTree assistTree = new AssistTree(id, path, type, displayName, inBeta, btPosition);
                assistListItems.add(new AssistListItem(assistTree, displayName, position++));
            }
        }
    }

    @Override
    public int getCount() {
        return assistListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return assistListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index is used as the id, so ids follow the build order.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        AssistListItem assistListItem = assistListItems.get(position);
        // Headers return false, so they act as unclickable separators.
        return !assistListItem.isTreeSet();
    }


    public static class AssistListItem {
        private final String displayName;
        private final int position;
        private final boolean isTreeSet;
        private Object treeOrTreeSet;

        public AssistListItem(Object treeOrTreeSet, String displayName, int position) {
            this.displayName=displayName;
            this.position=position;
            this.treeOrTreeSet=treeOrTreeSet;
            // Decided once here; any object that is not an AssistTreeSet is later cast to
            // AssistTree in buildUrl and getView.
            this.isTreeSet = treeOrTreeSet instanceof AssistTreeSet;
        }
        public String getDisplayName() {
            return displayName;
        }

        public int getPosition() {
            return position;
        }

        public boolean isTreeSet() {
            return isTreeSet;
        }

        public String buildUrl(Context context, String baseUrlExtra, int creatorId, int recordNum) {

            // Headers have no URL, so callers get null for them.
            if (isTreeSet) {
                return null;
            }

            AssistTree assistTree = (AssistTree) treeOrTreeSet;
            PropsLoader props = PropsLoader.getProperties(context);
            String baseUrl = props.getAlwaysLiveBaseUrl(context);

            // Strips the always-live base prefix, so the extra may be given with or without it.
            // For example, with base "B" and extra "Bassist", it becomes "assist" and the result
            // is getBaseUrl + "assist/" + path + "/7/42" for creator 7 and record 42.
            if (baseUrlExtra.startsWith(baseUrl)) {
                baseUrlExtra = baseUrlExtra.substring(baseUrl.length());
            }

            return props.getBaseUrl(context) + baseUrlExtra + "/" + assistTree.getPath() + "/" + creatorId + "/" + recordNum;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout row;

        // Inflates a row only when no recycled row is offered; otherwise it reuses the old one.
        if (convertView == null) {
            row = (LinearLayout) inflater.inflate(R.layout.assist_list_item, null);

        } else {
            row = (LinearLayout) convertView;
        }

        AssistListItem listItem = assistListItems.get(position);

        LinearLayout itemLayout = row.findViewById(R.id.list_item_ll);
        TextView itemTV = row.findViewById(R.id.list_item_tv);
        TextView headerTV = row.findViewById(R.id.list_item_header_tv);

        ImageView betaIV = row.findViewById(R.id.beta_iv);

        // set the real content
        if (listItem.isTreeSet()) {

            // show the header
            headerTV.setVisibility(View.VISIBLE);
            headerTV.setText(listItem.getDisplayName());

            // hide the item
            itemLayout.setVisibility(View.GONE);
            // Clears the text so a recycled tree row shows no stale name while it is hidden.
            itemTV.setText("");

        } else {
            headerTV.setVisibility(View.GONE);
            // Clears the header text for the same reason when a header row is reused for a tree.
            headerTV.setText("");

            itemLayout.setVisibility(View.VISIBLE);
            itemTV.setText(listItem.getDisplayName());

            AssistTree assistTree = (AssistTree) listItem.treeOrTreeSet;
            // Sets visibility both ways because a recycled row may still show the icon from an
            // earlier tree.
            if (assistTree.isInBeta()){
                betaIV.setVisibility(View.VISIBLE);
            } else {
                betaIV.setVisibility(View.GONE);
            }
        }
        return row;
    }


}
