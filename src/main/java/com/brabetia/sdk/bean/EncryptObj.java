/*
 * Immutable holder for three strings, value, iv and sign, set once through the constructor and
 * read back through getters; the class has no setters.
 */
package com.brabetia.sdk.bean;

public class EncryptObj {
		
	    private String value;
	    private String iv;
	    private String sign;
	    
		public EncryptObj(String value, String iv, String sign) {
			this.value = value;
			this.iv = iv;
			this.sign = sign;
		}
		
		public String getValue() {
			return value;
		}
		public String getIv() {
			return iv;
		}
		public String getSign() {
			return sign;
		}
		
	}
