/*
 * Fetches an address list by posting the caller's JSON to HttpURL.HTTP_LOGIN3 and leaves the
 * outcome in public fields. getData parses the reply into a map. Code 1000 sets code and loads the
 * "result" list into ADDRESS_LIST, code 1001 only sets code, and any other code changes nothing
 * and returns normally. An empty reply or a failed request throws, and connect timeouts and socket
 * errors also mark exceptionType. The state callbacks forward to the TaskCallback.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/** 获取地址列表
 */
public class GetAddressListTask extends UtilityTask {

	public static final String TAG = "GetAddressListTask";

	public static int networkStatus = 404;

	
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	/**
	 * Stays 0 until a reply with code 1000 or 1001 arrives; getData never sets it back to 0.
	 */
	public int code = 0;
	
	/**
	 * Adopted from the first successful reply and refilled in place on later runs, so a reference
	 * taken earlier stays valid and sees the new rows.
	 */
	public ArrayList<LinkedHashTreeMap<String,String>>ADDRESS_LIST = null;
	
	private String exceptionType = "other";  //异常类型

	public GetAddressListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GetAddressListTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public GetAddressListTask(String preDialogMessage, Context context,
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
		// StringEntity refuses null, so json must be set before this line runs.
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
			// Gson yields Double for untyped numbers, so the code goes through its string form:
			// 1000.0 parses and truncates to 1000. A non-numeric code throws NumberFormatException
			// into the generic catch.
			if (jsonResult.get("code") != null && !jsonResult.get("code").equals("") && Double.valueOf(jsonResult.get("code").toString()).intValue() == 1000) {
				
				// Set before the list is read, so code is 1000 even when "result" is an empty
				// list.
				code = 1000;
				
				ArrayList<LinkedHashTreeMap<String, String>> result = (ArrayList<LinkedHashTreeMap<String, String>>) jsonResult.get("result");
				
				// The first run keeps the parsed list itself. Later runs empty the existing list
				// by removing its own contents, then copy the new rows in, which keeps the same
				// list object.
				if (ADDRESS_LIST == null) {
					ADDRESS_LIST = result;
				}else {
					ADDRESS_LIST.removeAll(ADDRESS_LIST);
					ADDRESS_LIST.addAll(result);
				}

			}else if ((jsonResult.get("code") != null && !jsonResult.get("code").toString().equals("") && Double.valueOf(jsonResult.get("code").toString()).intValue() == 1001)) {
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
			// The client built for this call is shut down whether the request succeeded or threw.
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
