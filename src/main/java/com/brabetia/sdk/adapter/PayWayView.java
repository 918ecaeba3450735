package com.brabetia.sdk.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder for one payment-method row: its label, icon and divider line.
 */
class PayWayView {
	
	 TextView name;
	 ImageView payIcon;
	 LinearLayout line;
	
}
