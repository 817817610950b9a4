package com.zalnelia.bluestack.renderer

/**
 * Sealed, so a when over it must cover both Url and Content.
 */
sealed class AdContent {

    /**
     * Represents data for ads which should be rendered in an iframe element
     * @property url the url of the iframe
     */
    data class Url(val url: String) : AdContent()

    /**
     * Represents data for ads which should be rendered in an iframe element
     * @property content the html text content for the iframe
     */
    data class Content(val content: String) : AdContent()

}
