/*
 * Holds an immutable board entry: name, fid and a visit record. The two-argument constructor sets
 * the record to 0. toString prints all three fields for logging.
 */
package com.zalbera.module.forum.bean;

/**
 * A board: name, fid and how often it was visited.
 */
public class PlateChild {
	private String name;
	private String fid;
	/**
	 * Boxed from an int by both constructors, so it is never null.
	 */
	private Integer record;

	public PlateChild(String name, String fid) {
		this(name, fid, 0);
	}

	public PlateChild(String name, String fid, int record) {
		this.name = name;
		this.fid = fid;
		this.record = record;
	}

	public String getName() {
		return name;
	}

	public String getFid() {
		return fid;
	}

	public Integer getRecord() {
		return record;
	}

	@Override
	public String toString() {
		return "PlateChild{name='" + name + "', fid='" + fid + "', record=" + record + '}';
	}
}
