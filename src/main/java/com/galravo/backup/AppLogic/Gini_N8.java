/*
 * Overrides nothing; it inherits GiOnee, which keeps DefConfig's settings.
 */
package com.galravo.backup.AppLogic;

public class Gini_N8 extends GiOnee {
}
