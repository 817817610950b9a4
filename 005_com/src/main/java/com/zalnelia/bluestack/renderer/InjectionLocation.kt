package com.zalnelia.bluestack.renderer

/**
 * Where a script goes in the document: before the closing head tag, right after the opening body
 * tag, or before the closing body tag.
 */
enum class InjectionLocation {
    HEAD,
    BODY_START,
    BODY_END,
}
