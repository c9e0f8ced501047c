/*
 * Base of the HTC classes; it overrides nothing from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class HTC extends DefConfig {
}
