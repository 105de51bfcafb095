/*
 * Posts a JSON body and keeps the result object of the reply in ORDER_DETAIL_MAP. getData picks
 * the URL from type, builds a new HTTP client and sends json. It then checks the reply: code 1000
 * stores the result, while code 1001 or an empty body throws. Any other code returns normally and
 * leaves the map unchanged. Connection timeouts and socket errors set exceptionType before they
 * are rethrown, and the client's connection manager is shut down once the request has been tried.
 * onStateFinish and onStateError forward to the given callback.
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

public class GetOrderMessageTask extends UtilityTask
{
	public static final String TAG = "GetAddresstMessageTask";
	public String URL = HttpURL.HTTP_LOGIN10;
	public String json;//参数
	public String type;//参数
	public String resultString;//返回结果
	public static int networkStatus = 404;
	private String exceptionType = "other";//异常
	/**
	 * Stays null until a reply with code 1000 arrives. It is not cleared when a later call fails
	 * or returns another code.
	 */
	public LinkedHashTreeMap<String, Object> ORDER_DETAIL_MAP = null;

	public GetOrderMessageTask(String text, Context context)
	{
		super(text, context);
	}

	public GetOrderMessageTask(String text, Context context, String json)
	{
		super(text, context);
		this.json = json;
	}

	public GetOrderMessageTask(String text, Context context, ViewGroup v, String json, String type)
	{
		super(text, context, v);
		this.json = json;
		this.type = type;
	}

	/**
	 * json must be non-null, because StringEntity rejects a null string; only the three- and
	 * five-argument constructors set it.
	 */
	@Override
	public void getData() throws Exception
	{
		// Only the five-argument constructor sets type; without it the default URL stays. Both
		// values pick the same URL.
		if ("1".equals(type))
		{
			URL = HttpURL.HTTP_LOGIN10;
		}
		else if ("2".equals(type))
		{
			URL = HttpURL.HTTP_LOGIN10;
		}

		// Each call gets its own client, with 15000 for both arguments, released in finally.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost request = new HttpPost(URL);
		Log.d("GetAddresstMessageTask", "URL == " + URL);
		Log.d("GetAddresstMessageTask", "json == " + json);
		//设置参数
		StringEntity body = new StringEntity(json, "UTF-8");
		request.setEntity(body);
		try
		{
			HttpResponse responses = httpclient.execute(request);
			String resultString = EntityUtils.toString(responses.getEntity());
			Log.d("GetAddresstMessageTask", "resultString == " + resultString);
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
					// A numeric code and a numeric string both work: 1000 read as 1000.0 gives
					// "1000.0" and then 1000. A non-numeric code throws NumberFormatException into
					// the generic catch.
					if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1000)//正常
					{
						ORDER_DETAIL_MAP = (LinkedHashTreeMap<String, Object>) resultMap.get("result");//解析获取参数
					}
					else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals(""))
					{
						if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1001)//返回1001，错误
						{
							throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
						}
					}
				}
			}
		}
		catch (ConnectTimeoutException ctex)
		{
			// Timeouts and socket errors are tagged so that getExceptionType can tell network
			// failures apart from replies the server rejected.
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
			// Empty bodies, code 1001 and parse failures arrive here and keep exceptionType as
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
		// The callback gets no data; the detail stays in ORDER_DETAIL_MAP.
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback)
	{
		callback.onFailed();
	}

	/**
	 * Once set to "socketException", the value stays for later calls on this instance.
	 */
	public String getExceptionType()
	{
		return exceptionType;
	}
}
