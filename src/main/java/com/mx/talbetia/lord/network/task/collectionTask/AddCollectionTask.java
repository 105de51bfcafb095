/*
 * Sends the json string as a UTF-8 POST body to HttpURL.HTTP_LOGIN10 and turns the reply's numeric
 * code into a normal return or an exception. getData makes a fresh HttpClient and parses the reply
 * into a map. It returns normally on code 1000, and also on any code it does not test. It throws
 * on code 1001 or on an empty body. Network failures set exceptionType to "socketException" before
 * being rethrown. onStateFinish and onStateError only forward to the callback's onSucceed and
 * onFailed.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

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

public class AddCollectionTask extends UtilityTask {
    public static final String TAG = "GetEventListTask";
    public String URL = HttpURL.HTTP_LOGIN10;
    public String json;
    /**
     * Stays "other" unless a ConnectTimeoutException or SocketException passes through getData,
     * and nothing resets it, so one network failure marks every later call on this instance.
     */
    private String exceptionType = "other";
    public String resultString;
    public static int networkStatus = 404;

    public AddCollectionTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }
    public AddCollectionTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json=json;
    }
    public AddCollectionTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json) {
        super(preDialogMessage, context, viewGroup);
        this.json=json;
    }
    @SuppressWarnings("unused")
    @Override
    public void getData() throws Exception {
        // json must be non-null before this runs; the two-argument constructor leaves it null, and
        // StringEntity rejects a null source.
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
            // A null or empty body throws, while a non-empty body whose code is neither 1000 nor
            // 1001 falls through and returns normally.
            if (resultString != null && !resultString.equals("")) {
                HashMap<String, Object> map = JsonHelper.fromJson(
                        resultString,
                        new TypeToken<HashMap<String, Object>>() {
                        });
                // The code is read through its string form and Double.valueOf, so "1000" and
                // "1000.0" both give 1000; a non-numeric code throws NumberFormatException, which
                // the generic catch logs and rethrows.
                if (map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1000) {

                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1001) {

                    throw new Exception(context.getResources()
                            .getString(R.id.Leave_msg_text));
                }
            } else {
                throw new Exception(context.getResources()
                        .getString(R.id.Leave_msg_text));
            }
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException is not a SocketException, so it needs its own catch, and
            // both must come before the catch of Exception or they would be unreachable.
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
            // Runs on success and failure alike, so each client is used for exactly one request.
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
