/*
 * Binds a list of Branch items to RecyclerView rows that show the logo, the street, the selection
 * and the favorite state, and keeps the list in Branch's natural order. Tapping a row's favorite
 * icon flips the flag, re-sorts the shared data set and rebinds every row. It then scrolls to the
 * branch's new position, redraws the map markers through SimpleMapManager and reselects the
 * branch, so the list and the map stay in step. Selecting by position also scrolls the layout
 * manager to that row.
 */
package de.renvevia.acardo.app.map;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.elvivio.adapter.BaseRecyclerAdapter;
import de.elvivio.adapter.BaseViewHolder;
import de.elvivio.widget.AsyncImageView;
import de.renvevia.acardo.app.rating.RatingEvent;
import de.renvevia.acardo.app.rating.RatingManager;
import de.renvevia.acardo.model.Branch;
import de.renvevia.android.R;
import de.renvevia.elvivio.geo.SimpleMapManager;

import java.util.Collections;
import java.util.List;

public class BranchAdapter extends BaseRecyclerAdapter<Branch> {
    private final SimpleMapManager mapManager;
    private final RecyclerView.LayoutManager layoutManager;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final Activity context;

    /**
     * Only setDataSet sorts in this class. The constructor hands its list to the base class as
     * given.
     */
    public BranchAdapter(Activity context, SimpleMapManager mapManager, RecyclerView.LayoutManager layoutManager, List<Branch> brnaches) {
        super(brnaches);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mapManager = mapManager;
        this.layoutManager = layoutManager;
        this.resources = context.getResources();
    }

    @Override
    public void setDataSet(List<Branch> dataSet) {
        if (dataSet != null) {
            // Sorts the caller's list in place by Branch's own ordering. A null list is passed to
            // the base class unsorted.
            Collections.sort(dataSet);
        }
        super.setDataSet(dataSet);
    }

    @Override
    public View inflateItemView(int viewType, ViewGroup parent) {
        return inflater.inflate(R.layout.item_place, parent, false);
    }

    @Override
    public void fillItemView(BaseViewHolder<Branch> holder) {
        Branch place = holder.getItem();

        // display logo
        boolean isDisabled = place.isDisabled() || place.getCouponCount() <= 0;
        AsyncImageView imageView = holder.itemView.findViewById(R.id.image_logo);
        imageView.setImageUrl(place.getRetailerLogoUrl());
        // Rows that are disabled or have no coupons are dimmed. With a coupon count of 0, the
        // alpha is 0.3 instead of 1.
        imageView.setAlpha((!isDisabled ? 1 : 0.3f));

        // display street
        TextView textDistance = holder.itemView.findViewById(R.id.text_street);
        textDistance.setText(place.getStreet());

        // display selection
        boolean selected = isItemSelected(holder.getAdapterPosition());
        // Selection is read from the holder's adapter position, so it matches whatever index the
        // row currently binds.
        holder.itemView.setSelected(selected);

        // display disabled selector
        holder.itemView.findViewById(R.id.disabled_selector).setVisibility((isDisabled && selected ? View.VISIBLE : View.GONE));

        // display favorite status
        holder.itemView.setActivated(place.isFavorite());

        // enabled is true if place either can be added to favorites or removed from favorites
        boolean enabled = (!place.isFavorite() && Branch.canAddFavorite(1)) || (place.isFavorite() && Branch.canDeleteFavorite(1));
        // The icon stays clickable only when the toggle it offers is allowed. For a favorite
        // branch, that means removal must be permitted.
        holder.itemView.findViewById(R.id.fav_icon).setEnabled(enabled);
        // add favorite listener
        holder.itemView.findViewById(R.id.fav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only adding a favorite raises the rating score; removing one does not.
                if (!place.isFavorite()) {
                    RatingManager.increaseScoreAndRequestRating(RatingEvent.SET_FAVORITE, context);
                }
                place.setIsFavorite(!place.isFavorite());
                // The list is re-sorted after the flag flips, so the order follows the new
                // favorite state wherever Branch's comparison depends on it. The position is then
                // looked up again because the branch may have moved.
                Collections.sort(getDataSet());

                notifyDataSetChanged();
                int position = getDataSet().indexOf(place);
                layoutManager.scrollToPosition(position);
                // Markers are redrawn because SimpleMapManager shows favorites at any zoom radius,
                // so a change in the flag can add or remove this branch's marker.
                mapManager.updateMarkers();
                // Reselects the same branch by equality at its new index, which also scrolls to
                // it.
                selectItem(place);
            }
        });
    }

    @Override
    public void selectItem(int position) {
        // Adds scrolling to the base selection, so every selection by index brings that row into
        // view.
        super.selectItem(position);
        layoutManager.scrollToPosition(position);
    }

    /**
     * Runs a linear search for the first item equal to the given branch. If none matches, the
     * selection is left as it was. A null branch clears the selection with NO_POSITION.
     */
    public void selectItem(Branch selectedPlace) {
        if (selectedPlace != null) {
            for (int i = 0; i < getItemCount(); i++) {
                if (selectedPlace.equals(getItem(i))) {
                    selectItem(i);
                    return;
                }
            }
        } else {
            selectItem(RecyclerView.NO_POSITION);
        }
    }
}
