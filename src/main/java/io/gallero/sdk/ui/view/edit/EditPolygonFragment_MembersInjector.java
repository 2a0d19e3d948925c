/*
 * Assigns an EditPolygonPresenter to the field of an existing EditPolygonFragment.
 */
package io.gallero.sdk.ui.view.edit;

public final class EditPolygonFragment_MembersInjector {

  private EditPolygonFragment_MembersInjector() {
  }

  public static void injectEditPolygonPresenter(EditPolygonFragment instance,
      EditPolygonPresenter editPolygonPresenter) {
    instance.editPolygonPresenter = editPolygonPresenter;
  }
}
