/*
 * Posts json to HttpURL.HTTP_LOGIN3 and, on reply code 1000, keeps the reply's "result" object in
 * CHECK_ORDER_MAP. Code 1001 and an empty body throw. Other codes return normally without touching
 * the map. Connection timeouts and socket errors set exceptionType to "socketException" before
 * being rethrown. The callback hooks only forward to onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class CheckOrderTask extends UtilityTask {
    public static final String TAG = "GetAddresstMessageTask";
    public String URL = HttpURL.HTTP_LOGIN3;
    public String json;
    private String exceptionType = "other";
    public String resultString;
    public static int networkStatus = 404;
    /**
     * Null until a 1000 reply arrives; after that it holds the last 1000 reply's result, or null
     * if that reply had no "result" key.
     */
    public LinkedHashTreeMap<String, Object> CHECK_ORDER_MAP=null;

    public CheckOrderTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }
    public CheckOrderTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json=json;
    }
    public CheckOrderTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json) {
        super(preDialogMessage, context, viewGroup);
        this.json=json;
    }
    @SuppressWarnings("unused")
    @Override
    public void getData() throws Exception {
        // A new client is created here and shut down in the finally block after the single
        // request.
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
                // The code is converted through Double.valueOf, so a value such as "1000.0"
                // matches 1000, and a non-numeric code throws NumberFormatException into the
                // generic catch.
                if (map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1000) {
                    // The cast is checked at runtime against LinkedHashTreeMap, so a result of
                    // another type throws ClassCastException, which is logged and rethrown; a
                    // missing result stores null.
                    CHECK_ORDER_MAP = (LinkedHashTreeMap<String, Object>) map.get("result");
                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1001) {

                    // The 1001 failure leaves CHECK_ORDER_MAP holding any earlier result, so
                    // callers should not read it after a failed call.
                    throw new Exception(context.getResources()
                            .getString(R.id.Leave_msg_text));
                }
            } else {
                throw new Exception(context.getResources()
                        .getString(R.id.Leave_msg_text));
            }
        } catch (ConnectTimeoutException e) {
            // Timeouts and socket errors mark exceptionType before rethrowing; every other
            // exception keeps "other".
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
