/*
 * Binds a list of string maps to rows, showing the "name" and "des" entries in the row's two text
 * views. Rows are recycled: the first inflation stores a MyView holder in the row's tag, and later
 * reuse reads it back instead of looking the views up again.
 */
package com.brabetia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brabetia.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心的条目列表，每行显示"name"和"des"。
 */
public class ListViewAdapter extends ArrayAdapter<HashMap<String, String>> {

	public ListViewAdapter(Context context, List<HashMap<String, String>> list) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(Helper.getLayoutId(getContext(), "itg_listview_item"), null);
			holder = new MyView();
			holder.name = convertView.findViewById(Helper.getResId(getContext(), "itg_listview_name"));
			holder.des = convertView.findViewById(Helper.getResId(getContext(), "itg_listview_des"));
			convertView.setTag(holder);
		} else {
			holder = (MyView) convertView.getTag();
		}
		holder.name.setText(getItem(position).get("name"));
		holder.des.setText(getItem(position).get("des"));
		return convertView;
	}
}
