/*
 * Binds the ID card list layout: a CoordinatorLayout root holding a bottom sheet with a peek bar
 * and arrow, a field count, a confidence text, a recycler list, submit and clear buttons, and a
 * toast view. inflate builds the layout unattached, adds it to the parent when asked, and then
 * calls bind. bind performs nine id lookups in a fixed order, then takes listRootLayout from the
 * root by cast. It builds the holder only when every lookup returns a view; the first null ends
 * the sequence, and its id is reported in a NullPointerException.
 */
package io.gallero.sdk.ui.idcard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.ui.idcard.R;
import io.gallero.sdk.ui.view.widget.ToastView;

/**
 * Holds the views of gallero_sdk_idcard_list_view, from the peek bar and bottom sheet to the field
 * list and the submit and clear buttons. The constructor is private, and bind fills every field
 * with a non-null view.
 */
public final class GalleroSdkIdcardListViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout idCardBottomPeekView;

  @NonNull
  public final LinearLayout idCardBottomSheet;

  @NonNull
  public final ImageView idCardBottomSheetPeekArrow;

  @NonNull
  public final Button idCardClearButton;

  @NonNull
  public final TextView idCardConfidenceView;

  @NonNull
  public final TextView idCardFieldsCount;

  @NonNull
  public final Button idCardSubmitButton;

  @NonNull
  public final ToastView idCardToastView;

  @NonNull
  public final RecyclerView idCardVerticalRecyclerView;

  /**
   * The root itself under a public name; getRoot returns the same object.
   */
  @NonNull
  public final CoordinatorLayout listRootLayout;

  private GalleroSdkIdcardListViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout idCardBottomPeekView, @NonNull LinearLayout idCardBottomSheet,
      @NonNull ImageView idCardBottomSheetPeekArrow, @NonNull Button idCardClearButton,
      @NonNull TextView idCardConfidenceView, @NonNull TextView idCardFieldsCount,
      @NonNull Button idCardSubmitButton, @NonNull ToastView idCardToastView,
      @NonNull RecyclerView idCardVerticalRecyclerView, @NonNull CoordinatorLayout listRootLayout) {
    this.rootView = rootView;
    this.idCardBottomPeekView = idCardBottomPeekView;
    this.idCardBottomSheet = idCardBottomSheet;
    this.idCardBottomSheetPeekArrow = idCardBottomSheetPeekArrow;
    this.idCardClearButton = idCardClearButton;
    this.idCardConfidenceView = idCardConfidenceView;
    this.idCardFieldsCount = idCardFieldsCount;
    this.idCardSubmitButton = idCardSubmitButton;
    this.idCardToastView = idCardToastView;
    this.idCardVerticalRecyclerView = idCardVerticalRecyclerView;
    this.listRootLayout = listRootLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkIdcardListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkIdcardListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false and applied by hand, so root is the layout root that bind
    // casts; true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.gallero_sdk_idcard_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkIdcardListViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so if both the peek view and the bottom sheet are absent, only
      // id_card_bottom_peek_view is reported.
      id = R.id.id_card_bottom_peek_view;
      RelativeLayout idCardBottomPeekView = rootView.findViewById(id);
      if (idCardBottomPeekView == null) {
        break missingId;
      }

      id = R.id.id_card_bottom_sheet;
      LinearLayout idCardBottomSheet = rootView.findViewById(id);
      if (idCardBottomSheet == null) {
        break missingId;
      }

      id = R.id.id_card_bottom_sheet_peek_arrow;
      ImageView idCardBottomSheetPeekArrow = rootView.findViewById(id);
      if (idCardBottomSheetPeekArrow == null) {
        break missingId;
      }

      id = R.id.id_card_clear_button;
      Button idCardClearButton = rootView.findViewById(id);
      if (idCardClearButton == null) {
        break missingId;
      }

      id = R.id.id_card_confidence_view;
      TextView idCardConfidenceView = rootView.findViewById(id);
      if (idCardConfidenceView == null) {
        break missingId;
      }

      id = R.id.id_card_fields_count;
      TextView idCardFieldsCount = rootView.findViewById(id);
      if (idCardFieldsCount == null) {
        break missingId;
      }

      id = R.id.id_card_submit_button;
      Button idCardSubmitButton = rootView.findViewById(id);
      if (idCardSubmitButton == null) {
        break missingId;
      }

      id = R.id.id_card_toast_view;
      ToastView idCardToastView = rootView.findViewById(id);
      if (idCardToastView == null) {
        break missingId;
      }

      id = R.id.id_card_vertical_recycler_view;
      RecyclerView idCardVerticalRecyclerView = rootView.findViewById(id);
      if (idCardVerticalRecyclerView == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a missing view is reported before a wrong root type
      // is; a root that is not a CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout listRootLayout = (CoordinatorLayout) rootView;

      return new GalleroSdkIdcardListViewBinding((CoordinatorLayout) rootView, idCardBottomPeekView,
          idCardBottomSheet, idCardBottomSheetPeekArrow, idCardClearButton, idCardConfidenceView,
          idCardFieldsCount, idCardSubmitButton, idCardToastView, idCardVerticalRecyclerView,
          listRootLayout);
    }
    // Worked case: eight lookups succeed and id_card_vertical_recycler_view is absent, so id still
    // holds that id and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
