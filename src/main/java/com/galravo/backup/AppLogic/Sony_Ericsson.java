/*
 * Base of the Sony_Ericsson_ classes; it overrides nothing from Sony.
 */
package com.galravo.backup.AppLogic;

public class Sony_Ericsson extends Sony {
}
