/*
 * View binding for the health insurance card camera fragment. inflate builds the layout, and the
 * constructor casts its root to a FrameLayout and looks up the camera view by id once.
 */
package io.gallero.sdk.ui.ehic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.ui.ehic.R;
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraView;

/**
 * Binds the health insurance card camera fragment layout.
 */
public final class GalleroSdkFragmentHicCameraBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final HealthInsuranceCardCameraView hicCameraView;

  private GalleroSdkFragmentHicCameraBinding(@NonNull View root) {
    rootView = (FrameLayout) root;
    hicCameraView = root.findViewById(R.id.hicCameraView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkFragmentHicCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent create the root's layout
    // params from its XML attributes. The root is then added by hand only when asked.
    View root = inflater.inflate(R.layout.gallero_sdk_fragment_hic_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new GalleroSdkFragmentHicCameraBinding(root);
  }
}
