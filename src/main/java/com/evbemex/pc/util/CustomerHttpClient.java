package com.evbemex.pc.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * 带超时的HttpClient (只走http; Android自带的旧版org.apache.http会遮住https所需的类)..
 */
public class CustomerHttpClient {

	public static HttpClient getNewHttpClient() {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		RequestConfig config = RequestConfig.custom().setConnectTimeout(10000)
				.setConnectionRequestTimeout(10000).setSocketTimeout(20000).build();
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config).build();
	}
}
