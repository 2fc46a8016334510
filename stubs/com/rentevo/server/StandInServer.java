/*
 * Stand-in for the publisher's servers (Live, push, licence) on loopback. The code keeps its
 * *.vendor.example URLs: start() points the JVM's http.proxyHost/http.proxyPort at this server.
 */
package com.rentevo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
	private static final String LIVE = "http://liveapi.vendor.example/";
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> friends = new LinkedHashSet<String>();
	private final HttpServer server;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestHeaders().getFirst("Host") + path + " " + body);
		String answer = answer(path, body);
		byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	private synchronized String answer(String path, String body) {
		switch (path) {
		case "/connect/":
			String urls = LIVE + "home/|" + LIVE + "login/|" + LIVE + "connect/|" + LIVE + "pp/";
			return param(body, "type").equals("1") ? urls + "|" + UUID.randomUUID() : urls;
		case "/join_friend/":
			String friend = param(body, "friend");
			friends.add(friend);
			return "{\"result\":\"ok\",\"friend\":\"" + friend + "\"}";
		case "/friends_list/":
			StringBuilder list = new StringBuilder();
			for (String each : friends)
				list.append(list.length() == 0 ? "\"" : ",\"").append(each).append('"');
			return "{\"friends\":[" + list + "]}";
		case "/license/":
			return "0";
		case "/register/":
		case "/unregister/":
		case "/message/":
			return "OK";
		default:
			return null;
		}
	}

	private static String param(String body, String name) {
		for (String pair : body.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}
}
