/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN11. When the reply's code is 1000 and its
 * result object is nonempty, it publishes that object to Database.GOODS_INFO and its "picture"
 * entry to Database.GOODS_PIC_LIST. There is no code field, so a caller can tell that nothing was
 * stored only from those fields being unchanged. Timeouts and socket errors are still tagged in
 * exceptionType and rethrown. onStateFinish and onStateError forward to the TaskCallback.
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

public class GetGoodsDetailTask extends UtilityTask{
	public static final String TAG = "GetGoodsDetailTask";
	public String URL = HttpURL.HTTP_LOGIN11;
	public String json;
    public String resultString;
    /**
     * The json field must be set before getData builds the request body from it.
     */
    public static int networkStatus=404;
    private String exceptionType = "other";
    
    
    
    public String getExceptionType() {
		return exceptionType;
	}
	
	public GetGoodsDetailTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public GetGoodsDetailTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public GetGoodsDetailTask(String preDialogMessage, Context context, ViewGroup view, String json) {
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
			// An empty body is raised as an exception and rethrown by the generic catch with
			// exceptionType still "other".
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			
			HashMap<String, Object> mHashMap = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			// Unlike the other tasks this also guards against a null map. A missing, empty or
			// other code stores nothing and raises nothing, while a non-numeric code throws
			// NumberFormatException.
			if (mHashMap != null && mHashMap.get("code") != null && !mHashMap.get("code").equals("") && Double.valueOf(mHashMap.get("code").toString()).intValue() == 1000) {
				
				LinkedHashTreeMap<String, Object> result_goods = (LinkedHashTreeMap<String, Object>) mHashMap.get("result");
				// An empty result object leaves both Database fields holding the previously loaded
				// goods.
				if(result_goods.size() > 0){
					Database.GOODS_INFO = result_goods;
					// The picture entry is cast to a list of strings. If the key is absent,
					// GOODS_PIC_LIST becomes null while GOODS_INFO is still replaced.
					Database.GOODS_PIC_LIST = (ArrayList<String>) result_goods.get("picture");
				}
				
			}
			
		} catch (ConnectTimeoutException e) {
			// Tagged so getExceptionType reports a network failure; every exception is rethrown.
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
			// Executes on every path, so the client created here is always shut down.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
