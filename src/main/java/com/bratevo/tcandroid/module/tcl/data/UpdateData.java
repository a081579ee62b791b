/*
 * Applies one property change to a widget's in-memory data model. A caller builds the object with
 * the target indices, the property and its value, attaches the widget's data with
 * setWidgetComData, then calls update. update picks a per-type updater from the widget's nType;
 * that updater casts the shared wcd to its concrete data class and, in a switch on the property,
 * writes the matching fields. Coordinate-style values arrive as "x:y" text and go through three
 * parsing helpers that clamp each number to 1..2047 and turn anything else into 0. Inside each
 * updater's try, exceptions are printed and swallowed, so a bad index skips the write rather than
 * stopping the caller.
 */
package com.bratevo.tcandroid.module.tcl.data;

import com.bratevo.tcandroid.module.tcl.Util;

import java.util.ArrayList;

public class UpdateData {
	/**
	 * Widget data that every update method reads and writes; it stays null until setWidgetComData
	 * is given a non-null value.
	 */
	private TCLMap.WidgetComData wcd = null;

	private String widgetID;
	/**
	 * Selects a child button in multi-state and list widgets; -1 means the whole widget or every
	 * button, depending on the property.
	 */
	private int index;
	/**
	 * Selects a label, using the same -1 rule as index: in button and image widgets it picks from
	 * arrText, in multi-state and list widgets from the chosen button's arrText.
	 */
	private int index2;
	private Rui.RUI_SET_PROPERTIES property;
	/**
	 * Either a colon-separated pair such as "120:40" for position, size and offset, or plain text
	 * or an image name for text and image properties.
	 */
	private String value;
	/**
	 * Holds numeric arguments such as colour, font size, alignment or state; for on/off properties
	 * only the value 1 means true and any other value means false.
	 */
	private int num_param;

	/**
	 * Only stores the request; nothing is applied until a widget's data is attached and update is
	 * called.
	 */
	public UpdateData(final String widgetID, final int index, final int index2, final Rui.RUI_SET_PROPERTIES property, final String value, final int num_param)	{
		this.widgetID = widgetID;
		this.index = index;
		this.index2 = index2;
		this.property = property;
		this.value = value;
		this.num_param = num_param;
	}

