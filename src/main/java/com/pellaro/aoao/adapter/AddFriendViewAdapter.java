/*
 * List adapter backed by a JSONArray of search results, attached to a SearchActivity; the cast in
 * the constructor requires that context. The row count follows the array length, and
 * setJSONArrayList swaps the data and refreshes the list. getView returns the recycled view
 * exactly as passed in, after checking that a JSON object exists at that position.
 */
package com.pellaro.aoao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellaro.aoao.activity.SearchActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class AddFriendViewAdapter extends BaseAdapter implements ListAdapter {
	private static final String TAG = "DM_AddFriendViewAdapter";
	private SearchActivity activity;
	private JSONArray friendList;
	
	public AddFriendViewAdapter(Context context, JSONArray friendList) {
		this.activity = (SearchActivity) context;
		this.friendList = friendList;
	}
	
	public void setJSONArrayList(JSONArray arrayList){
		this.friendList = arrayList;
		// Without this notification, the list would keep using the old row count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendList.length();
	}

	@Override
	public Object getItem(int arg0) {
		Object friend = null;
		try {
			friend = friendList.get(arg0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friend;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		try {
			// Only checks that the entry can be read as a JSONObject; failures are logged with the
			// position and the view is still returned.
			friendList.getJSONObject(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.v( TAG, "JSONObject is null:" + position);
		}
		return view;
	}

	class ViewHolder {
		TextView textView;
		Button button;
		ImageView imageView;
	}
}
