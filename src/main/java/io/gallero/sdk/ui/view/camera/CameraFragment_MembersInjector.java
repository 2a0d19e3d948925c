/*
 * Assigns the permission check and the presenter straight into CameraFragment's fields, one static
 * method per field, with no null check, and the class itself cannot be instantiated.
 */
package io.gallero.sdk.ui.view.camera;

import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class CameraFragment_MembersInjector {

  private CameraFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(CameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectCameraPresenter(CameraFragment instance, CameraPresenter cameraPresenter) {
    instance.cameraPresenter = cameraPresenter;
  }
}
