/*
 * Posts the JSON in json to a fixed URL. For reply code 1000, it reads the today, week and ulike
 * entries of the result map into three public lists. A missing or empty result is reported as code
 * 1001, the same as a 1001 reply. Each list is filled while it is still null and replaced only
 * when the task was built with isrefresh. So running getData again on the same task without
 * refresh keeps the earlier lists. Failures are tagged in exceptionType and rethrown, and the
 * per-call client is shut down in the finally block.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetAllKindsGoodsTask extends UtilityTask {
	public static final String TAG = "GetStoreInformationTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN6;
	private String exceptionType = "other";
	/**
	 * Set only by the five-argument constructor; false for every other constructor.
	 */
	private boolean isrefresh = false;
	public int code;
	/**
	 * These three lists take the parsed entries by reference rather than as copies.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> today_list = null;
	public ArrayList<LinkedHashTreeMap<String, Object>> week_list = null;
	public ArrayList<LinkedHashTreeMap<String, Object>> ulike_list = null;
	public String json;

	public GetAllKindsGoodsTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetAllKindsGoodsTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);

	}

	public GetAllKindsGoodsTask(String preDialogMessage, Context context, ViewGroup myView,
			String json) {
		super(preDialogMessage, context, myView);
		this.json = json;
	}
	
	public GetAllKindsGoodsTask(String preDialogMessage, Context context, ViewGroup myView,
			String json,boolean isrefresh) {
		super(preDialogMessage, context, myView);
		this.json = json;
		this.isrefresh = isrefresh;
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
				if (map.get("code") != null && !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					// An absent or empty result falls to the else branch below and sets code 1001.
					LinkedHashTreeMap<String,Object> goods = (LinkedHashTreeMap<String,Object>) map.get("result");
					if(goods != null && goods.size() != 0){
						code = 1000;
						// On a fresh task all three lists are null, so they are simply assigned.
						// For example, a first run fills today_list, and a second run without
						// refresh leaves it untouched.
						if(today_list == null){
							today_list = (ArrayList<LinkedHashTreeMap<String, Object>>) goods.get("today");
						}else{
							if (isrefresh) {
								// clear empties the old list object in place before the field
								// points at the new one, so any other holder of the old list sees
								// it empty.
								today_list.clear();
								today_list = (ArrayList<LinkedHashTreeMap<String, Object>>) goods.get("today");
							}
						}
						
						if(week_list == null){
							week_list = (ArrayList<LinkedHashTreeMap<String, Object>>) goods.get("week");
						}else{
							if (isrefresh) {
								week_list.clear();
								week_list = (ArrayList<LinkedHashTreeMap<String, Object>>) goods.get("week");
							}
						}
						
						if(ulike_list == null){
							ulike_list = (ArrayList<LinkedHashTreeMap<String, Object>>) goods.get("ulike");
						}else{
							if (isrefresh) {
								ulike_list.clear();
								ulike_list = (ArrayList<LinkedHashTreeMap<String, Object>>) goods.get("ulike");
							}
						}
					}else{
						// An empty result counts as failure even though the server sent 1000.
						code = 1001;
					}
					
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			} else {
				throw new Exception(context.getResources().getString(
						R.id.Leave_msg_text));
			}
		} catch (ConnectTimeoutException e) {
			// A connect timeout is not a SocketException in Apache HttpClient, so it is tagged in
			// its own clause.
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
			// Runs on every path, so the client made for this call is always shut down.
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// The outcome is read from code and the three lists, not passed through this call.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
