/*
 * Builds the navigation drawer's menu and wires it to the drawer layout. init stores the layout
 * and list, refills the shared item list from current settings, attaches a new adapter over it and
 * replaces the drawer toggle listener. setShowUpdateApp and setInAppAction only change fields that
 * are read while the list is built, so they take effect on the next init call. initDefaultItems
 * appends rows in display order and checks app properties, user and group settings, the alerts
 * store and the resource database to decide which optional rows appear. The toggle is static, so
 * every instance shares one toggle slot.
 */
package com.quanetix.android.drawer;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.alerts.UBAlertsDB;
import com.quanetix.android.billing.InAppAction;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.sync.OnBoardingWebView;
import com.quanetix.android.sync.UBGroupSettingsDB;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.BadgeDrawerToggle;

import java.util.ArrayList;

public class NavDrawer extends UBActivity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Static, so the toggle created by the latest init on any instance is the one returned by
     * getToggle and removed by the next init.
     */
    public static BadgeDrawerToggle mDrawerToggle;


    /**
     * Backing list for the adapter; init empties and refills it before the adapter is created, so
     * the adapter starts with only the current rows.
     */
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
    private NavDrawerListAdapter adapter;
    /**
     * Read only inside initDefaultItems, so a change shows up only after init runs again.
     */
    private boolean showUpdateApp = false;
    private InAppAction inAppAction = null;

    /**
     * With a null list, only the layout and list fields are updated; the item list, adapter and
     * toggle are left as they were.
     */
    public void init(Activity context, DrawerLayout layout, ListView list) {
        mDrawerLayout = layout;
        mDrawerList = list;
        if (mDrawerList == null) return;

        clearDrawerList();
        initDefaultItems(context, navDrawerItems);

        // setting the nav drawer list adapter
        adapter = new NavDrawerListAdapter(context, navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // Detaches the toggle from an earlier init from this layout before it is replaced, so
        // repeated init calls do not stack toggles on the same layout.
        if (mDrawerToggle != null)
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        mDrawerToggle = new MyActionBarDrawerToggle(context, mDrawerLayout,
                R.drawable.ic_drawer, //nav menu toggle icon
                R.string.drawer_open, // nav drawer open - description for accessibility
                R.string.drawer_close // nav drawer close - description for accessibility
        ) {
            private static final long serialVersionUID = 1L;
            public void onDrawerClosed(View view) {

            }

            // Each opening logs an analytics event tagged with the simple class name of the
            // concrete activity.
            public void onDrawerOpened(View drawerView) {

                UBAndroid app = (UBAndroid) getApplication();
                if (app != null)
                    app.logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.settings_open, null, "displayed",
                            NavDrawer.this == null ? "NavDrawer" : NavDrawer.this.getClass().getSimpleName(),
                            "");
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

    }

    /**
     * Row order here is display order: banner and title header first, then the optional update,
     * purchase, content, account and alert rows, the support and sign-in rows, a second header
     * section, and the version row last.
     */
    private void initDefaultItems(Activity context, ArrayList<NavDrawerItem> list) {
        String appTitle = context.getResources().getString(R.string.app_title);
        Resources res = context.getResources();
        PropsLoader.getProperties(context);
        String creatorId = PropsLoader.getCreatorId(context);
        // Previewing both hides the Your Account row and switches the sign-out row's title to sign
        // in.
        boolean bPreviewing = (PropsLoader.getProperties(context).getSignInFlag() == OnBoardingWebView.SignInFlag.previewing);
        boolean useYourAccount = UBActivity.getUseYourAccount(context);

        addDrawerItem(null, -1, NavDrawerItem.DrawerType.TOP_BANNER, list);
        addDrawerItem(appTitle, -1, NavDrawerItem.DrawerType.HEADER, list);
        if (showUpdateApp) {
            NavDrawerItem update = addDrawerItem(res.getString(R.string.settings_title_update_app), R.drawable.ic_profile_sync,
                    NavDrawerItem.DrawerType.UPDATE_APP, list);
            update.setHasBadge(true);
            update.setBoldRedFont(true);
        }

        if (inAppAction != null)
            addDrawerItem(inAppAction.getDisplayText(), R.drawable.ic_profile_cart,
                    NavDrawerItem.DrawerType.IN_APP_ACTION, list).setInAppAction(inAppAction);

        addDrawerItem(res.getString(R.string.settings_title_update_content), R.drawable.ic_profile_sync,
            NavDrawerItem.DrawerType.UPDATE_CONTENT, list);
        // The manage-content row is limited to the creator id "ubub", compared without regard to
        // case.
        if (creatorId.equalsIgnoreCase("ubub"))
            addDrawerItem(res.getString(R.string.settings_title_manage_content), R.drawable.ic_profile_add_remove,
                    NavDrawerItem.DrawerType.MANAGE_CONTENT, list);

        if (!bPreviewing && useYourAccount)
            addDrawerItem(res.getString(R.string.settings_title_your_account), R.drawable.ic_profile_account,
                    NavDrawerItem.DrawerType.YOUR_ACCOUNT, list);

        // The count is passed as a format argument to the title; for example, 3 alerts gives a row
        // whose title is current_alerts formatted with 3, and the row is badged.
        int numAlerts = UBAlertsDB.getInstance(context).getNumAlerts();
        if (numAlerts > 0)
            addDrawerItem(res.getString(R.string.current_alerts, numAlerts), R.drawable.ic_profile_alert_settings,
                    NavDrawerItem.DrawerType.ALERTS, list).setHasBadge(true);

        // The alert settings row appears only when this check finds menu entries among the group
        // settings of the alert type.
        boolean hasAlertMenuItems = getAlertsForAlertSettingsMenu(context, UBGroupSettingsDB.getInstance(context).getSettingsOfTypeAndName(UBUserSetting.GroupSettingType.alert.ordinal(), null), null, null, null,null, true);
        if (hasAlertMenuItems)
            addDrawerItem(res.getString(R.string.alerts), R.drawable.ic_profile_alert_settings,
                    NavDrawerItem.DrawerType.ALERT_SETTINGS, list);

        addDrawerItem(res.getString(R.string.settings_title_getsupport), R.drawable.ic_profile_support,
            NavDrawerItem.DrawerType.GET_SUPPORT, list);
        addDrawerItem(res.getString(R.string.settings_title_givefeedback), R.drawable.ic_profile_give_feedback,
            NavDrawerItem.DrawerType.GIVE_FEEDBACK, list);
        addDrawerItem(res.getString(R.string.settings_title_rateapp), R.drawable.ic_profile_rate_this_app,
            NavDrawerItem.DrawerType.RATE_THIS_APP, list);

        String signInOutTitle = bPreviewing ? res.getString(R.string.settings_title_sign_in) :  res.getString(R.string.settings_title_sign_out);
        addDrawerItem(signInOutTitle, R.drawable.ic_profile_sign_out, NavDrawerItem.DrawerType.SIGN_OUT,
            list);

        //config property
        String alertconfig = UBUserSettingsDB.getInstance(context).getValue(UBUserSetting.UserSettingType.config, "alertstester");
        // The null check is needed because the setting may be absent; the tester row appears only
        // when its value is "true" in any letter case.
        if (alertconfig != null && alertconfig.equalsIgnoreCase("true"))
            addDrawerItem(res.getString(R.string.reset_alerts), R.drawable.ic_profile_reset_alerts, NavDrawerItem.DrawerType.RESET_ALERTS, list);

        //reordering
        ResourceDB db = ResourceDB.getResourceDB(context);
        // Reordering needs all three: a resource database, the reordering switch enabled, and a
        // resource of type "SR2".
        if (db != null && getEnableReOrdering(context) && db.getResourceByType(context, "SR2") != null)
            addDrawerItem(res.getString(R.string.settings_title_reorder_resources), R.drawable.ic_profile_reorder,
                NavDrawerItem.DrawerType.REORDER_RESOURCES, list);

        addDrawerItem(res.getString(R.string.settings_title_unbound_medicine), -1, NavDrawerItem.DrawerType.HEADER, list);
        addDrawerItem(res.getString(R.string.settings_title_aboutus), R.drawable.ic_profile_swoosh,
                NavDrawerItem.DrawerType.ABOUT_US, list);
        addDrawerItem(res.getString(R.string.settings_title_unboundapps), R.drawable.ic_profile_unbound_apps,
                NavDrawerItem.DrawerType.UNBOUND_APPS, list);

        if (getHasDeleteAcct(context))
            addDrawerItem(res.getString(R.string.settings_title_delete_account), R.drawable.ic_delete,NavDrawerItem.DrawerType.DELETE_ACCOUNT, list).setRedFont(true);

        // Always added last, with an empty title.
        addDrawerItem("", -1, NavDrawerItem.DrawerType.APP_VERSION, list);
  }

    /**
     * Returns the new row so callers can chain flags such as a badge or red font onto it.
     */
    private static NavDrawerItem addDrawerItem(String title, int icon, NavDrawerItem.DrawerType type,
        ArrayList<NavDrawerItem> list){
        NavDrawerItem retval = new NavDrawerItem(title, icon, type);
        list.add(retval);
        return retval;
    }

    public void setShowUpdateApp(boolean b) {
        showUpdateApp = b;
    }

    public void setInAppAction(InAppAction action) {
        inAppAction = action;
    }

    public BadgeDrawerToggle getToggle() {
        return mDrawerToggle;
    }

    public NavDrawerListAdapter getAdapter() {
        return adapter;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public ListView getDrawerList() {
        return mDrawerList;
    }

    /**
     * Only empties the backing list; init calls it before refilling.
     */
    public void clearDrawerList() {
        navDrawerItems.clear();
    }

    public InAppAction getInAppAction() {
        return inAppAction;
    }
}
