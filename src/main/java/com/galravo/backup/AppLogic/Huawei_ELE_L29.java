/*
 * Overrides nothing, so it behaves as Huawei, which is DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Huawei_ELE_L29 extends Huawei {
}
