/*
 * Assigns four dependencies to a BaseGenericDocumentCameraFragment's fields, with one static
 * method per field. Each call simply overwrites its field, so calling a method twice keeps the
 * last value. The fragment must already exist. The methods can run in any order because none of
 * them reads another field.
 */
package io.gallero.sdk.ui.view.genericdocument;

import io.gallero.sdk.genericdocument.GenericDocumentRecognizer;
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListPresenter;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;

public final class BaseGenericDocumentCameraFragment_MembersInjector {

  private BaseGenericDocumentCameraFragment_MembersInjector() {
  }

  public static void injectCheckCameraPermissionUseCase(BaseGenericDocumentCameraFragment instance,
      CheckCameraPermissionUseCase checkCameraPermissionUseCase) {
    instance.checkCameraPermissionUseCase = checkCameraPermissionUseCase;
  }

  public static void injectDocumentRecognizer(BaseGenericDocumentCameraFragment instance, GenericDocumentRecognizer documentRecognizer) {
    instance.documentRecognizer = documentRecognizer;
  }

  public static void injectCameraPresenter(BaseGenericDocumentCameraFragment instance, GenericDocumentCameraPresenter cameraPresenter) {
    instance.cameraPresenter = cameraPresenter;
  }

  public static void injectFieldListPresenter(BaseGenericDocumentCameraFragment instance,
      GenericDocumentFieldListPresenter fieldListPresenter) {
    instance.fieldListPresenter = fieldListPresenter;
  }
}
