// Stand-in for the backup server, which can't be had: the terms of use (cmdID=4), read from terms.txt.
package backupserver;

public class TermsCommand implements Command {

	@Override
	public String handle(BackupServer server, Request r) throws Exception {
		return "<response><status>0</status><terms>" + BackupServer.xml(server.data("terms.txt")) + "</terms></response>";
	}
}
