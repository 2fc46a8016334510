/* Stand-in for the Unity downloader's HTTP client, as far as RequestInterceptor uses it. */
package com.unity3d.plugin.downloader.b;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClients;

public class a {
	e f;
	private final HttpClient client;

	public a(e setting) {
		f = setting;
		client = HttpClients.custom().addInterceptorLast(new RequestInterceptor(this, (byte) 0)).setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build())).build();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	static String access$1100(HttpUriRequest request) {
		StringBuilder curl = new StringBuilder("curl -X ").append(request.getMethod());
		for (Header header : request.getAllHeaders())
			curl.append(" --header \"").append(header.getName()).append(": ").append(header.getValue()).append('"');
		String uri = request.getURI().toString();
		if (!request.getURI().isAbsolute() && request instanceof HttpRequestWrapper)
			uri = ((HttpRequestWrapper) request).getTarget().toURI() + uri;
		return curl.append(" \"").append(uri).append('"').toString();
	}
}
