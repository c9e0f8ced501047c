/*
 * Base of the LG_ classes; it overrides nothing from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class LG extends DefConfig {
}
