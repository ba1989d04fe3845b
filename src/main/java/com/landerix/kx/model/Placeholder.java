/*
 * Empty final class with no fields or methods.
 */
package com.landerix.kx.model;

public final class Placeholder {
}
