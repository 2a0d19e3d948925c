/*
 * Models a store branch that also serves as a map cluster item, and keeps the user's favorite
 * branches in a static preferences-backed store keyed by posId. Marking or unmarking a favorite
 * sends the change to the server without waiting for a reply and writes the local store at once.
 * syncFavorites later applies the server's set and delete records to the same store. The static
 * helpers read that store to list, order, refresh and count favorites against the limits in
 * Favorite, and compareTo also reads it to rank favorites first.
 */
package de.renvevia.acardo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import de.elvivio.app.BaseApplication;
import de.elvivio.http.APIResultHandler;
import de.elvivio.model.Defaulter;
import de.elvivio.preferences.PreferencesStore;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;
import de.renvevia.elvivio.geo.PointOfInterest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Branch model including sync & caching.
 */
public class Branch implements PointOfInterest, Serializable, Comparable<Branch>, ClusterItem {

	private static final Context context = BaseApplication.getInstance();
	/**
	 * Shared by all instances; a branch counts as a favorite exactly when its posId is a key in
	 * this store.
	 */
	private static final BranchStore favCollection = new BranchStore(context, "FavoritesCollection");
	private static final LayoutInflater inflater = LayoutInflater.from(context);

	@SuppressWarnings("unused") protected String name;
	protected String posId;

	protected LatLngLocation location;

	protected int coupons;

	@SuppressWarnings("unused") protected String street;
	@SuppressWarnings("unused") protected String zipcode;
	@SuppressWarnings("unused") protected String city;

	@SuppressWarnings("unused") protected boolean disabled;

	protected Retailer retailer;

	private Integer sortOrder;
	private double distance;

	/**
	 * Builds a list entry from a full branch record: coupons starts at 0, disabled at false, and
	 * sortOrder and distance are left unset.
	 */
	public static Branch from(FullBranch sourceBranch) {
		Branch branch = new Branch();
		branch.posId = sourceBranch.getPosId();
		branch.name = sourceBranch.getName();
		branch.location = sourceBranch.getLocation();
		branch.coupons = 0;
		branch.street = sourceBranch.getStreet();
		branch.zipcode = sourceBranch.getZipcode();
		branch.city = sourceBranch.getCity();
		branch.disabled = false;
		branch.retailer = sourceBranch.getRetailer();

		return branch;
	}

	public interface OnFavoritesLoaded {

		void onLoaded();
	}

	public void setIsFavorite(boolean isFavorite) {

		setIsFavorite(isFavorite, true);
	}

	/**
	 * Both server calls get empty result handlers, so a failed request goes unnoticed and the
	 * local store is updated regardless.
	 */
	public void setIsFavorite(boolean isFavorite, boolean doTracking) {

		if (isFavorite) {
			// Sends the branch's current sort order along with the posId.
			new ApiCalls().setFavorite(new APIResultHandler<Void>() {
				@Override
				public void done(int code, Void result, Throwable throwable) {
				}
			}, getPosId(), getSortOrder());
		}
		else {
			new ApiCalls().deleteFavorite(new APIResultHandler<Void>() {
				@Override
				public void done(int code, Void result, Throwable throwable) {
				}
			}, getPosId());
		}

		final String posId = getPosId();
		if (doTracking) {
			Bundle dataParams = new Bundle();
			dataParams.putBoolean("state", isFavorite);
			dataParams.putString("Filiale", posId);
			FirebaseTracking.getInstance().trackEvent(R.string.tracking_event_favorite, dataParams);
		}
		// Stores this branch under its posId to mark it, or null to unmark it; isFavorite only
		// checks whether the key is present.
		if (isFavorite) {
			favCollection.storeData(posId, this);
		} else {
			favCollection.storeData(posId, null);
		}
	}

	@Override
	public boolean isFavorite() {

		final String posId = getPosId();
		return favCollection.getSharedPreferences().contains(posId);
	}

	public static void syncFavorites() {

		syncFavorites(null);
	}

	public static void syncFavorites(final OnFavoritesLoaded callback) {

		// The response code and throwable are not inspected: whatever records arrived are applied
		// in order, and the callback, if given, runs in every case.
		new ApiCalls().getFavorites(new APIResultHandler<Favorite[]>() {
			@Override
			public void done(int code, Favorite[] favs, Throwable throwable) {
				// Each record either stores its branch under its posId or stores null there; a
				// record without a type counts as set (see Favorite.getType).
				for (Favorite favorite : Defaulter.get(favs)) {
					switch (favorite.getType()) {
						case set:
							favCollection.storeData(favorite.getPosId(), favorite.getBranch());
							break;
						case delete:
							favCollection.storeData(favorite.getPosId(), null);
							break;
					}
				}

				if (callback != null) {
					callback.onLoaded();
				}
			}
		});
	}

