/*
 * Holds four String values (code, zcnum, fdnum and plid) with plain getters and setters and no
 * checks, so any numeric parsing or defaulting falls to the caller.
 */
package com.zalbera.module.information.bean;

public class Praise {
	private String code;
	private String zcnum;
	private String fdnum;
	private String plid;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getZcnum() {
		return zcnum;
	}
	public void setZcnum(String zcnum) {
		this.zcnum = zcnum;
	}
	public String getFdnum() {
		return fdnum;
	}
	public void setFdnum(String fdnum) {
		this.fdnum = fdnum;
	}
	public String getPlid() {
		return plid;
	}
	public void setPlid(String plid) {
		this.plid = plid;
	}
	
	
}
