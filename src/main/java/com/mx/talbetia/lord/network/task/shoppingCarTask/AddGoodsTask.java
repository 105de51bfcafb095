/*
 * Sends a caller-supplied JSON string by HTTP POST and turns the reply into either a normal return
 * or a thrown exception. Each getData call builds a new client, posts the body as UTF-8, parses
 * the reply into a map and checks its "code": 1000 returns quietly, while 1001 or an empty body
 * throws. Network failures are tagged in exceptionType and rethrown, and the connection manager is
 * shut down however the call ends.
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
 * 添加商品请求返回
 */
public class AddGoodsTask extends UtilityTask {
	
	public static final String TAG = "ForgetPassWordTask";
	

	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Every request goes here; the constructors' first argument is the progress message that
	 * UtilityTask shows (callers pass "").
	 */
	public String URL = HttpURL.HTTP_LOGIN10;
	public String json;
	private String exceptionType = "other";

	
	public String getExceptionType() {
		return exceptionType;
	}

	public AddGoodsTask(String preDialogMessage,Context context,String json){
		super(preDialogMessage,context);
		this.json = json;
	}

	public AddGoodsTask(String preDialogMessage,Context context,ViewGroup groupView,String json){
		super(preDialogMessage,context,groupView);
		this.json = json;
	}

	/**
	 * Leaves json null, so it must be set before getData wraps it in a StringEntity.
	 */
	public AddGoodsTask(String preDialogMessage,Context context){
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
				// The code is compared through its text, so 1000, 1000.0 or "1000" all pass
				// through Double.valueOf and intValue to give 1000. A non-numeric code throws
				// NumberFormatException into the generic catch, and a missing code or any other
				// value returns as if it had succeeded.
				HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			    //返回1000成功
				if(result.get("code" ) != null  &&  !result.get("code").equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1000){
				}else if(result.get("code" ) != null  &&  !result.get("code").toString().equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1001){
					    throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
				}
			}else{
				   // An empty body counts as a failure even though the HTTP exchange itself
				   // completed.
				   throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
		}catch (ConnectTimeoutException e) {
			// These two catches must stay ahead of catch (Exception), or they would be unreachable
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
			// Runs on success and after every rethrow, releasing the client made for this call.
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
