package com.zalbera.module.forum.bean;

/**
 * A thread type of a board.
 */
public class TypeId {
	private String id;
	private String name;

	public TypeId(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
