package org.talmerio.mycommons.android.annotation.helper.ext;

import android.view.View;

import java.lang.reflect.Field;

import org.talmerio.mycommons.android.annotation.OnPreferenceChange;
import org.talmerio.mycommons.android.annotation.helper.BaseHelper;

/**
 * Preference点击事件的注入帮助类，目前为空实现
 */
public class OnPreferenceClickHelper extends BaseHelper<OnPreferenceChange> {

	public OnPreferenceClickHelper(Object target, View decorView) {
		super(target, decorView);
	}

	/**
	 * Typed on OnPreferenceChange, not a click annotation, and its empty body binds nothing.
	 */
	@Override
	public void doHelp(OnPreferenceChange annotation, Field field,
			String method, final Object evntHandler) {
	}

}
