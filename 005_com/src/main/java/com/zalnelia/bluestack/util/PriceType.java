package com.zalnelia.bluestack.util;

/**
 * PriceTypeUnknown is declared first, so its ordinal is 0.
 */
public enum PriceType {
    PriceTypeUnknown,
    PriceTypePayable, // stands for PAID app
    PriceTypeFree
}
