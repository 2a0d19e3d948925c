package io.gallero.sdk.ui.view.generictext.entity

import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.generictext.TextFilterStrategy
import io.gallero.sdk.ui.camera.FinderAspectRatio
import java.io.Serializable

/**
 * What the text data scanner reads: the text's pattern and checks, the guidance shown and the
 * finder's shape. -1 for the shake delay or the finder height takes the default of the filter strategy.
 */
class TextDataScannerStep @JvmOverloads constructor(
    val guidanceText: String,
    val pattern: String = "",
    val shouldMatchSubstring: Boolean = false,
    val validationCallback: GenericTextRecognizer.GenericTextValidationCallback? = null,
    val cleanRecognitionResultCallback: GenericTextRecognizer.CleanRecognitionResultCallback? = null,
    val allowedSymbols: Set<Char> = emptySet(),
    val textFilterStrategy: TextFilterStrategy = TextFilterStrategy.Document,
    val significantShakeDelay: Long = -1L,
    val preferredZoom: Float = 1.4f,
    val unzoomedFinderHeight: Float = -1.0f,
    val aspectRatio: FinderAspectRatio = FinderAspectRatio(4.0, 1.0)
) : Serializable
