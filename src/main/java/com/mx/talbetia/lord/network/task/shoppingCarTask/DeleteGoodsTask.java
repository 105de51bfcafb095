/*
 * Sends a caller-built JSON string by POST to HttpURL.HTTP_LOGIN3 and maps the reply to a normal
 * return or an exception. getData makes a fresh client per call, posts the body as UTF-8, parses
 * the response into a map and checks "code": 1000 returns, while 1001 or an empty body throws.
 * Timeouts and socket errors are tagged in exceptionType and rethrown, and the connection manager
 * is closed in finally whichever way the call ends.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 删除一件商品
 */
public class DeleteGoodsTask extends UtilityTask {
	
	public static final String TAG = "ForgetPassWordTask";
	

	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Every request goes here; the constructors' first argument is the progress message that
	 * UtilityTask shows (callers pass "").
	 */
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	private String exceptionType = "other";

	
	public String getExceptionType() {
		return exceptionType;
	}

	public DeleteGoodsTask(String preDialogMessage,Context context,String json){
		super(preDialogMessage,context);
		this.json = json;
	}

	public DeleteGoodsTask(String preDialogMessage,Context context,ViewGroup groupView,String json){
		super(preDialogMessage,context,groupView);
		this.json = json;
	}

	/**
	 * Leaves json null, so assign it before getData, which wraps it in a StringEntity.
	 */
	public DeleteGoodsTask(String preDialogMessage,Context context){
		super(preDialogMessage,context);
	}

	@Override
	public void getData() throws Exception{
		MyHttpclient client = new MyHttpclient();
		HttpClient httpclient = client.getHttpClient(15000, 15000);// 设置超时时间
		HttpPost request = new HttpPost(URL);
		Log.d(TAG,"URL == " + URL);
		Log.d(TAG,"json == " + json);
		// Created before the try, so an error here propagates without the logging, tagging and
		// shutdown below.
		StringEntity se = new StringEntity(json, HTTP.UTF_8);
		request.setEntity(se);
		try {
			HttpResponse response = httpclient.execute(request);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG,"resultString == " + resultString);


			if (resultString != null && !resultString.equals("")) {
				// The code is compared through its text: 1000, 1000.0 or "1000" all reach intValue
				// 1000. A non-numeric code throws NumberFormatException, and a missing code or any
				// other value returns as if it had succeeded.
				HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			    //返回1000成功
				if(result.get("code" ) != null  &&  !result.get("code").equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1000){
				}else if(result.get("code" ) != null  &&  !result.get("code").toString().equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1001){
					    throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
				}
			}else{
				   throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
		}catch (ConnectTimeoutException e) {
			// Both network catches must precede catch (Exception), or they would be unreachable
			// and would not compile.
			exceptionType = "socketException";
			Log.d(TAG,""+e.getMessage());
			throw e;
		}  catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG,""+e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG,""+e.getMessage());
			throw e;
		} finally {
			// Runs after success and after every rethrow, closing the client created for this
			// call.
			httpclient.getConnectionManager().shutdown();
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

}
