package com.galravo.backup.AppLogic;

/**
 * Device-specific settings, built by PSC_Factory from the device's token.
 */
public interface IConfig {

	/** Kinds of accounts whose type differs from device to device. */
	public enum AccountDescriptionType {
		PHONE
	}

	/**
	 * The account this device keeps the kind's contacts under (its type and name are both this
	 * value), or null when they are kept without an account.
	 */
	public String getAccountDescription(AccountDescriptionType type);

	/**
	 * The kind of the account with this type and name, or null for an ordinary account.
	 */
	public AccountDescriptionType getAccountDescription(String accountType, String accountName);
}
