package com.galravo.backup.AppLogic;

import java.util.Objects;

/**
 * Configuration of devices without a class of their own; device classes override what differs.
 */
public class DefConfig implements IConfig {

	/** Stock devices keep phone contacts without an account. */
	@Override
	public String getAccountDescription(AccountDescriptionType type) {
		return null;
	}

	@Override
	public AccountDescriptionType getAccountDescription(String accountType, String accountName) {
		for (AccountDescriptionType type : AccountDescriptionType.values()) {
			String description = getAccountDescription(type);
			if (Objects.equals(accountType, description) && Objects.equals(accountName, description))
				return type;
		}
		return null;
	}
}
