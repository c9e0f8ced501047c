/*
 * Common base of the Alcatel_ classes; it overrides nothing from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Alcatel extends DefConfig {
}
