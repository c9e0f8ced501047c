/*
 * Adds no overrides; all of its settings come straight from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class ZTE_Baker extends DefConfig {
}
