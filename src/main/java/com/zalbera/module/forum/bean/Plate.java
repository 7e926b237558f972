/*
 * A named group of PlateChild boards; the name is fixed at construction, and the child list is
 * null until setChildList.
 */
package com.zalbera.module.forum.bean;

import java.util.List;

/**
 * A group of boards.
 */
public class Plate {
	private String name;
	private List<PlateChild> childList;

	public Plate(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<PlateChild> getChildList() {
		return childList;
	}

	public void setChildList(List<PlateChild> childList) {
		this.childList = childList;
	}
}
