/*
 * Overrides nothing; phone contacts use the account type that Samsung_GT returns.
 */
package com.galravo.backup.AppLogic;

public class Samsung_SM_N910F extends Samsung_GT {
}
