/*
 * Adds a FloatParamsData block of five int fields to errno and msg. Both classes override
 * toString; the outer one embeds the inner one's output, and string concatenation prints null when
 * data is absent.
 */
package com.brabetia.sdk.bean;

public class FloatBean extends BaseBean {
	public FloatParamsData data;

	@Override
	public String toString() {
		return "FloatParamsBean [data=" + data + "]";
	}

	public class FloatParamsData {
		public int recommand_time;
		public int last_news;
		public int last_gift;
		public int last_message;
		public int last_service_message;

		@Override
		public String toString() {
			return "FloatParamsData [recommand_time=" + recommand_time
					+ ", last_news=" + last_news + ", last_gift=" + last_gift
					+ ", last_message=" + last_message
					+ ", last_service_message=" + last_service_message + "]";
		}

	}

}
