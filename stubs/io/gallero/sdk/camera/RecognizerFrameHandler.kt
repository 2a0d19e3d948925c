// Stand-in for the scanner SDK core: base of the recognizers' frame handlers; for licensed use each enabled frame is recognized, without a licence every frame reports a licence failure.
package io.gallero.sdk.camera

import android.content.Context
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import java.util.concurrent.CopyOnWriteArrayList

abstract class RecognizerFrameHandler<T, H>(
    private val context: Context,
    private val deliver: (H, FrameHandlerResult<T, SdkLicenseError>) -> Boolean
) : FrameHandler {

    private val resultHandlers = CopyOnWriteArrayList<H>()
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    protected fun enabled() = enabled

    fun addResultHandler(handler: H) {
        resultHandlers.add(handler)
    }

    protected abstract fun recognize(frame: FrameHandler.Frame): T

    override fun handleFrame(previewFrame: FrameHandler.Frame): Boolean {
        val result: FrameHandlerResult<T, SdkLicenseError> =
            if (!GalleroSDK(context).licenseInfo.isValid) FrameHandlerResult.Failure(SdkLicenseError("licence invalid"))
            else if (!enabled) return false
            else FrameHandlerResult.Success(recognize(previewFrame))
        resultHandlers.forEach { deliver(it, result) }
        return false
    }
}
