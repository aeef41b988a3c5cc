package com.quanetix.android.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.resource.ResourceRec;

/**
 * A category's icon: the PNG of its ICN resource (by resource id, else by category name in the
 * resource's extra), or a bundled drawable.
 */
public class CatIcon {
	private int drawableRes = -1;
	private BitmapDrawable bd;

	public CatIcon(int drawableRes) {
		this.drawableRes = drawableRes;
	}

	public CatIcon(Context context, String catName, int resId, boolean tablet) {
		ResourceDB db = ResourceDB.getResourceDB(context);
		ResourceRec rec = resId != -1 ? db.getResourceByID(context, resId) : db.getResourceByExtra(context, catName, "ICN");
		byte[] png = rec == null ? null : rec.getBlob();
		Bitmap bitmap = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
		if (bitmap != null)
			bd = new BitmapDrawable(context.getResources(), bitmap);
	}

	/** The loaded icon, or null when there is none (or it is a bundled drawable). */
	public BitmapDrawable getBd() {
		return bd;
	}

	/** Shows the icon in the view; false when there is no icon to show. */
	public boolean setImageViewImage(ImageView imageView) {
		if (bd != null)
			imageView.setImageDrawable(bd);
		else if (drawableRes != -1)
			imageView.setImageResource(drawableRes);
		else
			return false;
		return true;
	}
}
