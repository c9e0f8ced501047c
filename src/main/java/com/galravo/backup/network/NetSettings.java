package com.galravo.backup.network;

/**
 * Where the backup server is. A run points the app at a server with -Dbackup.server=URL (ending
 * in '/'), a test sets serverUrl.
 */
public class NetSettings {
	public enum ProfileName {
		PELE,
		DEFAULT
	}

	public static String serverUrl = System.getProperty("backup.server", "http://127.0.0.1:8080/");
	public static ProfileName profile = ProfileName.DEFAULT;
}
