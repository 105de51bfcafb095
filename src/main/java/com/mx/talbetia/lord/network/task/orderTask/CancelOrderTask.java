/*
 * Posts json to one of three endpoints chosen by type, and reports the result through code and
 * exceptions. getData first resolves URL from type, then sends the request on a fresh client. Code
 * 1000 is recorded and returns normally. Code 1001 is recorded and then thrown. An empty body
 * throws, and network failures set exceptionType to "socketException" before being rethrown.
 * onStateFinish and onStateError call onSucceed and onFailed.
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

public class CancelOrderTask extends UtilityTask {
    public static final String TAG = "GetEventListTask";
    public String URL = HttpURL.HTTP_LOGIN3;
    private String type="1";// picks the endpoint in getData: "2", "3" or any other value
    public String json;
    private String exceptionType = "other";
    public String resultString;
    public static int networkStatus = 404;
    /**
     * 0 on a new instance; set to 1000 on success, or to 1001 just before that reply is thrown, so
     * it stays readable in the failure path.
     */
    public int code;

    public CancelOrderTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }
    public CancelOrderTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json=json;
    }
    /**
     * Only this constructor sets type; type must be non-null, because getData calls type.equals
     * before anything else.
     */
    public CancelOrderTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json, String type) {
        super(preDialogMessage, context, viewGroup);
        this.json=json;
        this.type=type;
    }
    @SuppressWarnings("unused")
    @Override
    public void getData() throws Exception {
        // URL is reassigned on every call, so a value written to the public URL field from outside
        // is replaced before the request is built; type "5", for example, falls to
        // HttpURL.HTTP_LOGIN3.
        if (type.equals("2")){
            URL = HttpURL.HTTP_LOGIN14;
        }else if (type.equals("3")){
            URL = HttpURL.HTTP_LOGIN10;
        }else {
            URL = HttpURL.HTTP_LOGIN3;
        }
        // The client lives for one request only, since the finally block shuts down its connection
        // manager.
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
                // Codes are compared after Double.valueOf(...).intValue(), so "1000.0" counts as
                // 1000; codes other than 1000 and 1001 return normally with code unchanged.
                if (map.get("code") != null
                        && !map.get("code").equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1000) {
                    code=1000;
                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")
                        && Double.valueOf(map.get("code")
                        .toString()).intValue() == 1001) {
                    // code is set before the throw, so a caller handling the failure can tell a
                    // 1001 reply from an empty body, which leaves code as it was.
                    code=1001;
                    throw new Exception(context.getResources()
                            .getString(R.id.Leave_msg_text));
                }
            } else {
                throw new Exception(context.getResources()
                        .getString(R.id.Leave_msg_text));
            }
        } catch (ConnectTimeoutException e) {
            // Both network exception types leave the same marker, readable through
            // getExceptionType after the rethrow.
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
