// Stand-in for the scanner SDK core: the SDK's object graph, as the UI layer's DI component asks for it.
package io.gallero.sdk.di

import android.app.Application
import android.content.Context
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.genericdocument.GenericDocumentRecognizer
import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner
import io.gallero.sdk.idcardscanner.IdCardScanner
import io.gallero.sdk.licenseplate.LicensePlateScanner
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner
import io.gallero.sdk.persistance.IdCardFileStorage
import io.gallero.sdk.persistance.NfcPassportFileStorage
import io.gallero.sdk.persistence.BarcodeFileStorage
import io.gallero.sdk.persistence.DraftPagesRepository
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.persistence.PageStorage
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.persistence.PageStorageSettings
import io.gallero.sdk.persistence.cleanup.Cleaner
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.result.ResultWrapper

interface SdkComponent {
    fun resultRepositories(): Set<ResultRepository<Any>>
    fun providePageStorage(): PageStorage
    fun providePageStorageSettings(): PageStorageSettings
    fun providePageFileStorage(): PageFileStorage
    fun provideBarcodeFileStorage(): BarcodeFileStorage
    fun providePageStorageProcessor(): PageStorageProcessor
    fun provideFileIOProcessor(): FileIOProcessor
    fun provideImageFileIOProcessor(): ImageFileIOProcessor
    fun imageProcessor(): ImageProcessor
    fun contourDetector(): ContourDetector
    fun mrzScanner(): MRZScanner
    fun hicScanner(): HealthInsuranceCardScanner
    fun genericTextRecognizer(): GenericTextRecognizer
    fun licensePlateScanner(): LicensePlateScanner
    fun draftPagesRepository(): DraftPagesRepository
    fun pageProcessor(): PageProcessor
    fun cleaner(): Cleaner
    fun multipleObjectsDetector(): MultipleObjectsDetector
    fun idCardScanner(): IdCardScanner
    fun idCardFileStorage(): IdCardFileStorage
    fun genericDocumentRecognizer(): GenericDocumentRecognizer
    fun passportNfcScanner(): PassportNfcScanner
    fun nfcPassportFileStorage(): NfcPassportFileStorage
    fun blobManger(): BlobManager
    fun provideContext(): Context
    fun provideApplication(): Application
}

internal class GalleroSdkComponent(private val application: Application) : SdkComponent {
    private companion object {
        /** Hands out the results of the scanner screens, each under a new id. */
        val results = object : ResultRepository<Any> {
            override fun addResult(result: Any) = ResultWrapper(java.util.UUID.randomUUID().toString(), result)
        }
    }

    private val pageFileStorage by lazy { GalleroSDK(application).createPageFileStorage() }

    override fun resultRepositories(): Set<ResultRepository<Any>> = setOf(results)
    override fun providePageStorage() = PageStorage()
    override fun providePageStorageSettings() = GalleroSDK.pageStorageSettings
    override fun providePageFileStorage() = pageFileStorage
    override fun provideBarcodeFileStorage() = BarcodeFileStorage()
    override fun providePageStorageProcessor() = PageStorageProcessor(pageFileStorage)
    override fun provideFileIOProcessor() = FileIOProcessor()
    override fun provideImageFileIOProcessor() = ImageFileIOProcessor()
    override fun imageProcessor() = ImageProcessor()
    override fun contourDetector() = ContourDetector()
    override fun mrzScanner() = MRZScanner()
    override fun hicScanner() = HealthInsuranceCardScanner()
    override fun genericTextRecognizer() = GenericTextRecognizer()
    override fun licensePlateScanner() = LicensePlateScanner()
    override fun draftPagesRepository() = DraftPagesRepository(pageFileStorage)
    override fun pageProcessor() = PageProcessor(pageFileStorage)
    override fun cleaner() = Cleaner(pageFileStorage)
    override fun multipleObjectsDetector() = MultipleObjectsDetector(application)
    override fun idCardScanner() = IdCardScanner()
    override fun idCardFileStorage() = IdCardFileStorage()
    override fun genericDocumentRecognizer() = GenericDocumentRecognizer()
    override fun passportNfcScanner() = PassportNfcScanner()
    override fun nfcPassportFileStorage() = NfcPassportFileStorage()
    override fun blobManger() = BlobManager()
    override fun provideContext(): Context = application
    override fun provideApplication() = application
}
