/*
 * Posts a caller-supplied JSON body to HttpURL.HTTP_LOGIN3 and reports the outcome only by
 * returning or throwing. Each getData call creates its own client, sends the body as UTF-8, parses
 * the reply into a map and reads its "code". A code of 1000 ends quietly, while 1001 or an empty
 * reply raises an exception carrying a resource string. Timeouts and socket errors set
 * exceptionType before being rethrown, and the finally block shuts the connection manager down on
 * every path.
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
 * 增加或减少商品请求返回
 */
public class AddOrDecreaseGoodsTask extends UtilityTask {
	
	public static final String TAG = "ForgetPassWordTask";
	

	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Every request goes here; the constructors' first argument is the progress message that
	 * UtilityTask shows (callers pass "").
	 */
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;
	/**
	 * Only the ConnectTimeoutException and SocketException catches change this, setting it to
	 * "socketException". Nothing resets it, so one instance keeps that tag across later calls.
	 */
	private String exceptionType = "other";

	
	public String getExceptionType() {
		return exceptionType;
	}

	public AddOrDecreaseGoodsTask(String preDialogMessage,Context context,String json){
		super(preDialogMessage,context);
		this.json = json;
	}

	public AddOrDecreaseGoodsTask(String preDialogMessage,Context context,ViewGroup groupView,String json){
		super(preDialogMessage,context,groupView);
		this.json = json;
	}

	/**
	 * json stays null here and must be assigned before getData, which wraps it in a StringEntity.
	 */
	public AddOrDecreaseGoodsTask(String preDialogMessage,Context context){
		super(preDialogMessage,context);
	}

	@Override
	public void getData() throws Exception{
		MyHttpclient client = new MyHttpclient();
		HttpClient httpclient = client.getHttpClient(15000, 15000);// 设置超时时间
		HttpPost request = new HttpPost(URL);
		Log.d(TAG,"URL == " + URL);
		Log.d(TAG,"json == " + json);
		StringEntity se = new StringEntity(json, HTTP.UTF_8);
		request.setEntity(se);
		try {
			HttpResponse response = httpclient.execute(request);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG,"resultString == " + resultString);


			if (resultString != null && !resultString.equals("")) {
				// The code check parses the value's text, so 1000, 1000.0 and "1000" all give
				// intValue 1000. Text that is not a number raises NumberFormatException, and a
				// missing code or any other number returns as if it had succeeded.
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
			exceptionType = "socketException";
			Log.d(TAG,""+e.getMessage());
			throw e;
		}  catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG,""+e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG,""+e.getMessage());
			// Rethrown unchanged, so a 1001 reply or a parse error reaches getData's caller with
			// exceptionType still "other".
			throw e;
		} finally {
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
