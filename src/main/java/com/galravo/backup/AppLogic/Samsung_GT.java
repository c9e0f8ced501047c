package com.galravo.backup.AppLogic;

/** Samsung devices keep phone contacts under an account of their own. */
public class Samsung_GT extends DefConfig {
	@Override
	public String getAccountDescription(AccountDescriptionType type) {
		return type == AccountDescriptionType.PHONE ? "vnd.sec.contact.phone" : super.getAccountDescription(type);
	}
}
