/*
 * Turns ad markup into a complete HTML document with html, head and body elements. Content counts
 * as full only when each of the three tags has both an opening and a closing tag, matched
 * case-insensitively. Otherwise the missing parts are added in the order body, head, html, with
 * each step checking the output of the one before. Added body tags carry inline zero margin and
 * padding.
 */
package com.zalnelia.bluestack.renderer

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * A simple helper that "fixes" a adm by ensuring
 * that the base html5 document attributes exist.
 */
class HtmlDocumentWrapper {

    /**
     * Converts the adm to a html5 full document.
     */
    fun toFullDocument(content: String): String {
        // check if this is a full html5 document
        if (isFullDocument(content)) {
            return content
        }
        // For "<p>x</p>", the body wraps it, then an empty head is prepended, then html wraps
        // both.
        val step1 = ensureBody(content)
        val step2 = ensureHead(step1)
        return ensureHtml(step2)
    }

    private fun isFullDocument(content: String): Boolean {
        val hasHtml = hasTag(content, "html")
        val hasHead = hasTag(content, "head")
        val hasBody = hasTag(content, "body")
        return hasHtml && hasHead && hasBody
    }

    private fun hasTag(content: String, tag: String): Boolean {
        // The \b keeps a longer tag name from matching, so <header> does not count as head, and a
        // tag only counts when its closing tag is also present.
        val openTag = Regex("<$tag\\b[^>]*>", RegexOption.IGNORE_CASE)
        val closeTag = Regex("</$tag\\s*>", RegexOption.IGNORE_CASE)
        return openTag.containsMatchIn(content) && closeTag.containsMatchIn(content)
    }

    private fun ensureBody(
        content: String,
    ): String {
        if (hasTag(content, "body")) {
            return content
        }
        if (hasTag(content, "head")) {
            return wrapBodyAfterHead(content)
        }
        if (hasTag(content, "html")) {
            return wrapBodyInHtml(content)
        }
        // With no html, head or body tags, the whole content becomes the body.
        return "<body style='margin:0;padding:0;'>$content</body>"
    }

    private fun ensureHead(
        content: String,
    ): String {
        if (hasTag(content, "head")) {
            return content
        }
        if (hasTag(content, "html")) {
            return insertHeadInHtml(content)
        }
        return "<head></head>\n$content"
    }

    private fun ensureHtml(content: String): String {
        if (hasTag(content, "html")) return content
        return "<html>\n$content\n</html>"
    }

    private fun wrapBodyAfterHead(content: String): String {
        val headPattern = Regex("</head\\s*>", RegexOption.IGNORE_CASE)
        val htmlEndPattern = Regex("</html\\s*>", RegexOption.IGNORE_CASE)
        val headMatch = headPattern.find(content) ?: return content
        val htmlEndMatch = htmlEndPattern.find(content)
        // Without a closing html tag, the body opens right after </head> and closes at the very
        // end of the content.
        if (htmlEndMatch == null) {
            val newContent = headPattern.replaceFirst(
                content,
                replacement = "${headMatch.value}\n<body style='margin:0;padding:0;'>"
            )
            return "$newContent</body>"
        }
        // Everything between </head> and </html> becomes the body, and </html> with whatever
        // follows it is kept after the body.
        val beforeHead = content.substring(0, headMatch.range.last + 1)
        val bodyContent = content.substring(headMatch.range.last + 1, htmlEndMatch.range.first)
        val afterBody = content.substring(htmlEndMatch.range.first)
        return "$beforeHead\n<body style='margin:0;padding:0;'>$bodyContent</body>\n$afterBody"
    }

    private fun wrapBodyInHtml(content: String): String {
        val htmlStartPattern = Regex("(<html\\b[^>]*>)", RegexOption.IGNORE_CASE)
        val htmlEndPattern = Regex("</html\\s*>", RegexOption.IGNORE_CASE)
        // The body takes the text between the opening and closing html tags, and the opening tag
        // keeps its attributes.
        val startMatch = htmlStartPattern.find(content) ?: return content
        val endMatch = htmlEndPattern.find(content) ?: return content
        val beforeHtml = content.substring(0, startMatch.range.first)
        val htmlTag = startMatch.value
        val bodyContent = content.substring(startMatch.range.last + 1, endMatch.range.first)
        val afterHtml = content.substring(endMatch.range.first)
        return "$beforeHtml$htmlTag\n<body style='margin:0;padding:0;'>$bodyContent</body>\n$afterHtml"
    }

    private fun insertHeadInHtml(content: String): String {
        val htmlStartPattern = Regex("(<html\\b[^>]*>)", RegexOption.IGNORE_CASE)
        // Puts an empty head directly after every opening html tag that matches.
        return htmlStartPattern.replace(content) { match ->
            val htmlTag = match.value
            "$htmlTag\n<head></head>"
        }
    }
}
