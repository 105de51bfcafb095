/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN3 and reports only success or failure,
 * keeping nothing from the reply. getData sends the body on a fresh client and parses the reply
 * into a map. It throws when the reply is empty or its "code" is 1001; any other reply, including
 * one with no code, returns normally. Connect timeouts and socket errors set exceptionType before
 * being rethrown, and the state callbacks just forward to the TaskCallback.
 */
package com.mx.talbetia.lord.network.task.addressTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.dalvera.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class AddAddresstTask extends UtilityTask {

	public static final String TAG = "GetEventListTask";
	
	public static int networkStatus = 404;

	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	/**
	 * Read through getExceptionType after a failure; only the two network catches move it away
	 * from "other".
	 */
	private String exceptionType = "other";  //异常类型

	public AddAddresstTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public AddAddresstTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public AddAddresstTask(String preDialogMessage, Context context,
			ViewGroup progressViewGroup, String json) {
		super(preDialogMessage, context, progressViewGroup);
		this.json = json;
	}

	

	@Override
	public void getData() throws Exception {
		HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		StringEntity reqEntity;
		// json has no default, so it must be set through a constructor or the field before
		// getData; StringEntity refuses null.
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
			// This is a two-step test. The outer check passes for any reply not carrying code
			// 1000, and the inner check throws only for 1001. A code of 1001.0 therefore throws,
			// while code 500 or a missing code falls through as success.
			if (jsonResult.get("code") == null || jsonResult.get("code").equals("") || Double.valueOf(jsonResult.get("code").toString()).intValue() != 1000) {
				if (jsonResult.get("code") != null 
						&& !jsonResult.get("code").toString().equals("")
						&& Double.valueOf(jsonResult.get("code").toString()).intValue() == 1001) {
					throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
				}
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
			// The client built for this call is shut down on every exit path, which releases its
			// connections.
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
