// Stand-in for the backup server, which can't be had: one command it answers.
package backupserver;

public interface Command {
	/** Does the command's work and returns the XML body (UTF-8). */
	String handle(BackupServer server, Request request) throws Exception;
}
