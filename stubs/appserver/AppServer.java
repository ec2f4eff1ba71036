// Stand-in for the game's app server, on loopback. GET /token?code= gives an access token for
// an authorization code; GET /user?token= gives the user of a token it gave out, derived from
// that token's code. An empty code or a token it did not give out gets 403.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer implements HttpHandler {

	private final HttpServer server;
	/** The code each token was given out for. */
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	public AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String answer = null;
		if (path.equals("/token")) {
			String code = param(query, "code");
			if (!code.isEmpty()) {
				String token = UUID.randomUUID().toString();
				codes.put(token, code);
				answer = "{\"access_token\":\"" + token + "\"}";
			}
		} else if (path.equals("/user")) {
			String code = codes.get(param(query, "token"));
			if (code != null) {
				String id = Integer.toUnsignedString(code.hashCode());
				answer = "{\"id\":\"" + id + "\",\"name\":\"user" + id + "\",\"nick\":\"Player "
						+ id + "\"}";
			}
		}
		byte[] body = (answer != null ? answer : "{\"error\":\"refused\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer != null ? 200 : 403, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}
}
