/*
 * Static setters, one per injected field, that write each dependency straight into a
 * BaseHealthInsuranceCardCameraFragment; the class holds no state and cannot be instantiated.
 */
package io.gallero.sdk.ui.view.hic;

import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseHealthInsuranceCardCameraFragment_MembersInjector {

  private BaseHealthInsuranceCardCameraFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(BaseHealthInsuranceCardCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectHealthInsuranceCardScanner(BaseHealthInsuranceCardCameraFragment instance,
      HealthInsuranceCardScanner healthInsuranceCardScanner) {
    instance.healthInsuranceCardScanner = healthInsuranceCardScanner;
  }

  /**
   * Has to run before the fragment uses its presenter, since the field is set only here.
   */
  public static void injectHealthInsuranceCardCameraPresenter(BaseHealthInsuranceCardCameraFragment instance,
      HealthInsuranceCardCameraPresenter healthInsuranceCardCameraPresenter) {
    instance.healthInsuranceCardCameraPresenter = healthInsuranceCardCameraPresenter;
  }
}
