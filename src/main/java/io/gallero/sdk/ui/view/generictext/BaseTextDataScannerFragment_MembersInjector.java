/*
 * Static setters, one per injected field, that write each dependency straight into a
 * BaseTextDataScannerFragment; the class holds no state and cannot be instantiated.
 */
package io.gallero.sdk.ui.view.generictext;

import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseTextDataScannerFragment_MembersInjector {

  private BaseTextDataScannerFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(BaseTextDataScannerFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectGenericTextRecognizer(BaseTextDataScannerFragment instance, GenericTextRecognizer genericTextRecognizer) {
    instance.genericTextRecognizer = genericTextRecognizer;
  }

  /**
   * Has to run before the fragment's onCreate, which calls setStep on this presenter.
   */
  public static void injectTextDataScannerPresenter(BaseTextDataScannerFragment instance,
      TextDataScannerPresenter textDataScannerPresenter) {
    instance.textDataScannerPresenter = textDataScannerPresenter;
  }
}
