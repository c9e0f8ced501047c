/*
 * Base of the Motorola classes; it overrides nothing from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Motorola extends DefConfig {
}
