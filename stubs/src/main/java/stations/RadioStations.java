// Stand-in for the two internet radio stations' sites that DormantRadio calls (epic.Radio and
// FragRadio): not their real sites. One HTTP server on this machine plays both; the plug-in reaches
// it through the JVM's proxy settings, -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and it
// tells the stations apart by each request's host. Start: java -cp stubs-server.jar stations.RadioStations PORT
// Console lines set what is on air: epic dj NAME | epic track TITLE | frag dj NAME | frag track TITLE
package stations;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Picks a plain-text reply by the request's host plus path, and any other pair gets a 404 reply. A
 * status reply gives a station's DJ and track lines; epic's also adds its track's ftw and ftl
 * counts. Update, request and vote calls are logged to the output stream and answered ok or fail.
 * Console lines through handle and the HTTP replies share each Station's fields under this
 * object's lock. A vote is refused while the DJ or track it targets is empty.
 */
public class RadioStations {
	private static class Station {
		final String name;
		String dj = "";
		String track = "";
		// ftw and ftl: choons and poons for the track, and the same for the DJ
		final int[] trackVotes = new int[2];
		final int[] djVotes = new int[2];

		Station(String name) {
			this.name = name;
		}
	}

	private final Station epic = new Station("epic");
	private final Station frag = new Station("frag");
	private final PrintStream out;
	private final HttpServer http;

	public RadioStations(int port, PrintStream out) throws IOException {
		this.out = out;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		RadioStations stations = new RadioStations(Integer.parseInt(args[0]), System.out);
		System.out.println("Radio stations listening on port " + stations.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			stations.handle(line);
		}
		stations.stop();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Takes one console line, which sets a station's DJ or track; its votes start again at 0. */
	public synchronized void handle(String line) {
		String[] words = line.trim().split("\\s+", 3);
		Station station = words[0].equals("epic") ? epic : words[0].equals("frag") ? frag : null;
		String text = words.length > 2 ? words[2] : "";
		if (station == null || words.length < 2 || !words[1].matches("dj|track")) {
			out.println("Lines: epic dj NAME | epic track TITLE | frag dj NAME | frag track TITLE");
			return;
		}
		if (words[1].equals("dj")) {
			station.dj = text;
			station.djVotes[0] = station.djVotes[1] = 0;
		} else {
			station.track = text;
			station.trackVotes[0] = station.trackVotes[1] = 0;
		}
		out.println(station.name + " on air: DJ '" + station.dj + "', track '" + station.track + "'");
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String body = answer(host + uri.getPath(), uri.getRawQuery());
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private synchronized String answer(String where, String query) {
		switch (where) {
		case "epicradio.co.uk/mc/status":
			return epic.dj + "\n" + epic.track + "\n" + epic.trackVotes[0] + "\n" + epic.trackVotes[1] + "\n";
		case "noc.get-sourced.net/frag.php":
			return frag.dj + "\n" + frag.track + "\n";
		case "epicradio.co.uk/mc/update":
			Map<String, String> server = parameters(query, false);
			out.println("epic server list: " + server.get("name") + " at " + server.get("ip") + ":" + server.get("port")
					+ ", " + server.get("players") + " of " + server.get("maxplayers") + " players");
			return "ok";
		case "epicradio.co.uk/mc/request":
			Map<String, String> request = parameters(query, false);
			String type = String.valueOf(request.get("type"));
			String player = request.get("username") + " of " + request.get("ip") + ":" + request.get("port");
			if (type.matches("request|shoutout")) {
				out.println("epic " + type + " from " + player + ": " + request.get("data"));
				return "ok";
			}
			return type.matches("choon|poon") ? vote(epic, type, player, false, type.equals("choon")) : refuse(epic, type, player);
		case "www.fragradio.co.uk/ingame/request.php":
			Map<String, String> fragRequest = parameters(query, true);
			String fragType = String.valueOf(fragRequest.get("type"));
			String content = String.valueOf(fragRequest.get("content"));
			String fragPlayer = fragRequest.get("playersname") + " (" + fragRequest.get("playersip") + ", steam "
					+ fragRequest.get("playerssteam") + ") of " + fragRequest.get("serversip");
			if (fragType.equals("shout")) {
				out.println("frag shout from " + fragPlayer + ": " + content);
				return "ok";
			}
			if (fragType.matches("song|dj") && content.matches("ftw|ftl")) {
				return vote(frag, fragType + " " + content, fragPlayer, fragType.equals("dj"), content.equals("ftw"));
			}
			return refuse(frag, fragType + " " + content, fragPlayer);
		default:
			return null;
		}
	}

	private String vote(Station station, String type, String player, boolean forDj, boolean up) {
		String onAir = forDj ? station.dj : station.track;
		if (onAir.isEmpty()) {
			return refuse(station, type, player);
		}
		int[] votes = forDj ? station.djVotes : station.trackVotes;
		votes[up ? 0 : 1]++;
		out.println(station.name + " " + type + " from " + player + " for '" + onAir + "': now " + votes[0] + " ftw, "
				+ votes[1] + " ftl");
		return "ok";
	}

	private String refuse(Station station, String type, String player) {
		out.println(station.name + " refused " + type + " from " + player);
		return "fail";
	}

	/** The query's values, URL-encoded (epic.Radio) or Base64-encoded (FragRadio). */
	private static Map<String, String> parameters(String query, boolean base64) {
		Map<String, String> values = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? kv[1] : "";
			values.put(kv[0], base64 ? new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8)
					: URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
		}
		return values;
	}
}
