/*
 * Posts the JSON held in json to a fixed URL and parses the reply into a map. When the reply code
 * is 1000, it adds the returned items to the shared static list in Database and keeps the reply's
 * app map in AROUND_STORE_HEAD_LIST. The reply code is left in the code field. Connect timeouts
 * and socket errors are tagged in exceptionType and then rethrown. A task built with isrefresh
 * empties the shared list first; otherwise each page goes on the end. onStateFinish and
 * onStateError only forward to the callback.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AroundStoreListTask extends UtilityTask {
	public static final String TAG = "AroundStoreListTask";
	public static int networkStatus = 404;
	public String resultString;
	/**
	 * Public and not final, so a caller may point the task at another endpoint before it runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN11;
	/**
	 * Stays other unless getData catches a connect timeout or a socket error.
	 */
	private String exceptionType = "other";
	private boolean isrefresh = false;
	/**
	 * Left at 0 when the reply carries neither code 1000 nor 1001.
	 */
	public int code;
	public LinkedHashTreeMap<String, String> AROUND_STORE_HEAD_LIST = null;
	public String json;

	public AroundStoreListTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage, context);
		this.json = json;
	}
	
	public AroundStoreListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);

	}

	public AroundStoreListTask(String preDialogMessage, Context context, ViewGroup myView,
			String json) {
		super(preDialogMessage, context, myView);
		this.json = json;
	}
	
	public AroundStoreListTask(String preDialogMessage, Context context, ViewGroup myView,
			String json,boolean isrefresh) {
		super(preDialogMessage, context, myView);
		this.json = json;
		this.isrefresh = isrefresh;
	}


	@Override
	public void onPreStart() {
	}

	@Override
	public void getData() throws Exception {
		// A new client is made on each call and shut down in the finally block, so no connection
		// outlives one getData.
		MyHttpclient myHttpClient = new MyHttpclient();
		HttpClient client = myHttpClient.getHttpClient(15000, 15000);

		HttpPost post = new HttpPost(URL);
		Log.d(TAG, "URL == " + URL);
		Log.d(TAG, "json == " + json);
		post.setEntity(new StringEntity(json, HTTP.UTF_8));
		try {
			HttpResponse response = client.execute(post);
			HttpEntity httpEntity = response.getEntity();
			String resultString = EntityUtils.toString(httpEntity);
			Log.d(TAG, "resultString == " + resultString);
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// The code may arrive as a number or as a string; going through toString and
				// Double.valueOf accepts both, so 1000 and 1000.0 each give 1000.
				if (map != null && map.get("code") != null
						&& !map.get("code").equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					ArrayList<LinkedHashTreeMap<String, String>> goods = (ArrayList<LinkedHashTreeMap<String, String>>) map.get("result");
					code = 1000;
					// The first page becomes the shared list itself, not a copy of it.
					if (Database.AROUND_STORE_GOODS_LIST == null) {
						Database.AROUND_STORE_GOODS_LIST = goods;
					} else {
						if (isrefresh && Database.AROUND_STORE_GOODS_LIST != null ) {
							// Removing the list's own contents from itself empties it, so a
							// refresh starts from nothing and never reaches the repeat test below.
							Database.AROUND_STORE_GOODS_LIST .removeAll(Database.AROUND_STORE_GOODS_LIST);
						}
						if(Database.AROUND_STORE_GOODS_LIST.size() != 0 && goods.size() != 0){
							// If the fetched page ends on the same id as the stored list (for
							// example, both end with id 42), the page is taken as already loaded.
							// Nothing is appended and AROUND_STORE_HEAD_LIST stays null, though
							// code is already 1000. Each last item needs an id for this test.
							if(goods.get(goods.size() - 1).get("id").equals(Database.AROUND_STORE_GOODS_LIST.get(Database.AROUND_STORE_GOODS_LIST.size() - 1).get("id"))){
								return;
							}
						}
						for (int i = 0; i < goods.size(); i++) {
							Database.AROUND_STORE_GOODS_LIST.add(goods.get(i));
						}
					}
					AROUND_STORE_HEAD_LIST = (LinkedHashTreeMap<String, String>) map.get("app");
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")
						&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
			} else {
				// The generic catch below logs and rethrows this exception, so exceptionType stays
				// other.
				throw new Exception(context.getResources().getString(
						R.id.Leave_msg_text));
			}
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is not a SocketException in Apache HttpClient, so it needs
			// its own clause to be tagged.
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
			throw e;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallback) {
		// The reply code is not passed on here; it stays in the public code field.
		taskCallback.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallback) {
		taskCallback.onFailed();
	}

}
