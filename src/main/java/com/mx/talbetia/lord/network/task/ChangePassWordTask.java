/*
 * Posts the JSON in json to a fixed URL and turns the reply code into success or failure. Code
 * 1000 returns normally, and so does any code other than 1001. Code 1001 and an empty body both
 * throw an exception built from a resource string. Connect timeouts and socket errors set
 * exceptionType to socketException before they are rethrown. The client made for the call is shut
 * down in the finally block. onStateFinish and onStateError forward to the callback's onSucceed
 * and onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.dalvera.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ChangePassWordTask extends UtilityTask {
	public static final String TAG = "ForgetPassWordTask";
	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Public and not final, so the endpoint can be swapped before the task runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN3;
	private String exceptionType = "other";
	public String json;

	public ChangePassWordTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public ChangePassWordTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);

	}

	public ChangePassWordTask(String preDialogMessage, Context context, ViewGroup myView,
			String json) {
		super(preDialogMessage, context, myView);
		this.json = json;
	}


	@Override
	public void onPreStart() {
	}

	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpClient = new MyHttpclient();
		HttpClient client = myHttpClient.getHttpClient(15000, 15000);

		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		// Only the URL is logged here; the request body is not.
		post.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			String resultString = EntityUtils.toString(httpEntity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// Code 1000 needs no further work: leaving the try without an exception is what
				// marks success.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					// The 1001 failure is signalled by throwing. The generic catch below logs and
					// rethrows it, leaving exceptionType at other.
					throw new Exception(context.getResources().getString(
							R.id.Leave_msg_text));
				}
			} else {
				throw new Exception(context.getResources().getString(
						R.id.Leave_msg_text));
			}
		} catch (ConnectTimeoutException e) {
			// A connect timeout is not a SocketException in Apache HttpClient, so it needs this
			// separate clause to be tagged.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			// Runs on success and on every thrown path, so each call's client is always shut down.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
