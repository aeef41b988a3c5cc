package com.quanetix.android.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.R;

/** Something the user can buy in the app: the store's product id and the text offering it. */
public class InAppAction implements Parcelable {
	private final String productId;
	private final String displayText;

	public InAppAction(String productId, String displayText) {
		this.productId = productId;
		this.displayText = displayText;
	}

	protected InAppAction(Parcel in) {
		productId = in.readString();
		displayText = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(displayText);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<InAppAction> CREATOR = new Parcelable.Creator<InAppAction>() {
		public InAppAction createFromParcel(Parcel in) {
			return new InAppAction(in);
		}

		public InAppAction[] newArray(int size) {
			return new InAppAction[size];
		}
	};

	public String getDisplayText() {
		return displayText;
	}

	/** Asks the store for the product and says whether it was bought. */
	public boolean buy(Context context) {
		boolean bought = BillingService.purchase(context, productId);
		new AlertDialog.Builder(context).setMessage(bought ? R.string.purchase_done : R.string.purchase_not_done)
				.setPositiveButton(android.R.string.ok, null).show();
		return bought;
	}
}
