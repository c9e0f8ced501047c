// Stand-in for the backup server, which can't be had: a small HTTP server on this machine that
// keeps accounts in its own state and does the work of each command the app sends.
package backupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupServer {
	public final Path dataDir;
	/** Registered accounts by msisdn. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Every SMS code or link the server "sends", in order. */
	public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
	/** Key: cmdID for mobile/command.ashx, else the page name (e.g. "sendlink.aspx"). */
	final Map<String, Command> commands = new HashMap<String, Command>();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private BackupServer(int port, Path dataDir) throws IOException {
		this.dataDir = dataDir;
		// Commands: one line each.
		commands.put("8", new RegistrationCommand());
		commands.put("1", new ProvisioningCommand());
		commands.put("3", new HelpCommand());
		commands.put("4", new TermsCommand());
		commands.put("5", new CosCommand());
		commands.put("sendlink.aspx", new ShareLinkCommand());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mobile/", this::serve);
		http.setExecutor(executor);
		http.start();
	}

	public static BackupServer start(int port, Path dataDir) throws IOException {
		return new BackupServer(port, dataDir);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** "Sends" an SMS or mail: prints it and keeps it in the outbox. */
	public void send(String to, String text) {
		outbox.add(text);
		System.out.println("[to " + to + "] " + text);
	}

	/** A data file's text (UTF-8). */
	public String data(String name) throws IOException {
		return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8).trim();
	}

	/** The account whose msisdn and password the request's credentials give, or null. */
	public Account login(Request request) {
		Account a = request.login() == null ? null : accounts.get(request.login());
		return a != null && a.password != null && a.password.equals(request.password()) ? a : null;
	}

	public static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] body;
		try {
			Request request = new Request(ex);
			String path = ex.getRequestURI().getPath();
			String page = path.substring(path.lastIndexOf('/') + 1);
			Command command = commands.get("command.ashx".equals(page) ? request.param("cmdID") : page);
			if (command == null) {
				code = 404;
				body = ("no command for " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			} else {
				body = command.handle(this, request).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackupServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("Backup server stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
