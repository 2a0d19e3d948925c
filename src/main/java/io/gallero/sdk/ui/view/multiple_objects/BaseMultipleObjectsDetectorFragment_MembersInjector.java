/*
 * Static helpers that each set one dependency on a multiple objects fragment by writing its field
 * directly. Calling one again replaces the earlier value.
 */
package io.gallero.sdk.ui.view.multiple_objects;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseMultipleObjectsDetectorFragment_MembersInjector {

  /**
   * Holds only static methods; no instance is ever made.
   */
  private BaseMultipleObjectsDetectorFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(BaseMultipleObjectsDetectorFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectPresenter(BaseMultipleObjectsDetectorFragment instance, MultipleObjectsDetectorPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectMultipleObjectsDetector(BaseMultipleObjectsDetectorFragment instance,
      MultipleObjectsDetector multipleObjectsDetector) {
    instance.multipleObjectsDetector = multipleObjectsDetector;
  }
}
