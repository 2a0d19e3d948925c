/*
 * Binds the edit-polygon fragment layout to typed fields. inflate builds the view tree from the
 * layout resource and hands its root to bind, which looks up the one required child by id and
 * either returns a binding holding the root and that child or throws naming the missing id.
 */
package io.gallero.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.R;
import io.gallero.sdk.ui.view.edit.EditPolygonView;

public final class GalleroSdkFragmentEditPolygonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root, cast to RelativeLayout, so backgroundView and getRoot() refer to one
   * view.
   */
  @NonNull
  public final RelativeLayout backgroundView;

  @NonNull
  public final EditPolygonView polygonView;

  private GalleroSdkFragmentEditPolygonBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backgroundView, @NonNull EditPolygonView polygonView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.polygonView = polygonView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkFragmentEditPolygonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not apply the root element's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkFragmentEditPolygonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout params; attaching happens by hand below, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.gallero_sdk_fragment_edit_polygon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkFragmentEditPolygonBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    RelativeLayout backgroundView = (RelativeLayout) rootView;

    // The root was already cast before any lookup, so a root that is not a RelativeLayout throws
    // ClassCastException rather than the missing-view error.
    int id;
    missingId: {
      id = R.id.polygonView;
      EditPolygonView polygonView = rootView.findViewById(id);
      if (polygonView == null) {
        break missingId;
      }

      return new GalleroSdkFragmentEditPolygonBinding((RelativeLayout) rootView, backgroundView,
          polygonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
