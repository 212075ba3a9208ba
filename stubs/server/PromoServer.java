package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the promotion SDK's ad server (assets.example and files.example, port 80), on this
 * machine. It serves the files of the folder it is given, each by the last part of the path asked
 * for, whatever the host: http://assets.example/figure/APPKEY/counter.db is FOLDER/counter.db. A
 * file that is not there answers 404. It is reached as an HTTP proxy: set http.proxyHost to
 * 127.0.0.1 and http.proxyPort to the port start returns (java.net.URL, which the SDK uses, then
 * sends every http request here).
 */
public final class PromoServer {

	private static HttpServer server;

	/** Starts serving folder on a free port of 127.0.0.1 (once) and returns that port. */
	public static synchronized int start(final File folder) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> serve(folder, exchange));
			server.start();
		}
		return server.getAddress().getPort();
	}

	private static void serve(File folder, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
