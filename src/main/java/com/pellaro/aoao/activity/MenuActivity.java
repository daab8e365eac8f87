package com.pellaro.aoao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.pellaro.aoao.ActivityResultCode;
import com.pellaro.aoao.R;

/**
 * The menu of a long-pressed chat message: copy for a text, save for a picture. It answers the
 * chosen action as its result code, with the message's "position".
 */
public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		final int position = getIntent().getIntExtra("position", -1);
		int type = getIntent().getIntExtra("type", -1);
		View copy = findViewById(R.id.menuCopy);
		View save = findViewById(R.id.menuSave);
		copy.setVisibility(type == EMMessage.Type.TXT.ordinal() ? View.VISIBLE : View.GONE);
		save.setVisibility(type == EMMessage.Type.IMAGE.ordinal() ? View.VISIBLE : View.GONE);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() != R.id.menuCancel) {
					setResult(v.getId() == R.id.menuCopy ? ActivityResultCode.MSG_CONTEXT_MENU_COPY
							: ActivityResultCode.MSG_CONTEXT_MENU_SAVE, new Intent().putExtra("position", position));
				}
				finish();
			}
		};
		copy.setOnClickListener(onClick);
		save.setOnClickListener(onClick);
		findViewById(R.id.menuCancel).setOnClickListener(onClick);
	}
}
