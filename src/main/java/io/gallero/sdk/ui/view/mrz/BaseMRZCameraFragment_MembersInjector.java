/*
 * Static helpers that each set one dependency on an MRZ camera fragment by writing its field
 * directly. Calling one again replaces the earlier value.
 */
package io.gallero.sdk.ui.view.mrz;

import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseMRZCameraFragment_MembersInjector {

  /**
   * Holds only static methods; no instance is ever made.
   */
  private BaseMRZCameraFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(BaseMRZCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectMrzCameraPresenter(BaseMRZCameraFragment instance, MRZCameraPresenter mrzCameraPresenter) {
    instance.mrzCameraPresenter = mrzCameraPresenter;
  }

  public static void injectMrzScanner(BaseMRZCameraFragment instance, MRZScanner mrzScanner) {
    instance.mrzScanner = mrzScanner;
  }
}
