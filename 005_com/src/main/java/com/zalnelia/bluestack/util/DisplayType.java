/*
 * Lists display kinds: unknown, app install, or content.
 */
package com.zalnelia.bluestack.util;

public enum DisplayType {
    DisplayTypeUnknown,
    DisplayTypeAppInstall,
    DisplayTypeContent
}
