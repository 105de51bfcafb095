/*
 * Sends the caller's JSON body to HttpURL.HTTP_LOGIN3 and signals the outcome only by returning or
 * throwing, storing nothing from the reply. getData posts through a freshly built client, parses
 * the reply into a map, and throws for an empty body or a "code" of 1001. Every other reply
 * returns normally. exceptionType records whether a caught failure was a connect timeout or a
 * socket error, and the callbacks pass straight through to the TaskCallback.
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

/** 删除地址
 */
public class DeleteAddresstTask extends UtilityTask {

	public static final String TAG = "DeleteAddresstTask";
	
	public static int networkStatus = 404;

	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	/**
	 * Starts as "other" and is switched only by the timeout and socket catches; nothing switches
	 * it back.
	 */
	private String exceptionType = "other";  //异常类型

	public DeleteAddresstTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public DeleteAddresstTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public DeleteAddresstTask(String preDialogMessage, Context context,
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
		// A null json makes StringEntity throw before any request is sent, so the two-argument
		// constructor needs json filled in afterwards.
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
			// Gson returns code as a Double, so it is compared after
			// Double.valueOf(...).intValue(). "1001.0" becomes 1001 and throws, while 1000, other
			// numbers or a missing code all return normally.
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
			// Runs on success and on every rethrow, so the client built for this call never
			// outlives it.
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
