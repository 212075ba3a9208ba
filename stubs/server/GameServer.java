package server;

import com.game.cfph.net.Base64Codec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the game's login and payment server (server.example, ports 11101 and 11103), on
 * this machine. It speaks LoginTask's protocol: the request is the form field p, a JSON in
 * net.Base64Codec's encodeSwapped form; the reply is {"type", "data"} with data in the same form.
 * simple_login answers a userKey and accessToken made for the device it is given; mm_charge
 * confirms no charge; mm_update_charged is taken. Point server.example at 127.0.0.1 (for example
 * with the JVM's jdk.net.hosts.file).
 */
public final class GameServer {

	private static HttpServer login;
	private static HttpServer payment;

	public static synchronized void start() throws Exception {
		if (login == null) {
			login = serve(11101);
			payment = serve(11103);
		}
	}

	private static HttpServer serve(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", GameServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String reply;
		try {
			JSONObject request = new JSONObject(new String(Base64Codec.decode(Base64Codec.decodeSwapped(field(exchange, "p"))), "UTF-8"));
			String path = exchange.getRequestURI().getPath();
			JSONObject data = new JSONObject();
			String type = "success";
			if (path.endsWith("/simple_login")) {
				String device = request.optString("deviceId");
				data.put("userKey", "u" + UUID.nameUUIDFromBytes(device.getBytes("UTF-8")).toString().replace("-", ""));
				data.put("accessToken", UUID.randomUUID().toString());
			} else if (path.endsWith("/mm_charge")) {
				type = "fail";
			} else if (!path.endsWith("/mm_update_charged")) {
				type = "fail";
			}
			reply = new JSONObject().put("type", type)
					.put("data", Base64Codec.encodeSwapped(Base64Codec.encode(data.toString().getBytes("UTF-8")))).toString();
		} catch (Exception e) {
			reply = "{\"type\":\"fail\"}";
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String field(HttpExchange exchange, String name) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(buffer);
		}
		for (String pair : buffer.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return "";
	}
}
