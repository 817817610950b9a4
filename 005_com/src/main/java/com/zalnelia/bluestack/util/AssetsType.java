/*
 * Names the two kinds of asset: an icon and a cover.
 */
package com.zalnelia.bluestack.util;

public enum AssetsType {
    AssetsIcon,
    AssetsCover,
}
