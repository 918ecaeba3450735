/*
 * Shows payment ways as rows with a name and an icon, and marks one selected row with a light
 * background. The selection is a position held here: setSelected stores it and redraws, and
 * PayActivity reads it back through getSelected when it places an order. Rows are recycled through
 * a PayWayView holder kept in each row's tag.
 */
package com.brabetia.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brabetia.sdk.bean.PayListBean;
import com.brabetia.sdk.tools.Helper;

import java.util.List;

/**
 * 支付方式列表，图标按pay_type选取，选中的一行加底色。
 */
public class PayWayAdapter extends ArrayAdapter<PayListBean.PayListItem> {

	/**
	 * Starts at 0 and is not checked against the list size; it holds a position, not an item.
	 */
	private int selected = 0;

	public PayWayAdapter(Context context, List<PayListBean.PayListItem> list) {
		super(context, 0, list);
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayWayView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(Helper.getLayoutId(getContext(), "itg_paylist_view"), null);
			holder = new PayWayView();
			holder.name = convertView.findViewById(Helper.getResId(getContext(), "itg_pay_name"));
			holder.payIcon = convertView.findViewById(Helper.getResId(getContext(), "itg_pay_item_icon"));
			holder.line = convertView.findViewById(Helper.getResId(getContext(), "itg_paylist_item_reline"));
			convertView.setTag(holder);
		} else {
			holder = (PayWayView) convertView.getTag();
		}
		PayListBean.PayListItem item = getItem(position);
		holder.name.setText(item.pay_name);
		holder.payIcon.setImageResource(Helper.getResDraw(getContext(), getIconName(item.pay_type)));
		// Recycled rows keep their old views, so the background is set on every row, selected or
		// not; otherwise a stale highlight would remain.
		holder.line.setBackgroundColor(position == selected ? Color.parseColor("#cce5ff") : Color.TRANSPARENT);
		return convertView;
	}

	/**
	 * alipay, yeepay and unionpay have their own icons; every other type, including null, gets the
	 * last one.
	 */
	private String getIconName(String payType) {
		if ("alipay".equals(payType)) {
			return "itg_alipay_icon";
		} else if ("yeepay".equals(payType)) {
			return "itg_yhpay_icon";
		} else if ("unionpay".equals(payType)) {
			return "itg_ylpay_icon";
		}
		return "itg_wxpay_icon";
	}
}
