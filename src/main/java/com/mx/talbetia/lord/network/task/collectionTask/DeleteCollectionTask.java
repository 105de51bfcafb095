/*
 * Posts json as a UTF-8 body to HttpURL.HTTP_LOGIN3 and reports the outcome only by returning or
 * throwing, keeping nothing from the reply. Code 1000 returns normally. Code 1001 and an empty
 * body throw. Any other code also returns normally. Connection timeouts and socket errors set
 * exceptionType to "socketException" and are rethrown. The callback hooks do nothing but call
 * onSucceed or onFailed.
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

public class DeleteCollectionTask extends UtilityTask {
    public static final String TAG = "GetEventListTask";
    public String URL = HttpURL.HTTP_LOGIN3;
    public String json;
    /**
     * Read through getExceptionType to tell a network failure from any other error; once set to
     * "socketException" it is never set back.
     */
    private String exceptionType = "other";
    public String resultString;
    public static int networkStatus = 404;

    public DeleteCollectionTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }
    public DeleteCollectionTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json=json;
    }
    public DeleteCollectionTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json) {
        super(preDialogMessage, context, viewGroup);
        this.json=json;
    }
    @SuppressWarnings("unused")
    @Override
    public void getData() throws Exception {
        // A client is built per call and its connection manager is shut down in the finally block,
        // so the client cannot be reused afterwards.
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
                // Both checks go through toString and Double.valueOf, so a code parsed as "1001.0"
                // still matches 1001.
                if (map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1000) {

                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1001) {

                    // The 1001 failure is thrown inside the try, so it reaches the generic catch
                    // below and is logged and rethrown with exceptionType left unchanged.
                    throw new Exception(context.getResources()
                            .getString(R.id.Leave_msg_text));
                }
            } else {
                throw new Exception(context.getResources()
                        .getString(R.id.Leave_msg_text));
            }
        } catch (ConnectTimeoutException e) {
            // Timeouts and socket errors are logged with "" appended so that a null message prints
            // as "null" and not as an empty string, then rethrown for the caller.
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
