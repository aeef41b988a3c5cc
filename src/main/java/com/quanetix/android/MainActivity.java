package com.quanetix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanetix.android.alerts.UBAlert;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.HistoryCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.category.NotesCategory;
import com.quanetix.android.drawer.NavDrawer;
import com.quanetix.android.drawer.NavDrawerItem;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.model.CatsInOrder;
import com.quanetix.android.model.CategoryListModel;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.sync.OnBoardingWebView;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.utility.UBUrl;
import com.quanetix.android.view.IndexPanel;
import com.quanetix.android.view.RecordView;
import com.quanetix.android.view.SearchView;

import java.util.ArrayList;

/** The home screen: the categories in order, the settings drawer, and search. */
public class MainActivity extends UBActivity {
	private CategoryListModel model;
	private NavDrawer drawer;
	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setTitle(R.string.app_title);
		model = new CategoryListModel(this);
		ListView lv = findViewById(R.id.lv);
		lv.setAdapter(model);
		lv.setOnItemClickListener((parent, view, position, id) -> openCategory(model.getItem(position)));
		drawerLayout = findViewById(R.id.drawer_layout);
		ListView drawerList = findViewById(R.id.drawer_lv);
		drawerList.setOnItemClickListener((parent, view, position, id) -> {
			drawerLayout.closeDrawers();
			onDrawerItem(drawer.getAdapter().getItem(position));
		});
		drawer = new NavDrawer();
		init();
		if (model.getCount() == 0)
			callOpenSync();
	}

	/** Builds the drawer and shows the categories of cats.db; the message says when there are none yet. */
	@Override
	public void init() {
		drawer.init(this, drawerLayout, findViewById(R.id.drawer_lv));
		drawer.getToggle().syncState();
		model.setCategories(CategoryListModel.loadCategories(this));
		((TextView) findViewById(R.id.error_message_tv)).setText(R.string.no_categories);
		findViewById(R.id.error_message_tv).setVisibility(model.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	private void openCategory(Category cat) {
		Intent intent = new Intent();
		SavedItemActivity.SavedItemType saved = cat instanceof FavoritesCategory ? SavedItemActivity.SavedItemType.favorites
				: cat instanceof NotesCategory ? SavedItemActivity.SavedItemType.notes
				: cat instanceof HistoryCategory ? SavedItemActivity.SavedItemType.recent : null;
		if (cat instanceof MedlineCategory) {
			openMedlineActivity(this, (MedlineCategory) cat, (MedlineDBSavable) null);
			return;
		}
		if (saved != null) {
			intent.setClass(this, getTabMode() ? SavedItemTabletActivity.class : SavedItemActivity.class);
			intent.putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG, saved);
		} else {
			intent.setClass(this, getTabMode() ? IndexAndRecActivity.class : IndexActivity.class);
			intent.putExtra(IntentExtraField.category.name(), cat);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawer.getToggle().onOptionsItemSelected(item))
			return true;
		if (item.getItemId() == R.id.action_search) {
			startActivity(new Intent(this, SearchActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String webPage(String path) {
		return PropsLoader.getProperties(this).getBaseUrl(this) + path;
	}

	private void onDrawerItem(NavDrawerItem item) {
		switch (item.getType()) {
		case UPDATE_CONTENT:
			callOpenSync();
			break;
		case SIGN_OUT:
			boolean signIn = PropsLoader.getProperties(this).getSignInFlag() == OnBoardingWebView.SignInFlag.previewing;
			setSignedIn(signIn);
			break;
		case GET_SUPPORT:
		case GIVE_FEEDBACK:
			emailLaunch(getString(R.string.support_email), this);
			break;
		case RATE_THIS_APP:
		case UPDATE_APP:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			break;
		case ABOUT_US:
			UBUrl.webLaunch(webPage("about"), this, item.getTitle());
			break;
		case UNBOUND_APPS:
			UBUrl.webLaunch(webPage("apps"), this, item.getTitle());
			break;
		case YOUR_ACCOUNT:
			UBUrl.webLaunch(webPage("account"), this, item.getTitle());
			break;
		case DELETE_ACCOUNT:
			UBUrl.webLaunch(webPage("account/delete"), this, item.getTitle());
			break;
		case MANAGE_CONTENT:
			UBUrl.webLaunch(webPage("manage"), this, item.getTitle());
			break;
		case REORDER_RESOURCES:
			showReorderDialog();
			break;
		case ALERTS:
			UBAlert.showAlertsDialog(this).setOnDismissListener(d -> init());
			break;
		case ALERT_SETTINGS:
			UBAlert.showAlertSettingsDialog(this).setOnDismissListener(d -> init());
			break;
		case RESET_ALERTS:
			UBAlert.resetAlerts(this);
			init();
			break;
		case IN_APP_ACTION:
			item.getInAppAction().buy(this);
			break;
		default:
			break;
		}
	}

	/** Signing out clears the account's settings and categories; signing in restores the settings and updates. */
	private void setSignedIn(boolean signIn) {
		PropsLoader props = PropsLoader.getProperties(this);
		if (signIn) {
			props.remove(PropsLoader.Property.customer_key);
			props.remove(PropsLoader.Property.profile);
			props.setProperty(PropsLoader.Property.sign_in_flag, OnBoardingWebView.SignInFlag.signed_in.name());
		} else {
			props.setProperty(PropsLoader.Property.customer_key, "");
			props.setProperty(PropsLoader.Property.profile, "");
			props.setProperty(PropsLoader.Property.sign_in_flag, OnBoardingWebView.SignInFlag.previewing.name());
			CategoriesDB.getCategoriesDB(this).getWritableDatabase().delete("cats", null, null);
		}
		props.save(this);
		PropsLoader.resetInstance();
		init();
		if (signIn)
			callOpenSync();
	}

	/** Lists the categories; a tap moves one to the top, Save keeps the new order. */
	private void showReorderDialog() {
		ArrayList<Category> cats = CategoryListModel.loadCategories(this);
		ArrayAdapter<Category> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cats);
		ListView lv = new ListView(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener((parent, view, position, id) -> {
			cats.add(0, cats.remove(position));
			adapter.notifyDataSetChanged();
		});
		new AlertDialog.Builder(this).setTitle(R.string.reorder_hint).setView(lv)
				.setPositiveButton(R.string.save, (d, w) -> {
					UBUserSettingsDB.getInstance(this).set(UBUserSetting.UserSettingType.config.ordinal(), "RESOURCE_ORDER_PROFILE",
							CatsInOrder.createCatJSONArray(cats).toString());
					init();
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Search in a dialog over the index and record screen: a chosen record goes to navigationHandler
	 * (SEARCH_LINK, obj = the record), an exam opens in ExamActivity. searchText is searched at once,
	 * in full text when fullText is set and there is full text.
	 */
	public static void showSearchDialogForTablet(IndexAndRecActivity activity, Handler navigationHandler, IBinder windowToken,
			IndexPanel indexPanel, String searchText, boolean fullText) {
		activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(windowToken, 0);
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewGroup frame = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.search_view_ll, null);
		SearchView searchView = new SearchView(activity, frame, indexPanel == null ? null : indexPanel.getCategory(),
				new Handler(Looper.getMainLooper(), msg -> {
					IndexEntry entry = (IndexEntry) msg.obj;
					IndexRecord rec = new IndexRecord(new RecordUrl(entry.getUrl()),
							CategoriesDB.getCategoriesDB(activity).getCategory(activity, entry.getCatCode()));
					dialog.dismiss();
					if (rec.getType(activity) == Record.TYPE_EXAM) {
						activity.startActivityForResult(new Intent(activity, ExamActivity.class).putExtra(IntentExtraField.record.name(), rec), 0);
						return true;
					}
					if (indexPanel != null)
						indexPanel.setOpen(false, false);
					Bundle data = new Bundle();
					data.putBoolean(RecordView.BundleKey.SEARCH_LINK.name(), true);
					Message link = Message.obtain(navigationHandler, 0, rec);
					link.setData(data);
					link.sendToTarget();
					return true;
				}));
		dialog.setContentView(searchView);
		if (searchText != null) {
			int tab = fullText && hasFulltextSearch() ? 1 : 0;
			if (tab == 1)
				searchView.fulltextSearchFromRecord(activity);
			searchView.setCurTabIndex(activity, tab, searchText);
		}
		DisplayMetrics dm = getDisplayMetrics(activity);
		dialog.getWindow().setLayout(dm.widthPixels * 3 / 4, dm.heightPixels * 3 / 4);
		dialog.show();
	}
}
