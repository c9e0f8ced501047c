// Stand-in for the backup server, which can't be had: registration and password reset (cmdID=8).
// A number gets a transaction id and a one-time code by "SMS"; the code, the agreement, the secret
// answer and the password then go with that transaction id.
package backupserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationCommand implements Command {
	static final int FINAL_ERROR = 1, SHOW_AGREEMENT = 64, UNREGISTRED = 128, REGISTRED = 256, INVALID_LOGIN = 512, INTRUDER_LOCKOUT = 1024;
	/** Wrong codes or answers a transaction takes; the last one locks it out. */
	static final int MAX_TRIES = 3;

	private static class Session {
		String msisdn, code;
		boolean verified, agreed, answered;
		int failures;
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** New numbers that accepted the agreement before their account was stored. */
	private final Set<String> agreed = ConcurrentHashMap.newKeySet();

	@Override
	public String handle(BackupServer server, Request r) throws Exception {
		StringBuilder out = new StringBuilder();
		int status = step(server, r, out);
		return "<response><status>" + status + "</status>" + out + "</response>";
	}

	private int step(BackupServer server, Request r, StringBuilder out) throws Exception {
		String msisdn = r.param("username");
		if (msisdn != null) {
			if (!msisdn.matches("\\d{6,15}")) {
				return FINAL_ERROR;
			}
			Session s = new Session();
			s.msisdn = msisdn;
			s.code = String.format("%06d", random.nextInt(1000000));
			String id = UUID.randomUUID().toString();
			sessions.put(id, s);
			server.send(msisdn, "Your code: " + s.code);
			out.append("<transactionid>").append(id).append("</transactionid>");
			return 0;
		}
		String id = String.valueOf(r.param("transactionid"));
		Session s = sessions.get(id);
		if (s == null) {
			return FINAL_ERROR;
		}
		synchronized (s) {
			Account a = server.accounts.get(s.msisdn);
			if (r.param("otp") != null) {
				if (!s.code.equals(r.param("otp"))) {
					return wrong(id, s);
				}
				s.verified = true;
				s.agreed = a != null ? a.agreed : agreed.contains(s.msisdn);
				int status = a == null ? UNREGISTRED : REGISTRED;
				if (!s.agreed) {
					status |= SHOW_AGREEMENT;
					out.append("<agreement>").append(BackupServer.xml(server.data("agreement.txt"))).append("</agreement>");
				}
				out.append("<questions>");
				for (Map.Entry<String, String> q : questions(server).entrySet()) {
					if (a == null || q.getKey().equals(a.questionId)) {
						out.append("<question id=\"").append(BackupServer.xml(q.getKey())).append("\">")
								.append(BackupServer.xml(q.getValue())).append("</question>");
					}
				}
				out.append("</questions>").append(server.data("password_policy.xml"));
				return status;
			}
			if (!s.verified) {
				return FINAL_ERROR;
			}
			if ("1".equals(r.param("agree"))) {
				s.agreed = true;
				if (a != null) {
					a.agreed = true;
				} else {
					agreed.add(s.msisdn);
				}
				return a == null ? UNREGISTRED : REGISTRED;
			}
			if (!s.agreed) {
				return FINAL_ERROR | SHOW_AGREEMENT;
			}
			String answer = r.param("answer"), password = r.param("password");
			if (password != null) {
				if (!allowed(server, password)) {
					return FINAL_ERROR;
				}
				if (a == null) {
					String q = r.param("questionid");
					if (q == null || !questions(server).containsKey(q) || answer == null || answer.trim().isEmpty()) {
						return FINAL_ERROR;
					}
					a = new Account();
					a.msisdn = s.msisdn;
					a.questionId = q;
					a.answer = answer.trim();
					a.agreed = true;
				} else if (!s.answered) {
					return FINAL_ERROR;
				}
				a.password = password;
				a.failedLogins = 0;
				server.accounts.put(s.msisdn, a);
				agreed.remove(s.msisdn);
				sessions.remove(id);
				return REGISTRED;
			}
			if (a == null || answer == null) {
				return FINAL_ERROR;
			}
			if (!answer.trim().equalsIgnoreCase(a.answer)) {
				return wrong(id, s);
			}
			s.answered = true;
			return REGISTRED;
		}
	}

	/** Counts a wrong code or answer; the last allowed one ends the transaction. */
	private int wrong(String id, Session s) {
		if (++s.failures < MAX_TRIES) {
			return INVALID_LOGIN;
		}
		sessions.remove(id);
		return INTRUDER_LOCKOUT;
	}

	/** questions.txt: one "id|text" a line. */
	private static Map<String, String> questions(BackupServer server) throws Exception {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String line : server.data("questions.txt").split("\r?\n")) {
			int bar = line.indexOf('|');
			if (bar > 0) {
				result.put(line.substring(0, bar).trim(), line.substring(bar + 1).trim());
			}
		}
		return result;
	}

	/** The server's own check of password_policy.xml: length bounds and the regular expression. */
	private static boolean allowed(BackupServer server, String password) throws Exception {
		String policy = server.data("password_policy.xml");
		Matcher text = Pattern.compile(">(.*)</").matcher(policy);
		return password.length() >= attr(policy, "min", 0) && password.length() <= attr(policy, "max", Integer.MAX_VALUE)
				&& (!text.find() || text.group(1).isEmpty() || password.matches(text.group(1)));
	}

	private static int attr(String element, String name, int missing) {
		Matcher m = Pattern.compile("\\b" + name + "=\"(\\d+)\"").matcher(element);
		return m.find() ? Integer.parseInt(m.group(1)) : missing;
	}
}
