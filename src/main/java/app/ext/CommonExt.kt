/*
 * Provides coroutine launch helpers that catch exceptions thrown by the block and hand them to an
 * optional onError. It also has helpers that serialize a string-keyed map to JSON through
 * GsonHelper and wrap it as an application/json request body.
 */
package app.ext

import app.media.GsonHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun launch(
    context: CoroutineContext = Dispatchers.Main,
    onError: ((Exception) -> Unit)? = null,
    block: suspend CoroutineScope.() -> Unit
) {
    // Each call builds a new scope and discards the returned Job, so callers get no handle to
    // cancel it.
    CoroutineScope(context).launch {
        try {
            block()
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }
}

fun launchIo(onError: ((Exception) -> Unit)? = null, block: suspend CoroutineScope.() -> Unit) =
    launch(Dispatchers.IO, onError, block)

fun launchMain(onError: ((Exception) -> Unit)? = null, block: suspend CoroutineScope.() -> Unit) =
    launch(Dispatchers.Main, onError, block)

fun Map<String, Any>.toJson() = GsonHelper.toJson(this)

fun Map<String, Any>.toRequestBody(): RequestBody =
    toJson().toRequestBody("application/json".toMediaType())
