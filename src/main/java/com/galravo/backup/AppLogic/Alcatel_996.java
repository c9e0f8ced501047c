/*
 * Overrides nothing, so it behaves like Alcatel and therefore DefConfig.
 */
package com.galravo.backup.AppLogic;

public class Alcatel_996 extends Alcatel {
}
