/*
 * Posts a caller-supplied JSON body to a fixed endpoint and records only the reply's code; nothing
 * else from the reply is kept. A blank reply throws. A missing code, or a code other than 1000 and
 * 1001, returns normally with code left at 0. The caller must therefore read code after
 * onStateFinish to learn what the server answered.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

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

public class MessageConsultingTask extends UtilityTask
{
	public   String URL = HttpURL.HTTP_LOGIN4;
	private   String exceptionType = "other";
	public static final String TAG = "MessageConsultingTask";
	public static int networkStatus = 404;
	public int code = 0;
	public String resultString;
	public String json ;
	
	public MessageConsultingTask(String preDialogMessage,
			Context context)
	{
		super(preDialogMessage, context);
	}
	
	public String getExceptionType()
	{
		return exceptionType;
	}
	
	public MessageConsultingTask(String preDialogMessage,
			Context context, ViewGroup view,String json)
	{
		super(preDialogMessage, context,view);
		this.json =json;
	}

	public MessageConsultingTask(String preDialogMessage,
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
	    // Logs the outgoing body as well as the reply.
	    Log.d(TAG, "json == " + json);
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
				return;
			}
			// A code of 1000.0 or "1000" in the parsed map becomes 1000 through Double.valueOf.
			int errorCode = Double.valueOf(map.get("code").toString()).intValue();
			if (errorCode == 1000)
			{
				code=1000;
			}else if (Double.valueOf(map.get("code").toString())
					.intValue()==1001) 
			{
				// The code is parsed a second time in the condition above, with the same result as
				// errorCode.
				code=1001;
			}

		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors are tagged so getExceptionType can tell them apart from
			// "other" failures. Every exception is rethrown so UtilityTask marks the result as
			// failed.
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
			// Each call creates its own client, and this shuts down its connection manager on both
			// success and failure.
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
