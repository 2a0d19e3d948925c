/*
 * Static setters that assign each dependency of BaseIdCardCameraFragment to its public field, one
 * method per field, on a class that cannot be instantiated. Each call simply overwrites its field,
 * so the calls can run in any order. All four must run before the fragment's view is created.
 */
package io.gallero.sdk.ui.view.idcard;

import io.gallero.sdk.idcardscanner.IdCardScanner;
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseIdCardCameraFragment_MembersInjector {

  private BaseIdCardCameraFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(BaseIdCardCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectIdCardScanner(BaseIdCardCameraFragment instance, IdCardScanner idCardScanner) {
    instance.idCardScanner = idCardScanner;
  }

  public static void injectIdCardCameraPresenter(BaseIdCardCameraFragment instance, IdCardCameraPresenter idCardCameraPresenter) {
    instance.idCardCameraPresenter = idCardCameraPresenter;
  }

  public static void injectIdCardFieldListPresenter(BaseIdCardCameraFragment instance, IdCardFieldListPresenter idCardFieldListPresenter) {
    instance.idCardFieldListPresenter = idCardFieldListPresenter;
  }
}
