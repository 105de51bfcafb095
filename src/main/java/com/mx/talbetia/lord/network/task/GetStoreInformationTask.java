/*
 * Posts a JSON request and keeps the returned "result" map in this task's own public
 * store_information_list, not in a shared cache. getData sends json as UTF-8, parses the text
 * reply and checks "code". On a first successful call the map is stored directly. On later calls
 * with the same instance, an empty map turns code into 1001, and the new map replaces the old one
 * only when the task was built with isrefresh true. Timeouts and socket errors set exceptionType
 * before rethrowing, and the client's connection manager is shut down on every exit.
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

public class GetStoreInformationTask extends UtilityTask {
	
	public final static String TAG = "GetStoreInformationTask"; 
	
	public String URL = HttpURL.HTTP_LOGIN15;
	
	public String resultString;
	
	public String json;
	
	/**
	 * 0 until a reply is handled; 1000 on success, 1001 for that reply code or for an empty result
	 * on a repeat call.
	 */
	public int code;
	
	public static int networkStatus = 404;
	
	private String exceptionType = "other";
	
	/**
	 * Only the five-argument constructor can set this true; the other three constructors fix it to
	 * false.
	 */
	private boolean isrefresh;
	
	/**
	 * Filled by the first successful getData on this instance; later calls replace it only when
	 * isrefresh is true.
	 */
	public LinkedHashTreeMap<String, String> store_information_list = null;
	
	public GetStoreInformationTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
		// Leaves json null, so the caller must assign json before getData.
		this.isrefresh = false;
	}
	
	public GetStoreInformationTask(String preDialogMessage, Context context, ViewGroup viewgroup, String json) {
		super(preDialogMessage, context, viewgroup);
		this.json = json;
		this.isrefresh = false;
	}
	
	public GetStoreInformationTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
		this.isrefresh = false;
	}
	
	/**
	 * 是否刷新List
	 * @param isrefresh 是否刷新List
	 */
    public GetStoreInformationTask(String preDialogMessage, Context context, ViewGroup viewgroup, String json, boolean isrefresh) {
        super(preDialogMessage, context, viewgroup);
        this.json = json;
        this.isrefresh = isrefresh;
    }
	
	@Override
	public void getData() throws Exception {
		MyHttpclient myhttpclient = new MyHttpclient();
		HttpClient client = myhttpclient.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		StringEntity reqEntity = new StringEntity(json, "UTF-8");
		httppost.setEntity(reqEntity);
		try {
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity);
			
			Log.d(TAG, "resultString == " + result);
			// An empty body is thrown as an exception before any field changes.
			if (result == null || result.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}

			HashMap<String, Object> hashmap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});

			// The code string goes through Double.valueOf, so "1000" and "1000.0" both match.
			if (hashmap.get("code") != null && !hashmap.get("code").equals("") && Double.valueOf(hashmap.get("code").toString()).intValue() == 1000) {
				LinkedHashTreeMap linkedmap = (LinkedHashTreeMap) hashmap.get("result"); 
				// Set first and possibly lowered to 1001 below when a repeat call returns an empty
				// map.
				code = 1000;
				
				if (store_information_list == null) {
					store_information_list = linkedmap;
				} else {
				    // For example, a second call whose "result" is {} ends with code 1001 even
				    // though the server sent 1000, whether or not isrefresh is set.
				    if (linkedmap.size() == 0) {
                    code = 1001;
                  }
				    
					if (isrefresh) {
						// Clearing empties the old map object itself, so any other reference a
						// caller kept to it sees it empty before the field points at the new map.
						store_information_list.clear();
						store_information_list = linkedmap;
					}

				}
			} else if (hashmap.get("code") != null && !hashmap.get("code").toString().equals("") && Double.valueOf(hashmap.get("code").toString()).intValue() == 1001){
				// Leaves store_information_list as it was.
				code = 1001;
			}
			
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;

		} catch (SocketException e) {
			// Socket errors share the timeout tag so getExceptionType reports one network case.
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} finally {
			// The per-call client is shut down on both success and failure.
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
	
	public String getExceptionType()
    {
        return exceptionType;
    }

}
