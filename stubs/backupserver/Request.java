// Stand-in for the backup server, which can't be had: one request the app sent.
package backupserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Request {
	public final Map<String, String> query = new HashMap<String, String>();
	/** Header names in lower case. */
	public final Map<String, String> headers = new HashMap<String, String>();
	private String login, password;

	Request(HttpExchange ex) throws Exception {
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
		}
		String auth = headers.get("authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			login = colon < 0 ? pair : pair.substring(0, colon);
			password = colon < 0 ? "" : pair.substring(colon + 1);
		}
	}

	/** A query parameter, or null when absent. */
	public String param(String name) {
		return query.get(name);
	}

	/** The login of the Basic credentials, or null. */
	public String login() {
		return login;
	}

	public String password() {
		return password;
	}
}
