/*
 * Fetches a list from HttpURL.HTTP_LOGIN10 by posting json, and keeps it in COLLECTION_LIST
 * together with the reply code. On code 1000 it stores the "result" array and sets code to 1000.
 * Code 1001 only sets code and does not throw, so the caller must check code after a normal
 * return. An empty body throws, and network errors set exceptionType before being rethrown. The
 * callback hooks just call onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetCollectionListTask extends UtilityTask {
    public static final String TAG = "GetAddressListTask";
    public String URL = HttpURL.HTTP_LOGIN10;
    public String json;
    private String exceptionType = "other";
    public String resultString;
    /**
     * 1000 or 1001 after a matching reply; any other reply code leaves the value from the previous
     * call, starting at 0.
     */
    public int code = 0;
    public static int networkStatus = 404;
    /**
     * Null until the first 1000 reply; later replies refill this same list object, so any
     * reference taken to it earlier sees the new rows.
     */
    public ArrayList<LinkedHashTreeMap<String, String>> COLLECTION_LIST=null;


    public GetCollectionListTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetCollectionListTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }

    public GetCollectionListTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json) {
        super(preDialogMessage, context, viewGroup);
        this.json = json;
    }

    @SuppressWarnings("unused")
    @Override
    public void getData() throws Exception {
        MyHttpclient myHttpclient = new MyHttpclient();
        // Each call gets its own client, which the finally block shuts down whether the request
        // succeeds or fails.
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
                if (map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1000) {
                    code = 1000;
                    // The cast is unchecked: element types are not verified here, so a mismatch
                    // only shows when an element is read as a LinkedHashTreeMap.
                    ArrayList<LinkedHashTreeMap<String, String>> list=(ArrayList) map.get("result");
                    // The first reply's list is adopted as is; later replies are copied in so that
                    // the list's identity stays the same.
                    if (null==COLLECTION_LIST) {
                        COLLECTION_LIST = list;
                    }else {
                        // Removing the list from itself empties it, and the new rows are then
                        // appended in reply order, e.g. 3 old rows and 2 new rows leave 2.
                        COLLECTION_LIST.removeAll(COLLECTION_LIST);
                        COLLECTION_LIST.addAll(list);
                    }
                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1001) {
                    // Unlike the add and delete tasks, 1001 does not throw here, so
                    // onStateFinish-style success handling must read code to see it.
                    code = 1001;
                }
            } else {
                throw new Exception(context.getResources()
                        .getString(R.id.Leave_msg_text));
            }
        } catch (ConnectTimeoutException e) {
            // A connect timeout and a socket error are both reported as "socketException"; any
            // other exception keeps "other".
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
