/*
 * Captures a coupon's uuid, brand, face value and activation count at construction, and turns the
 * first three into a tracking parameter bundle.
 */
package de.renvevia.acardo.model;

import android.os.Bundle;

/**
 * Facebook tracking info for coupons.
 */
public class CouponFacebookTrackingInfo {

	private final int anzahl;
	private final String coupon_uuid;
	private final String brand;
	private final int facevalue;

	public CouponFacebookTrackingInfo(BranchInfo.Coupon coupon) {

		// Has a floor of 1, so a coupon with no recorded activations still counts once.
		this.anzahl = Math.max(1, coupon.getActivationCount());
		this.coupon_uuid = coupon.getCouponUUID();
		this.brand = coupon.getBrand();
		this.facevalue = coupon.getFacevalue();
	}

	public Bundle createParams() {

		Bundle params = new Bundle();
		params.putString("coupon_uuid", coupon_uuid);
		params.putString("brand", brand);
		params.putInt("facevalue", facevalue);
		return params;
	}
}
