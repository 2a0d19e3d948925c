/*
 * Holds the views of the generic document field list, resolved once by id when the binding is
 * made. inflate builds the layout first, and getRoot returns the CoordinatorLayout at its top.
 */
package io.gallero.sdk.ui.genericdocument.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import io.gallero.sdk.ui.genericdocument.R;
import io.gallero.sdk.ui.view.widget.ToastView;

/**
 * Binds the generic document field list: a bottom sheet with confidence, field count, fields and buttons.
 */
public final class GalleroSdkGenericDocumentListViewBinding implements ViewBinding {
  private final CoordinatorLayout rootView;
  public final LinearLayout genericDocumentBottomSheet;
  public final ImageView genericDocumentBottomSheetPeekArrow;
  public final TextView genericDocumentConfidenceView;
  public final TextView genericDocumentFieldsCount;
  public final RecyclerView genericDocumentVerticalRecyclerView;
  public final Button genericDocumentClearButton;
  public final Button genericDocumentSubmitButton;
  public final ToastView genericDocumentToastView;

  private GalleroSdkGenericDocumentListViewBinding(@NonNull View root) {
    // Throws ClassCastException if the layout root is not a CoordinatorLayout.
    rootView = (CoordinatorLayout) root;
    // Each lookup searches the whole tree under the root; an id missing from the layout leaves its
    // field null.
    genericDocumentBottomSheet = root.findViewById(R.id.generic_document_bottom_sheet);
    genericDocumentBottomSheetPeekArrow = root.findViewById(R.id.generic_document_bottom_sheet_peek_arrow);
    genericDocumentConfidenceView = root.findViewById(R.id.generic_document_confidence_view);
    genericDocumentFieldsCount = root.findViewById(R.id.generic_document_fields_count);
    genericDocumentVerticalRecyclerView = root.findViewById(R.id.generic_document_vertical_recycler_view);
    genericDocumentClearButton = root.findViewById(R.id.generic_document_clear_button);
    genericDocumentSubmitButton = root.findViewById(R.id.generic_document_submit_button);
    genericDocumentToastView = root.findViewById(R.id.generic_document_toast_view);
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkGenericDocumentListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false makes the inflater build layout params for the root
    // from its XML attributes without adding it. addView then attaches it with those params only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.gallero_sdk_generic_document_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new GalleroSdkGenericDocumentListViewBinding(root);
  }
}
