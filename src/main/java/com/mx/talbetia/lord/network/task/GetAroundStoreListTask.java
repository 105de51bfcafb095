/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN13 and merges the returned list into the
 * static Database.AROUND_STORE_LIST, so readers take the stores from that shared list and not from
 * the task. getData sets the public code field from the reply. For connection timeouts and socket
 * errors it also sets exceptionType before rethrowing. onStateFinish and onStateError only forward
 * to the TaskCallback's onSucceed and onFailed. The json field must be set, by a constructor or
 * directly, before getData runs, because the request body is built from it.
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

public class GetAroundStoreListTask extends UtilityTask{
	public static final String TAG = "GetAroundStoreListTask";
	/**
	 * URL is a public instance field, so a caller can point one task at another endpoint before
	 * getData runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN13;
    public static int networkStatus=404;
    /**
     * Only the five-argument constructor sets this. When true, a code-1000 reply empties the
     * existing cache before the new page is considered.
     */
    private boolean isrefresh = false;
    public String json;
    public String resultString;
    /**
     * Stays 0 if getData throws before a reply is classified; otherwise it ends as 1000, 1002,
     * 1008 or 1001.
     */
    public int code = 0;
    /**
     * Set to "socketException" only by the two network catch blocks and never reset, so a reused
     * task keeps the value from an earlier failure.
     */
    private String exceptionType = "other";
    
    public String getExceptionType() {
		return exceptionType;
	}
	
	public GetAroundStoreListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetAroundStoreListTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetAroundStoreListTask(String preDialogMessage, Context context, ViewGroup view, String json,boolean isrefresh) {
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
        // A new client is built on every call and shut down in the finally block, so no connection
        // is reused between calls.
        HttpClient httpClient = mHttpclient.getHttpClient(15000, 15000);  
        HttpPost httpPost = new HttpPost(URL);
        Log.d(TAG, "URL == " + URL);
        Log.d(TAG, "json == " + json);
        StringEntity stringEntity = new StringEntity(json,HTTP.UTF_8); 
        httpPost.setEntity(stringEntity);
        try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// This local shadows the resultString field, so getData never writes the field.
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			Log.d(TAG, "resultString == " + resultString);
			// An empty body becomes an exception that reaches the generic catch and is rethrown,
			// with exceptionType left as "other".
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			
			HashMap<String, Object> mHashMap = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			// The code goes through toString and Double.valueOf, so a numeric 1000.0 and a string
			// "1000" both truncate to 1000. A non-numeric code throws NumberFormatException into
			// the generic catch.
			if (mHashMap.get("code") != null && !mHashMap.get("code").equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
				ArrayList<LinkedHashTreeMap<String,Object>>  result_data2 = (ArrayList<LinkedHashTreeMap<String, Object>>) mHashMap.get("result");
				// On the first load the parsed list itself becomes the cache, so later pages are
				// appended into that same object.
				if(Database.AROUND_STORE_LIST == null){
					Database.AROUND_STORE_LIST = result_data2;
				}else{					
					if(isrefresh){
						if(Database.AROUND_STORE_LIST != null){
							// Removing the list's own elements empties the cache in place instead
							// of replacing the reference.
							Database.AROUND_STORE_LIST.removeAll(Database.AROUND_STORE_LIST);
						}
					}
					// append only a page with items whose last id differs from the cached list's last id
					if(result_data2.size()!=0 && (Database.AROUND_STORE_LIST.size()==0 || !result_data2.get(result_data2.size()-1).get("id").equals(Database.AROUND_STORE_LIST.get(Database.AROUND_STORE_LIST.size()-1).get("id")))){
						// Example: with a cache ending in id "7", a page ending in "7" is skipped
						// as already loaded, while a page ending in "9" is added item by item.
						// After a refresh the cache is empty, so any nonempty page is added.
						for (int i = 0; i < result_data2.size(); i++) {		
							Database.AROUND_STORE_LIST.add(result_data2.get(i));
						}
					}
				}
			}else if(mHashMap.get("code") != null && !mHashMap.get("code").toString().equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1002){
				code = 1002;
				// The toast is posted through the current activity's runOnUiThread, because
				// Android shows Toasts only from a thread with a Looper.
				Database.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GetAroundStoreListTask.this.context, context.getResources().getString(R.id.txt_time), Toast.LENGTH_SHORT).show(); 
					}
				});
			}else if(mHashMap.get("code") != null && !mHashMap.get("code").toString().equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1008){
				code = 1008;
				Database.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GetAroundStoreListTask.this.context, context.getResources().getString(R.id.txt_time), Toast.LENGTH_SHORT).show(); 
					}
				});
			}else{
				// Any other reply, including one with no code, is recorded as 1001, shows the same
				// toast and leaves the cache untouched.
				code = 1001;
				Database.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(GetAroundStoreListTask.this.context, context.getResources().getString(R.id.txt_time), Toast.LENGTH_SHORT).show(); 
					}
				});
			}
			
		} catch (ConnectTimeoutException e) {
			// Tagging lets callers tell network failures from other errors via getExceptionType.
			// Every exception is still rethrown.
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
			// Runs on every path, including the rethrows, so each call releases the client it
			// created.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
