/*
 * Posts a caller-supplied JSON body to the same endpoint constant as LoginTask. It keeps the
 * returned object in this task's own JFNUM field instead of shared state. Only code 1000 counts as
 * success; a blank reply, a missing code or any other code throws, and UtilityTask turns that into
 * an onStateError call. After onStateFinish, the caller can read JFNUM and code from the task
 * instance.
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
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class RegisterTask extends UtilityTask
{
	public   String URL = HttpURL.HTTP_LOGIN2;
	private   String exceptionType = "other";
	public static final String TAG = "RegisterTask";
	public static int networkStatus = 404;
	public int code = 0;
	public String resultString;
	/**
	 * JFNUM starts null on each new task, so the clear branch below runs only when getData is
	 * called more than once on the same instance.
	 */
	public LinkedHashTreeMap<String, String> JFNUM=null;
	public String json ;
	
	public RegisterTask(String preDialogMessage,
			Context context)
	{
		super(preDialogMessage, context);
	}
	
	public String getExceptionType()
	{
		return exceptionType;
	}
	
	public RegisterTask(String preDialogMessage,
			Context context, ViewGroup view,String json)
	{
		super(preDialogMessage, context,view);
		this.json =json;
	}

	public RegisterTask(String preDialogMessage,
			Context context,String json)
	{
		super(preDialogMessage, context);
		this.json =json;
	}
	
	
	

	@Override
	public void getData() throws Exception
	{
		HttpClient client = new MyHttpclient().getHttpClient(15000, 15000);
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
			// Unlike MessageConsultingTask, a missing code here is an error rather than a quiet
			// success.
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
				// The cast assumes "result" is a JSON object. A missing value leaves JFNUM null,
				// and an array throws ClassCastException into the generic catch.
				LinkedHashTreeMap<String, String> linkedHashTreeMap = (LinkedHashTreeMap<String, String>)map.get("result");
				if (JFNUM == null)
				{
					JFNUM = linkedHashTreeMap;
				} else
				{
					JFNUM.clear();
					JFNUM = linkedHashTreeMap;
				}

			}else 
			{
				// This branch also covers 1001, which LoginTask and the other tasks accept.
				throw new Exception(
						context.getResources().getString(
								R.id.Leave_msg_text));
			}

		} catch (ConnectTimeoutException e) {
			// exceptionType stays "other" for failures that are neither timeouts nor socket
			// errors, such as parse errors or rejected codes.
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
