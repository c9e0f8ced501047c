/*
 * Base of the Sony classes; it overrides nothing from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Sony extends DefConfig {
}
