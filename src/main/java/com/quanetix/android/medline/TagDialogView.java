package com.quanetix.android.medline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import com.quanetix.android.record.FavMedRecord;
import java.util.ArrayList;

/** Shell until [SAVED] fills it. */
public class TagDialogView extends LinearLayout {
	public TagDialogView(Context context, FavMedRecord record) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public void show(Activity activity, Handler doneHandler) {
		throw new UnsupportedOperationException("gap");
	}

	public static ArrayList<String> getTagsForFavMedRec(Context context, FavMedRecord record) {
		throw new UnsupportedOperationException("gap");
	}
}
