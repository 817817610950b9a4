/*
 * Completes an HTML fragment into an html/head/body document by using regex checks on tag pairs
 * rather than a parser. Input that already has all three pairs comes back unchanged. Otherwise the
 * body is added first, then the head, then the html element. In that order a new body sits inside
 * any existing head or html, and a new head lands before it. Added body tags carry zero margin and
 * padding.
 */
package com.zalnelia.bluestack.renderer

internal class HtmlDocumentWrapper {

    private fun hasFullDocument(document: String): Boolean =
        hasTag(document, "html") && hasTag(document, "head") && hasTag(document, "body")

    /**
     * Wraps at the outermost structure that already exists: after the closing head tag, inside the
     * html element, or around the whole text.
     */
    private fun ensureBody(document: String): String =
        when {
            hasTag(document, "body") -> document
            hasTag(document, "head") -> wrapBodyAfterHead(document)
            hasTag(document, "html") -> wrapBodyInHtml(document)
            else -> "<body style='margin:0;padding:0;'>$document</body>"
        }

    private fun ensureHead(document: String): String =
        when {
            hasTag(document, "head") -> document
            hasTag(document, "html") -> addHeadToHtml(document)
            else -> "<head></head>\n$document"
        }

    private fun ensureHtml(document: String): String =
        if (hasTag(document, "html")) {
            document
        } else {
            "<html>\n$document\n</html>"
        }

    /**
     * Everything between the first closing head tag and the first closing html tag becomes the
     * body. With no closing html tag, the body runs to the end of the text.
     */
    private fun wrapBodyAfterHead(document: String): String {
        val headRegex = Regex("</head\\s*>", RegexOption.IGNORE_CASE)
        val headMatch = headRegex.find(document) ?: return document

        val htmlEndRegex = Regex("</html\\s*>", RegexOption.IGNORE_CASE)
        val htmlEndMatch = htmlEndRegex.find(document)

        return if (htmlEndMatch == null) {
            headRegex.replaceFirst(document, "${headMatch.value}\n<body style='margin:0;padding:0;'>") +
                    "</body>"
        } else {
            val head = document.substring(0, headMatch.range.last + 1)
            val body = document.substring(headMatch.range.last + 1, htmlEndMatch.range.first)
            val htmlEnd = document.substring(htmlEndMatch.range.first)

            head + "\n<body style='margin:0;padding:0;'>" + body + "</body>\n" + htmlEnd
        }
    }

    private fun wrapBodyInHtml(document: String): String {
        val htmlTagRegex = Regex("(<html\\b[^>]*>)", RegexOption.IGNORE_CASE)
        val htmlEndRegex = Regex("</html\\s*>", RegexOption.IGNORE_CASE)

        val htmlMatch = htmlTagRegex.find(document) ?: return document
        val htmlEndMatch = htmlEndRegex.find(document) ?: return document

        val before = document.substring(0, htmlMatch.range.first)
        val htmlOpening = htmlMatch.value
        val body = document.substring(htmlMatch.range.last + 1, htmlEndMatch.range.first)
        val afterHtml = document.substring(htmlEndMatch.range.first)

        return before + htmlOpening + "\n<body style='margin:0;padding:0;'>" +
                body + "</body>\n" + afterHtml
    }

    private fun addHeadToHtml(document: String): String =
        Regex("(<html\\b[^>]*>)", RegexOption.IGNORE_CASE).replace(document) { match ->
            "${match.value}\n<head></head>"
        }

    /**
     * Both an opening and a closing tag must appear somewhere, in any letter case, but their
     * positions are not compared. The \b keeps <header> from counting as head.
     */
    private fun hasTag(document: String, tag: String): Boolean {
        val openTag = Regex("<$tag\\b[^>]*>", RegexOption.IGNORE_CASE)
        val closeTag = Regex("</$tag\\s*>", RegexOption.IGNORE_CASE)
        return openTag.containsMatchIn(document) && closeTag.containsMatchIn(document)
    }

    // Completes a markup fragment with the missing body, head and html tags
    fun normalizeDocument(content: String): String =
        if (hasFullDocument(content)) {
            content
        } else {
            // Example: "<p>x</p>" becomes "<html>\n<head></head>\n<body
            // style='margin:0;padding:0;'><p>x</p></body>\n</html>".
            ensureHtml(ensureHead(ensureBody(content)))
        }
}
