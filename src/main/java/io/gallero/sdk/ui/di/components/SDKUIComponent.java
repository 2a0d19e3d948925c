/*
 * Lists what a parent component exposes to the scanner screens' components: two schedulers, page,
 * barcode, ID card and passport storage and processing, the scanners and recognizers, a cleaner, a
 * blob manager, and the context and application. DaggerWorkflowCameraComponent calls some of these
 * while building and injecting, and treats a null result as an error.
 */
package io.gallero.sdk.ui.di.components;

import android.app.Application;
import android.content.Context;
import io.reactivex.Scheduler;
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.genericdocument.GenericDocumentRecognizer;
import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.idcardscanner.IdCardScanner;
import io.gallero.sdk.licenseplate.LicensePlateScanner;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner;
import io.gallero.sdk.persistance.IdCardFileStorage;
import io.gallero.sdk.persistance.NfcPassportFileStorage;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.persistence.fileio.FileIOProcessor;
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.ui.result.ResultRepository;
import java.util.Set;

/**
 * What the scanner screens take from the SDK, plus the schedulers for their work.
 */
public interface SDKUIComponent {
  /**
   * The workflow presenter receives this scheduler ahead of the UI one.
   */
  Scheduler provideBackgroundTaskScheduler();

  /**
   * The workflow presenter receives this as its second scheduler.
   */
  Scheduler provideUiScheduler();

  /**
   * GenericDocumentModule takes the first element this set's iterator returns. With several
   * entries, the chosen repository depends on the set's iteration order, and an empty set makes
   * that call throw.
   */
  Set<ResultRepository<Object>> genericDocumentResultRepository();

  PageStorage pageStorage();

  PageStorageSettings pageStorageSettings();

  PageFileStorage pageFileStorage();

  BarcodeFileStorage barcodeFileStorage();

  PageStorageProcessor pageStorageProcessor();

  FileIOProcessor fileIOProcessor();

  ImageFileIOProcessor imageFileIOProcessor();

  ImageProcessor imageProcessor();

  /**
   * Read once, when the workflow camera component is built, to create its scanners factory.
   */
  ContourDetector contourDetector();

  MRZScanner mrzScanner();

  HealthInsuranceCardScanner ehicScanner();

  GenericTextRecognizer genericTextRecognizer();

  LicensePlateScanner licensePlateScanner();

  DraftPagesRepository draftPagesRepository();

  PageProcessor pageProcessor();

  Cleaner provideCleaner();

  MultipleObjectsDetector multipleObjectsDetector();

  IdCardScanner idCardScanner();

  IdCardFileStorage idCardFileStorage();

  GenericDocumentRecognizer genericDocumentRecognizer();

  PassportNfcScanner passportNfcScanner();

  NfcPassportFileStorage nfcPassportFileStorage();

  BlobManager blobManager();

  /**
   * Passed to the workflow presenter and to each permission use case the workflow camera component
   * builds.
   */
  Context provideContext();

  Application provideApplication();
}
