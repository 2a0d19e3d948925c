package io.gallero.sdk.ui.entity.workflow

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Reads what a step looks for (a code, a text ...) from an image; null when nothing is found.
 * Implementations need a no-argument constructor.
 */
interface WorkflowScanner {
    fun scan(image: Bitmap): Serializable?
}
