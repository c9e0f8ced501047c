/*
 * Base of Gini_N8 and Gini_S4_Pro; it keeps DefConfig's settings unchanged.
 */
package com.galravo.backup.AppLogic;

public class GiOnee extends DefConfig {
}
