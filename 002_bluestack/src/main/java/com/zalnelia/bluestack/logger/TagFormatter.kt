package com.zalnelia.bluestack.logger

/**
 * Formats log tags.
 * This object provides a method to format tags by extracting the last segment of the original tag,
 * removing "MNG" from it, and prepending "BlueStack:" to it.
 * If the resulting tag is "MNG-Ads-SDK" or not present, it defaults to "BlueStack".
 */
internal object TagFormatter {
    /**
     * Formats the given log tag by extracting the last segment of the original tag,
     * removing "MNG" from it, and prepending "BlueStack:" to it.
     *
     * @param tag The original log tag to be formatted.
     * @return A formatted log tag string.
     */
    fun formatTag(tag: String): String {
        // Three dots are treated as a colon and only the last segment is kept; "A...B:MNGView"
        // becomes "BlueStack:View".
        val strippedTag = tag.replace("...", ":").split(":").lastOrNull()

        // The SDK tag is matched before "MNG" is stripped, so it maps to plain "BlueStack" rather
        // than "BlueStack:-Ads-SDK".
        val resultTag = when (strippedTag) {
            "MNG-Ads-SDK",
            null -> "BlueStack"
            else -> "BlueStack:${strippedTag.replace("MNG", "")}"
        }
        return resultTag
    }
}
