/*
 * The constructor builds the sheet once: its layout, a cancel button that only dismisses, full
 * screen width and a place at the bottom of the window. setSheetItems then fills the items
 * container with one button per SheetItem.
 */
package com.pellaro.aoao.element.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pellaro.aoao.R;

import java.util.List;

/**
 * A sheet of choices at the bottom of the screen with a cancel row; a choice closes it and hands
 * its id to the listener.
 */
public class IosDialog extends Dialog {

	private LinearLayout itemsLayout;

	public IosDialog(Context context) {
		super(context, R.style.CustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_ios, null);
		itemsLayout = (LinearLayout) view.findViewById(R.id.iosDialogItems);
		view.findViewById(R.id.iosDialogCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The width is the display's width in pixels so the sheet spans the screen; the height
		// follows the content.
		setContentView(view, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public IosDialog setSheetItems(List<SheetItem> items, final OnSheetMyItemClickListner listener) {
		// Old rows are removed first, so a second call replaces the items instead of adding to
		// them.
		itemsLayout.removeAllViews();
		for (final SheetItem item : items) {
			Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.dialog_ios_item, itemsLayout, false);
			button.setText(item.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener hears the item's id.
					dismiss();
					listener.onClickItem(item.getId());
				}
			});
			itemsLayout.addView(button);
		}
		// Returns the dialog so show can be chained.
		return this;
	}
}
