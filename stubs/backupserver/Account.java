// Stand-in for the backup server, which can't be had: one account it keeps.
package backupserver;

public class Account {
	public String msisdn, password, questionId, answer, cosId, ukey, smskey;
	public boolean agreed;
	public int failedLogins;
	public long lastSync;
}
