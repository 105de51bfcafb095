/*
 * Posts the JSON in json to a fixed URL and records the reply in the app's preferences under the
 * regjfnum key. Code 1000 stores Y, code 1001 stores N, and any other code leaves the key as it
 * was. An empty reply raises an exception. Connect timeouts and socket errors set exceptionType to
 * socketException before they are rethrown. The HTTP client is built for each call and shut down
 * when getData ends, whether it returns or throws. onStateFinish and onStateError only forward to
 * the callback.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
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

public class AwardPointsTask extends UtilityTask {
	public static final String TAG = "AwardPointsTask";
	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Public and not final, so the endpoint can be changed before the task runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN2;
	private String exceptionType = "other";
	public int code = 0;
	public LinkedHashTreeMap<String, String> JFNUM = null;
	public String json;

	public AwardPointsTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public AwardPointsTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);

	}

	public AwardPointsTask(String preDialogMessage, Context context, ViewGroup myView,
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
		// A fresh client for this call; the finally block shuts its connection manager down.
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
				// string, so 1000 and 1000.0 each match.
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					// The flag is written only here and in the 1001 branch.
					PreferenceHelper.getMyPreference().getEditor().putString("regjfnum", "Y").commit();
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					PreferenceHelper.getMyPreference().getEditor().putString("regjfnum", "N").commit();
				}
			} else {
				throw new Exception(context.getResources().getString(
						R.id.Leave_msg_text));
			}
		} catch (ConnectTimeoutException e) {
			// A connect timeout is not a SocketException in Apache HttpClient, so it is caught and
			// tagged on its own.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			// This also catches the exception thrown for an empty body, which leaves exceptionType
			// at other.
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
		// Called whatever the reply code was; the outcome is only visible through the stored flag.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
