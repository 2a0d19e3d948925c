// Stand-in for the scanner SDK core: the SDK's logger; writes exceptions to the Android log when logging is switched on.
package io.gallero.sdk.util.log

import android.util.Log
import io.gallero.sdk.GalleroSDKInitializer

interface Logger {
    fun logException(e: Throwable)
}

object LoggerProvider {
    @get:JvmName("logger")
    val logger: Logger = object : Logger {
        override fun logException(e: Throwable) {
            if (GalleroSDKInitializer.loggingEnabled) Log.e("GalleroSDK", e.message, e)
        }
    }

    @JvmStatic
    fun getLogger(): Logger = logger
}
