/*
 * Stand-in for the publisher's content and registration servers (content.example and
 * register.example), which cannot be had here: a small HTTP server on this machine that the app
 * reaches through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>). It
 * answers proxy-form requests by host and path from the files under stubs/server/data:
 *   content.example/api/picture_list.php   the wallpaper catalogue (picture_list.json)
 *   content.example/api/picture_index.php  recommended pictures and apps (picture_index.json)
 *   content.example/api/update.php         the newest version of the app (update.json)
 *   content.example/api/stat.php           records the stat it is sent
 *   register.example/register.php?code=X   the user id of device code X (a new code gets the next number)
 *   any other path                         the data file of that name, or 404
 * Run: java stubs/server/com/fendetra/stubs/ContentServer.java <port>
 */
package com.fendetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class ContentServer {
	private final HttpServer server;
	private final File data;
	private final Map<String, String> users = new HashMap<>();

	/** Every request, as host + path + ("?" + query), in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** When set, a data file is sent as its first 256 bytes, then the rest once this opens. */
	public volatile CountDownLatch gate;

	public ContentServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points this JVM's HTTP proxy at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		String query = uri.getRawQuery();
		requests.add(host + path + (query == null ? "" : "?" + query));
		Map<String, String> params = parse(query);
		try {
			if ("register.example".equals(host) && path.equals("/register.php")) {
				send(exchange, register(params.get("code")).getBytes(StandardCharsets.UTF_8), false);
			} else if (path.equals("/api/picture_list.php")) {
				sendFile(exchange, new File(data, "picture_list.json"), false);
			} else if (path.equals("/api/picture_index.php")) {
				sendFile(exchange, new File(data, "picture_index.json"), false);
			} else if (path.equals("/api/update.php")) {
				sendFile(exchange, new File(data, "update.json"), false);
			} else if (path.equals("/api/stat.php")) {
				send(exchange, "1".getBytes(StandardCharsets.UTF_8), false);
			} else {
				sendFile(exchange, new File(data, path), true);
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized String register(String code) {
		if (code == null || code.isEmpty()) {
			return "0";
		}
		String id = users.get(code);
		if (id == null) {
			id = String.valueOf(users.size() + 1);
			users.put(code, id);
		}
		return id;
	}

	private void sendFile(HttpExchange exchange, File file, boolean gated) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		send(exchange, Files.readAllBytes(file.toPath()), gated);
	}

	private void send(HttpExchange exchange, byte[] body, boolean gated) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		CountDownLatch latch = gate;
		if (gated && latch != null && body.length > 256) {
			out.write(body, 0, 256);
			out.flush();
			try {
				latch.await();
			} catch (InterruptedException e) {
				return;
			}
			out.write(body, 256, body.length - 256);
		} else {
			out.write(body);
		}
		out.close();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ContentServer server = new ContentServer(port, new File("stubs/server/data"));
		System.out.println("content server on 127.0.0.1:" + server.port() + ", serving stubs/server/data");
	}
}
