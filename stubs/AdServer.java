// Stand-in for the ad server, which can't be had here: serves the files under stubs/ads/ (the ad
// list ads.json and its icons) on 127.0.0.1; a missing file is a 404.
// By hand: java stubs/AdServer.java [port], then point Constants.SERVER at the address it prints.
package com.calritix.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer {

	/** Starts serving stubs/ads/ on 127.0.0.1 at port (0: a free one) and returns its address. */
	public static String start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/ads", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("ad server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}
}
