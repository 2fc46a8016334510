/*
 * Sends a POST through the downloader client with logging on and expects its first Downloader log
 * line to be a curl command with the method, the headers, Host and the full URL. The later calls,
 * with logging off, a null setting, or a direct interceptor call on a plain request with a null
 * context, must add no line.
 */
package com.unity3d.plugin.downloader.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentevo.AppTest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHttpRequest;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RequestInterceptorTest extends AppTest {
	@Test
	public void requestsAreLoggedAsCurlOnlyWhenLoggingIsOn() throws Exception {
		String url = "http://127.0.0.1:" + server.getPort() + "/register/";
		HttpPost post = new HttpPost(url);
		post.setHeader("X-Obb", "main");
		assertEquals(200, new a(new e(true)).execute(post).getStatusLine().getStatusCode());
		String line = ShadowLog.getLogsForTag("Downloader").get(0).msg;
		assertTrue(line, line.startsWith("curl -X POST --header \"X-Obb: main\""));
		assertTrue(line, line.contains("--header \"Host: 127.0.0.1:" + server.getPort() + "\"") && line.endsWith(" \"" + url + "\""));

		new a(new e(false)).execute(new HttpPost(url));
		a none = new a(null);
		none.execute(new HttpPost(url));
		new RequestInterceptor(new a(new e(true)), (byte) 0).process(new BasicHttpRequest("GET", url), null);
		// Only the first call may have logged, so a line from any later call raises this count
		// above one.
		assertEquals(1, ShadowLog.getLogsForTag("Downloader").size());
	}
}
