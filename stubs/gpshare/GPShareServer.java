/*
 * Stand-in for the GPShare server, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that keeps its persons in memory. It answers the form-encoded POSTs of
 * dev.tech.util.GLibTrans with JSON:
 *   login        email, password (both encrypted)  -> [{personId, firstLastName, profilePicUrl}] or []
 *   personByFbId fbId                              -> {personId, firstLastName, fbImageUrl}, personId "" when none
 *   createUser   fbId, email, password, firstName, lastName, phoneNumber, fbImageUrl -> {personId}
 * Run it with: java -cp target/classes gpshare.GPShareServer PORT
 */
package gpshare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPShareServer implements HttpHandler {
	private final HttpServer server;
	private final List<Map<String, String>> persons = new ArrayList<Map<String, String>>();

	/** Starts the server on the loopback address; port 0 takes a free one. */
	public GPShareServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The base address for GLibTrans.SERVER_URL_PROPERTY. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		String answer;
		if (path.equals("/login")) {
			answer = "[]";
			for (Map<String, String> person : persons) {
				if (!form.get("email").isEmpty() && person.get("email").equals(form.get("email"))
						&& person.get("password").equals(form.get("password"))) {
					answer = "[" + json(person, "personId", "firstLastName", "profilePicUrl") + "]";
				}
			}
		} else if (path.equals("/personByFbId")) {
			answer = "{\"personId\":\"\"}";
			for (Map<String, String> person : persons) {
				if (!form.get("fbId").isEmpty() && person.get("fbId").equals(form.get("fbId"))) {
					answer = json(person, "personId", "firstLastName", "fbImageUrl");
				}
			}
		} else if (path.equals("/createUser")) {
			Map<String, String> person = new HashMap<String, String>();
			for (String field : new String[] { "fbId", "email", "password", "firstName", "lastName",
					"phoneNumber", "fbImageUrl" }) {
				person.put(field, form.containsKey(field) ? form.get(field) : "");
			}
			person.put("personId", String.valueOf(persons.size() + 1));
			person.put("firstLastName", person.get("firstName") + " " + person.get("lastName"));
			person.put("profilePicUrl", person.get("fbImageUrl"));
			persons.add(person);
			answer = json(person, "personId");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		String body = new String(in.readAllBytes(), "UTF-8");
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String json(Map<String, String> person, String... fields) {
		StringBuilder json = new StringBuilder("{");
		for (String field : fields) {
			if (json.length() > 1) {
				json.append(',');
			}
			json.append('"').append(field).append("\":\"");
			for (char c : person.get(field).toCharArray()) {
				if (c == '"' || c == '\\') {
					json.append('\\').append(c);
				} else if (c < ' ') {
					json.append(String.format("\\u%04x", (int) c));
				} else {
					json.append(c);
				}
			}
			json.append('"');
		}
		return json.append('}').toString();
	}

	public static void main(String[] args) throws IOException {
		GPShareServer server = new GPShareServer(Integer.parseInt(args[0]));
		System.out.println("GPShare server replacement at " + server.getUrl());
	}
}
