/*
 * HTML variant of AdCreativeData with optional sources, MRAID config and injection scripts.
 */
package com.zalnelia.bluestack.renderer

data class HTMLAdCreativeData(
    val adm: String?,
    val contentUrl: String?,
    val baseUrl: String?,
    val mraidConfig: MraidConfig?,
    val injectionScripts: List<InjectionScript>,
): AdCreativeData()
