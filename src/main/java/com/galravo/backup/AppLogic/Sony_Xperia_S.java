/*
 * Overrides nothing, so it behaves as Sony, which is DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Sony_Xperia_S extends Sony {
}
