/*
 * Loads a page of old goods by POSTing the caller's JSON and merges the "result" array into the
 * shared static Database.GOODS_OLD_LIST. A 1000 reply sets code and appends the page unless it
 * repeats the cached tail. A 1001 reply sets code to 1001, and other replies leave code at 0.
 * Failures are logged, tagged through exceptionType and rethrown, and the HTTP client is shut down
 * on every path. The callbacks simply forward to onSucceed or onFailed.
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
import org.apache.http.util.EntityUtils;

/**
 * 功能描述：获取旧商品列表
 */
public class GetOldGoodsListTask extends UtilityTask {

    public static final String TAG = "GetOldGoodsListTask";

    public String resultString;

    public static int networkStatus = 404;

    /**
     * Default endpoint. It is public, so a caller can reassign it before running the task.
     */
    public String URL = HttpURL.HTTP_LOGIN;

    public String json; //上传到服务器的数据

    private String exceptionType = "other";

    public int code = 0; //判断是否还有数据

    /**
     * Only the five-argument constructor sets this. When true, each 1000 reply empties an existing
     * cache before appending.
     */
    private boolean isrefresh;

    public GetOldGoodsListTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetOldGoodsListTask(String preDialogMessage, Context context, ViewGroup backGroundView, String json, boolean isrefresh) {
        super(preDialogMessage, context, backGroundView);
        this.json = json;
        this.isrefresh = isrefresh;
    }

    public GetOldGoodsListTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }

    @Override
    public void onStateError(TaskCallback callback) {
        callback.onFailed();
    }

    @Override
    public void onPreStart() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void getData() throws Exception {
        // 获取服务器httpClient对象
        HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000);
        // 初始化httpPost对象 实例化post方法
        HttpPost httpPost = new HttpPost(URL);
        //添加入参
        Log.d(TAG, "URL == " + URL);
        Log.d(TAG, "json == " + json);
        // The request body is the caller's JSON as UTF-8 text. It must be set, since the
        // two-argument constructor leaves it null.
        httpPost.setEntity(new StringEntity(json, "UTF-8"));
        try {
            // execute()方法提交请求并获取服务器端的响应HttpResponse
            HttpResponse response = httpClient.execute(httpPost);
            // 从服务器获取交互会话结束后的响应数据，比如状态码，服务器的网络配置等
            HttpEntity entity = response.getEntity();
            //获取服务器返回过来的数据
            String resultString = EntityUtils.toString(entity);
            Log.d(TAG, "resultString == " + resultString);
            // An empty or null body becomes an exception with a resource message, caught by the
            // generic handler with exceptionType left as "other".
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(R.id.Leave_msg_text));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {});

            // The Double conversion handles doubles from the parser. For instance, a parsed 1001.0
            // becomes 1001 and skips this branch.
            if(map.get("code")!=null&&!map.get("code").equals("")&&Double.valueOf(map.get("code").toString()).intValue()==1000){
                code=1000;
                ArrayList<LinkedHashTreeMap<String, String>> list = (ArrayList<LinkedHashTreeMap<String, String>>) map.get("result");
                // On first load the parsed list is adopted as the cache itself, with no duplicate
                // check.
                if(Database.GOODS_OLD_LIST==null){
                    Database.GOODS_OLD_LIST = list;
                }else{
                    // removeAll on the list itself empties it while keeping the same object.
                    // Because this runs before the emptiness check, an empty refresh page leaves
                    // an empty cache.
                    if(isrefresh&&Database.GOODS_OLD_LIST!=null){
                        Database.GOODS_OLD_LIST.removeAll(Database.GOODS_OLD_LIST);
                    }
                    //服务器的最后一个在自己缓存的一个中
                    if(list.size()!=0&&(Database.GOODS_OLD_LIST.size()==0||!list.get(list.size()-1).get("id").equals(Database.GOODS_OLD_LIST.get(Database.GOODS_OLD_LIST.size()-1).get("id")))){
                        for(int i=0;i<list.size();i++){
                            Database.GOODS_OLD_LIST.add(list.get(i));
                        }
                    }
                }
            }else{
                // Codes other than 1000 and 1001 change nothing and throw nothing.
                if(map.get("code")!=null&&!map.get("code").toString().equals("")&&Double.valueOf(map.get("code").toString()).intValue()==1001){
                    code = 1001;
                }
            }
        } catch (ConnectTimeoutException e) {
            exceptionType = "socketException";
            Log.d(TAG, ""+e.getMessage());
            throw e;
        } catch (SocketException e) {
            exceptionType = "socketException";
            Log.d(TAG, ""+e.getMessage());
            throw e;
        }catch (Exception e) {
            Log.d(TAG, ""+e.getMessage());
            throw e;
        } finally {
            // Runs after success or failure, releasing this call's connections.
            httpClient.getConnectionManager().shutdown(); // 当完成http client的调用后，要将相关的连接释放掉。
        }
    }

    @Override
    public void onStateFinish(TaskCallback callback) {
        callback.onSucceed();
    }

    /**
     * Reports whether the last failure was a network one ("socketException") or anything else
     * ("other").
     */
    public String getExceptionType(){
        return exceptionType;
    }

}
