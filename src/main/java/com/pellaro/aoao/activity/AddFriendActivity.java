/*
 * Activity for adding friends; its creation is handled entirely by BaseActivity.onCreate, and the
 * search, contact, list and adapter fields get no values here.
 */
package com.pellaro.aoao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.pellaro.aoao.adapter.AddFriendViewAdapter;

import org.json.JSONArray;

public class AddFriendActivity extends BaseActivity {

    private static final String TAG = "DM_AddFriendActivity";

    private SearchView searchView;

    private View contactTitle;

    private ListView myList;

    private AddFriendViewAdapter viewAdapter;

    /**
     * Static, so this array is shared by every instance of the activity and outlives any one of
     * them.
     */
    private static JSONArray contactArrayList;

    private AddFriendActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
