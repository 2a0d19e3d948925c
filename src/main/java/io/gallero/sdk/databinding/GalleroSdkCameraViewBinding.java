/*
 * Holds typed references to every view of the camera layout, looked up once so callers skip
 * repeated findViewById calls. inflate loads the layout without attaching it, adds it to the given
 * parent if asked, and hands the root to bind. bind looks up each required id in turn, stops at
 * the first one that is absent and throws an exception naming that id's resource. The permission
 * placeholder is wrapped in its own nested binding instead of being kept as a plain view, so its
 * children are reached through that binding.
 */
package io.gallero.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import io.gallero.sdk.camera.GalleroCameraView;
import io.gallero.sdk.ui.FadeAnimationView;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.DocumentPolygonView;
import io.gallero.sdk.ui.camera.ShutterButton;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.R;

/**
 * Binds the document scanner camera view layout: preview, polygon, hint, top and bottom bars.
 */
public final class GalleroSdkCameraViewBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. bind casts the view it receives to this type, so
   * binding a root of any other class fails with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckableImageButton automaticIcon;

  @NonNull
  public final TextView automaticText;

  @NonNull
  public final CheckableFrameLayout autoSnapBtn;

  @NonNull
  public final RelativeLayout cameraBottomToolbar;

  @NonNull
  public final FrameLayout cameraHolder;

  /**
   * Child binding built from the placeholder view found in the layout. Its own views are reached
   * through it, not through fields here.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  @NonNull
  public final LinearLayout cameraTopToolbar;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final FadeAnimationView fadeAnimationView;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final CheckableImageButton flashIcon;

  @NonNull
  public final TextView flashTextView;

  @NonNull
  public final GalleroCameraView galleroCameraView;

  @NonNull
  public final TextView hint;

  @NonNull
  public final CheckableFrameLayout multiPageBtn;

  @NonNull
  public final CheckableImageButton multiPageIcon;

  @NonNull
  public final TextView multiPageText;

  @NonNull
  public final DocumentPolygonView polygonView;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final TextView saveBtn;

  @NonNull
  public final ShutterButton shutterBtn;

  @NonNull
  public final TextView startupMessage;

  /**
   * Private, so instances come only from bind, which has already found every argument before
   * calling this.
   */
  private GalleroSdkCameraViewBinding(@NonNull RelativeLayout rootView, @NonNull CheckableImageButton automaticIcon, @NonNull TextView automaticText, @NonNull CheckableFrameLayout autoSnapBtn, @NonNull RelativeLayout cameraBottomToolbar, @NonNull FrameLayout cameraHolder, @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView, @NonNull LinearLayout cameraTopToolbar, @NonNull TextView cancelBtn, @NonNull FadeAnimationView fadeAnimationView, @NonNull CheckableFrameLayout flashBtn, @NonNull CheckableImageButton flashIcon, @NonNull TextView flashTextView, @NonNull GalleroCameraView galleroCameraView, @NonNull TextView hint, @NonNull CheckableFrameLayout multiPageBtn, @NonNull CheckableImageButton multiPageIcon, @NonNull TextView multiPageText, @NonNull DocumentPolygonView polygonView, @NonNull ProgressBar progressView, @NonNull TextView saveBtn, @NonNull ShutterButton shutterBtn, @NonNull TextView startupMessage) {
    this.rootView = rootView;
    this.automaticIcon = automaticIcon;
    this.automaticText = automaticText;
    this.autoSnapBtn = autoSnapBtn;
    this.cameraBottomToolbar = cameraBottomToolbar;
    this.cameraHolder = cameraHolder;
    this.cameraPermissionView = cameraPermissionView;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelBtn = cancelBtn;
    this.fadeAnimationView = fadeAnimationView;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.flashTextView = flashTextView;
    this.galleroCameraView = galleroCameraView;
    this.hint = hint;
    this.multiPageBtn = multiPageBtn;
    this.multiPageIcon = multiPageIcon;
    this.multiPageText = multiPageText;
    this.polygonView = polygonView;
    this.progressView = progressView;
    this.saveBtn = saveBtn;
    this.shutterBtn = shutterBtn;
    this.startupMessage = startupMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static GalleroSdkCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params against, so the root's XML
    // layout attributes are not applied until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. Adding the
    // view by hand afterwards keeps the returned view as the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.gallero_sdk_camera_view, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkCameraViewBinding bind(@NonNull View rootView) {
    // Always holds the id tried most recently, so after a break it names the view that was
    // missing.
    int id;
    // Labelled block: every break jumps past the return straight to the throw, which gives one
    // error exit for all missing views.
    missingId: {
      id = R.id.autoSnapBtn;
      // findViewById takes the variable's type. A view with the right id but a different class
      // causes a ClassCastException here rather than the missing-view error. Lookups run in this
      // order, not the constructor's argument order, and the first missing id is the one reported.
      CheckableFrameLayout autoSnapBtn = rootView.findViewById(id);
      if (autoSnapBtn == null) {
        break missingId;
      }

      id = R.id.automatic_icon;
      CheckableImageButton automaticIcon = rootView.findViewById(id);
      if (automaticIcon == null) {
        break missingId;
      }

      id = R.id.automatic_text;
      TextView automaticText = rootView.findViewById(id);
      if (automaticText == null) {
        break missingId;
      }

      id = R.id.cameraBottomToolbar;
      RelativeLayout cameraBottomToolbar = rootView.findViewById(id);
      if (cameraBottomToolbar == null) {
        break missingId;
      }

      id = R.id.cameraHolder;
      FrameLayout cameraHolder = rootView.findViewById(id);
      if (cameraHolder == null) {
        break missingId;
      }

      id = R.id.camera_permission_view;
      // Looked up as a plain View, since only the nested binding needs its concrete type.
      View cameraPermissionView = rootView.findViewById(id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // The nested bind can throw on its own if the placeholder lacks one of its required views.
      // That happens before any of the remaining ids below are checked.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      id = R.id.cameraTopToolbar;
      LinearLayout cameraTopToolbar = rootView.findViewById(id);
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

      id = R.id.flash_text_view;
      TextView flashTextView = rootView.findViewById(id);
      if (flashTextView == null) {
        break missingId;
      }

      id = R.id.gallero_camera_view;
      GalleroCameraView galleroCameraView = rootView.findViewById(id);
      if (galleroCameraView == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.multiPageBtn;
      CheckableFrameLayout multiPageBtn = rootView.findViewById(id);
      if (multiPageBtn == null) {
        break missingId;
      }

      id = R.id.multi_page_icon;
      CheckableImageButton multiPageIcon = rootView.findViewById(id);
      if (multiPageIcon == null) {
        break missingId;
      }

      id = R.id.multi_page_text;
      TextView multiPageText = rootView.findViewById(id);
      if (multiPageText == null) {
        break missingId;
      }

      id = R.id.polygonView;
      DocumentPolygonView polygonView = rootView.findViewById(id);
      if (polygonView == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      TextView saveBtn = rootView.findViewById(id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.shutterBtn;
      ShutterButton shutterBtn = rootView.findViewById(id);
      if (shutterBtn == null) {
        break missingId;
      }

      id = R.id.startupMessage;
      TextView startupMessage = rootView.findViewById(id);
      if (startupMessage == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast requires the layout's top element
      // to be a RelativeLayout.
      return new GalleroSdkCameraViewBinding((RelativeLayout) rootView, automaticIcon, automaticText, autoSnapBtn, cameraBottomToolbar, cameraHolder, binding_cameraPermissionView, cameraTopToolbar, cancelBtn, fadeAnimationView, flashBtn, flashIcon, flashTextView, galleroCameraView, hint, multiPageBtn, multiPageIcon, multiPageText, polygonView, progressView, saveBtn, shutterBtn, startupMessage);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the layout's view and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, meaning the inflated layout lacks a view this binding
    // requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
