/*
 * Helper bound through its type argument to OnPreferenceClick, so doHelp is handed that annotation
 * together with its field.
 */
package org.talmerio.mycommons.android.annotation.helper.ext;

import android.view.View;

import java.lang.reflect.Field;

import org.talmerio.mycommons.android.annotation.OnPreferenceClick;
import org.talmerio.mycommons.android.annotation.helper.BaseHelper;

/**
 * Preference点击事件的注入帮助类，目前为空实现
 */
public class OnPreferenceClickHelper extends BaseHelper<OnPreferenceClick> {

	/**
	 * Hands the target and container view on to BaseHelper unchanged and adds no fields.
	 */
	public OnPreferenceClickHelper(Object target, View decorView) {
		super(target, decorView);
	}

	/**
	 * Returns at once without reading the annotation, field, method name or handler.
	 */
	@Override
	public void doHelp(OnPreferenceClick annotation, Field field,
			String method, final Object evntHandler) {
	}

}
