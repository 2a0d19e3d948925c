/*
 * Creates EditPolygonPresenter instances for dependency injection. create stores six providers,
 * and each get call pulls one value from every provider and passes them to the presenter
 * constructor in a fixed order. Nothing is cached here, so each get builds a new presenter.
 * Whether its dependencies are shared between presenters depends only on what the providers
 * return.
 */
package io.gallero.sdk.ui.view.edit;

import dagger.internal.Factory;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class EditPolygonPresenter_Factory implements Factory<EditPolygonPresenter> {
  private final Provider<PageProcessor> pageProcessorProvider;

  private final Provider<ContourDetector> contourDetectorProvider;

  private final Provider<PageFileStorage> pageFileStorageProvider;

  private final Provider<Navigator> navigatorProvider;

  /**
   * Both scheduler providers have the same type and are told apart only by position. Swapping them
   * in create would still compile but would hand the presenter its schedulers the wrong way round.
   */
  private final Provider<Scheduler> backgroundTaskSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  /**
   * The constructor is private, so instances come only from create.
   */
  private EditPolygonPresenter_Factory(Provider<PageProcessor> pageProcessorProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    this.pageProcessorProvider = pageProcessorProvider;
    this.contourDetectorProvider = contourDetectorProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
    this.navigatorProvider = navigatorProvider;
    this.backgroundTaskSchedulerProvider = backgroundTaskSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public EditPolygonPresenter get() {
    // Argument order must match the presenter constructor's parameter order, above all for the two
    // Scheduler values.
    return new EditPolygonPresenter(pageProcessorProvider.get(), contourDetectorProvider.get(),
        pageFileStorageProvider.get(), navigatorProvider.get(), backgroundTaskSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  public static EditPolygonPresenter_Factory create(Provider<PageProcessor> pageProcessorProvider,
      Provider<ContourDetector> contourDetectorProvider,
      Provider<PageFileStorage> pageFileStorageProvider, Provider<Navigator> navigatorProvider,
      Provider<Scheduler> backgroundTaskSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    return new EditPolygonPresenter_Factory(pageProcessorProvider, contourDetectorProvider,
        pageFileStorageProvider, navigatorProvider, backgroundTaskSchedulerProvider,
        uiSchedulerProvider);
  }
}
