/*
 * getHttpClient hands out one pooled client and builds a new one, with a fresh connection pool,
 * whenever the proxy system properties differ from those it was last built with. close releases
 * the old client first. closeUnuseConnection prunes the same pool between requests. All of them
 * share the static client, pool and proxy key, and every entry point is synchronized on the class,
 * so a rebuild and a prune never overlap.
 */
package com.teltera.dao.http;

import com.teltera.util.KiteUtils;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one shared http client of the DAOs. It goes through the proxy named by the JVM's
 * http.proxyHost / http.proxyPort when they are set, and is built again when they change. Only
 * http is registered: the API hosts are plain http, and the platform's legacy org.apache.http
 * classes break the default https socket factory.
 */
public class HttpClientManager {

	/**
	 * Milliseconds: 10 s to connect and also to lease a connection from the pool, and 20 s of
	 * silence on an open socket.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int SOCKET_TIMEOUT = 20 * 1000;

	private static CloseableHttpClient httpClient;
	private static PoolingHttpClientConnectionManager connectionManager;
	private static String proxyKey;

	public static synchronized HttpClient getHttpClient() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		// Unset properties become the text null, so with no proxy the key is "null:null" and stays
		// the same from call to call.
		String key = host + ":" + port;
		// A build happens when there is no client yet or when the proxy setting has changed since
		// the last build, for example a proxy set while the app runs.
		if (httpClient == null || !key.equals(proxyKey)) {
			// Closing the old client also ends its pooled connections before the new pool replaces
			// it.
			close();
			connectionManager = new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			connectionManager.setMaxTotal(20);
			connectionManager.setDefaultMaxPerRoute(10);
			RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build();
			HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager(connectionManager)
					.setDefaultRequestConfig(config);
			if (host != null && host.length() > 0) {
				// A host with no port uses 80, e.g. a host set with an empty port gives host:80.
				int proxyPort = port == null || port.length() == 0 ? 80 : Integer.parseInt(port.trim());
				builder.setProxy(new HttpHost(host, proxyPort));
				KiteUtils.info("HttpClientManager proxy " + host + ":" + proxyPort);
			}
			httpClient = builder.build();
			// The key is stored only after a successful build. If the build throws, httpClient
			// stays null and the next call tries again.
			proxyKey = key;
		}
		return httpClient;
	}

	/**
	 * 关闭过期和空闲的连接
	 */
	public static synchronized void closeUnuseConnection() {
		if (connectionManager != null) {
			connectionManager.closeExpiredConnections();
			// Connections unused for 30 s are closed as well, not only those past their
			// keep-alive.
			connectionManager.closeIdleConnections(30, TimeUnit.SECONDS);
		}
	}

	private static void close() {
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
			// Both references are cleared together, so closeUnuseConnection never prunes a pool
			// whose client was closed.
			httpClient = null;
			connectionManager = null;
		}
	}

}
