/*
 * Adds a data block holding accounts_list, a list of strings, to BaseBean's errno and msg.
 */
package com.brabetia.sdk.bean;

import java.util.List;

public class DevAccountsBean extends BaseBean {
	public DevAccountsData data;

	public class DevAccountsData {
		public List<String> accounts_list;

	}

}
