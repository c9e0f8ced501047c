/*
 * Overrides nothing; phone contacts use the account type that Samsung_GT returns.
 */
package com.galravo.backup.AppLogic;

public class Samsung_SM_J710F extends Samsung_GT {
}
