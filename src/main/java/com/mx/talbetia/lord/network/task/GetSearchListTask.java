/*
 * Posts a JSON search request and collects the returned items in the shared static
 * Database.SEARCH_LIST, so successive calls add up pages across task instances. getData sends json
 * as UTF-8, parses the text reply into a map and checks "code": 1000 merges the "result" list into
 * the cache, and 1001 only records the code. The first successful reply becomes the cache itself.
 * Later replies are appended only when their last "id" differs from the cache's last "id".
 * Timeouts and socket errors set exceptionType before rethrowing, and the per-call client is
 * always shut down; the callback hooks forward to onFailed and onSucceed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetSearchListTask extends UtilityTask {
	
	public final static String TAG = "GetSearchListTask"; 
	
	public String URL = HttpURL.HTTP_LOGIN;
	
	public String resultString;
	
	public String json;
	
	/**
	 * 0 until a reply arrives; 1000 after a merged page, 1001 after that reply code, otherwise
	 * unchanged.
	 */
	public int code = 0;
	
	public static int networkStatus = 404;
	
	private String exceptionType = "other";
	
	public GetSearchListTask(String preDialogMessage, Context context) {
		// Leaves json null; the caller must assign it before getData builds the request entity.
		super(preDialogMessage, context);
	}
	
	public GetSearchListTask(String preDialogMessage, Context context, ViewGroup viewgroup, String json) {
		super(preDialogMessage, context, viewgroup);
		this.json = json;
	}
	
	public GetSearchListTask(String preDialogMessage, Context context, String json) {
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
		StringEntity reqEntity = new StringEntity(json, "UTF-8");
		httppost.setEntity(reqEntity);
		try {
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity);

			Log.d(TAG, "resultString == " + result);
			
			// An empty reply is thrown as an exception, so the cache is never touched by it.
			if (result == null || result.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}

			HashMap<String, Object> hashmap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
			
			// Parsing the code through Double.valueOf accepts both "1000" and "1000.0".
			if (hashmap.get("code") != null && !hashmap.get("code").equals("") && Double.valueOf(hashmap.get("code").toString()).intValue() == 1000) {
				// Set before the merge, so if the cast or id comparison below throws, code already
				// reads 1000 while the exception propagates.
				code = 1000;
				// The item ids are cast to String in the duplicate check, so a reply whose ids
				// parse as numbers would throw ClassCastException there.
				ArrayList list = (ArrayList) hashmap.get("result");
				if (Database.SEARCH_LIST == null) {
					// The first list is stored by reference, so later appends grow this same
					// object. For example, if the cache ends with id "7", a page ending "9" is
					// appended whole, while a page ending "7" is dropped. Only the last ids are
					// compared, so a page that overlaps the cache but ends with a new id is still
					// appended in full.
					Database.SEARCH_LIST = list;
				} else {
					// Append only a page with items whose last item differs from the cached last item
					if (list.size() != 0 && (Database.SEARCH_LIST.size() == 0 || !((String) ((LinkedHashTreeMap<?, ?>) list.get(list.size()-1)).get("id")).equals(Database.SEARCH_LIST.get(Database.SEARCH_LIST.size()-1).get("id")))) {
						// Skipped when the new page ends with the same id as the cached list, so a
						// repeated page is not added twice; an empty page adds nothing.
						for(int i = 0; i < list.size(); i++) {
							((ArrayList) Database.SEARCH_LIST).add(list.get(i));						
						}
					}
				}
			} else if (hashmap.get("code") != null && !hashmap.get("code").toString().equals("") && Double.valueOf(hashmap.get("code").toString()).intValue() == 1001){
				// This reply code leaves SEARCH_LIST unchanged.
				code = 1001;
			}
			
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;

		} catch (SocketException e) {
			// Socket errors get the same tag as timeouts, so callers handle both as one network
			// case.
			exceptionType = "socketException";
			Log.d(TAG, e.getMessage() + "");
			throw e;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
			// Other failures keep exceptionType at its earlier value, "other" on a fresh task.
			throw e;
		} finally {
			// Closes the per-call client whether the request succeeded or threw.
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
	 * Lets a caller distinguish "socketException" from "other" after a failed run.
	 */
	public String getExceptionType()
    {
        return exceptionType;
    }

}
