package com.mx.talbetia.lord.constant;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * Describes the device for the login request.
 */
public class MobileParameterData {

	public static JSONObject getMobileDataInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("brand", Build.BRAND);
			info.put("model", Build.MODEL);
			info.put("os", "Android " + Build.VERSION.RELEASE);
			info.put("package", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
