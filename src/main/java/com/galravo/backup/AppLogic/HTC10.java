/*
 * Overrides nothing, so it behaves as HTC, which is DefConfig.
 */
package com.galravo.backup.AppLogic;

public class HTC10 extends HTC {
}
