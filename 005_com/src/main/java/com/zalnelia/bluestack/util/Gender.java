/*
 * User gender values; Preference.getJson maps them to "M", "F" or "U".
 */
package com.zalnelia.bluestack.util;

public enum Gender {
    GenderUnknown,
    GenderMale,
    GenderFemale
}
