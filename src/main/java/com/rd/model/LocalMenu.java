/*
 * Six plain constants with no data; ordinal follows the declaration order.
 */
package com.rd.model;

/**
 * The menu entries of the local (own videos and social) page.
 */
public enum LocalMenu {
    VIDEOS, SHARED, FRIEND, IDOL, COLLECT, FANS
}
