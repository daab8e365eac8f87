package com.pellaro.aoao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pellaro.aoao.R;

import java.util.List;

/**
 * One page of the emoji or sticker grid: each item is a drawable name such as "ee_3" or
 * "white_bear_7".
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		imageView.setImageResource(getResId(getContext(), getItem(position)));
		return convertView;
	}

	private static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** Stickers are sent with 0-based codes: code 6 of "white_bear" is white_bear_7. */
	public static int getStickerResId(Context context, String name, int code) {
		return getResId(context, name + "_" + (code + 1));
	}
}
