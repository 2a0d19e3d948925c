/*
 * Wraps the fragment layout for the ID card camera screen, which holds a camera view and a field
 * list view, in a typed holder. The inflate overloads inflate the layout unattached, add the root
 * to the parent when asked, and pass it to bind. bind resolves both children by id in a fixed
 * order and stops at the first one missing, so a layout lacking both reports only the camera
 * view's id.
 */
package io.gallero.sdk.ui.idcard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.ui.idcard.R;
import io.gallero.sdk.ui.view.idcard.IdCardCameraView;
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView;

/**
 * Holds the views of gallero_sdk_fragment_idcard_camera. The constructor is private, so bind and
 * inflate are the only ways to build one.
 */
public final class GalleroSdkFragmentIdcardCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IdCardCameraView idcardCameraView;

  @NonNull
  public final IdCardFieldListView idcardListView;

  private GalleroSdkFragmentIdcardCameraBinding(@NonNull FrameLayout rootView,
      @NonNull IdCardCameraView idcardCameraView, @NonNull IdCardFieldListView idcardListView) {
    this.rootView = rootView;
    this.idcardCameraView = idcardCameraView;
    this.idcardListView = idcardListView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkFragmentIdcardCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkFragmentIdcardCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.gallero_sdk_fragment_idcard_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkFragmentIdcardCameraBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.idcardCameraView;
      IdCardCameraView idcardCameraView = rootView.findViewById(id);
      if (idcardCameraView == null) {
        break missingId;
      }

      id = R.id.idcardListView;
      IdCardFieldListView idcardListView = rootView.findViewById(id);
      if (idcardListView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root other than a FrameLayout throws
      // ClassCastException before any binding exists.
      return new GalleroSdkFragmentIdcardCameraBinding((FrameLayout) rootView, idcardCameraView,
          idcardListView);
    }
    // Worked case: if idcardListView is absent, id equals R.id.idcardListView here, and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
