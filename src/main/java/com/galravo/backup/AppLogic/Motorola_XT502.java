/*
 * Overrides nothing, so it behaves as Motorola, which is DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Motorola_XT502 extends Motorola {
}
