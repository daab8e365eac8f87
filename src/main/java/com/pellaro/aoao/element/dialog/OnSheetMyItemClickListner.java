package com.pellaro.aoao.element.dialog;

public interface OnSheetMyItemClickListner {
	/** which is the SheetItem's id. */
	void onClickItem(int which);
}
