/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN and appends the returned list to the
 * static Database.ATTR_LIST. getData sets the public code field to 1000 or 1001 from the reply.
 * For connection timeouts and socket errors it sets exceptionType to "socketException" before
 * rethrowing. onStateFinish and onStateError only forward to the TaskCallback. Unlike the store
 * and event list tasks it shows no toasts and takes no refresh flag. The json field must be set
 * before getData runs.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetAttrListTask extends UtilityTask{
	/**
	 * Log output from this class appears under this tag value.
	 */
	public static final String TAG = "GetGoodsListTask";
	public String URL = HttpURL.HTTP_LOGIN;
    public static int networkStatus=404;
    
    public String json;
    public String resultString;
    /**
     * Stays 0 when getData throws, and also when the reply's code is neither 1000 nor 1001.
     */
    public int code = 0;
    private String exceptionType = "other";
    
    public String getExceptionType() {
		return exceptionType;
	}
	
	public GetAttrListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetAttrListTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetAttrListTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view);
		this.json = json;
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
			// An empty reply is raised as an exception and rethrown by the generic catch, leaving
			// exceptionType as "other".
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			
			HashMap<String, Object> mHashMap = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			// Parsing through Double.valueOf lets both "1000" and 1000.0 match. A non-numeric code
			// throws NumberFormatException.
			if (mHashMap.get("code") != null && !mHashMap.get("code").equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
				ArrayList<LinkedHashTreeMap<String,String>>  result_data2 = (ArrayList<LinkedHashTreeMap<String, String>>) mHashMap.get("result");
				if(Database.ATTR_LIST == null){
					// On the first load the parsed list becomes the cache object that later pages
					// are appended to.
					Database.ATTR_LIST = result_data2;
				}else{					
					// A page with items is appended only when its last "id" differs from the cached
					// last id. This assumes ids are Strings; otherwise the cast throws. There is
					// no refresh path, so the cache only ever grows.
					if(result_data2.size()!=0 && (Database.ATTR_LIST.size()==0 || !((String)result_data2.get(result_data2.size()-1).get("id")).equals(Database.ATTR_LIST.get(Database.ATTR_LIST.size()-1).get("id")))){
						// Example: cache ending in id "12" and a 10-item page ending in "12" means
						// nothing is added. A page ending in "22" adds all 10 items.
						for (int i = 0; i < result_data2.size(); i++) {		
							Database.ATTR_LIST.add(result_data2.get(i));
						}
					}
				}
			}else if(mHashMap.get("code") != null && !mHashMap.get("code").toString().equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1001){
				// A code other than 1000 or 1001 leaves code unchanged and the cache untouched,
				// without raising anything.
				code = 1001;
			}
			
		} catch (ConnectTimeoutException e) {
			// Network failures are tagged for getExceptionType and then rethrown like every other
			// exception.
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
			// Executes on every path, so the per-call client is always shut down.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
