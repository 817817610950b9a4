/*
 * Inserts script tags into ad markup after first normalizing it into a full document.
 * injectScripts applies the scripts in list order, each one to the result of the previous one.
 * Each location picks a regex that captures the tag's trailing attributes, so buildScriptTag can
 * rebuild the matched tag around the new script.
 */
package com.zalnelia.bluestack.renderer

internal class HtmlScriptInjector {

    private fun injectScript(html: String, script: InjectionScript): String =
        when (script.location) {
            InjectionLocation.HEAD -> Regex("</head\\b([^>]*)>", RegexOption.IGNORE_CASE)
            InjectionLocation.BODY_START -> Regex("<body\\b([^>]*)>", RegexOption.IGNORE_CASE)
            InjectionLocation.BODY_END -> Regex("</body\\b([^>]*)>", RegexOption.IGNORE_CASE)
        }.let { injectAt(html, it, script) }

    // Only the last matching tag receives the script
    private fun injectAt(html: String, regex: Regex, script: InjectionScript): String {
        val match = regex.findAll(html).lastOrNull() ?: return html
        val range = match.range
        val before = html.substring(0, range.first)
        val inserted = buildScriptTag(match, script)
        val after = html.substring(range.last + 1)
        return before + inserted + after
    }

    private fun buildScriptTag(match: MatchResult, script: InjectionScript): String {
        // Group 1 holds whatever followed the tag name, so the rebuilt tag keeps its original
        // attributes or spacing.
        val attrs = match.groupValues[1]
        val idAttr = script.id?.let { " id=\"$it\"" }.orEmpty()
        val typeAttr = script.type?.let { " type=\"$it\"" }.orEmpty()
        val content = script.content
        val tag = when (content) {
            is AdContent.Url -> "<script${idAttr}${typeAttr} src=\"${content.url}\"></script>"
            is AdContent.Content -> "<script${idAttr}${typeAttr}>${content.content}</script>"
        }
        return when (script.location) {
            InjectionLocation.HEAD -> "$tag</head$attrs>"
            // Each BODY_START script goes right after the opening body tag, so scripts A then B
            // end up as <body>B A. HEAD and BODY_END keep list order.
            InjectionLocation.BODY_START -> "<body$attrs>$tag"
            InjectionLocation.BODY_END -> "$tag</body$attrs>"
        }
    }

    fun injectScripts(adm: String, injectionScripts: List<InjectionScript>): String {
        val wrapper = HtmlDocumentWrapper()
        var content = wrapper.normalizeDocument(adm)

        injectionScripts.forEach { script ->
            content = injectScript(content, script)
        }

        return content
    }
}
