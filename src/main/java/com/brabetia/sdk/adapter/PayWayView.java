package com.brabetia.sdk.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder for one payment-method row: its label, its icon and the row itself, tinted when selected.
 */
class PayWayView {
	
	 TextView name;
	 ImageView payIcon;
	 LinearLayout line;
	
}
