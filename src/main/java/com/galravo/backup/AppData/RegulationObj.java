package com.galravo.backup.AppData;

/**
 * The regulation text the server asks a new user to accept before registration.
 */
public class RegulationObj {

	public final String text;

	public RegulationObj(String text) {
		this.text = text;
	}
}
