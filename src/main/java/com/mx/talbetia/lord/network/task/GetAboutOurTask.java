/*
 * Posts the JSON in json to a fixed URL. When the reply code is 1000, it keeps the reply's result
 * entry as a list of strings in baout_our_list. The outcome is left in the code field: 1000, 1001,
 * or 0 when neither matched. An empty reply throws. Connect timeouts and socket errors are tagged
 * in exceptionType and rethrown. The client made for the call is shut down in the finally block.
 * The state callbacks only forward to onSucceed and onFailed.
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetAboutOurTask extends UtilityTask {
	public static final String TAG = "GetAboutOurTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN;
	private String exceptionType = "other";
	/**
	 * Stays 0 if the reply code is neither 1000 nor 1001.
	 */
	public int code;
	/**
	 * Holds whatever the result entry parsed to; the generic cast is unchecked, so its elements
	 * are not verified to be strings.
	 */
	public List<String> baout_our_list = null;
	public String json;

	public GetAboutOurTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetAboutOurTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);

	}

	public GetAboutOurTask(String preDialogMessage, Context context, ViewGroup myView,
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
		// A new client per call, released in the finally block.
		HttpClient client = myHttpClient.getHttpClient(15000, 15000);

		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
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
				// Reading the code through toString and Double.valueOf accepts both a number and a
				// string, so 1000 and 1000.0 each give 1000.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					baout_our_list = (List<String>) map.get("result");
					code = 1000;
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			} else {
				// An empty body counts as failure; the generic catch logs and rethrows it with
				// exceptionType still other.
				throw new Exception(context.getResources().getString(
						R.id.Leave_msg_text));
			}
		} catch (ConnectTimeoutException e) {
			// A connect timeout is not a SocketException in Apache HttpClient, so it is caught and
			// tagged separately.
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
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// The code field, not this call, tells 1000 from 1001.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
