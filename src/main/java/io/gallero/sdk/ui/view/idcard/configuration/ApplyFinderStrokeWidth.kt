/*
 * Sets the stroke width of the finder overlay from the ID card camera configuration. It reads the
 * value stored under params.key from the helper as an Int. Of the constructor dependencies, invoke
 * uses only binding, helper and params, and it ignores its argument o.
 */
package io.gallero.sdk.ui.view.idcard.configuration

import android.content.Context

import io.gallero.sdk.ui.idcard.databinding.GalleroSdkIdcardCameraViewBinding
import io.gallero.sdk.ui.view.idcard.IdCardCameraPresenter
import io.gallero.sdk.ui.view.idcard.IdCardCameraView
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView

internal class ApplyFinderStrokeWidth(
    private val binding: GalleroSdkIdcardCameraViewBinding,
    private val helper: IdCardConfigurationHelper,
    private val params: IdCardScannerConfigurationParams,
    private val idCardCameraPresenter: IdCardCameraPresenter,
    private val idCardCameraView: IdCardCameraView,
    private val context: Context,
    private val idCardFieldListView: IdCardFieldListView,
    private val idCardFieldListPresenter: IdCardFieldListPresenter
) : (Any) -> Unit {
    override fun invoke(o: Any) {
        // A null or non-Int value under this key makes the cast throw, so a width stored as
        // another number type fails here.
        binding.finderOverlay.setStrokeWidth(helper.idCardCameraConfiguration[params.key] as Int)
    }

}
