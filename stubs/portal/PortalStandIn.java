/*
 * Stand-in for the survey portal, the outside server the app talks to. It is not the portal: a
 * small plain HTTP server on 127.0.0.1 port 80 that answers every address the app calls, from its
 * own data under stubs/data: units/<unitID>/config.txt and questions.txt, latest_version.txt,
 * TouchPoint.apk and the logos under img/. It checks the tablet's clock against its own, looks up
 * units, replies with ERROR_MESSAGE_FROM_WEBSERVICE to what it does not know or lacks, and
 * records each reply and log record it stores, in memory and in stubs/records/.
 *
 * Run on its own: java stubs/portal/PortalStandIn.java   (from the project folder, as root for
 * port 80). Runs and tests point portal.survey-host.example at it with
 * -Djdk.net.hosts.file=stubs/hosts.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalStandIn {

	public static final String ERROR = "ERROR_MESSAGE_FROM_WEBSERVICE";
	// How far the tablet's clock may be from the portal's.
	private static final long CLOCK_TOLERANCE_MS = 5 * 60 * 1000;
	private static final String[] REPLY_PARAMETERS = { "unitID", "questID", "replyID", "respID", "timestamp" };
	private static final String[] LOG_PARAMETERS = { "appVersion", "timestamp", "unitID", "logType", "logStr", "logJava" };

	private final File data;
	private final File records;
	private HttpServer server;
	// The portal's clock is its machine's clock shifted by this much.
	private long clockOffsetMs = 0;
	private final List<Map<String, String>> replies = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public PortalStandIn(File stubsDir) {
		this.data = new File(stubsDir, "data");
		this.records = new File(stubsDir, "records");
	}

	public static void main(String[] args) throws IOException {
		new PortalStandIn(new File(args.length > 0 ? args[0] : "stubs")).start();
		System.out.println("Portal stand-in listening on 127.0.0.1:80");
	}

	public void start() throws IOException {
		records.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				send(exchange, 500, (ERROR + ": " + e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void setClockOffset(long clockOffsetMs) {
		this.clockOffsetMs = clockOffsetMs;
	}

	/** The replies stored so far, each as its parameters. */
	public List<Map<String, String>> replies() {
		return new ArrayList<Map<String, String>>(replies);
	}

	/** The log records stored so far, each as its parameters. */
	public List<Map<String, String>> logs() {
		return new ArrayList<Map<String, String>>(logs);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/img/")) {
			File file = new File(new File(data, "img"), path.substring("/img/".length()));
			if (file.isFile() && !path.contains("..")) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
			return;
		}
		switch (path) {
		case "/ws/checkTime":
			reply(exchange, checkTime(query.get("time")));
			break;
		case "/ws/setUnitID":
			reply(exchange, unit(query.get("unitID")) != null ? query.get("unitID") : ERROR + ": unknown unit");
			break;
		case "/ws/getConfig":
			reply(exchange, unitFile(query.get("unitID"), "config.txt"));
			break;
		case "/ws/getQuestion":
			reply(exchange, unitFile(query.get("unitID"), "questions.txt"));
			break;
		case "/ws/saveReply":
			reply(exchange, store(query, REPLY_PARAMETERS, replies, "replies.txt"));
			break;
		case "/ws/sendLog":
			reply(exchange, store(query, LOG_PARAMETERS, logs, "logs.txt"));
			break;
		case "/ws/getLatestApkVersion":
			reply(exchange, read(new File(data, "latest_version.txt")).trim());
			break;
		case "/ws/getLatestApk":
			send(exchange, 200, Files.readAllBytes(new File(data, "TouchPoint.apk").toPath()));
			break;
		default:
			send(exchange, 404, (ERROR + ": no such address").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The tablet sends its local time as yyyy-MM-ddHH:mm:ss. */
	private String checkTime(String time) {
		if (time == null) {
			return ERROR + ": no time";
		}
		try {
			long tablet = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss").parse(time).getTime();
			long portal = System.currentTimeMillis() + clockOffsetMs;
			return Math.abs(portal - tablet) <= CLOCK_TOLERANCE_MS ? "OK" : ERROR + ": wrong time";
		} catch (ParseException e) {
			return ERROR + ": unreadable time";
		}
	}

	private File unit(String unitID) {
		if (unitID == null || unitID.isEmpty() || unitID.contains("..") || unitID.contains("/")) {
			return null;
		}
		File unit = new File(new File(data, "units"), unitID);
		return unit.isDirectory() ? unit : null;
	}

	private String unitFile(String unitID, String name) throws IOException {
		File unit = unit(unitID);
		if (unit == null) {
			return ERROR + ": unknown unit";
		}
		File file = new File(unit, name);
		return file.isFile() ? read(file).trim() : ERROR + ": unit has no " + name;
	}

	private String store(Map<String, String> query, String[] required, List<Map<String, String>> list, String file)
			throws IOException {
		for (String parameter : required) {
			if (query.get(parameter) == null || query.get(parameter).isEmpty()) {
				return ERROR + ": missing " + parameter;
			}
		}
		list.add(query);
		Files.write(new File(records, file).toPath(), (query + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "OK";
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
				}
			}
		}
		return query;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
