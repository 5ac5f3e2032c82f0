/*
 * Stand-in for the app's trans/mobile server, which can't be had here: a small HTTP server
 * on 127.0.0.1 that answers /trans/mobile/login.json, search.json and version.json in the
 * format com.lorvitro.common.HttpHelper reads, from a data file of lines
 *   user NAME PASSWORD
 *   plate PLATE END_TIME
 *   version VERSION
 * Start: java stubs/server/trans/MobileServer.java 8091 stubs/server/trans/data.txt
 */
package trans;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class MobileServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("trans/mobile server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1:port (0: any free port) with the answers of the data file. */
	public static HttpServer start(int port, Path data) throws IOException {
		final Map<String, String> users = new HashMap<>();
		final Map<String, String> plates = new HashMap<>();
		final String[] version = new String[1];
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && fields[0].equals("user")) {
				users.put(fields[1], fields[2]);
			} else if (fields.length == 3 && fields[0].equals("plate")) {
				plates.put(fields[1], fields[2]);
			} else if (fields.length == 2 && fields[0].equals("version")) {
				version[0] = fields[1];
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/trans/mobile/login.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				String password = users.get(form.get("username"));
				boolean right = password != null && password.equals(form.get("password"));
				answer(exchange, "{\"state\":" + (right ? 0 : 1) + "}");
			}
		});
		server.createContext("/trans/mobile/search.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String endTime = plates.get(form(exchange).get("plate"));
				answer(exchange, "{\"isHav\":\"" + (endTime != null ? "存在" : "不存在")
						+ "\",\"endTime\":\"" + (endTime != null ? endTime : "") + "\"}");
			}
		});
		server.createContext("/trans/mobile/version.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, "{\"version\":\"" + version[0] + "\"}");
			}
		});
		server.start();
		return server;
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
