/*
 * Package-private holder of two TextView references, name and des, with no behavior of its own.
 */
package com.brabetia.sdk.adapter;

import android.widget.TextView;

class MyView {
	
	 TextView name;
	 TextView des;
	
}
