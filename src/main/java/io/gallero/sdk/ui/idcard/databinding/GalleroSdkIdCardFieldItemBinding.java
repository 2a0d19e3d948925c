/*
 * Binds one field row layout, which shows a field's type, value, image and confidence, to typed
 * fields. inflate creates the row unattached, adds it to the parent when asked, and then calls
 * bind. bind looks up six children by id in order and takes the seventh, idCardFieldItem, from the
 * root itself. It builds the holder only when all six lookups succeed; a failed lookup ends in a
 * NullPointerException naming the first missing id.
 */
package io.gallero.sdk.ui.idcard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.ui.idcard.R;

/**
 * Holds the views of one gallero_sdk_id_card_field_item row. All seven fields are non-null once
 * bind returns.
 */
public final class GalleroSdkIdCardFieldItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView idCardFieldConfidence;

  @NonNull
  public final ImageView idCardFieldConfidenceImage;

  @NonNull
  public final FrameLayout idCardFieldConfidenceLayout;

  @NonNull
  public final ImageView idCardFieldImage;

  /**
   * This is the root cast to LinearLayout, the same object that getRoot returns, not a separate
   * child.
   */
  @NonNull
  public final LinearLayout idCardFieldItem;

  @NonNull
  public final TextView idCardFieldType;

  @NonNull
  public final TextView idCardFieldValue;

  private GalleroSdkIdCardFieldItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView idCardFieldConfidence, @NonNull ImageView idCardFieldConfidenceImage,
      @NonNull FrameLayout idCardFieldConfidenceLayout, @NonNull ImageView idCardFieldImage,
      @NonNull LinearLayout idCardFieldItem, @NonNull TextView idCardFieldType,
      @NonNull TextView idCardFieldValue) {
    this.rootView = rootView;
    this.idCardFieldConfidence = idCardFieldConfidence;
    this.idCardFieldConfidenceImage = idCardFieldConfidenceImage;
    this.idCardFieldConfidenceLayout = idCardFieldConfidenceLayout;
    this.idCardFieldImage = idCardFieldImage;
    this.idCardFieldItem = idCardFieldItem;
    this.idCardFieldType = idCardFieldType;
    this.idCardFieldValue = idCardFieldValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkIdCardFieldItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkIdCardFieldItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding by hand keeps root pointing at the row itself,
    // which bind requires; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.gallero_sdk_id_card_field_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkIdCardFieldItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.id_card_field_confidence;
      TextView idCardFieldConfidence = rootView.findViewById(id);
      if (idCardFieldConfidence == null) {
        break missingId;
      }

      id = R.id.id_card_field_confidence_image;
      ImageView idCardFieldConfidenceImage = rootView.findViewById(id);
      if (idCardFieldConfidenceImage == null) {
        break missingId;
      }

      id = R.id.id_card_field_confidence_layout;
      FrameLayout idCardFieldConfidenceLayout = rootView.findViewById(id);
      if (idCardFieldConfidenceLayout == null) {
        break missingId;
      }

      id = R.id.id_card_field_image;
      ImageView idCardFieldImage = rootView.findViewById(id);
      if (idCardFieldImage == null) {
        break missingId;
      }

      // There is no lookup or null check here, because the root is cast directly, so id still
      // holds the image id from the step before. A root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      LinearLayout idCardFieldItem = (LinearLayout) rootView;

      id = R.id.id_card_field_type;
      TextView idCardFieldType = rootView.findViewById(id);
      if (idCardFieldType == null) {
        break missingId;
      }

      id = R.id.id_card_field_value;
      TextView idCardFieldValue = rootView.findViewById(id);
      if (idCardFieldValue == null) {
        break missingId;
      }

      return new GalleroSdkIdCardFieldItemBinding((LinearLayout) rootView, idCardFieldConfidence,
          idCardFieldConfidenceImage, idCardFieldConfidenceLayout, idCardFieldImage, idCardFieldItem,
          idCardFieldType, idCardFieldValue);
    }
    // Example: a row without id_card_field_value reaches this point with id set to
    // R.id.id_card_field_value, after the five earlier lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