	/**
	 * Returns false and keeps any earlier data when given null, so the caller can tell whether
	 * update may run.
	 */
	public boolean setWidgetComData(final TCLMap.WidgetComData wcd) {
		if(wcd != null) {
			this.wcd = wcd;
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Needs setWidgetComData to have succeeded first, because wcd is read here without a null
	 * check. Types without a branch (for example 3 or 5) fall through and change nothing.
	 */
	public void update() {

		// The type name comes from getWigetType, so the log still prints for unknown types, just
		// with an empty name.
		Util.Log("1234 UpdateData run update type is " + getWigetType(wcd.nType) + ", id is " + wcd.strId);
		if(wcd.nType == 0) {
			updateNormal4State();
		}
		else if(wcd.nType == 1) {
			updateImage();
		}
		else if(wcd.nType == 2) {
			updateText();
		}
		else if(wcd.nType == 4) {
			updateMultiStateButton();
		}
		else if(wcd.nType == 6) {
			updateList();
		}
		else if(wcd.nType == 7) {
			updateScrollbar();
		}
		else if(wcd.nType == 8) {
			updateSlider();
		}
		else if(wcd.nType == 9) {
			updateProgress();
		}
		else if(wcd.nType == 10) {
			updateGesture();
		}
		else if(wcd.nType == 11) {
			updateSliderProgressHybrid();
		}
	}

	/**
	 * Handles nType 0. For most label properties, index2 picks one entry of arrText; only
	 * visibility, position and size accept -1 to mean the widget plus all its labels. The cast
	 * sits outside the try, so attaching data of another class makes update throw instead of
	 * logging.
	 */
	private void updateNormal4State() {
		ButtonData wcd = (ButtonData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		ArrayList<Integer> temp_list = new ArrayList<Integer>();

		try {
			switch(property) {
				case PTEXT:
					wcd.arrText.get(index2).strText = value;
					break;

				case PVISIBLE:
					// Hiding with -1 clears the widget's own flag as well as each label's, while a
					// single index leaves the widget flag untouched.
					if(index2 == -1) { //when we hide all buttons...
						for(int i=0; i<wcd.arrText.size(); i++)
							wcd.arrText.get(i).bIsVisible = (num_param == 1)? true: false;

						wcd.bIsVisible = (num_param == 1)? true: false;

					} else {
						wcd.arrText.get(index2).bIsVisible = (num_param == 1)? true: false;
					}

					break;

				case PPOSITION:
					// Only left and top are taken from the parsed result; right and bottom keep
					// their old values, so a move without a resize changes the rectangle's extent.
					new_pos = setPosition(value);

					if(index2 == -1) { //if -1 means all labels in a button
						wcd.pos.left = new_pos.left;
						wcd.pos.top = new_pos.top;

						for(int i=0; i<wcd.arrText.size(); i++) {
							wcd.arrText.get(i).pos.left = new_pos.left;
							wcd.arrText.get(i).pos.top = new_pos.top;
						}

					} else {
						wcd.arrText.get(index2).pos.left = new_pos.left;
						wcd.arrText.get(index2).pos.top = new_pos.top;
					}

					break;

				// Slot 0 of arrBgImg holds the normal image and slot 1 the pressed one; set needs
				// both slots to exist already, otherwise the exception is caught and nothing
				// changes.
				case PIMAGE_NORMAL:
					wcd.arrBgImg.set(0, value);
					break;

				case PIMAGE_PRESSED:
					wcd.arrBgImg.set(1, value);
					break;


				case PRECTSIZE:
					// The new right and bottom are measured from the widget's current left and
					// top. For example, pos.left 50, pos.top 10 and value "200:80" give right 250
					// and bottom 90, and with -1 each label gets those same edges.
					new_pos = setRectSize(value, wcd.pos);

					if(index2 == -1) {
						wcd.pos.right = new_pos.right;
						wcd.pos.bottom = new_pos.bottom;

						for(int i=0; i<wcd.arrText.size(); i++) {
							wcd.arrText.get(i).pos.right = new_pos.right;
							wcd.arrText.get(i).pos.bottom = new_pos.bottom;
						}

					} else {
						wcd.arrText.get(index2).pos.right = new_pos.right;
						wcd.arrText.get(index2).pos.bottom = new_pos.bottom;
					}

					break;

				case POFFSET:
					// If parsing fails, setLabelOffset returns an empty list, so get(0) throws and
					// the catch below skips the offset.
					temp_list = setLabelOffset(value);

					wcd.arrText.get(index2).nOffsetX = temp_list.get(0);
					wcd.arrText.get(index2).nOffsetY = temp_list.get(1);

					break;

				case PHALIGN:
					wcd.arrText.get(index2).nHAlign = num_param;
					break;

				case PVALIGN:
					wcd.arrText.get(index2).nVAlign = num_param;
					break;

				case PFONT_SIZE:
					wcd.arrText.get(index2).nSize = num_param;
					break;

				// Bold, italic and shadow flags all follow the num_param == 1 rule; any other
				// number, including 2, turns them off.
				case PBOLD:
					wcd.arrText.get(index2).bIsBold = (num_param == 1)? true: false;
					break;

				case PITALICS:
					wcd.arrText.get(index2).bIsItalic = (num_param == 1)? true: false;
					break;

				case PFONT_COLOR:
					wcd.arrText.get(index2).nTextCol = num_param;
					break;

				case PDROPSHADOW_ACTIVATE:
					wcd.arrText.get(index2).bIsShadowActive = (num_param == 1)? true: false;
					break;

				case PDROPSHADOW_COLOR:
					wcd.arrText.get(index2).nShadowCol = num_param;
					break;

				default:
					break;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles nType 1 with the same index2 rules as the button handler, except that the background
	 * is a single image name rather than a two-slot list.
	 */
	private void updateImage() {
		ImageData wcd = (ImageData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		ArrayList<Integer> temp_list = new ArrayList<Integer>();

		try {
			switch(property) {
				case PTEXT:
					wcd.arrText.get(index2).strText = value;
					break;

				case PVISIBLE:
					if(index2 == -1) {
						for(int i=0; i<wcd.arrText.size(); i++)
							wcd.arrText.get(i).bIsVisible = (num_param == 1)? true: false;

						wcd.bIsVisible = (num_param == 1)? true: false;

					} else {
						wcd.arrText.get(index2).bIsVisible = (num_param == 1)? true: false;
					}

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					if(index2 == -1) {
						wcd.pos.left = new_pos.left;
						wcd.pos.top = new_pos.top;

						for(int i=0; i<wcd.arrText.size(); i++) {
							wcd.arrText.get(i).pos.left = new_pos.left;
							wcd.arrText.get(i).pos.top = new_pos.top;
						}

					} else {
						wcd.arrText.get(index2).pos.left = new_pos.left;
						wcd.arrText.get(index2).pos.top = new_pos.top;
					}

					break;

				// Both PIMAGE and PIMAGE_NORMAL replace the one background image, so either
				// property name can be used for image widgets.
				case PIMAGE:
				case PIMAGE_NORMAL:
					wcd.strBgImg = value;
					break;

				case PRECTSIZE:
					new_pos = setRectSize(value, wcd.pos);

					if(index2 == -1) {
						wcd.pos.right = new_pos.right;
						wcd.pos.bottom = new_pos.bottom;

						for(int i=0; i<wcd.arrText.size(); i++) {
							wcd.arrText.get(i).pos.right = new_pos.right;
							wcd.arrText.get(i).pos.bottom = new_pos.bottom;
						}

					} else {
						wcd.arrText.get(index2).pos.right = new_pos.right;
						wcd.arrText.get(index2).pos.bottom = new_pos.bottom;
					}

					break;

				case POFFSET:
					temp_list = setLabelOffset(value);

					wcd.arrText.get(index2).nOffsetX = temp_list.get(0);
					wcd.arrText.get(index2).nOffsetY = temp_list.get(1);

					break;

				case PHALIGN:
					wcd.arrText.get(index2).nHAlign = num_param;
					break;

				case PVALIGN:
					wcd.arrText.get(index2).nVAlign = num_param;
					break;

				case PFONT_SIZE:
					wcd.arrText.get(index2).nSize = num_param;
					break;

				case PBOLD:
					wcd.arrText.get(index2).bIsBold = (num_param == 1)? true: false;
					break;

				case PITALICS:
					wcd.arrText.get(index2).bIsItalic = (num_param == 1)? true: false;
					break;

				case PFONT_COLOR:
					wcd.arrText.get(index2).nTextCol = num_param;
					break;

				case PDROPSHADOW_ACTIVATE:
					wcd.arrText.get(index2).bIsShadowActive = (num_param == 1)? true: false;
					break;

				case PDROPSHADOW_COLOR:
					wcd.arrText.get(index2).nShadowCol = num_param;
					break;

				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles nType 2, where the widget owns a single text entry, so index and index2 are never
	 * read and each property goes straight to wcd.text or the widget itself.
	 */
	private void updateText() {
		LabelData wcd = (LabelData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		ArrayList<Integer> temp_list = new ArrayList<Integer>();

		try {
			switch(property) {
				case PTEXT:
					wcd.text.strText = value;
					break;

				case PVISIBLE:
					wcd.bIsVisible = (num_param == 1)? true: false;
					break;

				case PPOSITION:
					new_pos = setPosition(value);

					wcd.pos.left = new_pos.left;
					wcd.pos.top = new_pos.top;
					break;

				case PRECTSIZE:
					new_pos = setRectSize(value, wcd.pos);

					wcd.pos.right = new_pos.right;
					wcd.pos.bottom = new_pos.bottom;
					break;

				case POFFSET:
					temp_list = setLabelOffset(value);

					wcd.text.nOffsetX = temp_list.get(0);
					wcd.text.nOffsetY = temp_list.get(1);
					break;

				case PHALIGN:
					wcd.text.nHAlign = num_param;
					break;

				case PVALIGN:
					wcd.text.nVAlign = num_param;
					break;

				case PFONT_SIZE:
					wcd.text.nSize = num_param;
					break;

				case PBOLD:
					wcd.text.bIsBold = (num_param == 1)? true: false;
					break;

				case PITALICS:
					wcd.text.bIsItalic = (num_param == 1)? true: false;
					break;

				case PFONT_COLOR:
					wcd.text.nTextCol = num_param;
					break;

				case PDROPSHADOW_ACTIVATE:
					wcd.text.bIsShadowActive = (num_param == 1)? true: false;
					break;

				case PDROPSHADOW_COLOR:
					wcd.text.nShadowCol = num_param;
					break;

				default:
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles nType 4, which holds a list of buttons, each with its own labels and images.
	 * Visibility, position and size accept -1 at either level; the other label properties need
	 * real values for both index and index2.
	 */
	private void updateMultiStateButton() {
		MultiButtonData wcd = (MultiButtonData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		ArrayList<Integer> temp_list = new ArrayList<Integer>();

		try{
			switch(property) {
				case PTEXT:
					wcd.arrBtn.get(index).arrText.get(index2).strText = value;
					break;

				case PVISIBLE:
					int nSize;
					nSize = wcd.arrBtn.size(); //button

					// With -1 every button and every label takes the new visibility, and the
					// widget's own flag is set to match.
					if(index == -1) {
						for(int b=0; b<nSize; b++) { //whole button
							wcd.arrBtn.get(b).bIsVisible = (num_param == 1)? true: false;

							int textSize = wcd.arrBtn.get(b).arrText.size(); //label

							for(int l=0; l<textSize; l++) { //whole label in button
								wcd.arrBtn.get(b).arrText.get(l).bIsVisible = (num_param == 1)? true: false;
							}
						}

						wcd.bIsVisible = (num_param == 1)? true: false;

					} else {
						// Hides or shows one button together with all its labels, but leaves the
						// widget-level flag as it was.
						if(index2 == -1) { //When we hide only one multi state button
							wcd.arrBtn.get(index).bIsVisible = (num_param == 1)? true: false;

							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int i=0; i<textSize; i++) { //whole label in button
								wcd.arrBtn.get(index).arrText.get(i).bIsVisible = (num_param == 1)? true: false;
							}

						} else {
							wcd.arrBtn.get(index).arrText.get(index2).bIsVisible = (num_param == 1)? true: false;
						}
					}

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					nSize = wcd.arrBtn.size(); //button

					if(index == -1) {
						for(int b=0; b<nSize; b++) { //whole button
							wcd.arrBtn.get(b).pos.left = new_pos.left;
							wcd.arrBtn.get(b).pos.top = new_pos.top;

							int textSize = wcd.arrBtn.get(b).arrText.size(); //label

							for(int l=0; l<textSize; l++) { //whole label in button
								wcd.arrBtn.get(b).arrText.get(l).pos.left = new_pos.left;
								wcd.arrBtn.get(b).arrText.get(l).pos.top = new_pos.top;
							}
						}

					} else {
						if(index2 == -1) {
							wcd.arrBtn.get(index).pos.left = new_pos.left;
							wcd.arrBtn.get(index).pos.top = new_pos.top;

							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int i=0; i<textSize; i++) { //whole label in button
								wcd.arrBtn.get(index).arrText.get(i).pos.left = new_pos.left;
								wcd.arrBtn.get(index).arrText.get(i).pos.top = new_pos.top;
							}

						} else {
							wcd.arrBtn.get(index).arrText.get(index2).pos.left = new_pos.left;
							wcd.arrBtn.get(index).arrText.get(index2).pos.top = new_pos.top;
						}
					}

					break;

				case PIMAGE_NORMAL:
					wcd.arrBtn.get(index).arrBgImg.set(0, value);
					break;

				case PIMAGE_PRESSED:
					wcd.arrBtn.get(index).arrBgImg.set(1, value);
					break;

				case PRECTSIZE:
					// The size is taken from the widget's own left and top even when only one
					// button is resized, so a button not at the widget's origin gets edges
					// relative to the widget's corner.
					new_pos = setRectSize(value, wcd.pos);

					nSize = wcd.arrBtn.size(); //button

					if(index == -1) {
						for(int b=0; b<nSize; b++) { //whole button
							wcd.arrBtn.get(b).pos.right = new_pos.right;
							wcd.arrBtn.get(b).pos.bottom = new_pos.bottom;

							int textSize = wcd.arrBtn.get(b).arrText.size(); //label

							for(int l=0; l<textSize; l++) { //whole label in button
								wcd.arrBtn.get(b).arrText.get(l).pos.right = new_pos.right;
								wcd.arrBtn.get(b).arrText.get(l).pos.bottom = new_pos.bottom;
							}
						}

					} else {
						if(index2 == -1) {
							wcd.arrBtn.get(index).pos.right = new_pos.right;
							wcd.arrBtn.get(index).pos.bottom = new_pos.bottom;

							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int i=0; i<textSize; i++) { //whole label in button
								wcd.arrBtn.get(index).arrText.get(i).pos.right = new_pos.right;
								wcd.arrBtn.get(index).arrText.get(i).pos.bottom = new_pos.bottom;
							}

						} else {
							wcd.arrBtn.get(index).arrText.get(index2).pos.right = new_pos.right;
							wcd.arrBtn.get(index).arrText.get(index2).pos.bottom = new_pos.bottom;
						}
					}

					break;

				case POFFSET:
					temp_list = setLabelOffset(value);

					wcd.arrBtn.get(index).arrText.get(index2).nOffsetX = temp_list.get(0);
					wcd.arrBtn.get(index).arrText.get(index2).nOffsetY = temp_list.get(1);

					break;

				case PHALIGN:
					wcd.arrBtn.get(index).arrText.get(index2).nHAlign = num_param;
					break;

				case PVALIGN:
					wcd.arrBtn.get(index).arrText.get(index2).nVAlign = num_param;
					break;

				// Writes num_param straight into the widget's state index without checking it
				// against the number of buttons.
				case PSTATE_INDEX:
					wcd.nStateIndex = (num_param);
					break;

				case PFONT_SIZE:
					wcd.arrBtn.get(index).arrText.get(index2).nSize = num_param;
					break;

				case PBOLD:
					wcd.arrBtn.get(index).arrText.get(index2).bIsBold = (num_param == 1)? true: false;
					break;

				case PITALICS:
					wcd.arrBtn.get(index).arrText.get(index2).bIsItalic = (num_param == 1)? true: false;
					break;

				case PFONT_COLOR:
					wcd.arrBtn.get(index).arrText.get(index2).nTextCol = num_param;
					break;

				case PDROPSHADOW_ACTIVATE:
					wcd.arrBtn.get(index).arrText.get(index2).bIsShadowActive = (num_param == 1)? true: false;
					break;

				case PDROPSHADOW_COLOR:
					wcd.arrBtn.get(index).arrText.get(index2).nShadowCol = num_param;
					break;

				default:
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles nType 6. Here index -1 on visibility, position and size touches only the list's own
	 * fields, not its buttons, unlike the multi-state handler.
	 */
	private void updateList() {
		ListData wcd = (ListData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		ArrayList<Integer> temp_list = new ArrayList<Integer>();

		try {
			switch(property) {
				case PTEXT:
					wcd.arrBtn.get(index).arrText.get(index2).strText = value;
					break;

				case PVISIBLE:
					int nSize;
					nSize = wcd.arrBtn.size(); //button

					// Only the list's flag changes when index is -1; the buttons keep their own
					// visibility values.
					if(index == -1) {
						wcd.bIsVisible = (num_param == 1)? true: false;

					} else {
						if(index2 == -1) { //When we hide only one button

							wcd.arrBtn.get(index).bIsVisible = (num_param == 1)? true: false;

						} else { //When only one label in button
							wcd.arrBtn.get(index).arrText.get(index2).bIsVisible = (num_param == 1)? true: false;
						}
					}

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					nSize = wcd.arrBtn.size(); //button

					// Moving a single button changes only that button's left and top; its labels
					// are not moved with it.
					if(index == -1) {
						wcd.pos.left = new_pos.left;
						wcd.pos.top = new_pos.top;

					} else {
						wcd.arrBtn.get(index).pos.left = new_pos.left;
						wcd.arrBtn.get(index).pos.top = new_pos.top;
					}

					break;

				case PIMAGE_NORMAL:
					wcd.arrBtn.get(index).arrBgImg.set(0, value);
					break;

				case PIMAGE_PRESSED:
					wcd.arrBtn.get(index).arrBgImg.set(1, value);

					break;

				case PRECTSIZE:
					// As in the other handlers, the new right and bottom come from the list's own
					// left and top, not from the button's.
					new_pos = setRectSize(value, wcd.pos);

					if(index == -1) {
						wcd.pos.right = new_pos.right;
						wcd.pos.bottom = new_pos.bottom;

					} else {
						if(index2 == -1) {
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							wcd.arrBtn.get(index).pos.right = new_pos.right;
							wcd.arrBtn.get(index).pos.bottom = new_pos.bottom;

							for(int i=0; i<textSize; i++) { //whole label in button
								wcd.arrBtn.get(index).arrText.get(i).pos.right = new_pos.right;
								wcd.arrBtn.get(index).arrText.get(i).pos.bottom = new_pos.bottom;
							}

						} else {
							wcd.arrBtn.get(index).arrText.get(index2).pos.right = new_pos.right;
							wcd.arrBtn.get(index).arrText.get(index2).pos.bottom = new_pos.bottom;
						}
					}

					break;

				case POFFSET:
					temp_list = setLabelOffset(value);

					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++) {
								wcd.arrBtn.get(index).arrText.get(l).nOffsetX = temp_list.get(0);
								wcd.arrBtn.get(index).arrText.get(l).nOffsetY = temp_list.get(1);
							}
						} else { //one label
							wcd.arrBtn.get(index).arrText.get(index2).nOffsetX = temp_list.get(0);
							wcd.arrBtn.get(index).arrText.get(index2).nOffsetY = temp_list.get(1);
						}
					}

					break;

				case PHALIGN:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).nHAlign = num_param;
						} else { //one label
							wcd.arrBtn.get(index).arrText.get(index2).nHAlign = num_param;
						}
					}
					break;

				case PVALIGN:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).nVAlign = num_param;
						} else { //one label
							wcd.arrBtn.get(index).arrText.get(index2).nVAlign = num_param;
						}
					}
					break;

				// Clears the disabled flag before returning the button to state 0, so a later
				// disable can be lifted by this property.
				case PNORMAL_STATE:
					wcd.arrBtn.get(index).bDisableState = false;
					wcd.arrBtn.get(index).setnState(0);
					break;

				case PHIGHLIGHT_STATE:
					wcd.arrBtn.get(index).bDisableState = false;

					//Turn off all other highlight state, then turn on my highlight state
					nSize = wcd.arrBtn.size(); //button

					// Every button is reset to state 0 before the chosen one is set to 3, so at
					// most one button stays highlighted after this step.
					for(int b=0; b<nSize; b++) {
						wcd.arrBtn.get(b).setnState(0);
					}

					wcd.arrBtn.get(index).setnState(3);
					break;

				// Unlike the normal and highlight cases, other buttons are left in whatever state
				// they already had.
				case PDISABLED_STATE:
					wcd.arrBtn.get(index).setnState(2);
					wcd.arrBtn.get(index).bDisableState = true;
					break;

				case PFONT_SIZE:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).nSize = num_param;
						} else { //one label
							wcd.arrBtn.get(index).arrText.get(index2).nSize = num_param;
						}
					}
					break;

				case PBOLD:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).bIsBold = (num_param == 1)? true: false;

						} else {//one label
							wcd.arrBtn.get(index).arrText.get(index2).bIsBold = (num_param == 1)? true: false;
						}
					}
					break;

				case PITALICS:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).bIsItalic = (num_param == 1)? true: false;

						} else {//one label
							wcd.arrBtn.get(index).arrText.get(index2).bIsItalic = (num_param == 1)? true: false;
						}
					}
					break;

				case PFONT_COLOR:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).nTextCol = num_param;
						} else { //one label
							wcd.arrBtn.get(index).arrText.get(index2).nTextCol = num_param;
						}
					}
					break;

				case PDROPSHADOW_ACTIVATE:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).bIsShadowActive = (num_param == 1)? true: false;
						} else { //one label
							wcd.arrBtn.get(index).arrText.get(index2).bIsShadowActive = (num_param == 1)? true: false;
						}
					}
					break;

				case PDROPSHADOW_COLOR:
					if(index == -1) { //all button

					} else {
						if(index2 == -1) { //one button
							int textSize = wcd.arrBtn.get(index).arrText.size(); //label

							for(int l=0; l<textSize; l++)
								wcd.arrBtn.get(index).arrText.get(l).nShadowCol = num_param;
						} else {//one label
							wcd.arrBtn.get(index).arrText.get(index2).nShadowCol = num_param;
						}

					}
					break;

				// Here num_param, not index, picks the button to highlight, and the list's
				// nTopIndex is set to that same number.
				case PSELECTED_CHILD:
					try {
						// An out-of-range num_param throws on this first access, before any button
						// is reset, so the inner catch leaves every state unchanged.
						wcd.arrBtn.get(num_param).bDisableState = false;

						//Turn off all other highlight state, then turn on my highlight state
						nSize = wcd.arrBtn.size(); //button

						for(int b=0; b<nSize; b++)
							wcd.arrBtn.get(b).setnState(0);

						wcd.arrBtn.get(num_param).setnState(3);

						wcd.nTopIndex = num_param;

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;


				// Sets nTopIndex alone, without changing any button's highlight state.
				case PLISTDATAPRINT:
					wcd.nTopIndex = num_param;
					break;

				case PLISTCLEAR:
					clearList();
					break;

				default:
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called only for PLISTCLEAR; it has package access, so other classes in this package may call
	 * it too.
	 */
	void clearList() {

		try {
			ListData wcd = (ListData)this.wcd;
			ListControl list_control = new ListControl(wcd);
			// copyData runs before arrBtn is emptied, so the ListControl built from this list
			// still sees the full set of buttons.
			list_control.copyData();
			wcd.arrBtn.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Handles nType 7, which uses the simpler EtcData model: one rectangle, a background image, a
	 * state image and a position value.
	 */
	private void updateScrollbar() {
		EtcData wcd = (EtcData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		try {
			switch(property) {
				case PVISIBLE:
					wcd.bIsVisible = (num_param == 1)? true: false;

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					wcd.pos.left = (int)new_pos.left;
					wcd.pos.top = (int)new_pos.top;

					break;

				case PRECTSIZE:
					new_pos = setRectSize(value, wcd.pos);

					wcd.pos.right = new_pos.right;
					wcd.pos.bottom = new_pos.bottom;

					break;

				case PIMAGE_NORMAL:
				case PIMAGE:
					wcd.strBgImgName = value;

					break;

				// The state image is stored apart from the background, so setting one never
				// replaces the other.
				case PIMAGE_STATE:
					wcd.strStateImgName = value;

					break;

				// A scrollbar takes its position value from PPOS_INDEX, while slider and progress
				// widgets take it from PPROGRESS.
				case PPOS_INDEX:
					wcd.nPosValue = num_param;

					break;

				default:
					// the other image property next to PIMAGE also sets the background image
					if(property.ordinal() == 6 || property.ordinal() == 7)
						wcd.strBgImgName = value;
					break;

			}

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles nType 8. It matches the scrollbar handler except that the position value comes from
	 * PPROGRESS.
	 */
	private void updateSlider() {
		EtcData wcd = (EtcData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		try {
			switch(property) {
				case PVISIBLE:
					wcd.bIsVisible = (num_param == 1)? true: false;

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					wcd.pos.left = (int)new_pos.left;
					wcd.pos.top = (int)new_pos.top;

					break;

				case PRECTSIZE:
					new_pos = setRectSize(value, wcd.pos);

					wcd.pos.right = new_pos.right;
					wcd.pos.bottom = new_pos.bottom;

					break;

				case PIMAGE_NORMAL:
				case PIMAGE:
					wcd.strBgImgName = value;

					break;

				case PIMAGE_STATE:
					wcd.strStateImgName = value;

					break;

				case PPROGRESS:
					wcd.nPosValue = num_param;

					break;

				default:
					// the other image property next to PIMAGE also sets the background image
					if(property.ordinal() == 6 || property.ordinal() == 7)
						wcd.strBgImgName = value;
					break;

			}

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles nType 9. On top of the slider's properties it accepts a resize filter and a
	 * background-on-top flag.
	 */
	private void updateProgress() {
		EtcData wcd = (EtcData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		try {
			switch(property) {
				case PVISIBLE:
					wcd.bIsVisible = (num_param == 1)? true: false;

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					wcd.pos.left = (int)new_pos.left;
					wcd.pos.top = (int)new_pos.top;

					break;

				case PRECTSIZE:
					new_pos = setRectSize(value, wcd.pos);

					wcd.pos.right = new_pos.right;
					wcd.pos.bottom = new_pos.bottom;

					break;

				case PIMAGE_NORMAL:
				case PIMAGE:
					wcd.strBgImgName = value;

					break;

				case PIMAGE_STATE:
					wcd.strStateImgName = value;

					break;

				case PPROGRESS:
					wcd.nPosValue = num_param;

					break;

				case PRESIZE_FILTER:
					// The cast to byte keeps only the low 8 bits, so 300 would be stored as 44.
					wcd.btStateType = (byte)num_param;
					break;

				case PBACKGROUNDTOP:
					wcd.bIsBackOnTop = (num_param == 1)? true: false;
					break;

				default:
					// the other image property next to PIMAGE also sets the background image
					if(property.ordinal() == 6 || property.ordinal() == 7)
						wcd.strBgImgName = value;
					break;

			}

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles nType 11 with exactly the same property set as the progress handler.
	 */
	private void updateSliderProgressHybrid() {
		EtcData wcd = (EtcData)this.wcd;

		TCLMap.RECT new_pos = new TCLMap.RECT();

		try {
			switch(property) {
				case PVISIBLE:
					wcd.bIsVisible = (num_param == 1)? true: false;

					break;

				case PPOSITION:
					new_pos = setPosition(value);

					wcd.pos.left = (int)new_pos.left;
					wcd.pos.top = (int)new_pos.top;

					break;

				case PRECTSIZE:
					new_pos = setRectSize(value, wcd.pos);

					wcd.pos.right = new_pos.right;
					wcd.pos.bottom = new_pos.bottom;

					break;

				case PIMAGE_NORMAL:
				case PIMAGE:
					wcd.strBgImgName = value;

					break;

				case PIMAGE_STATE:
					wcd.strStateImgName = value;

					break;

				case PPROGRESS:
					wcd.nPosValue = num_param;

					break;

				case PRESIZE_FILTER:
					wcd.btStateType = (byte)num_param;
					break;

				case PBACKGROUNDTOP:
					wcd.bIsBackOnTop = (num_param == 1)? true: false;
					break;

				default:
					// the other image property next to PIMAGE also sets the background image
					if(property.ordinal() == 6 || property.ordinal() == 7)
						wcd.strBgImgName = value;
					break;


			}

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	private void updateGesture() {

	}

	/**
	 * Parses "x:y" into a fresh rectangle that sets only left and top. Each number from 1 to 2047
	 * is kept, anything else becomes 0; for example "100:3000" gives left 100 and top 0.
	 */
	private TCLMap.RECT setPosition(String value) {
		TCLMap.RECT new_pos = new TCLMap.RECT();

		try {
			int nPositionX = 0;
			int nPositionY = 0;

			// An empty string makes charAt throw; the catch then returns the rectangle without
			// assigning left or top.
			if(value.charAt(0) != 0) { //if it is null for deleting image... but still has paramater as normal style
				String posStr[] = value.split(":");

				nPositionX = Integer.parseInt(posStr[0]);
				nPositionY = Integer.parseInt(posStr[1]);

				// The clamp sends out-of-range values to 0 rather than to the nearest limit, so -5
				// and 5000 both end up at 0.
				if(nPositionX <= 0 || nPositionX >= 2048)
					nPositionX = 0;

				if(nPositionY <= 0 || nPositionY >= 2048)
					nPositionY = 0;

			}

			new_pos.left = nPositionX;
			new_pos.top = nPositionY;

		} catch(Exception e) {
			e.printStackTrace();
		}

		return new_pos;

	}

	/**
	 * Turns a "width:height" pair into absolute right and bottom edges, measured from the given
	 * rectangle's left and top and clamped like a position.
	 */
	private TCLMap.RECT setRectSize(String value, TCLMap.RECT pos) {
		TCLMap.RECT new_pos = new TCLMap.RECT();

		try {
			int nSizeX = 0;
			int nSizeY = 0;

			if(value.charAt(0) != 0) { //if it is null for deleting image... but still has paramater as normal style
				String posStr[] = value.split(":");

				nSizeX = Integer.parseInt(posStr[0]);
				nSizeY = Integer.parseInt(posStr[1]);

				if(nSizeX <= 0 || nSizeX >= 2048)
					nSizeX = 0;

				if(nSizeY <= 0 || nSizeY >= 2048)
					nSizeY = 0;

			}

			// A rejected size of 0 makes right equal left, giving the widget zero width instead of
			// leaving its old width.
			new_pos.right = pos.left + nSizeX;
			new_pos.bottom = pos.top + nSizeY;

		} catch(Exception e) {
			e.printStackTrace();
		}

		return new_pos;

	}

	/**
	 * Returns a two-element list [x, y] with the same clamp, so negative offsets cannot be set and
	 * come through as 0.
	 */
	private ArrayList<Integer> setLabelOffset(String value) {
		ArrayList<Integer> temp_list = new ArrayList<Integer>();

		try {
			int nOffsetX = 0;
			int nOffsetY = 0;

			if(value.charAt(0) != 0) { //if it is null for deleting image... but still has paramater as normal style
				String posStr[] = value.split(":");

				nOffsetX = Integer.parseInt(posStr[0]);
				nOffsetY = Integer.parseInt(posStr[1]);

				if(nOffsetX <= 0 || nOffsetX >= 2048)
					nOffsetX = 0;

				if(nOffsetY <= 0 || nOffsetY >= 2048)
					nOffsetY = 0;

			}

			// Both values are added only after the parse succeeds, so a failed parse returns an
			// empty list rather than zeros.
			temp_list.add(nOffsetX);
			temp_list.add(nOffsetY);

		} catch(Exception e) {
			e.printStackTrace();
		}

		return temp_list;
	}

	/**
	 * Gives a readable name for the log line in update; the numbers covered match the branches in
	 * update, and any other type returns an empty string.
	 */
	private String getWigetType(int nType) {
		String strType = "";

		switch(nType) {
			case 0:
				strType = "0x00 Normal-4State (Touch)";
				break;
			case 1:
				strType = "0x01 Image";
				break;
			case 2:
				strType = "0x02 Text";
				break;
			case 4:
				strType = "0x04 Multi state Button (Touch)";
				break;
			case 6:
				strType = "0x06 List";
				break;
			case 7:
				strType = "0x07 Scrollbar";
				break;
			case 8:
				strType = "0x08 Slider";
				break;
			case 9:
				strType = "0x09 Progress";
				break;
			case 10:
				strType = "0x0a Gesture";
				break;
			case 11:
				strType = "0x0b Slider Progress Hybrid";
				break;
			default:
				break;
		}

		return strType;

	}

}
