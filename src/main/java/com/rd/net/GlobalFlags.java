/*
 * Holds one package-wide flag, enabled, which starts as false.
 */
package com.rd.net;

public final class GlobalFlags {

	protected static Boolean	enabled	= false;

}
