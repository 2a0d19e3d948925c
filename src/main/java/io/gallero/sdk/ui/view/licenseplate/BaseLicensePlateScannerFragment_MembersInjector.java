/*
 * Static helpers that each set one dependency on a licence plate scanner fragment by writing its
 * field directly. The fields must therefore be reachable from this package.
 */
package io.gallero.sdk.ui.view.licenseplate;

import io.gallero.sdk.licenseplate.LicensePlateScanner;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseLicensePlateScannerFragment_MembersInjector {

  /**
   * Holds only static methods; no instance is ever made.
   */
  private BaseLicensePlateScannerFragment_MembersInjector() {
  }

  /**
   * Each inject method is a plain assignment, so calling it again replaces the earlier value.
   */
  public static void injectCheckCameraPermissionUseCase(BaseLicensePlateScannerFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectLicensePlateScanner(BaseLicensePlateScannerFragment instance, LicensePlateScanner licensePlateScanner) {
    instance.licensePlateScanner = licensePlateScanner;
  }

  public static void injectLicensePlateScannerPresenter(BaseLicensePlateScannerFragment instance,
      LicensePlateScannerPresenter licensePlateScannerPresenter) {
    instance.licensePlateScannerPresenter = licensePlateScannerPresenter;
  }
}
