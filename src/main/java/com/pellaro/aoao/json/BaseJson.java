package com.pellaro.aoao.json;

import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the fields a subclass declares from the JSON keys of the same names, converting numbers
 * given as strings and the like. Static and transient fields are not data. Subclass data fields
 * must have no initialisers, which would run after this constructor and overwrite the values.
 */
public class BaseJson {
	private static final String TAG = "DM_BaseJson";

	private JSONObject json;

	public BaseJson(JSONObject jsonObject) {
		json = jsonObject == null ? new JSONObject() : jsonObject;
		for (Field field : dataFields()) {
			String name = field.getName();
			if (!json.has(name) || json.isNull(name))
				continue;
			try {
				Class<?> type = field.getType();
				if (type == String.class)
					field.set(this, json.getString(name));
				else if (type == int.class || type == Integer.class)
					field.set(this, json.getInt(name));
				else if (type == long.class || type == Long.class)
					field.set(this, json.getLong(name));
				else if (type == double.class || type == Double.class)
					field.set(this, json.getDouble(name));
				else if (type == boolean.class || type == Boolean.class)
					field.set(this, json.getBoolean(name));
			} catch (Exception e) {
				Log.e(TAG, name + ":" + e.getMessage());
			}
		}
	}

	/**
	 * The JSON this object was read from, with the current values of its fields (a null field
	 * drops its key).
	 */
	public JSONObject getJson() {
		for (Field field : dataFields()) {
			try {
				json.put(field.getName(), field.get(this));
			} catch (Exception e) {
				Log.e(TAG, field.getName() + ":" + e.getMessage());
			}
		}
		return json;
	}

	private List<Field> dataFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = getClass(); c != BaseJson.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic())
					continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
