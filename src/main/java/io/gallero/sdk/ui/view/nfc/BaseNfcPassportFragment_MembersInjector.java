/*
 * Sets each injected field of a BaseNfcPassportFragment, with one static method per field; each
 * plain assignment replaces any earlier value.
 */
package io.gallero.sdk.ui.view.nfc;

import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;

public final class BaseNfcPassportFragment_MembersInjector {

  /**
   * Private, so the class only holds static methods.
   */
  private BaseNfcPassportFragment_MembersInjector() {
  }

  /**
   * Direct field access works because lateinit properties expose their backing fields with the
   * property's visibility.
   */
  public static void injectCheckCameraPermissionUseCase(BaseNfcPassportFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectMrzCameraPresenter(BaseNfcPassportFragment instance, MRZCameraPresenter mrzCameraPresenter) {
    instance.mrzCameraPresenter = mrzCameraPresenter;
  }

  public static void injectNfcPassportPresenter(BaseNfcPassportFragment instance, NfcPassportPresenter nfcPassportPresenter) {
    instance.nfcPassportPresenter = nfcPassportPresenter;
  }

  public static void injectMrzScanner(BaseNfcPassportFragment instance, MRZScanner mrzScanner) {
    instance.mrzScanner = mrzScanner;
  }
}
