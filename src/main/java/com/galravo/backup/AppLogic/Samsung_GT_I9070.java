/*
 * Overrides nothing; phone contacts use the account type that Samsung_GT returns.
 */
package com.galravo.backup.AppLogic;

public class Samsung_GT_I9070 extends Samsung_GT {
}
