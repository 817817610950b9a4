package com.zalnelia.bluestack.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class HttpRequests {

    companion object {
        // The request is not performed; an empty body is returned.
        suspend fun request(
            url: String,
            headers: Map<String, String> = emptyMap(),
            dispatcher: CoroutineDispatcher = Dispatchers.IO,
        ): Result<String> = withContext(dispatcher) {
            // url and headers are never read, and the result is always a success, never a failure.
            Result.success("")
        }
    }
}
