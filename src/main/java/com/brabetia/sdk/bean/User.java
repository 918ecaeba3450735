/*
 * Serializable login result with uid, tstamp and sign, exposed both as public fields and through
 * getters and setters. It has a fixed serialVersionUID. BindPhoneFragment fills it from stored
 * preferences before handing it to the login listener.
 */
package com.brabetia.sdk.bean;

import java.io.Serializable;

public class User implements Serializable{
	
    private static final long serialVersionUID = -8342264696654077387L;
    
	   public int uid;
	    public int tstamp;
	    public String sign;
	    
		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public int getTstamp() {
			return tstamp;
		}
		public void setTstamp(int tstamp) {
			this.tstamp = tstamp;
		}
		public String getSign() {
			return sign;
		}
		public void setSign(String sign) {
			this.sign = sign;
		}
	    
}
