package com.galravo.backup.AppData;

/**
 * Device database switches read by the configuration factory.
 */
public class DbManagment {
	/** Set on iDEN devices, whose default configuration differs. */
	public static boolean isIden = false;
}
