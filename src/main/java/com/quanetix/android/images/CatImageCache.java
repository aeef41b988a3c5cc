/*
 * Caches category icons under string keys in one process-wide map and applies them to an
 * ImageView. A key is a resource id when one exists, otherwise the category name, with "-lrg"
 * appended for tablets. Built-in category types get fixed drawables that are applied at once and
 * never stored. Web and other categories get a CatIcon built from the context and name, and it is
 * stored only when applying it to the view succeeds.
 */
package com.quanetix.android.images;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.quanetix.android.R;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.ForuCategory;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.category.HistoryCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.category.NotesCategory;
import com.quanetix.android.category.WebCategory;

import java.util.HashMap;

public class CatImageCache extends HashMap<String, CatIcon> {

    private static final long serialVersionUID = 5622644606489384411L;

    private static CatImageCache instance = null;

    /**
     * Created lazily on the first call; later calls return the same map.
     */
    public static CatImageCache getCatImageCache() {
        if (instance == null)
            instance = new CatImageCache();

        return instance;
    }

    public ImageView getCatIcon(Context context, Category cat, ImageView imageView,
        boolean bTablet) {

        // A null category leaves the view unchanged.
        if (cat == null) return imageView;
        // Stays -1 except for web categories, so only they are keyed by resource id and all others
        // by name.
        int resId = -1;
        if (cat instanceof WebCategory)
            resId = ((WebCategory)cat).getResId();
        String resName = cat.getName();

        // For example, a web category with resource id 42 on a tablet gives "42-lrg", and a
        // category named "Drugs" on a phone gives "Drugs".
        String key = constructKey(cat.getName(), resId, bTablet);
        CatIcon catIcon = getCatIconWithKey(key);
        // On a hit the result of applying the icon is ignored.
        if (catIcon != null) catIcon.setImageViewImage(imageView);
        else {
            // These branches return before the put below, so fixed-drawable icons are built again
            // on every miss and never cached.
            if (cat instanceof FavoritesCategory) {
                catIcon = new CatIcon(R.drawable.ic_favorites);
                catIcon.setImageViewImage(imageView);
                return imageView;
            } else if (cat instanceof HistoryCategory) {
                catIcon = new CatIcon(R.drawable.ic_history);
                catIcon.setImageViewImage(imageView);
                return imageView;
            } else if (cat instanceof NotesCategory) {
                catIcon = new CatIcon(R.drawable.notes_category_icon);
                catIcon.setImageViewImage(imageView);
                return imageView;
            } else if (cat instanceof GraspCategory) {
                catIcon = new CatIcon((bTablet ?
                        R.drawable.grasp_category_icon_tablet : R.drawable.grasp_category_icon));
                catIcon.setImageViewImage(imageView);
                return imageView;
            } else if (cat instanceof MedlineCategory) {
                // Foru categories are handled inside the Medline branch and pick icons by foru
                // type instead of by icon type.
                if (cat instanceof ForuCategory) {
                    ForuCategory fCat = (ForuCategory) cat;
                    switch (fCat.getForuType()) {
                        case foru_journals:
                            catIcon = (bTablet ?
                                    new CatIcon(R.drawable.ic_prime_foru_journals_tab) : new
                                            CatIcon(R.drawable.ic_prime_foru_journals));
                            break;
                        default:
                            catIcon = (bTablet ?
                                    new CatIcon(R.drawable.ic_prime_foru_category_tab) : new
                                            CatIcon(R.drawable.ic_prime_foru_category));
                            break;
                    }
                } else {
                    MedlineCategory medCat = (MedlineCategory) cat;
                    switch (medCat.getIconType()) {
                        case favs_citation:
                            catIcon = new CatIcon(R.drawable.medl_favs_citation_icon);
                            break;
                        case favs_search:
                            catIcon = new CatIcon(R.drawable.medl_favs_search_icon);
                            break;
                        case notes_citation:
                            // Note citations reuse the favorites citation drawable.
                            catIcon = new CatIcon(R.drawable.medl_favs_citation_icon);
                            break;
                        default:
                            catIcon = (bTablet ?
                                    new CatIcon(R.drawable.ic_prime_foru_search_tab) : new
                                            CatIcon(R.drawable.ic_prime_foru_search));
                            break;
                    }
                }
                catIcon.setImageViewImage(imageView);
                return imageView;
            } else if (cat instanceof WebCategory) {
                catIcon = new CatIcon(context, resName, ((WebCategory)cat).getResId(), bTablet);
            } else {
                Log.i("jjj", "CatImageCache: creating new CatIcon, cat: " + cat.getName());
                catIcon = new CatIcon(context, resName, -1, bTablet);
            }
            // Stored only if the image was actually set, so a failed load is tried again on the
            // next call.
            if (catIcon.setImageViewImage(imageView))
                put(key, catIcon);
        }
        return imageView;
    }

    /**
     * Keys by name only, so a non-web category with the same name shares this entry; for example,
     * "Drugs" on a tablet looks up "Drugs-lrg".
     */
    public ImageView getCatIconFromName(Activity context, String catName, ImageView imageView
            , boolean bTablet) {

        int resId = -1;
        String key = constructKey(catName, resId, bTablet);
        CatIcon catIcon = getCatIconWithKey(key);
        if (catIcon != null) catIcon.setImageViewImage(imageView);
        else {
            catIcon = new CatIcon(context, catName, -1, bTablet);
            if (catIcon.setImageViewImage(imageView))
                put(key, catIcon);
        }
        return imageView;
    }

    private CatIcon getCatIconWithKey(String key) {
        if (this.containsKey(key)) {
            return get(key);
        }
        return null;
    }

    private String constructKey(String catName, int resId, boolean bTablet) {
        String retval = "";

        // -1 means no resource id; the empty-string prefix makes the id concatenate as text, so id
        // 7 on a phone gives "7".
        if (resId != -1) return retval + resId + (bTablet ? "-lrg" : "");
        return catName + (bTablet ? "-lrg" : "");
    }

}
