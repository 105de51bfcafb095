/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN4 and leaves the outcome in public fields
 * for the caller to read. getData builds a fresh client, sends the body, parses the reply into a
 * map and branches on its numeric "code". Code 1000 with a non-empty "result" list stores that
 * list in WARRANTY_CARD, code 1001 is only recorded in code, and any other code changes nothing
 * and returns normally. Connect timeouts and socket errors mark exceptionType before being
 * rethrown, and the state callbacks only forward to the TaskCallback.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.dalvera.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class WarrantyCardDetailTask extends UtilityTask {

	public static final String TAG = "WarrantyCardDetailTask";

	public static int networkStatus = 404;

	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN4;
	public String json;
	/**
	 * Stays 0 unless getData sees code 1000 with a non-empty list, or code 1001; getData never
	 * sets it back to 0.
	 */
	public int code = 0;

	public ArrayList<LinkedHashTreeMap<String,Object>>WARRANTY_CARD = null;
	
	/**
	 * Only the timeout and socket catches change this from "other", and getData never resets it.
	 */
	private String exceptionType = "other";  //异常类型

	public WarrantyCardDetailTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public WarrantyCardDetailTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public WarrantyCardDetailTask(String preDialogMessage, Context context,
			ViewGroup progressViewGroup, String json) {
		super(preDialogMessage, context, progressViewGroup);
		this.json = json;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getData() throws Exception {
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		StringEntity reqEntity;
		// StringEntity refuses a null string, so when the task was built without json, the field
		// must be set before getData runs.
		reqEntity = new StringEntity(json, "UTF-8");

		httppost.setEntity(reqEntity);
		try {
			HttpResponse httpResponse = httpClient.execute(httppost);
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			
			HashMap<String, Object> jsonResult = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});
			// Gson hands untyped JSON numbers back as Double, so the code is read through its
			// string form: 1000.0 prints as "1000.0", parses to 1000.0 and truncates to 1000. A
			// non-numeric code throws NumberFormatException into the generic catch.
			if (jsonResult.get("code") != null && !jsonResult.get("code").equals("") && Double.valueOf(jsonResult.get("code").toString()).intValue() == 1000) {
				ArrayList<LinkedHashTreeMap<String,Object>> result = (ArrayList<LinkedHashTreeMap<String, Object>>) jsonResult.get("result");
				// A null "result" ends in a NullPointerException here, which is logged and
				// rethrown below; an empty list leaves WARRANTY_CARD null and code at 0.
				if (result.size() > 0) {
					WARRANTY_CARD = result;
					code = 1000;
				}
			}else if ((jsonResult.get("code") != null && !jsonResult.get("code").equals("") && Double.valueOf(jsonResult.get("code").toString()).intValue() == 1001)) {
				code = 1001;
			}

		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, ""+e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, ""+e.getMessage());
			throw e;
		}catch (Exception e) {
			Log.d(TAG, ""+e.getMessage());
			throw e;
		} finally {
			// Each call builds its own client, so its connection manager is shut down here whether
			// the request returned or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

	public String getExceptionType() {
		return exceptionType;
	}


}
