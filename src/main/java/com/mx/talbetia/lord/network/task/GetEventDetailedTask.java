/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN7 and keeps the single returned object in
 * the instance field event_detailed, not in Database, so the caller reads it from this task.
 * getData sets code to 1000 when it stores a result and to 1001 for any other reply. For
 * connection timeouts and socket errors it sets exceptionType before rethrowing. onStateFinish and
 * onStateError forward to the TaskCallback's onSucceed and onFailed.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetEventDetailedTask extends UtilityTask{
	public static final String TAG = "GetEventDetailedTask";
	public String URL = HttpURL.HTTP_LOGIN7;
    public static int networkStatus=404;
    /**
     * Null until a code-1000 reply arrives; each later such reply on the same task replaces it.
     */
    public LinkedHashTreeMap<String, Object> event_detailed = null;
    public String json;
    public String resultString;
    /**
     * Has no initializer, so it reads 0 until getData classifies a reply, and stays 0 if getData
     * throws first.
     */
    public int code;
    private String exceptionType = "other";
    
	public String getExceptionType() {
		return exceptionType;
	}
	
	public GetEventDetailedTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetEventDetailedTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetEventDetailedTask(String preDialogMessage, Context context, ViewGroup view, String json) {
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
        // A new client per call, released in the finally block.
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
			// An empty body is raised as an exception, caught by the generic catch and rethrown
			// with exceptionType still "other".
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			
			HashMap<String, Object> mHashMap = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			// Both "1000" and 1000.0 match because the value is parsed with Double.valueOf and
			// truncated. A non-numeric code throws NumberFormatException.
			if (mHashMap.get("code") != null && !mHashMap.get("code").equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
				// Here the result must be a single JSON object, cast to a map, rather than the
				// list the list tasks expect.
				LinkedHashTreeMap<String, Object>  result_data2 = (LinkedHashTreeMap<String, Object>) mHashMap.get("result");
				if(event_detailed == null){
					event_detailed = result_data2;
				}else{
					// clear empties the old map object before the field is pointed at the new one,
					// so any reference still held to the old map now sees it empty.
					event_detailed.clear();
					event_detailed = result_data2;
				}
			}else{
				// Every other reply, including one with no code, becomes 1001 and leaves
				// event_detailed as it was.
				code = 1001;
			}
			
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged for getExceptionType; every exception is
			// rethrown.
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
			// Runs on every path, so the client is always shut down.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
