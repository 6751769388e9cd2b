package com.adventnet.ncm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the EOL data centre: serves the files of a folder over HTTP, i.e. the EOL dump
 * (EOLDATA.dat) and its checksum (checksum.txt, as `sha256sum EOLDATA.dat` writes it). The
 * address itself answers 200, for the connectivity test.
 *
 *     java -cp 'target/ncm-server.jar:target/lib/*' com.adventnet.ncm.stubs.EolDataCentre <folder> <port>
 */
public class EolDataCentre {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("EOL data centre serving " + args[0] + " at http://localhost:" + server.getAddress().getPort());
	}

	/** Starts serving the folder; port 0 takes a free one (see getAddress()). */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(folder, name);
		byte[] body = name.isEmpty() ? "EOL data centre".getBytes() : null;
		if (body == null && !name.contains("/") && !name.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
