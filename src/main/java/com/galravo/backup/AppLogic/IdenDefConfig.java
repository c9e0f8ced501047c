/*
 * Overrides nothing, so its settings are exactly those of DefConfig.
 */
package com.galravo.backup.AppLogic;

public class IdenDefConfig extends DefConfig {
}