	public static Collection<Branch> getFavorites() {

		Collection<Branch> result = new ArrayList<>();
		// Reads every key in the store and skips ids whose stored value does not load as a Branch.
		Set<String> branchIds = favCollection.getSharedPreferences().getAll().keySet();
		for (String id : branchIds) {
			Branch branch = favCollection.loadData(id, Branch.class);
			if (branch != null) {
				result.add(branch);
			}
		}

		return result;
	}

	public static ArrayList<Branch> getOrderedFavorites() {

		ArrayList<Branch> orderedFavorites = new ArrayList<>(getFavorites());

		// Sorts ascending by getSortOrder, where a branch without an order reads as
		// Integer.MAX_VALUE.
		Collections.sort(orderedFavorites, new Comparator<Branch>() {
			@Override
			public int compare(Branch branch1, Branch branch2) {
				return branch1.getSortOrder() - branch2.getSortOrder();
			}
		});

		return orderedFavorites;
	}

	/**
	 * Refreshes the stored copy of each branch already in the store and writes null for the
	 * others; membership is read from the store itself, so a branch that was not stored before
	 * stays out.
	 */
	public static void updateFavorites(Collection<Branch> favorites) {

		for (Branch branch : favorites) {
			if (branch.isFavorite()) {
				favCollection.storeData(branch.getPosId(), branch);
			} else {
				favCollection.storeData(branch.getPosId(), null);
			}
		}
	}

	public static boolean canAddFavorite(int countToAdd) {

		// With 9 stored favorites, adding 1 passes (10 <= MAX_COUNT) and adding 2 fails.
		return getFavorites().size() + countToAdd <= Favorite.MAX_COUNT;
	}

	public static boolean canDeleteFavorite(int countToRemove) {

		// With 2 favorites, removing 1 leaves 1 and passes; with 1 favorite, removing 1 leaves 0
		// and fails.
		return getFavorites().size() - countToRemove >= Favorite.MIN_COUNT;
	}

	public static int getRemainingAddableFavoriteCount() {

		return Favorite.MAX_COUNT - getFavorites().size();
	}

	public static List<Branch> filter(List<Branch> branches) {
		List<Branch> filteredBranches = new ArrayList<>();
		for (Branch branch : branches) {
			// Drops branches whose posId is null or empty, since those could not be keyed in the
			// favorites store.
			if (!TextUtils.isEmpty(branch.getPosId())) {
				filteredBranches.add(branch);
			}
		}
		return filteredBranches;
	}

	public Retailer getRetailer() {

		return retailer;
	}

	public String getRetailerLogoUrl() {

		return Defaulter.get(retailer, new Retailer()).getLogoUrl();
	}

	public int getCouponCount() {

		return coupons;
	}

	public double getDistance() {

		return distance;
	}

	public boolean isDisabled() {

		return disabled;
	}

	public String getStreet() {

		return Defaulter.get(street);
	}

	public String getZipcode() {

		return Defaulter.get(zipcode);
	}

	public String getCity() {

		return Defaulter.get(city);
	}

	@Override
	public LatLng getPosition() {

		// A branch without a location is placed at coordinates 0,0.
		return Defaulter.get(location, new LatLngLocation(0, 0)).getLatLng();
	}

	@Override
	public String getTitle() {

		return name;
	}

	@Override
	public String getSnippet() {

		return null;
	}

	@Override
	public int getId() {

		// hashCode reuses this value and equals compares posIds, so branches with the same posId
		// match in hashed collections.
		return posId != null ? posId.hashCode() : 0;
	}

	public String getPosId() {

		return Defaulter.get(posId);
	}

	public int getSortOrder() {

		return Defaulter.get(sortOrder, Integer.MAX_VALUE);
	}

	public void setSortOrder(int sortOrder) {

		this.sortOrder = sortOrder;
	}

	@Override
	public Bitmap getNormalBitmap() {

		return null;
	}

	@Override
	public Bitmap getSelectedBitmap() {

		return null;
	}

	/**
	 * Only favorite status counts: a favorite comes before a non-favorite and any other pair
	 * compares equal. Each call reads the store for both branches.
	 */
	@Override
	public int compareTo(Branch branch) {

		// Ordering: favorites first
		boolean thisIsFav = this.isFavorite();
		boolean thatIsFav = branch.isFavorite();
		if (thisIsFav && !thatIsFav) return -1;
		if (!thisIsFav && thatIsFav) return 1;
		return 0;
	}

	@Override
	public int hashCode() {

		return getId();
	}

	@Override
	public boolean equals(Object obj) {

		return (obj instanceof Branch) && (((Branch) obj).getPosId().equals(getPosId()));
	}

	private static class BranchStore extends PreferencesStore {

		BranchStore(Context context, String id) {
			super(context, id);
		}

		/**
		 * Declared public here so that Branch can query the preferences directly with contains and
		 * getAll.
		 */
		@Override
		public SharedPreferences getSharedPreferences() {
			return super.getSharedPreferences();
		}
	}
}
