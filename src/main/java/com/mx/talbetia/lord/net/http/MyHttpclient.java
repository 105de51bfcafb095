/*
 * Builds an Apache HttpClient whose connect and socket-read timeouts are chosen by the caller;
 * each call returns a new client with its own parameters.
 */
package com.mx.talbetia.lord.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gives the tasks an HTTP client with their connect and read timeouts.
 */
@SuppressWarnings("deprecation")
public class MyHttpclient {

	/**
	 * Both timeouts are in milliseconds, and in the Apache library a zero means waiting without
	 * limit.
	 */
	public HttpClient getHttpClient(int connectionTimeout, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		return new DefaultHttpClient(params);
	}
}
