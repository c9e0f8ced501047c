/*
 * Adds no overrides, so every setting comes from DefConfig unchanged.
 */
package com.galravo.backup.AppLogic;

public class ASUS_Nexus7 extends DefConfig {
}
