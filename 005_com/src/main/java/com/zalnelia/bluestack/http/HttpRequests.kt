package com.zalnelia.bluestack.http

import com.zalnelia.bluestack.util.HttpHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class HttpRequests {

    companion object {
        // GET through HttpHelper, whose headers pass HeaderSanitizer. A network failure or an
        // error status (HttpHelper throws for it) gives a failure, else the body is the success.
        suspend fun request(
            url: String,
            headers: Map<String, String> = emptyMap(),
            dispatcher: CoroutineDispatcher = Dispatchers.IO,
        ): Result<String> = withContext(dispatcher) {
            runCatching { HttpHelper.httpGet(url, HashMap(headers)).body }
        }
    }
}
