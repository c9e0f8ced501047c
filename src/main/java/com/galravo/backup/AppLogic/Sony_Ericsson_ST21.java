/*
 * Overrides nothing; through Sony_Ericsson and Sony it keeps DefConfig's settings.
 */
package com.galravo.backup.AppLogic;

public class Sony_Ericsson_ST21 extends Sony_Ericsson {
}
