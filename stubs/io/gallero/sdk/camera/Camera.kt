// Stand-in for the scanner SDK core: camera modes, capture info, preview frames and frame handler results.
package io.gallero.sdk.camera

import android.graphics.Bitmap

enum class CameraPreviewMode { FILL_IN }

enum class CameraModule { BACK }

/** imageOrientation: clockwise degrees the picture must be turned to stand upright. */
class CaptureInfo(val imageOrientation: Int)

interface FrameHandler {
    fun handleFrame(previewFrame: Frame): Boolean

    class Frame(val image: Bitmap, val frameOrientation: Int) {
        val width: Int get() = image.width
        val height: Int get() = image.height
    }
}

sealed class FrameHandlerResult<out T, out E> {
    class Success<out T>(val value: T) : FrameHandlerResult<T, Nothing>()
    class Failure<out E>(val error: E) : FrameHandlerResult<Nothing, E>()
}
