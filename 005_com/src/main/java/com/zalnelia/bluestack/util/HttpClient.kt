package com.zalnelia.bluestack.util

import com.zalnelia.bluestack.global.Constants
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain GET requests that hand back the status code, body and Expires header, whatever the status.
 */
object HttpClient {

    class Response(private val code: Int, val responseBody: String, private val expiresHeader: String?) {
        fun statusCode(): Int = code

        /**
         * Empty when the server sent no Expires header.
         */
        fun expires(): String = expiresHeader ?: ""
    }

    fun execute(url: String, headers: Map<String, String>): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = Constants.WebService.DISPATCHER_REQUEST_TIMEOUT
            connection.readTimeout = Constants.WebService.DISPATCHER_REQUEST_TIMEOUT
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val code = connection.responseCode
            // Error statuses come with the error stream, which may be absent.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
            return Response(code, body, connection.getHeaderField(Constants.WebService.EXPIRES_KEY))
        } finally {
            connection.disconnect()
        }
    }
}
