/*
 * Holds a row's title and content strings, plus an integer room state that stays zero unless the
 * three-argument constructor sets it.
 */
package com.bratevo.tcandroid.module.launcher.data;

public class ControlDTO {
	public String title;
	public String content;
	public int roomState;

	public ControlDTO(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public ControlDTO(String title, String content, int roomState) {
		this.title = title;
		this.content = content;
		this.roomState = roomState;
	}
}
