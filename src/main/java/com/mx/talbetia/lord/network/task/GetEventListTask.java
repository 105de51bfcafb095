/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN and merges the returned list into the
 * static Database.EVENT_LIST, from which other code reads the events. getData sets the public code
 * field from the reply. It shows a toast for codes 1002 and 1008. For connection timeouts and
 * socket errors it sets exceptionType before rethrowing. onStateFinish and onStateError only
 * forward to the TaskCallback. The json field must be set before getData runs.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetEventListTask extends UtilityTask{
	public static final String TAG = "GetEventListTask";
	/**
	 * Public, so a caller can change the endpoint before getData runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN;
    public static int networkStatus=404;
    /**
     * Set only by the five-argument constructor. When true, a code-1000 reply empties the cache
     * before the page is considered.
     */
    private boolean isrefresh = false;
    public String json;
    public String resultString;
    /**
     * Has no initializer, so it reads 0 until a reply is classified, and stays 0 if getData throws
     * first.
     */
    public int code;
    private String exceptionType = "other";
    
	public String getExceptionType() {
		return exceptionType;
	}
	
	public GetEventListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetEventListTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetEventListTask(String preDialogMessage, Context context, ViewGroup view, String json,boolean isrefresh) {
		super(preDialogMessage, context, view);
		this.json = json;
		this.isrefresh = isrefresh;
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

	@Override
	public void getData() throws Exception {
		MyHttpclient mHttpclient = new MyHttpclient();
        // A fresh client per call, shut down in the finally block.
        HttpClient httpClient = mHttpclient.getHttpClient(15000, 15000);  
        HttpPost httpPost = new HttpPost(URL);
        Log.d(TAG, "URL == " + URL);
        Log.d(TAG, "json == " + json);
        StringEntity stringEntity = new StringEntity(json,HTTP.UTF_8); 
        httpPost.setEntity(stringEntity);
        try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			// An empty body becomes an exception that the generic catch rethrows, with
			// exceptionType still "other".
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			
			HashMap<String, Object> mHashMap = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			// The code is parsed with Double.valueOf and truncated, so "1000" and 1000.0 both
			// match. A non-numeric code throws NumberFormatException.
			if (mHashMap.get("code") != null && !mHashMap.get("code").equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
				
				ArrayList<LinkedHashTreeMap<String,Object>> result_data2 = (ArrayList<LinkedHashTreeMap<String, Object>>) mHashMap.get("result");
				if(Database.EVENT_LIST == null){
					// On the first load the parsed list is the cache object itself, and later
					// pages are appended into it.
					Database.EVENT_LIST = result_data2;
				}else{					
					if(isrefresh){
						if(Database.EVENT_LIST != null){
							// Removing the list's own elements empties the cache in place, keeping
							// the same list object.
							Database.EVENT_LIST.removeAll(Database.EVENT_LIST);
						}
					}
					// append only a page with items whose last id differs from the cached list's last id
					if(result_data2.size()!=0 && (Database.EVENT_LIST.size()==0 || !result_data2.get(result_data2.size()-1).get("id").equals(Database.EVENT_LIST.get(Database.EVENT_LIST.size()-1).get("id")))){
						// Example: cache ending in id "30" and a page ending in "30" means the
						// page is skipped. A page ending in "40" is appended in full. After a
						// refresh any nonempty page is appended.
						for (int i = 0; i < result_data2.size(); i++) {		
							Database.EVENT_LIST.add(result_data2.get(i));
						}
					}
				}
			}else if(mHashMap.get("code") != null && !mHashMap.get("code").toString().equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1002){
				code = 1002;
				// The toast goes through the current activity's runOnUiThread, because Android
				// shows Toasts only from a thread with a Looper.
				Database.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GetEventListTask.this.context, context.getResources().getString(R.id.txt_time), Toast.LENGTH_SHORT).show(); 
					}
				});
			}else if(mHashMap.get("code") != null && !mHashMap.get("code").toString().equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1008){
				code = 1008;
				Database.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GetEventListTask.this.context, context.getResources().getString(R.id.txt_time), Toast.LENGTH_SHORT).show(); 
					}
				});
			}else{
				// Unlike the store list task, other replies, including one with no code, set 1001
				// without a toast and leave the cache untouched.
				code = 1001;
			}
			
		} catch (ConnectTimeoutException e) {
			// Network failures are tagged for getExceptionType; all exceptions are rethrown.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		}catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		}catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		}finally{
			// Runs on every path, so the per-call client is released.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
