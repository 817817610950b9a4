/*
 * Describes one script to inject: an optional id, a type, a placement and its URL or inline
 * content.
 */
package com.zalnelia.bluestack.renderer

data class InjectionScript(val id: String? = null,
                           val type: String? = "text/JavaScript",
                           val location: InjectionLocation = InjectionLocation.HEAD,
                           val content: AdContent)
