/*
 * Posts a JSON request body to a fixed endpoint and unpacks the server's reply into public fields
 * that the caller reads once the call returns. getData builds a new HTTP client for each call,
 * sends json as a UTF-8 entity, reads the whole reply as text and parses it into a map. A "code"
 * of 1000 stores the "result" map in listPush, and 1001 only sets code. Connection and socket
 * failures are tagged through exceptionType before being rethrown, and the connection manager is
 * shut down on every exit. onStateError and onStateFinish forward to the callback's onFailed and
 * onSucceed.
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
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetPushMessageTask extends UtilityTask {
	
	public final static String TAG = "GetPushMessageTask"; 
	
	/**
	 * Public and not final, so a caller can point the task at another endpoint before getData
	 * runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN5;
	
	public String resultString;
	
	public String json;
	
	/**
	 * Stays 0 unless the reply's code is 1000 or 1001; any other reply code leaves it untouched.
	 */
	public int code;
	
	public static int networkStatus = 404;
	
	/**
	 * Starts as "other" and changes only when a connection timeout or socket failure is caught.
	 */
	private String exceptionType = "other";
	
	/**
	 * Stays null unless the 1000 branch runs, so callers must check for null before reading it.
	 */
	public LinkedHashTreeMap<String, Object> listPush = null;
	
	public GetPushMessageTask(String preDialogMessage, Context context) {
		// Leaves json null, so a caller using this constructor must set json before getData builds
		// the request entity from it.
		super(preDialogMessage, context);
	}
	
	public GetPushMessageTask(String preDialogMessage, Context context, ViewGroup viewgroup, String json) {
		super(preDialogMessage, context, viewgroup);
		this.json = json;
	}
	
	public GetPushMessageTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	@Override
	public void getData() throws Exception {
		MyHttpclient myhttpclient = new MyHttpclient();
		HttpClient client = myhttpclient.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		// Built before the try, so a failure here skips the catch blocks and leaves exceptionType
		// as it was.
		StringEntity reqEntity = new StringEntity(json, "UTF-8");
		httppost.setEntity(reqEntity);
		try {
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity);
			
			Log.d(TAG, "resultString == " + result);
			// An empty body is turned into an exception before parsing, so the caller gets a
			// failure rather than an empty map.
			if (result == null || result.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}

			HashMap<String, Object> hashmap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});

			// The code is read through toString and Double.valueOf, so both "1000" and a parsed
			// number printed as "1000.0" become the int 1000.
			if (hashmap.get("code") != null && !hashmap.get("code").equals("") && Double.valueOf(hashmap.get("code").toString()).intValue() == 1000) {
				// Assumes "result" is a JSON object parsed into a LinkedHashTreeMap; any other
				// shape throws ClassCastException, which the generic catch logs and rethrows.
				listPush = (LinkedHashTreeMap<String, Object>) hashmap.get("result"); 
				code = 1000;
			} else if (hashmap.get("code") != null && !hashmap.get("code").toString().equals("") && Double.valueOf(hashmap.get("code").toString()).intValue() == 1001){
				code = 1001;
			}
			
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors share one tag, so getExceptionType lets a caller tell
			// network failures apart from parse or server failures.
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;

		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			// Empty replies, parse errors and cast failures all pass through here with
			// exceptionType left unchanged.
			throw e;
		} finally {
			// Runs after success and after every rethrow; the client belongs to this call alone,
			// so nothing else uses it afterwards.
			client.getConnectionManager().shutdown();
		}
	}
	
	@Override
	public void onStateError(TaskCallback callback) {
		callback.onFailed();
	}

	@Override
	public void onStateFinish(TaskCallback callback) {
		callback.onSucceed();
	}
	
	@Override
	public void onPreStart() {
		
	}
	
	/**
	 * Meant to be read after getData has thrown, to learn which kind of failure occurred.
	 */
	public String getExceptionType()
    {
        return exceptionType;
    }

}
