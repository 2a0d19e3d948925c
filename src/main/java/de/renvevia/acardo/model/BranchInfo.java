/*
 * Holds a branch's redemption details and coupon list, built either from a full branch record or
 * from a start-screen store plus its coupons. The redemption type constants set how a branch is
 * redeemed, and getBarcodeScale turns the zoom percentage into a scale factor. Coupons keep their
 * activation counts in a shared event store keyed by branch id and coupon code. So
 * fillSyntheticCouponInfos must stamp the branch id and list positions before counts are read or
 * coupons are sorted, because sorting uses both.
 */
package de.renvevia.acardo.model;

import android.text.TextUtils;

import de.elvivio.app.BaseApplication;
import de.elvivio.events.EventEngine;
import de.elvivio.model.Defaulter;
import de.renvevia.acardo.app.start.Store;
import de.renvevia.acardo.tracking.FacebookTracking;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Branch info model.
 */
public class BranchInfo implements Serializable {

	/**
	 * Redemption type codes compared against redemptionType; isTanBranch tests for TAN (1) and
	 * isSingleCoupon for any code above 1.
	 */
	public static final int QRCODE = 0;
	public static final int TAN = 1;
	public static final int EAN13 = 2;
	public static final int AZTEC = 3;
	public static final int CODE128 = 4;
	public static final int QRCODE_SINGLE = 5;
	public static final int DATA_MATRIX = 6;

	public static BranchInfo from(FullBranch sourceBranch) {
		BranchInfo branchInfo = new BranchInfo();

		branchInfo.redemptionType = sourceBranch.getRedemptionType();
		branchInfo.zoom = sourceBranch.getZoom();
		branchInfo.tan = sourceBranch.getTan();
		branchInfo.coupons = Defaulter.get(sourceBranch.getCouponItems(), new Coupon[] {});
		branchInfo.hint = sourceBranch.getHint();

		return branchInfo;
	}

	public static BranchInfo from(Store sourceStore, List<Coupon> couponItems) {
		BranchInfo branchInfo = new BranchInfo();

		branchInfo.redemptionType = sourceStore.getRedemptionType();
		branchInfo.zoom = sourceStore.getZoom();
		branchInfo.tan = sourceStore.getTan();
		branchInfo.coupons = Defaulter.get(couponItems, new Coupon[] {});
		branchInfo.hint = sourceStore.getHint();

		return branchInfo;
	}

	private Coupon[] coupons;

	private String hint;

	private String tan;

	private int redemptionType;

	private Float zoom;

	public int getRedemptionType() {

		return redemptionType;
	}

	public float getBarcodeScale() {

		// Zoom is a percentage: null gives 100/100 = 1.0, and 150 gives 1.5.
		return Defaulter.get(zoom, 100f) / 100f;
	}

	public boolean isTanBranch() {

		return getRedemptionType() == TAN;
	}

	public boolean isSingleCoupon() {

		// True for EAN13 and every higher code; false for QRCODE and TAN.
		return getRedemptionType() > 1;
	}

	public String getTan() {

		return Defaulter.get(tan);
	}

	public String getHint() {

		return Defaulter.get(hint);
	}

	public List<Coupon> getCoupons() {

		return Defaulter.get(coupons);
	}

	/**
	 * Sets each coupon's branch id, used in its activation key, and its list index, used as the
	 * default order; run this before reading counts or sorting.
	 */
	public void fillSyntheticCouponInfos(String branchId) {
		List<Coupon> coupons = getCoupons();
		for (int i = 0; i < getCoupons().size(); i++) {
			coupons.get(i).branchId = branchId;
			coupons.get(i).originalIndex = i;
		}
	}

	public static class Coupon implements Serializable, Comparable<Coupon> {

		/**
		 * One event store shared by all coupons, holding an activation count for each unique key.
		 */
		private static final EventEngine engine = new EventEngine(BaseApplication.getInstance(), "Activated_Coupons");

		private int maxActivations;
		private String couponcode;
		private String uuid;
		private String brand;
		private int facevalue;
		private String name;
		private String condition;
		private String disclaimer;
		private String facevalueType;
		private String facevalueText;
		private Date endDate;
		private String brandImage;
		private String productImage;
		private String couponImage;
		private String landscapeImage;
		private String headerImage;
		private RebatableInfo[] rebatableItems;
		private String[] gcns;

		private String branchId; // is set to enable unique keying for activations
		private int originalIndex; // is set to keep the default list order when sorting

