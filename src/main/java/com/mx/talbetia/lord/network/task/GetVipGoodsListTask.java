/*
 * Posts a caller-supplied JSON body to a fixed endpoint and merges the returned item list into the
 * shared static Database.GOODS_VIP_LIST. getData runs on UtilityTask's background thread and
 * records the reply in the public code field. Any exception it throws makes UtilityTask report
 * through onStateError instead of onStateFinish. The isrefresh flag chooses between replacing the
 * shared list's contents and appending a page to it.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetVipGoodsListTask extends UtilityTask
{
	public   String URL = HttpURL.HTTP_LOGIN13;
	private   String exceptionType = "other";
	public static final String TAG = "GetVipGoodsListTask";
	public static int networkStatus = 404;
	public int code = 0;
	public String resultString;

	public String json ;
	/**
	 * Only the five-argument constructor sets this flag; the other constructors leave it false, so
	 * their results are always appended.
	 */
	private boolean isrefresh;

	
	public GetVipGoodsListTask(String preDialogMessage,
			Context context)
	{
		super(preDialogMessage, context);
	}
	
	public String getExceptionType()
	{
		return exceptionType;
	}
	
	public GetVipGoodsListTask(String preDialogMessage,
			Context context, ViewGroup view,String json,boolean isrefresh)
	{
		super(preDialogMessage, context,view);
		this.json =json;
		this.isrefresh=isrefresh;
	}

	public GetVipGoodsListTask(String preDialogMessage,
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
			// A missing or empty code returns normally, so UtilityTask treats the call as a
			// success while code stays 0.
			if (map.get("code") == null || map.get("code").equals(""))
			{
				return;
			}
			// Going through toString and Double accepts a code parsed as a number or as text:
			// 1000.0 and "1000" both become 1000.
			int errorCode = Double.valueOf(map.get("code").toString())
					.intValue();
			if (errorCode == 1000)
			{
				code=1000;
				// The cast assumes "result" is a JSON array of objects. If it is absent, mlist is
				// null: it is stored as is when the shared list is null, and otherwise the size
				// check below throws into the generic catch.
				ArrayList<LinkedHashTreeMap<String, String>> mlist = (ArrayList<LinkedHashTreeMap<String, String>>) map
						.get("result");
				if (Database.GOODS_VIP_LIST == null)
				{
					// The first page becomes the shared list itself, so later appends and
					// refreshes modify this same object.
					Database.GOODS_VIP_LIST = mlist;
				} else
				{
					// Refresh empties the shared list in place, so every holder of the list sees
					// the next page replace the old contents.
					if (isrefresh&&Database.GOODS_VIP_LIST!=null)
					{
						Database.GOODS_VIP_LIST
						.removeAll(Database.GOODS_VIP_LIST);
					}
					// only append a page with items whose last id differs, so the same page is not
					// added twice
					if (mlist.size()!=0&&(Database.GOODS_VIP_LIST.size()==0||!mlist
							.get(mlist.size() - 1)
							.get("id")
							.equals(Database.GOODS_VIP_LIST.get(Database.GOODS_VIP_LIST.size() - 1)
									.get("id"))))
					{

						// If the shared list ends with id "7", a page whose last id is "7" is
						// skipped, while a page ending in "12" is appended in order.
						for (int i = 0; i < mlist.size(); i++)
						{
							Database.GOODS_VIP_LIST.add(mlist.get(i));
						}
						
					}

				}

			} else if (errorCode == 1001)
			{
				code=1001;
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
