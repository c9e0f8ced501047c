// Stand-in for the backup server, which can't be had: provisioning (cmdID=1). It checks the app
// version (query ver) against provisioning.txt and the request's credentials against the accounts,
// and answers with the statuses that apply; a good login also gets the account's keys, class of
// service, free space (the class's quota), msisdn, max file size and last backup.
package backupserver;

import java.io.StringReader;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProvisioningCommand implements Command {

	@Override
	public String handle(BackupServer server, Request r) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(server.data("provisioning.txt")));
		StringBuilder statuses = new StringBuilder();
		String ver = r.param("ver");
		if (older(ver, p.getProperty("min_version"))) {
			status(statuses, "UNSUPPORTED_VERSION", p.getProperty("update_url"), p.getProperty("unsupported_message"));
		} else if (older(ver, p.getProperty("current_version"))) {
			status(statuses, "UPDATE_VERSION", p.getProperty("update_url"), p.getProperty("update_message"));
		}
		Account a = r.login() == null ? null : server.accounts.get(r.login());
		if (a == null) {
			status(statuses, "UNREGISTRED", null, null);
			return provision(statuses, "");
		}
		int lockout = Integer.parseInt(p.getProperty("lockout_after"));
		synchronized (a) {
			if (a.failedLogins < lockout && a.password != null && a.password.equals(r.password())) {
				a.failedLogins = 0;
			} else {
				// A wrong password counts; once locked, even the right one is refused.
				if (a.failedLogins < lockout) a.failedLogins++;
				status(statuses, a.failedLogins >= lockout ? "INTRUDER_LOCKOUT" : "INVALID_LOGIN", null, null);
				return provision(statuses, "");
			}
			if (a.cosId == null) a.cosId = p.getProperty("default_cos");
			if (a.ukey == null) a.ukey = UUID.randomUUID().toString();
			if (a.smskey == null) a.smskey = UUID.randomUUID().toString().substring(0, 8);
		}
		String cos = CosCommand.cosXml(server, a.cosId);
		Matcher quota = Pattern.compile("quota=\"(\\d+) ?([KMGT]?)B\"").matcher(cos);
		long free = quota.find() ? Long.parseLong(quota.group(1)) << (10 * "_KMGT".indexOf(quota.group(2).isEmpty() ? "_" : quota.group(2))) : 0;
		return provision(statuses, "<ukey>" + a.ukey + "</ukey><smskey>" + a.smskey + "</smskey><freespace>" + free + "</freespace>"
				+ cos + "<msisdn>" + BackupServer.xml(a.msisdn) + "</msisdn><max_file_size>" + p.getProperty("max_file_size") + "</max_file_size>"
				+ "<stat><lastsync time=\"" + a.lastSync + "\"/></stat>");
	}

	/** Whether version a (e.g. "1.2") is below b; an unknown version is not. */
	static boolean older(String a, String b) {
		if (a == null || a.isEmpty() || b == null) return false;
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) return d < 0;
		}
		return false;
	}

	private static void status(StringBuilder out, String name, String url, String message) {
		out.append("<status").append(url == null ? "" : " url=\"" + BackupServer.xml(url) + "\"")
				.append(message == null ? "" : " message=\"" + BackupServer.xml(message) + "\"").append('>').append(name).append("</status>");
	}

	private static String provision(StringBuilder statuses, String body) {
		return "<provision><statuses>" + statuses + "</statuses>" + body + "</provision>";
	}
}
