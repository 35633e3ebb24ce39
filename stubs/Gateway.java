// Stand-in for the gateway server. RId=X answers the rows of stubs/data/X.txt that begin with the m::pN
// values, less those; other paths serve stubs/.
package stubs;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.TreeMap;

public class Gateway implements HttpHandler {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new Gateway());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), prefix = null;
		Path file = Paths.get("stubs", path);
		if (path.equals("/Gateway/GatewayServlet")) {
			TreeMap<Integer, String> values = new TreeMap<>();
			for (String pair : x.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				String value = URLDecoder.decode(kv[1], "UTF-8");
				if (kv[0].equals("RId")) file = Paths.get("stubs/data", value + ".txt");
				if (kv[0].startsWith("m::p")) values.put(Integer.valueOf(kv[0].substring(4)), value);
			}
			prefix = values.isEmpty() ? "" : String.join("|", values.values()) + "|";
		}
		if (!Files.isRegularFile(file)) {
			x.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file);
			if (prefix != null) {
				StringBuilder rows = new StringBuilder();
				for (String row : new String(body, "UTF-8").split("\\R")) {
					if (row.startsWith(prefix)) rows.append(row.substring(prefix.length()).replace("{base}", "http://" + x.getRequestHeaders().getFirst("Host") + "/")).append('\n');
				}
				body = rows.toString().getBytes("UTF-8");
			}
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
		}
		x.close();
	}
}
