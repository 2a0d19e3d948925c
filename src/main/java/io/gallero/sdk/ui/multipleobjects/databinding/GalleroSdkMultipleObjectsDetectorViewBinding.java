/*
 * Binds the multiple objects camera layout. inflate creates the view tree, and the constructor
 * casts its root to RelativeLayout and resolves each child once by id, wrapping the permission
 * placeholder in a nested binding. Several field names differ from the ids they read, so match
 * fields to the layout by id.
 */
package io.gallero.sdk.ui.multipleobjects.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.ui.FadeAnimationView;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.ShutterButton;
import io.gallero.sdk.ui.multipleobjects.R;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsPolygonView;

/**
 * Binds the multiple objects camera layout.
 */
public final class GalleroSdkMultipleObjectsDetectorViewBinding implements ViewBinding {
  private final RelativeLayout rootView;
  public final RelativeLayout cameraRootLayout;
  public final LinearLayout topToolbar;
  public final RelativeLayout bottomToolbar;
  public final CheckableFrameLayout flashButton;
  public final CheckableImageButton flashButtonIcon;
  public final TextView flashButtonText;
  public final CheckableFrameLayout batchButton;
  public final CheckableImageButton batchButtonIcon;
  public final TextView batchButtonText;
  public final TextView cancelButton;
  public final TextView saveButton;
  public final ShutterButton shutterButton;
  public final GalleroCameraView cameraView;
  public final MultipleObjectsPolygonView polygonView;
  public final ProgressBar progressView;
  public final FadeAnimationView fadeAnimationView;
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  private GalleroSdkMultipleObjectsDetectorViewBinding(@NonNull View root) {
    // Throws ClassCastException if the root is not a RelativeLayout.
    rootView = (RelativeLayout) root;
    // cameraRootLayout is the same object as the root, exposed under a second name.
    cameraRootLayout = rootView;
    // Renamed fields: topToolbar reads cameraTopToolbar, and bottomToolbar reads
    // cameraBottomToolbar.
    topToolbar = root.findViewById(R.id.cameraTopToolbar);
    bottomToolbar = root.findViewById(R.id.cameraBottomToolbar);
    flashButton = root.findViewById(R.id.flashBtn);
    flashButtonIcon = root.findViewById(R.id.flash_icon);
    flashButtonText = root.findViewById(R.id.flash_text_view);
    // The batch button group reads the multi-page ids: multiPageBtn, multi_page_icon and
    // multi_page_text.
    batchButton = root.findViewById(R.id.multiPageBtn);
    batchButtonIcon = root.findViewById(R.id.multi_page_icon);
    batchButtonText = root.findViewById(R.id.multi_page_text);
    // cancelButton and saveButton read cancelBtn and saveBtn; shutterButton reads shutterBtn.
    cancelButton = root.findViewById(R.id.cancelBtn);
    saveButton = root.findViewById(R.id.saveBtn);
    shutterButton = root.findViewById(R.id.shutterBtn);
    // cameraView reads gallero_camera_view; an id missing from the layout leaves the field null.
    cameraView = root.findViewById(R.id.gallero_camera_view);
    polygonView = root.findViewById(R.id.polygonView);
    progressView = root.findViewById(R.id.progressView);
    fadeAnimationView = root.findViewById(R.id.fade_animation_view);
    // The placeholder binding is built from its sub-view, not the root.
    cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(root.findViewById(R.id.camera_permission_view));
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkMultipleObjectsDetectorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach false gives the root parent-made layout params. addView
    // then attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.gallero_sdk_multiple_objects_detector_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new GalleroSdkMultipleObjectsDetectorViewBinding(root);
  }
}
