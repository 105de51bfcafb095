/*
 * Fetches one address record by posting the caller's JSON to HttpURL.HTTP_LOGIN3. getData parses
 * the reply into a map. Code 1000 stores the "result" object in ADDRESS_MAP, while code 1001 or an
 * empty reply throws. Any other code returns normally and leaves ADDRESS_MAP unchanged. Connect
 * timeouts and socket errors set exceptionType before being rethrown, and the state callbacks
 * forward to the TaskCallback.
 */
package com.mx.talbetia.lord.network.task.addressTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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

/** 获取地址信息
 */
public class GetAddresstMessageTask extends UtilityTask {

	public static final String TAG = "GetAddresstMessageTask";
	
	public static int networkStatus = 404;

	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	
	/**
	 * Null until a code-1000 reply arrives; each later code-1000 reply replaces it rather than
	 * merging into it.
	 */
	public LinkedHashTreeMap<String, String>ADDRESS_MAP = null;
	
	private String exceptionType = "other";  //异常类型

	public GetAddresstMessageTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetAddresstMessageTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public GetAddresstMessageTask(String preDialogMessage, Context context,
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
		// StringEntity refuses null, so json must be set, either by constructor or directly,
		// before getData.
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
			// Gson turns the numeric code into a Double, so "1000.0" is parsed and truncated to
			// 1000 before the comparison. A non-numeric code raises NumberFormatException, which
			// the generic catch logs and rethrows.
			if (jsonResult.get("code") != null && !jsonResult.get("code").equals("") && Double.valueOf(jsonResult.get("code").toString()).intValue() == 1000) {
				
				// At runtime only the map class is checked. Its String key and value types are
				// erased and go unverified, and a null "result" is stored as null.
				ADDRESS_MAP = (LinkedHashTreeMap<String, String>) jsonResult.get("result");
				
			}else if ((jsonResult.get("code") != null && !jsonResult.get("code").toString().equals("") && Double.valueOf(jsonResult.get("code").toString()).intValue() == 1001)) {
				// Unlike other non-1000 codes, 1001 counts as a failure, and ADDRESS_MAP keeps its
				// previous value.
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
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
			// Shuts down this call's own client on every exit path, which releases its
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
