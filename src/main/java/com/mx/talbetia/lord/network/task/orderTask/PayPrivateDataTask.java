/*
 * Posts a JSON body and keeps the result object of a successful reply in PAY_PRIVATE_DATA. getData
 * sends json to URL on a new HTTP client. It throws for an empty body, a missing or empty code, or
 * any code other than 1000. A normal return therefore means the code was 1000 and the map took
 * this reply's result. Connection timeouts and socket errors set exceptionType to
 * "socketException" before they are rethrown. The client is shut down once the request has been
 * tried, and the state callbacks forward to the given TaskCallback.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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

public class PayPrivateDataTask extends UtilityTask
{
	public static final String TAG = "PayPrivateDataTask";
	public String URL = HttpURL.HTTP_LOGIN3;
	public String json;//参数
	public String resultString;//返回结果
	public static int networkStatus = 404;
	private String exceptionType = "other";//异常
	/**
	 * Null until a reply with code 1000 arrives; a later failing call does not clear it.
	 */
	public LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA = null;

	public PayPrivateDataTask(String text, Context context)
	{
		super(text, context);
	}

	public PayPrivateDataTask(String text, Context context, String json)
	{
		super(text, context);
		this.json = json;
	}

	public PayPrivateDataTask(String text, Context context, ViewGroup v, String json)
	{
		super(text, context, v);
		this.json = json;
	}

	/**
	 * json must be non-null, because StringEntity rejects a null string, and the two-argument
	 * constructor leaves it null.
	 */
	@Override
	public void getData() throws Exception
	{
		// A new client is made for each call, with 15000 for both arguments, and shut down in
		// finally.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost request = new HttpPost(URL);
		Log.d("PayPrivateDataTask", "URL == " + URL);
		Log.d("PayPrivateDataTask", "json == " + json);
		//设置参数
		StringEntity body = new StringEntity(json, "UTF-8");
		request.setEntity(body);
		try
		{
			HttpResponse responses = httpclient.execute(request);
			String resultString = EntityUtils.toString(responses.getEntity());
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
				if (resultMap.get("code") != null && !resultMap.get("code").equals(""))
				{
					// The Double step turns a code read as 1000.0 into 1000. A code of 1001 or any
					// other number throws the same resource-based error as an empty body, and a
					// non-numeric code throws NumberFormatException.
					if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1000)//正常
					{
						PAY_PRIVATE_DATA = (LinkedHashTreeMap<String, String>) resultMap.get("result");//解析获取参数
					}
					else
					{
						//服务器错误
						throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
					}
				}
				else
				{
					//服务器错误
					throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
				}
			}
		}
		catch (ConnectTimeoutException ctex)
		{
			// Only network failures change exceptionType, so getExceptionType separates them from
			// errors the server reported.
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
			// Server-side failures thrown above also pass through here, so they keep exceptionType
			// as "other".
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
		// Passes no data; the result stays in PAY_PRIVATE_DATA.
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback)
	{
		callback.onFailed();
	}

	/**
	 * Returns "socketException" after any network failure on this instance, otherwise "other".
	 */
	public String getExceptionType()
	{
		return exceptionType;
	}
}
