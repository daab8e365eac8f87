/*
 * An activity whose creation only runs the base class setup. It declares fields for a list, a
 * search view, an adapter and a JSON array. The JSON array is static and shared by every instance.
 */
package com.pellaro.aoao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.pellaro.aoao.adapter.AddFriendViewAdapter;

import org.json.JSONArray;

public class SearchActivity extends BaseActivity {

  private SearchActivity context;
  private static final String TAG = "DM_AddFriendActivity";
  private ListView myList;
  private View contactTitle;

  private AddFriendViewAdapter viewAdapter;

  private static JSONArray contactArrayList;
  private SearchView searchView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // No layout is set here, so the activity shows only what `BaseActivity` provides.
    super.onCreate(savedInstanceState);
  }
}
