package com.mx.talbetia.lord.net.http;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.update.UPVersion;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests answered on the calling thread.
 */
public class HttpRequest {

	/**
	 * Asks the server for the newest version and fills UPVersion from it. Returns the reply, or
	 * null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static String getVersionInfo() {
		HashMap<String, Object> map = post("VERSION");
		if (map == null) {
			return null;
		}
		Map<String, String> result = (Map<String, String>) map.get("result");
		UPVersion.versionCode = Integer.parseInt(result.get("versionCode"));
		UPVersion.versionName = result.get("versionName");
		UPVersion.info = result.get("info");
		UPVersion.url = result.get("url");
		UPVersion.UP_FORCE = result.get("force");
		return JsonHelper.toJson(map);
	}

	/**
	 * Fetches the store's start-up settings into the preferences: the tabs ("appmodule"), the
	 * points switch ("JF"), the video and the adverts ("guang_gao"), whose pictures are saved
	 * for ImageUtil.getImg.
	 */
	@SuppressWarnings("unchecked")
	public static void getStartInfo(Context context) {
		HashMap<String, Object> map = post("CONFIG");
		if (map == null) {
			return;
		}
		Map<String, Object> result = (Map<String, Object>) map.get("result");
		List<Map<String, String>> adverts = (List<Map<String, String>>) result.get("guang_gao");
		Map<String, Object> guangGao = new HashMap<String, Object>();
		guangGao.put("result", adverts);
		PreferenceHelper.getMyPreference().getEditor()
				.putString("appmodule", (String) result.get("appmodule"))
				.putString("JF", (String) result.get("JF"))
				.putString("video", (String) result.get("video"))
				.putString("guang_gao", adverts == null || adverts.isEmpty() ? "" : JsonHelper.toJson(guangGao))
				.commit();
		if (adverts != null) {
			for (Map<String, String> advert : adverts) {
				try {
					ImageUtil.saveImg(advert.get("iurl"), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Posts a request that carries only the store's uid; the reply when its code is 1000, else null. */
	private static HashMap<String, Object> post(String name) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("request", name);
		request.put("param", param);
		HttpClient client = new MyHttpclient().getHttpClient(15000, 15000);
		try {
			HttpPost post = new HttpPost(HttpURL.HTTP_LOGIN);
			post.setEntity(new StringEntity(JsonHelper.toJson(request), "UTF-8"));
			String reply = EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
			HashMap<String, Object> map = JsonHelper.fromJson(reply, new TypeToken<HashMap<String, Object>>() {
			});
			if (map == null || map.get("code") == null
					|| Double.valueOf(map.get("code").toString()).intValue() != 1000) {
				return null;
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