		/**
		 * With counts 3 and 1 the result is 1 - 3 = -2, so the coupon activated more often comes
		 * first; ties fall back to list position and then to name.
		 */
		@Override
		public int compareTo(Coupon other) {
			// First: order by activation count, bigger first
			int compare = other.getActivationCount() - this.getActivationCount();
			// Second: order by index in list (default order)
			if (compare == 0) compare = this.originalIndex - other.originalIndex;
			return compare != 0 ? compare : this.getName().compareTo(other.getName());
		}

		public int getActivationCount() {
			return engine.getEventState(getCouponUniqueKey()).count();
		}

		/**
		 * Tracking runs before the reset, so the tracking info built here still sees the previous
		 * count; afterwards the key's event is reset and fired with count.
		 */
		public void setActivationCount(int count) {
			FacebookTracking.getInstance().logEvent("coupon_add", new CouponFacebookTrackingInfo(this).createParams());
			FirebaseTracking.getInstance().trackEvent(R.string.tracking_event_coupon_activated, null);
			engine.resetEvent(getCouponUniqueKey());
			engine.fireEvent(getCouponUniqueKey(), count);
		}

		public int getMaxActivations() {
			return maxActivations;
		}

		public DisplayType getDisplayType() {
			// A coupon without a coupon image uses the compact layout.
			return TextUtils.isEmpty(couponImage) ? DisplayType.COMPACT : DisplayType.LARGE;
		}

		public String getCouponCode() {

			return Defaulter.get(couponcode);
		}

		public String getCouponUUID() {

			return Defaulter.get(uuid);
		}

		public String getBrand() {

			return Defaulter.get(brand);
		}

		public int getFacevalue() {

			return facevalue;
		}

		/**
		 * With branch id B1 and code X the key is B1/X; before fillSyntheticCouponInfos runs, the
		 * branch id part reads null.
		 */
		private String getCouponUniqueKey() {
			return branchId + "/" + getCouponCode();
		}

		public List<String> getGcns() {

			return Defaulter.get(gcns);
		}

		public String getName() {

			return Defaulter.get(name);
		}

		public String getCondition() {

			return Defaulter.get(condition);
		}

		public String getDisclaimer() {

			return Defaulter.get(disclaimer);
		}

		public String getFacevalueType() {

			return Defaulter.get(facevalueType);
		}

		public String getFacevalueText() {

			return Defaulter.get(facevalueText);
		}

		public Date getEndDate() {
			return endDate;
		}

		public String getBrandImage() {

			return Defaulter.get(brandImage);
		}

		public String getProductImage() {

			return Defaulter.get(productImage);
		}

		public String getCouponImage() {

			return Defaulter.get(couponImage);
		}

		public String getLandscapeImage() {

			return Defaulter.get(landscapeImage);
		}

		public String getHeaderImage() {

			return Defaulter.get(headerImage);
		}

		public List<RebatableInfo> getRebatableItems() {

			return Defaulter.get(rebatableItems);
		}

		/**
		 * Returns whole days from midnight today to endDate, rounded down; null gives 0. An end at
		 * 15:00 today gives 0 and an end at midnight tomorrow gives 1. An end at 18:00 yesterday
		 * is -6 hours, which truncates to 0 and is then lowered to -1.
		 */
		public static long getDaysFromToday(Date endDate) {
			long currDiff = 0;
			if (endDate != null) {
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(endDate);
				Calendar cal2 = Calendar.getInstance();
				cal2.set(Calendar.HOUR_OF_DAY, 0);
				cal2.set(Calendar.MINUTE, 0);
				cal2.set(Calendar.SECOND, 0);
				cal2.set(Calendar.MILLISECOND, 0);
				long currDiffMs = cal1.getTimeInMillis() - cal2.getTimeInMillis();
				currDiff = TimeUnit.MILLISECONDS.toDays(currDiffMs);
				// toDays rounds toward zero, so without this step a negative part-day would read
				// as today.
				if (currDiffMs < 0 && currDiffMs % TimeUnit.DAYS.toMillis(1) != 0) currDiff--;
			}
			return currDiff;
		}

		public String getDateText() {
			long currDiff = getDaysFromToday(getEndDate());
			// A negative count gives the no-longer-valid text and 0 the valid-today-only text.
			// Otherwise the days plus one are shown, so an end tomorrow (1) shows 2 days, counting
			// today.
			if (currDiff < 0) {
				return "Nicht mehr g\u00fcltig";
			} else if (currDiff == 0) {
				return "Nur noch heute g\u00fcltig";
			} else {
				return String.format(Locale.getDefault(), "Noch %1$d Tage g\u00fcltig", currDiff + 1);
			}
		}

		public enum DisplayType {
			COMPACT,
			LARGE
		}
	}

	public static class RebatableInfo implements Serializable {

		private long gtin;
		private String name;

		public long getGtin() {

			return gtin;
		}

		public String getName() {

			return Defaulter.get(name);
		}
	}
}
