package com.brabetia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brabetia.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心的条目列表，每行显示"name"和"des"。
 */
public class ListViewAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;

	public ListViewAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "itg_listview_item"), null);
			holder = new MyView();
			holder.name = (TextView) convertView.findViewById(Helper.getResId(context, "itg_listview_name"));
			holder.des = (TextView) convertView.findViewById(Helper.getResId(context, "itg_listview_des"));
			convertView.setTag(holder);
		} else {
			holder = (MyView) convertView.getTag();
		}
		holder.name.setText(list.get(position).get("name"));
		holder.des.setText(list.get(position).get("des"));
		return convertView;
	}
}
