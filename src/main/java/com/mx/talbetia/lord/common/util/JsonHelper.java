/*
 * Converts between JSON text and objects with Gson, reading and writing only fields marked with
 * @Expose. Both readers drop one trailing semicolon and return null for empty input or any parse
 * failure.
 */
package com.mx.talbetia.lord.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JsonHelper {
	
	public static <T> T fromJson(String json, Class<T> classOfT) {
		try {
			if (!TextUtils.isEmpty(json)) {
				// Only one trailing ';' is cut, so "{}" followed by ";" parses as "{}", while text
				// ending in ";;" keeps one.
				if (json.endsWith(";")) {
					json = json.substring(0, json.length() - 1);
				}
				return getGson().fromJson(json, classOfT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static <T> T fromJson(String json, TypeToken<T> typeOfT) {
		try {
			if (!TextUtils.isEmpty(json)) {
				if (json.endsWith(";")) {
					json = json.substring(0, json.length() - 1);
				}
				// The TypeToken supplies the full generic type, such as a List of a class, which a
				// Class cannot express.
				return getGson().fromJson(json, typeOfT.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * A new Gson is built on each call.
	 */
	private static Gson getGson() {
		GsonBuilder gb = new GsonBuilder();
		gb.excludeFieldsWithoutExposeAnnotation();
		return gb.create();
	}
	
	public static String toJson(Object src) {
		return getGson().toJson(src);
	}

}
