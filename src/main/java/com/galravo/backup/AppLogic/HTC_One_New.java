/*
 * Overrides nothing, so it behaves as HTC, which is DefConfig.
 */
package com.galravo.backup.AppLogic;

public class HTC_One_New extends HTC {
}
