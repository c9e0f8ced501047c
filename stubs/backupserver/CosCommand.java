// Stand-in for the backup server, which can't be had: classes of service (cmdID=5). The offers are
// the lines of cos.txt (id|name|quota|price|description|agreement). Without cosid it lists them;
// with cosid it signs the logged-in account to that offer, first asking for the offer's agreement
// (answered by agree=1) when the account signs to it for the first time.
package backupserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CosCommand implements Command {
	static final int FINAL_ERROR = 1, SHOW_AGREEMENT = 64, INVALID_LOGIN = 512;

	/** "msisdn|cosId" of every agreement accepted. */
	private final Set<String> agreed = ConcurrentHashMap.newKeySet();

	@Override
	public String handle(BackupServer server, Request r) throws Exception {
		Map<String, String[]> offers = offers(server);
		String id = r.param("cosid");
		if (id == null) {
			StringBuilder list = new StringBuilder();
			for (String[] o : offers.values()) list.append(element(o));
			return response(0, "", list.toString());
		}
		Account a = server.login(r);
		if (a == null) return response(INVALID_LOGIN, "invalid login", "");
		String[] o = offers.get(id);
		if (o == null) return response(FINAL_ERROR, "unknown class of service", "");
		String key = a.msisdn + "|" + id;
		if ("1".equals(r.param("agree"))) agreed.add(key);
		if (!agreed.contains(key) && !id.equals(a.cosId)) {
			return response(SHOW_AGREEMENT, "agreement required", "<agreement>" + BackupServer.xml(o[5]) + "</agreement>");
		}
		a.cosId = id;
		System.out.println("[cos] " + a.msisdn + " signed to " + id);
		return response(0, "", "");
	}

	/** The {@code <cos .../>} element of offer cosId, or "" when there is no such offer. */
	public static String cosXml(BackupServer server, String cosId) throws Exception {
		String[] o = cosId == null ? null : offers(server).get(cosId);
		return o == null ? "" : element(o);
	}

	private static Map<String, String[]> offers(BackupServer server) throws Exception {
		Map<String, String[]> offers = new LinkedHashMap<String, String[]>();
		for (String line : server.data("cos.txt").split("\r?\n")) {
			String[] o = line.split("\\|", 6);
			if (o.length == 6) offers.put(o[0].trim(), o);
		}
		return offers;
	}

	private static String element(String[] o) {
		return "<cos id=\"" + BackupServer.xml(o[0].trim()) + "\" name=\"" + BackupServer.xml(o[1]) + "\" quota=\""
				+ BackupServer.xml(o[2]) + "\" price=\"" + BackupServer.xml(o[3]) + "\">" + BackupServer.xml(o[4]) + "</cos>";
	}

	private static String response(int status, String message, String body) {
		return "<response><status>" + status + "</status><message>" + BackupServer.xml(message) + "</message>" + body + "</response>";
	}
}
