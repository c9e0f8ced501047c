/*
 * Overrides nothing; it inherits GiOnee, which keeps DefConfig's settings.
 */
package com.galravo.backup.AppLogic;

public class Gini_S4_Pro extends GiOnee {
}
