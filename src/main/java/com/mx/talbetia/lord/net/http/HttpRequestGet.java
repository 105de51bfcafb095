package com.mx.talbetia.lord.net.http;

import android.content.Context;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.AwardPointsTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests started in the background for a screen that does not wait for them.
 */
public class HttpRequestGet {

	/** Asks for the points a new account is awarded; AwardPointsTask keeps the outcome in "regjfnum". */
	public static void getAwardPoints(Context context) {
		// The server reads "request" as the action and "param" as its arguments; the token is the
		// logged-in user's, taken from Database.USER_MAP.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("request", "REGJF");
		request.put("param", param);
		new AwardPointsTask("", context, JsonHelper.toJson(request)).execute(new TaskCallback() {

			// Nothing waits on the outcome, so both callbacks are left empty.
			@Override
			public void onSucceed() {
			}

			@Override
			public void onFailed() {
			}
		});
	}
}
