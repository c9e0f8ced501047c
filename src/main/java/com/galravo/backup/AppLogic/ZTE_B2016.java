/*
 * Adds no overrides; all of its settings come straight from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class ZTE_B2016 extends DefConfig {
}
