/*
 * Binds the text data camera layout. inflate creates the tree, and the constructor casts the root
 * to FrameLayout and looks up each child once by id, wrapping the permission placeholder in a
 * nested binding. Only getRoot and the public fields are exposed; the binding holds no other
 * state.
 */
package io.gallero.sdk.ui.generictext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.generictext.R;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.generictext.WordboxPreviewView;

/**
 * Binds the text data camera layout: the finder camera layout with the word box highlight.
 */
public final class GalleroSdkGenericTextCameraViewBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final Toolbar cameraTopToolbar;
  public final TextView cancelBtn;
  public final CheckableFrameLayout flashBtn;
  public final CheckableImageButton flashIcon;
  public final GalleroCameraView galleroCameraView;
  public final FinderOverlayView finderOverlay;
  public final TextView finderDescription;
  public final WordboxPreviewView wordboxPreview;
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  private GalleroSdkGenericTextCameraViewBinding(@NonNull View root) {
    // Throws ClassCastException if the layout root is not a FrameLayout.
    rootView = (FrameLayout) root;
    cameraTopToolbar = root.findViewById(R.id.cameraTopToolbar);
    cancelBtn = root.findViewById(R.id.cancelBtn);
    flashBtn = root.findViewById(R.id.flashBtn);
    // Several fields differ from their ids in spelling (flash_icon, gallero_camera_view,
    // finder_overlay), so search the layout by id, not by field name.
    flashIcon = root.findViewById(R.id.flash_icon);
    galleroCameraView = root.findViewById(R.id.gallero_camera_view);
    finderOverlay = root.findViewById(R.id.finder_overlay);
    finderDescription = root.findViewById(R.id.finder_description);
    wordboxPreview = root.findViewById(R.id.wordbox_preview);
    // Built from the placeholder sub-view, not the root.
    cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(root.findViewById(R.id.camera_permission_view));
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkGenericTextCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false still gives the root its layout params from the
    // parent. The root is added by hand afterwards when asked.
    View root = inflater.inflate(R.layout.gallero_sdk_generic_text_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new GalleroSdkGenericTextCameraViewBinding(root);
  }
}
