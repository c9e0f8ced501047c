/*
 * Base of the Huawei_ classes; it overrides nothing from DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Huawei extends DefConfig {
}
