/*
 * Holds one global, mutable static switch that starts out enabled.
 */
package com.rd.location;

public final class AppFlags {

    public static boolean enabled = true;

}
