// Stand-in for the backup server, which can't be had: sharing the app (mobile/sendlink.aspx). The
// logged-in account's download link goes to targetmsisdn and to targetemail, each when it is a
// valid number or address; with neither valid nothing is sent and the status is an error.
package backupserver;

public class ShareLinkCommand implements Command {
	static final int FINAL_ERROR = 1, INVALID_LOGIN = 512;

	@Override
	public String handle(BackupServer server, Request r) throws Exception {
		Account a = server.login(r);
		if (a == null) return "<response><status>" + INVALID_LOGIN + "</status><message>invalid login</message></response>";
		String phone = r.param("targetmsisdn"), email = r.param("targetemail");
		String text = a.msisdn + " shares the backup app: http://127.0.0.1:" + server.getPort() + "/mobile/download";
		int sent = 0;
		if (phone != null && phone.replaceAll("[+()\\-. ]", "").matches("\\d{7,15}")) {
			server.send(phone, text);
			sent++;
		}
		if (email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			server.send(email, text);
			sent++;
		}
		return sent > 0 ? "<response><status>0</status><message>sent " + sent + "</message></response>"
				: "<response><status>" + FINAL_ERROR + "</status><message>no valid phone number or e-mail</message></response>";
	}
}
