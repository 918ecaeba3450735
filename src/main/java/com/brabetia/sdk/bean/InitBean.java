/*
 * Holds BaseBean's errno and msg plus an InitData block with update flags and version, an update
 * URL and notice, contact strings, a set of page URLs and an int hide_ltd. Both classes override
 * toString to print every field, and the outer one delegates to InitData's, printing null when
 * data is absent. Any field added to InitData stays out of log output until it is also added to
 * that toString.
 */
package com.brabetia.sdk.bean;

public class InitBean extends BaseBean {
	public InitData data;

	@Override
	public String toString() {
		return "InitBean [data=" + data + "]";
	}

	public class InitData {
		public int update;
		public int update_version;
		public String update_url;
		public String update_notice;
		public String recommend_game_url;
		public String tel;
		public String qq;
		public String platform_service_qq;
		public String gift_url;
		public String activity_url;
		public String bbs_url;
		public String service_center_url;
		public String agreement_url;
		public String message_center_url;
		public String last_message_url;
		public int hide_ltd;

		@Override
		public String toString() {
			return "InitData [update=" + update + ", update_version="
					+ update_version + ", update_url=" + update_url
					+ ", update_notice=" + update_notice
					+ ", recommend_game_url=" + recommend_game_url + ", tel="
					+ tel + ", qq=" + qq + ", platform_service_qq="
					+ platform_service_qq + ", gift_url=" + gift_url
					+ ", activity_url=" + activity_url + ", bbs_url=" + bbs_url
					+ ", service_center_url=" + service_center_url
					+ ", agreement_url=" + agreement_url
					+ ", message_center_url=" + message_center_url
					+ ", last_message_url=" + last_message_url + ", hide_ltd="
					+ hide_ltd + "]";
		}
	}

}
