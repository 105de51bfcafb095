/*
 * Submits json to HttpURL.HTTP_LOGIN12 and keeps the reply code, plus the ordercode, sum and oid
 * fields on success. The reply is parsed into a map and checked against codes 1000, 1002, 1001 and
 * 1005 in turn. None of these throws, so callers read code after a normal return. An empty body
 * throws. Network failures set exceptionType to "socketException" before being rethrown. The
 * callback hooks forward to onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.dalvera.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class AddOrderTask extends UtilityTask {
    public static final String TAG = "GetEventListTask";
    public String URL = HttpURL.HTTP_LOGIN12;
    public String json;
    private String exceptionType = "other";
    public String resultString;
    public static int networkStatus = 404;
    /**
     * Filled from the reply on code 1000 and set to "" on code 1001; other codes leave them as
     * they were, null on a new instance.
     */
    public String ordercode,sum,oid;
    /**
     * Holds the last matched reply code (1000, 1002, 1001 or 1005); an unmatched code or a null
     * map leaves it unchanged, starting at 0.
     */
    public int code=0;

    public AddOrderTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }
    public AddOrderTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json=json;
    }
    public AddOrderTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json) {
        super(preDialogMessage, context, viewGroup);
        this.json=json;
    }
    @SuppressWarnings("unused")
    @Override
    public void getData() throws Exception {
        // A fresh client is made for every call and closed in the finally block.
        MyHttpclient myHttpclient = new MyHttpclient();
        HttpClient client = myHttpclient.getHttpClient(15000, 15000);
        // instantiates httppost to make request.
        HttpPost httpPost = new HttpPost(URL);
        Log.d(TAG, "URL == " + URL);
        Log.d(TAG, "json == " + json);
        // url with the post data
        httpPost.setEntity(new StringEntity(json, "UTF-8"));
        try {
            HttpResponse response = client.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            String resultString = EntityUtils.toString(resEntity);
            Log.d(TAG, "resultString == " + resultString);
            if (resultString != null && !resultString.equals("")) {
                HashMap<String, Object> map = JsonHelper.fromJson(
                        resultString,
                        new TypeToken<HashMap<String, Object>>() {
                        });
                // Every branch checks map for null first, so a null parse result matches nothing
                // and getData returns normally with code unchanged.
                if (map!=null&&map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1000) {
                    code=1000;
                    // Each field is read with toString, so a reply with code 1000 but no
                    // ordercode, sum or oid throws NullPointerException, which is logged and
                    // rethrown by the generic catch.
                    ordercode=map.get("ordercode").toString();
                    sum=map.get("sum").toString();
                    oid=map.get("oid").toString();
                }else if(map!=null&&map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1002){
                    // Code 1002 only records the code and leaves ordercode, sum and oid untouched.
                    code=1002;
                } else if (map!=null&&map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1001) {
                    // Code 1001 blanks the three order fields so that values from an earlier
                    // successful call are not read as current.
                    code=1001;
                    ordercode="";
                    sum="";
                    oid="";
                }else if (map!=null&&map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1005) {
                    // Like 1002, code 1005 changes only code and throws nothing.
                    code=1005;
                }
            } else {
                throw new Exception(context.getResources()
                        .getString(R.id.Leave_msg_text));
            }
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException and SocketException get separate catches ahead of Exception,
            // which would otherwise swallow them before exceptionType could be set.
            exceptionType = "socketException";
            Log.d(TAG, e.getMessage() + "");
            throw e;
        } catch (SocketException e) {
            exceptionType = "socketException";
            Log.d(TAG, e.getMessage() + "");
            throw e;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "");
            throw e;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public void onStateFinish(TaskCallback callback) {
        callback.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback callback) {
        callback.onFailed();
    }

    @Override
    public void onPreStart() {
    }
    public String getExceptionType() {
        return exceptionType;
    }
}
