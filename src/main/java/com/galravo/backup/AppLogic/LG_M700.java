/*
 * Overrides nothing, so it behaves as LG, which is DefConfig.
 */
package com.galravo.backup.AppLogic;

public class LG_M700 extends LG {
}
