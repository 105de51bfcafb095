/*
 * Posts a JSON request body and merges the returned page of orders into the shared static
 * Database.ORDER_LIST. getData builds a new HTTP client for each call, sends json to URL and reads
 * the reply's code. A code of 1000 stores or appends the result list and sets code, while 1001
 * only sets code. Connection timeouts and socket errors set exceptionType before they are
 * rethrown, and the client is shut down once the request has been tried. onStateFinish and
 * onStateError forward to the given callback.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.dalvera.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetOrderListTask extends UtilityTask
{
	public static final String TAG = "GetAddressListTask";
	public String URL = HttpURL.HTTP_LOGIN10;
	public String json;//参数
	public String resultString;//返回结果
	public static int networkStatus = 404;
	private String exceptionType = "other";
	/**
	 * Starts at 0. getData sets it to 1000 or 1001 and never resets it, so any other reply code
	 * leaves the earlier value in place.
	 */
	public int code=0;

	public GetOrderListTask(String text, Context context)
	{
		super(text, context);
	}

	public GetOrderListTask(String text, Context context, String json)
	{
		super(text, context);
		this.json = json;
	}

	public GetOrderListTask(String text, Context context, ViewGroup v, String json)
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
		// A new client is made for each call, with 15000 passed for both arguments. The finally
		// block shuts its connection manager down, so the client is not kept across calls.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost request = new HttpPost(URL);
		Log.d("GetAddressListTask", "URL == " + URL);
		Log.d("GetAddressListTask", "json == " + json);
		//设置参数
		StringEntity body = new StringEntity(json, "UTF-8");
		request.setEntity(body);
		try
		{
			HttpResponse responses = httpclient.execute(request);
			String resultString = EntityUtils.toString(responses.getEntity());
			Log.d("GetAddressListTask", "resultString == " + resultString);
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
				if(resultMap.get("code") != null && !resultMap.get("code").equals(""))
				{
					// Going through Double accepts both a JSON number and a numeric string: a code
					// read as 1000.0 becomes "1000.0" and then 1000. A non-numeric code throws
					// NumberFormatException, which the generic catch logs and rethrows with
					// exceptionType left as "other".
					if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1000)
					{
						ArrayList data = (ArrayList) resultMap.get("result");
						code=1000;
						// The first page becomes the shared list itself, so later appends go into
						// that same object. If stored orders end with oid "B", a page ending in
						// "B" is skipped and a page ending in "C" is appended whole. An empty
						// stored list accepts any non-empty page.
						if(Database.ORDER_LIST == null)
						{
							Database.ORDER_LIST = data;
						}
						else
						{
							// 列表为空或最后一条订单不同时追加
							if (data.size() != 0 && (Database.ORDER_LIST.size() == 0 || !((LinkedHashTreeMap) data.get(data.size() - 1)).get("oid")
									.equals(Database.ORDER_LIST.get(Database.ORDER_LIST.size() - 1).get("oid"))))
							{
								// Appends only when the last oid of this page differs from the
								// last stored oid, so fetching the same page twice does not
								// duplicate it; an empty page adds nothing.
								for(int i=0;i<data.size();i++)
								{
									((ArrayList) Database.ORDER_LIST).add(data.get(i));
								}
							}
						}
					}
					else if(resultMap.get("code") != null && !resultMap.get("code").toString().equals(""))
					{
						if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1001)
						{
							code=1001;
						}
					}
				}
			}
		}
		catch (ConnectTimeoutException ctex)
		{
			// ConnectTimeoutException is caught on its own because it is not a SocketException.
			// Both mark the failure as "socketException" for getExceptionType.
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
			// Everything else, including the empty-body error and parse failures, keeps
			// exceptionType as "other" and is rethrown unchanged.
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
		// Passes no result; the outcome stays in code and Database.ORDER_LIST.
		callback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback callback)
	{
		callback.onFailed();
	}

	/**
	 * Returns "socketException" once a connect timeout or socket error has occurred on this
	 * instance, otherwise "other". A later successful call does not reset it.
	 */
	public String getExceptionType()
	{
		return exceptionType;
	}
}
