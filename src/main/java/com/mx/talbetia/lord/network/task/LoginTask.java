/*
 * Posts a caller-supplied JSON body and, on success, stores the returned object in the shared
 * static Database.USER_MAP. A blank reply, a missing code or any code other than 1000 and 1001
 * throws, so UtilityTask routes those cases to onStateError. The code field tells the caller which
 * of the two accepted codes came back. exceptionType marks connection timeouts and socket
 * failures.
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class LoginTask extends UtilityTask
{
	public   String URL = HttpURL.HTTP_LOGIN2;
	private   String exceptionType = "other";
	/**
	 * This field hides UtilityTask's context. Only the ViewGroup constructor sets it, and getData
	 * reads this field when it builds an error message.
	 */
	public   Context context;
	public static final String TAG = "LoginTask";
	public static int networkStatus = 404;
	public int code = 0;
	public String resultString;

	public String json ;

	
	public LoginTask(String preDialogMessage,
			Context context)
	{
		super(preDialogMessage, context);
	}
	
	public String getExceptionType()
	{
		return exceptionType;
	}
	
	public LoginTask(String preDialogMessage,
			Context context, ViewGroup view,String json)
	{
		super(preDialogMessage, context,view);
		this.json =json;
		this.context=context;
	}

	public LoginTask(String preDialogMessage,
			Context context,String json)
	{
		super(preDialogMessage, context);
		this.json =json;
	}
	
	
	

	@Override
	public void getData() throws Exception
	{
		// Passes 30000 for both client settings, twice the value the other tasks in this package
		// use.
		HttpClient client = new MyHttpclient().getHttpClient(30000, 30000);
	    HttpPost post = new HttpPost(URL);	    
	    Log.d(TAG, "URL == " + URL);
	    StringEntity entity=new StringEntity(json, "UTF-8");
	    post.setEntity(entity);
		try 
		{
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			String result = EntityUtils.toString(httpEntity);
			Log.d(TAG, "resultString == " + result);
			if (result == null || result.equals(""))
			{
				throw new Exception(
						context.getResources().getString(
								R.id.Leave_msg_text));
			}
			TypeToken<HashMap<String, Object>> tp = new TypeToken<HashMap<String, Object>>()
			{
			};
			Map<String, Object> map = JsonHelper.fromJson(result, tp);
			if (map.get("code") == null || map.get("code").equals(""))
			{
				throw new Exception(
						context.getResources().getString(
								R.id.Leave_msg_text));
			}
			int errorCode = Double.valueOf(map.get("code").toString())
					.intValue();
			if (errorCode == 1000)
			{
				code=1000;
				// The cast assumes "result" is a JSON object; any other shape throws
				// ClassCastException, which the generic catch logs and rethrows.
				LinkedHashTreeMap<String, String> linkedHashTreeMap = (LinkedHashTreeMap<String, String>)map.get("result");
				if (Database.USER_MAP == null)
				{
					Database.USER_MAP = linkedHashTreeMap;
				} else
				{
					// clear() empties the previous map object before the reference moves, so code
					// still holding the old map sees it empty rather than stale.
					Database.USER_MAP.clear();
					Database.USER_MAP = linkedHashTreeMap;
				}

			}else if (errorCode == 1001)
			{
				// Code 1001 is accepted without touching USER_MAP, so any earlier user data stays
				// in place.
				code=1001;
			}else 
			{
				throw new Exception(
						context.getResources().getString(
								R.id.Leave_msg_text));
			}

		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e)
		{
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally
		{
			// This runs on every path, so each call's connections are released whether parsing
			// succeeded or threw.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart()
	{
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback)
	{
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback)
	{
		taskCallback.onFailed();
	}

}
