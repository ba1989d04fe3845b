/*
 * Holds a single flag, false by default, visible within this package.
 */
package com.rd.COn;

public final class Settings2 {
	protected static Boolean enabled = false;
}
