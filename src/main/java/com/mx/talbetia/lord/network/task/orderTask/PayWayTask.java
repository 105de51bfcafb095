/*
 * Posts a JSON body to URL and only checks that a reply arrives; no part of the response is kept.
 * getData sends json on a new HTTP client and throws for an empty body. Otherwise it returns
 * normally when the code is missing, empty or any number. Connection timeouts and socket errors
 * set exceptionType before they are rethrown, the client is shut down once the request has been
 * tried, and the state callbacks forward to the given TaskCallback.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.text.TextUtils;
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
import org.apache.http.util.EntityUtils;

public class PayWayTask extends UtilityTask
{
	public static final String TAG = "PayWayTask";
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;//参数
	public String resultString;//返回结果
	public static int networkStatus = 404;
	private String exceptionType = "other";

	public PayWayTask(String text, Context context)
	{
		super(text, context);
	}

	public PayWayTask(String text, Context context, String json)
	{
		super(text, context);
		this.json = json;
	}

	public PayWayTask(String text, Context context, ViewGroup v, String json)
	{
		super(text, context, v);
		this.json = json;
	}

	/**
	 * json must be non-null, because StringEntity rejects a null string. The client built below
	 * gets 15000 for both arguments and is released in finally.
	 */
	@Override
	public void getData() throws Exception
	{
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost request = new HttpPost(URL);
		Log.d("PayWayTask", "URL == " + URL);
		Log.d("PayWayTask", "json == " + json);
		//设置参数
		StringEntity body = new StringEntity(json, "UTF-8");
		request.setEntity(body);
		try
		{
			HttpResponse responses = httpclient.execute(request);
			String resultString = EntityUtils.toString(responses.getEntity());
			Log.d("PayWayTask", "resultString == " + resultString);
			if (TextUtils.isEmpty(resultString))
			{
				//服务器错误
				throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
			else
			{
				//解析
				HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>()
						{
						});
				// The 1000 branch does nothing, so code 1000, any other number, and a missing or
				// empty code all end the same way. Only a non-numeric code fails, through
				// NumberFormatException.
				if (resultMap.get("code") != null && !resultMap.get("code").equals(""))
				{
					if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1000)//返回1000，正常结果
					{

					}
				}
			}
		}
		catch (ConnectTimeoutException ctex)
		{
			// Timeouts and socket errors are tagged so that getExceptionType reports
			// "socketException" for them.
			exceptionType = "socketException";
			Log.d(TAG, "" + ctex.getMessage());
			throw ctex;
		}
		catch (SocketException scex)
		{
			exceptionType = "socketException";
			Log.d(TAG, "" + scex.getMessage());
			throw scex;
		}
		catch (Exception ex)
		{
			// The empty-body error and JSON parse failures land here and keep exceptionType as
			// "other".
			Log.d(TAG, "" + ex.getMessage());
			throw ex;
		}
		finally
		{
			// 释放资源
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart()
	{
	}

	@Override
	public void onStateFinish(TaskCallback callback)
	{
		// Success carries no data; the callback receives nothing beyond the call itself.
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback)
	{
		callback.onFailed();
	}

	/**
	 * Returns "socketException" after a network failure on this instance, otherwise "other". The
	 * value is not reset between calls.
	 */
	public String getExceptionType()
	{
		return exceptionType;
	}
}
