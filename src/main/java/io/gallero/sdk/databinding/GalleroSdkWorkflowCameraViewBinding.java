/*
 * Binds the workflow camera screen layout to typed fields: the camera preview, finder overlay and
 * texts, polygon overlay, flash and shutter controls, toolbar, progress indicator and a nested
 * binding for the camera permission placeholder. inflate builds the tree from the layout resource
 * and hands the root to bind. bind resolves each required view by id in field order and stops at
 * the first one missing, throwing a NullPointerException that names that id. Only when all are
 * found is the binding constructed with every reference.
 */
package io.gallero.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.R;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.ui.FadeAnimationView;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.ShutterButton;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.workflow.WorkflowFinderOverlayView;
import io.gallero.sdk.ui.view.workflow.WorkflowPolygonView;

public final class GalleroSdkWorkflowCameraViewBinding implements ViewBinding {
  /**
   * Also stored as cameraRootLayout; both fields are the same ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cameraHolder;

  /**
   * Holds a binding object for the placeholder subtree, not a view, so the placeholder's children
   * are reached through that binding.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  /**
   * Filled with the root itself rather than a looked-up child.
   */
  @NonNull
  public final ConstraintLayout cameraRootLayout;

  @NonNull
  public final Toolbar cameraTopToolbar;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final FadeAnimationView fadeAnimationView;

  @NonNull
  public final TextView finderMessage;

  @NonNull
  public final WorkflowFinderOverlayView finderOverlay;

  @NonNull
  public final TextView finderTitle;

  /**
   * Looked up under its own id, separately from flashIcon, so the layout must contain both views.
   */
  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final CheckableImageButton flashIcon;

  @NonNull
  public final TextView hint;

  @NonNull
  public final LinearLayout infoBottomBar;

  @NonNull
  public final WorkflowPolygonView polygonView;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final GalleroCameraView galleroCameraView;

  @NonNull
  public final ShutterButton shutterBtn;

  private GalleroSdkWorkflowCameraViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cameraHolder,
      @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView,
      @NonNull ConstraintLayout cameraRootLayout, @NonNull Toolbar cameraTopToolbar,
      @NonNull TextView cancelBtn, @NonNull FadeAnimationView fadeAnimationView,
      @NonNull TextView finderMessage, @NonNull WorkflowFinderOverlayView finderOverlay,
      @NonNull TextView finderTitle, @NonNull CheckableFrameLayout flashBtn,
      @NonNull CheckableImageButton flashIcon, @NonNull TextView hint,
      @NonNull LinearLayout infoBottomBar, @NonNull WorkflowPolygonView polygonView,
      @NonNull ProgressBar progressView, @NonNull GalleroCameraView galleroCameraView,
      @NonNull ShutterButton shutterBtn) {
    this.rootView = rootView;
    this.cameraHolder = cameraHolder;
    this.cameraPermissionView = cameraPermissionView;
    this.cameraRootLayout = cameraRootLayout;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelBtn = cancelBtn;
    this.fadeAnimationView = fadeAnimationView;
    this.finderMessage = finderMessage;
    this.finderOverlay = finderOverlay;
    this.finderTitle = finderTitle;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.hint = hint;
    this.infoBottomBar = infoBottomBar;
    this.polygonView = polygonView;
    this.progressView = progressView;
    this.galleroCameraView = galleroCameraView;
    this.shutterBtn = shutterBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkWorkflowCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not apply the root element's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkWorkflowCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params only; the addView below does the attaching,
    // so passing true with a null parent fails there.
    View root = inflater.inflate(R.layout.gallero_sdk_workflow_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkWorkflowCameraViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Lookups follow field order, not layout order, and the first failure decides which id the
    // error names.
    missingId: {
      id = R.id.cameraHolder;
      ConstraintLayout cameraHolder = rootView.findViewById(id);
      if (cameraHolder == null) {
        break missingId;
      }

      id = R.id.camera_permission_view;
      // Fetched as a plain View because only its presence is checked here; typing its children is
      // left to the nested binding's bind.
      View cameraPermissionView = rootView.findViewById(id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so the placeholder subtree is bound even if a later id
      // turns out to be missing and the whole call throws.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // The cast comes after two lookups and the nested bind, so a root of another type fails here
      // with ClassCastException once cameraHolder and the placeholder exist.
      ConstraintLayout cameraRootLayout = (ConstraintLayout) rootView;

      id = R.id.cameraTopToolbar;
      Toolbar cameraTopToolbar = rootView.findViewById(id);
      if (cameraTopToolbar == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      TextView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.fade_animation_view;
      FadeAnimationView fadeAnimationView = rootView.findViewById(id);
      if (fadeAnimationView == null) {
        break missingId;
      }

      id = R.id.finder_message;
      TextView finderMessage = rootView.findViewById(id);
      if (finderMessage == null) {
        break missingId;
      }

      id = R.id.finder_overlay;
      WorkflowFinderOverlayView finderOverlay = rootView.findViewById(id);
      if (finderOverlay == null) {
        break missingId;
      }

      id = R.id.finder_title;
      TextView finderTitle = rootView.findViewById(id);
      if (finderTitle == null) {
        break missingId;
      }

      id = R.id.flashBtn;
      CheckableFrameLayout flashBtn = rootView.findViewById(id);
      if (flashBtn == null) {
        break missingId;
      }

      id = R.id.flash_icon;
      CheckableImageButton flashIcon = rootView.findViewById(id);
      if (flashIcon == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.info_bottom_bar;
      LinearLayout infoBottomBar = rootView.findViewById(id);
      if (infoBottomBar == null) {
        break missingId;
      }

      id = R.id.polygonView;
      WorkflowPolygonView polygonView = rootView.findViewById(id);
      if (polygonView == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.gallero_camera_view;
      GalleroCameraView galleroCameraView = rootView.findViewById(id);
      if (galleroCameraView == null) {
        break missingId;
      }

      id = R.id.shutterBtn;
      ShutterButton shutterBtn = rootView.findViewById(id);
      if (shutterBtn == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order; several arguments share the
      // TextView type, so a swap would still compile.
      return new GalleroSdkWorkflowCameraViewBinding((ConstraintLayout) rootView, cameraHolder,
          binding_cameraPermissionView, cameraRootLayout, cameraTopToolbar, cancelBtn,
          fadeAnimationView, finderMessage, finderOverlay, finderTitle, flashBtn, flashIcon, hint,
          infoBottomBar, polygonView, progressView, galleroCameraView, shutterBtn);
    }
    // id still holds the value set just before the failed lookup, for example R.id.hint when only
    // hint is missing, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
