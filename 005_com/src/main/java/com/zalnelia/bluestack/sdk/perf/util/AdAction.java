/*
 * Lists three ad actions as plain enum constants that carry no data.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum AdAction {
    CLOSED,
    CLICKED,
    COMPLETED
}
