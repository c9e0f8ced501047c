/*
 * Overrides nothing; through Sony_Ericsson and Sony it keeps DefConfig's settings.
 */
package com.galravo.backup.AppLogic;

public class Sony_Ericsson_R800 extends Sony_Ericsson {
}
