/*
 * Exposes the SDK's core services to the UI layer. Each accessor either asks the RXModule for a
 * scheduler or forwards to the wrapped SdkComponent and returns its result. Nothing is cached
 * here: every call reaches the module or the SdkComponent again, so whether two calls return the
 * same object depends on those sources. Results from SdkComponent pass through
 * Preconditions.checkNotNullFromComponent, which turns a null into a NullPointerException at the
 * call site. The Builder requires the SdkComponent but creates a default RXModule if none is
 * given.
 */
package io.gallero.sdk.ui.di.components;

import android.app.Application;
import android.content.Context;

import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.di.SdkComponent;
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
import io.gallero.sdk.ui.di.modules.RXModule;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideBackgroundTaskScheduler$rtu_ui_base_releaseFactory;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideUiScheduler$rtu_ui_base_releaseFactory;
import io.gallero.sdk.ui.result.ResultRepository;

import java.util.Set;

public final class DaggerSDKUIComponent implements SDKUIComponent {
  /**
   * Source of both schedulers; it is never null after build(), because the builder substitutes a
   * new RXModule when none was set.
   */
  private final RXModule rXModule;

  /**
   * Parent graph that every non-scheduler accessor forwards to; the builder requires it.
   */
  private final SdkComponent sdkComponent;

  private DaggerSDKUIComponent(RXModule rXModuleParam, SdkComponent sdkComponentParam) {
    this.rXModule = rXModuleParam;
    this.sdkComponent = sdkComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Scheduler provideBackgroundTaskScheduler() {
    // Calls the module method through the factory's static helper on each request, with no
    // provider or cache in between, and with no null check, unlike the SdkComponent accessors.
    return RXModule_ProvideBackgroundTaskScheduler$rtu_ui_base_releaseFactory
        .provideBackgroundTaskScheduler$rtu_ui_base_release(rXModule);
  }

  @Override
  public Scheduler provideUiScheduler() {
    return RXModule_ProvideUiScheduler$rtu_ui_base_releaseFactory
        .provideUiScheduler$rtu_ui_base_release(rXModule);
  }

  @Override
  public Set<ResultRepository<Object>> genericDocumentResultRepository() {
    // Returns the full set from resultRepositories(); a null set throws, but an empty set passes
    // through unchanged.
    return Preconditions.checkNotNullFromComponent(sdkComponent.resultRepositories());
  }

  @Override
  public PageStorage pageStorage() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.providePageStorage());
  }

  @Override
  public PageStorageSettings pageStorageSettings() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.providePageStorageSettings());
  }

  @Override
  public PageFileStorage pageFileStorage() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.providePageFileStorage());
  }

  @Override
  public BarcodeFileStorage barcodeFileStorage() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.provideBarcodeFileStorage());
  }

  @Override
  public PageStorageProcessor pageStorageProcessor() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.providePageStorageProcessor());
  }

  @Override
  public FileIOProcessor fileIOProcessor() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.provideFileIOProcessor());
  }

  @Override
  public ImageFileIOProcessor imageFileIOProcessor() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.provideImageFileIOProcessor());
  }

  @Override
  public ImageProcessor imageProcessor() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.imageProcessor());
  }

  @Override
  public ContourDetector contourDetector() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.contourDetector());
  }

  @Override
  public MRZScanner mrzScanner() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.mrzScanner());
  }

  @Override
  public HealthInsuranceCardScanner ehicScanner() {
    // Maps onto the parent's hicScanner(), so renaming either method requires changing this line.
    return Preconditions.checkNotNullFromComponent(sdkComponent.hicScanner());
  }

  @Override
  public GenericTextRecognizer genericTextRecognizer() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.genericTextRecognizer());
  }

  @Override
  public LicensePlateScanner licensePlateScanner() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.licensePlateScanner());
  }

  @Override
  public DraftPagesRepository draftPagesRepository() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.draftPagesRepository());
  }

  @Override
  public PageProcessor pageProcessor() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.pageProcessor());
  }

  @Override
  public Cleaner provideCleaner() {
    // The parent exposes this as cleaner(), not provideCleaner().
    return Preconditions.checkNotNullFromComponent(sdkComponent.cleaner());
  }

  @Override
  public MultipleObjectsDetector multipleObjectsDetector() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.multipleObjectsDetector());
  }

  @Override
  public IdCardScanner idCardScanner() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.idCardScanner());
  }

  @Override
  public IdCardFileStorage idCardFileStorage() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.idCardFileStorage());
  }

  @Override
  public GenericDocumentRecognizer genericDocumentRecognizer() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.genericDocumentRecognizer());
  }

  @Override
  public PassportNfcScanner passportNfcScanner() {
    // The NFC passport component reads this to build ProcessNfcTagUseCase, making a fresh forward
    // to the parent on each call.
    return Preconditions.checkNotNullFromComponent(sdkComponent.passportNfcScanner());
  }

  @Override
  public NfcPassportFileStorage nfcPassportFileStorage() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.nfcPassportFileStorage());
  }

  @Override
  public BlobManager blobManager() {
    // Forwards to the parent's blobManger() as spelled there.
    return Preconditions.checkNotNullFromComponent(sdkComponent.blobManger());
  }

  @Override
  public Context provideContext() {
    // The NFC and text scanner components read this Context to build their camera permission and
    // NFC state use cases.
    return Preconditions.checkNotNullFromComponent(sdkComponent.provideContext());
  }

  @Override
  public Application provideApplication() {
    return Preconditions.checkNotNullFromComponent(sdkComponent.provideApplication());
  }

  /**
   * Unlike the builders of the child components, this one makes only sdkComponent mandatory;
   * build() fills in a missing rXModule.
   */
  public static final class Builder {
    private RXModule rXModule;

    private SdkComponent sdkComponent;

    private Builder() {}

    public Builder rXModule(RXModule rXModule) {
      this.rXModule = Preconditions.checkNotNull(rXModule);
      return this;
    }

    public Builder sdkComponent(SdkComponent sdkComponent) {
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    public SDKUIComponent build() {
      if (rXModule == null) {
        // This assignment also updates the builder's field, so a second build() on the same
        // builder reuses this RXModule instance.
        this.rXModule = new RXModule();
      }
      if (sdkComponent == null) {
        // Thrown when sdkComponent() was never called; passing null to that setter fails earlier
        // with NullPointerException instead.
        throw new IllegalStateException(SdkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSDKUIComponent(rXModule, sdkComponent);
    }
  }
}
