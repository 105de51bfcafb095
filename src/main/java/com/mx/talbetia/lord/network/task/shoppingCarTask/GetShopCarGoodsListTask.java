/*
 * Posts a JSON request and, when the reply's code is 1000, copies the returned list into the
 * shared Database.SHOPCAR_LIST. getData parses the reply into a map and records 1000 or 1001 in
 * code for the caller to read. Only an empty body or a network or parse error makes it throw.
 * Network failures are tagged in exceptionType before being rethrown, and the client's connection
 * manager is shut down however the call ends.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 获取购物车里面商品列表
 */
public class GetShopCarGoodsListTask extends UtilityTask {
	
	public static final String TAG = "GetAddressListTask";
	

	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN10;
	public String json;
	private String exceptionType = "other";
	/**
	 * Starts at 0 and is only overwritten by a 1000 or 1001 reply, so any other code leaves the
	 * earlier value in place.
	 */
	public int code = 0;

	
	public String getExceptionType() {
		return exceptionType;
	}

	public GetShopCarGoodsListTask(String preDialogMessage,Context context,String json){
		super(preDialogMessage,context);
		this.json = json;
	}

	public GetShopCarGoodsListTask(String preDialogMessage,Context context,ViewGroup groupView,String json){
		super(preDialogMessage,context,groupView);
		this.json = json;
	}

	/**
	 * Leaves json null, so set it before getData runs.
	 */
	public GetShopCarGoodsListTask(String preDialogMessage,Context context){
		super(preDialogMessage,context);
	}

	@Override
	public void getData() throws Exception{
		MyHttpclient client = new MyHttpclient();
		HttpClient httpclient = client.getHttpClient(15000, 15000);// 设置超时时间
		HttpPost request = new HttpPost(URL);
		Log.d(TAG,"URL == " + URL);
		Log.d(TAG,"json == " + json);
		StringEntity se = new StringEntity(json, HTTP.UTF_8);//编码为utf-8
		request.setEntity(se);
		try {
			HttpResponse response = httpclient.execute(request);
			String resultString = EntityUtils.toString(response.getEntity());
			Log.d(TAG,"resultString == " + resultString);//打印返回信息
			if (resultString != null && !resultString.equals("")) {
				//返回数据
				HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});
			    //返回1000成功
				if(result.get("code" ) != null  &&  !result.get("code").equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1000){
						code = 1000;
						//获取列表
						ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, String>> temp = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, String>>) result.get("result");
						//判断是否有数据，没有数据加入，有数据删除全部，然后加入
						if(Database.SHOPCAR_LIST == null){
							// The first load adopts the parsed list object itself as the shared
							// list.
							Database.SHOPCAR_LIST = temp;
						}else{
							// Later loads empty and refill the existing list instead of replacing
							// it, so any code holding that list object sees the new items; calling
							// removeAll with the list itself clears it. If the reply has no
							// "result", temp is null and addAll throws NullPointerException, which
							// the generic catch rethrows.
							Database.SHOPCAR_LIST.removeAll(Database.SHOPCAR_LIST);
							Database.SHOPCAR_LIST.addAll(temp);
						}
				}else if(result.get("code" ) != null  &&  !result.get("code").toString().equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1001){
					   // A 1001 reply returns normally, and only code tells it apart from success.
					   code = 1001;
				}
			}else{
				   throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
			}
		}catch (ConnectTimeoutException e) {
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
			// Runs on every path, releasing the client created at the top of this call.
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
