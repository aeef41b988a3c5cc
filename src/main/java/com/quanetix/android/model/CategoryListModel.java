/*
 * Supplies the home screen's category rows, each with its icon and name. loadCategories builds the
 * list from the content categories in the categories database, then adds Favorites, Notes when the
 * app has a notes resource, and History, and orders it with CatsInOrder. The caller hands the
 * result to setCategories, which redraws the list.
 */
package com.quanetix.android.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.HistoryCategory;
import com.quanetix.android.category.NotesCategory;
import com.quanetix.android.images.CatImageCache;

import java.util.ArrayList;

/** The home list: each category with its icon and name, in CatsInOrder's order. */
public class CategoryListModel extends BaseAdapter {
	private final Context context;
	private ArrayList<Category> cats = new ArrayList<>();

	public CategoryListModel(Context context) {
		this.context = context;
	}

	public void setCategories(ArrayList<Category> cats) {
		this.cats = cats;
		notifyDataSetChanged();
	}

	/** Whether the account has only one content category. */
	public static boolean hasSingleCat(Context context) {
		// Counts only the database's content categories, not Favorites, Notes or History.
		return CategoriesDB.getCategoriesDB(context).getCategories(context).size() == 1;
	}

	/** The categories of cats.db with the app's own lists, in display order. */
	public static ArrayList<Category> loadCategories(Context context) {
		ArrayList<Category> list = new ArrayList<Category>(CategoriesDB.getCategoriesDB(context).getCategories(context));
		// With no content categories the list stays empty; Favorites, Notes and History are never
		// added on their own.
		if (list.isEmpty())
			return list;
		list.add(new FavoritesCategory(context));
		if (UBActivity.hasNotesResource(context))
			list.add(new NotesCategory(context));
		list.add(new HistoryCategory(context));
		return new CatsInOrder(context, list).getSortedCats();
	}

	@Override
	public int getCount() {
		return cats.size();
	}

	@Override
	public Category getItem(int position) {
		return cats.get(position);
	}

	@Override
	public long getItemId(int position) {
		Category cat = cats.get(position);
		// Content categories use their category code. The others get an id from their position (0
		// gives -1, 3 gives -4), and these negative ids differ from each other and from any
		// non-negative code.
		return cat instanceof ContentCategory ? ((ContentCategory) cat).getCatCode() : -position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.category_list_item, parent, false);
		Category cat = cats.get(position);
		ImageView icon = row.findViewById(R.id.cat_icon_iv);
		// Cleared first so a recycled row does not keep the previous category's icon if the cache
		// sets none.
		icon.setImageDrawable(null);
		CatImageCache.getCatImageCache().getCatIcon(context, cat, icon, UBActivity.getTabMode());
		((TextView) row.findViewById(R.id.list_item_tv)).setText(cat.getName());
		return row;
	}
}
