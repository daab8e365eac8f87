package com.pellaro.aoao.element.dialog;

/** One row of an IosDialog: its text and the id handed to the listener. */
public class SheetItem {

	private String name;
	private int id;

	public SheetItem(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
