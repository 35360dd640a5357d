/*
 * Stand-in for the game server (game-server.example), the opponents API (opponents-api.example)
 * and Facebook's profile pictures (graph.facebook.com), which the tests start on 127.0.0.1
 * port 443 (https, with the key named by javax.net.ssl.keyStore).
 * user.php and pickopponent.php answer from the users that the test adds; /NAME/picture answers
 * a small solid PNG; every other post is kept with its form fields and answered with an empty 200.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	private final HttpsServer https;
	private final List<JSONObject> users = new CopyOnWriteArrayList<JSONObject>();
	private final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();

	public GameServer() throws IOException, GeneralSecurityException {
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/", this::handle);
		https.start();
	}

	public void stop() {
		https.stop(0);
	}

	public void addUser(String id, String name, String username, String birthday, String gender,
			double latitude, double longitude, String lastSeen) throws JSONException {
		users.add(new JSONObject().put("id", id).put("name", name).put("username", username)
				.put("birthday", birthday).put("gender", gender).put("lat", latitude)
				.put("long", longitude).put("lastSeen", lastSeen));
	}

	/** The form fields of each post to path (such as "/TicTacToe.php"), oldest first. */
	public List<Map<String, String>> posts(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : posts) {
			if (path.equals(post.get("path"))) {
				found.add(post);
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] body;
		try {
			// Every picture request gets the same 16 by 16 solid PNG with status 200, whatever the
			// name, height or width. The Graph API instead serves that user's own profile picture
			// at the requested size.
			if (path.endsWith("/picture")) {
				body = picture();
			} else if (path.equals("/user.php")) {
				body = user(form.get("id")).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/pickopponent.php")) {
				body = opponents(form).getBytes(StandardCharsets.UTF_8);
			} else {
				form.put("path", path);
				posts.add(form);
				body = new byte[0];
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String user(String id) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject user : users) {
			if (user.getString("id").equals(id)) {
				found.put(user);
			}
		}
		return found.toString();
	}

	private String opponents(Map<String, String> form) throws JSONException {
		double latitude = Double.parseDouble(form.get("lat"));
		double longitude = Double.parseDouble(form.get("long"));
		JSONArray found = new JSONArray();
		for (JSONObject user : users) {
			if (!user.getString("id").equals(form.get("id"))) {
				long km = Math.round(kilometres(latitude, longitude, user.getDouble("lat"), user.getDouble("long")));
				found.put(new JSONObject(user.toString()).put("distance", km));
			}
		}
		return found.toString();
	}

	/** Great-circle distance on a sphere of the earth's mean radius. */
	private static double kilometres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static byte[] picture() throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, 0x3B5998);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
