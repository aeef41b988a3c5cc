package com.quanetix.android.dif;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.R;

import java.util.ArrayList;

/** A list of drugs; the selected drugs' rows have a remove button and mark the drug shown against the rest. */
public class DrugListAdapter extends BaseAdapter {
	public static final int CUR_SINGLE_NONE = -1;
	/** Position in the selected list of the drug shown against the rest. */
	public static int curSinglePos = CUR_SINGLE_NONE;

	private final Context context;
	private final View.OnClickListener removeListener;
	private ArrayList<Drug> drugs = new ArrayList<>();

	/** removeListener gets the remove button, tagged with its row's position; null for a list without one. */
	DrugListAdapter(Context context, View.OnClickListener removeListener) {
		this.context = context;
		this.removeListener = removeListener;
	}

	void setDrugs(ArrayList<Drug> drugs) {
		this.drugs = drugs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return drugs.size();
	}

	@Override
	public Drug getItem(int position) {
		return drugs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.addView(LayoutInflater.from(context).inflate(R.layout.list_item_tv, row, false),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (removeListener != null) {
				TextView remove = new TextView(context);
				remove.setText(R.string.dif_remove);
				remove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
				remove.setGravity(Gravity.CENTER_VERTICAL);
				remove.setOnClickListener(removeListener);
				row.addView(remove);
			}
		}
		((TextView) row.getChildAt(0)).setText(drugs.get(position).getName());
		if (removeListener != null) {
			row.getChildAt(1).setTag(position);
			row.setBackgroundColor(position == curSinglePos ? context.getColor(R.color.banner_color) : 0);
		}
		return row;
	}
}
