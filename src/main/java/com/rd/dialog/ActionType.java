/*
 * Defines five fixed action constants; no data or behaviour is attached to any of them.
 */
package com.rd.dialog;

public enum ActionType {
    SHARE, CMT, ZAN, FAV, HEAD
}
