/*
 * Same pattern as the camera view binding, with a single required view. inflate loads the fragment
 * layout without attaching it and adds it to a parent if asked. bind then checks for the camera
 * view and throws with its resource name if it is absent.
 */
package io.gallero.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import io.gallero.sdk.ui.view.camera.CameraView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.R;

/**
 * Binds the document scanner fragment layout: a frame holding the camera view.
 */
public final class GalleroSdkFragmentCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CameraView cameraView;

  private GalleroSdkFragmentCameraBinding(@NonNull FrameLayout rootView, @NonNull CameraView cameraView) {
    this.rootView = rootView;
    this.cameraView = cameraView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkFragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkFragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params, and the returned view stays the
    // layout's own root.
    View root = inflater.inflate(R.layout.gallero_sdk_fragment_camera, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkFragmentCameraBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cameraView;
      // A view with this id but another class fails with a ClassCastException rather than the
      // missing-view error.
      CameraView cameraView = rootView.findViewById(id);
      if (cameraView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout.
      return new GalleroSdkFragmentCameraBinding((FrameLayout) rootView, cameraView);
    }
    // With a single lookup, id here is always the camera view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
