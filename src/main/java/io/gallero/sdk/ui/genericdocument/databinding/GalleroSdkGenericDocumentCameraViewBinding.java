/*
 * Binds the generic document camera layout by hand. inflate creates the view tree, then the
 * constructor casts the root and resolves each child once by id, wrapping the permission
 * placeholder in its own nested binding.
 */
package io.gallero.sdk.ui.genericdocument.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.genericdocument.R;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;

/**
 * Binds the generic document camera layout.
 */
public final class GalleroSdkGenericDocumentCameraViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;
  public final Toolbar cameraTopToolbar;
  public final TextView cancelBtn;
  public final CheckableFrameLayout flashBtn;
  public final CheckableImageButton flashIcon;
  public final GalleroCameraView galleroCameraView;
  public final FinderOverlayView finderOverlay;
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  private GalleroSdkGenericDocumentCameraViewBinding(@NonNull View root) {
    // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
    rootView = (ConstraintLayout) root;
    // Each field is looked up once here. findViewById returns null for an id the layout lacks, and
    // that null is stored as is.
    cameraTopToolbar = root.findViewById(R.id.cameraTopToolbar);
    cancelBtn = root.findViewById(R.id.cancelBtn);
    flashBtn = root.findViewById(R.id.flashBtn);
    flashIcon = root.findViewById(R.id.flash_icon);
    galleroCameraView = root.findViewById(R.id.gallero_camera_view);
    finderOverlay = root.findViewById(R.id.finder_overlay);
    // The nested binding is built from the placeholder sub-view rather than the root.
    cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(root.findViewById(R.id.camera_permission_view));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkGenericDocumentCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but not attaching gives the root layout params from the parent. It
    // is added afterwards only when attachToParent is set.
    View root = inflater.inflate(R.layout.gallero_sdk_generic_document_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new GalleroSdkGenericDocumentCameraViewBinding(root);
  }
}
