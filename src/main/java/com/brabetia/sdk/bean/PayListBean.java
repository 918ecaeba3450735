/*
 * Adds a data block whose pay_list holds PayListItem entries, each with type, name and desc
 * strings and an int status.
 */
package com.brabetia.sdk.bean;

import java.util.List;

public class PayListBean extends BaseBean {

	public PayListData data;

	public class PayListData {
		public List<PayListItem> pay_list;
	}

	public class PayListItem {
		public String pay_type;
		public String pay_name;
		public String desc;
		public int status;
	}
}
