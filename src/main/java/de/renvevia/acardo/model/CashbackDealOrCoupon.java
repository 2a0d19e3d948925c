/*
 * Carries the display data of one cashback deal or coupon; its getters replace missing values with
 * defaults.
 */
package de.renvevia.acardo.model;

import de.elvivio.model.Defaulter;

import java.io.Serializable;
import java.util.Date;

/**
 * Cashback deal or coupon model.
 */
public class CashbackDealOrCoupon implements Serializable {

	private String imgUrl;
	private String redeemButtonText;
	private String saveAmount;
	private String title;
	private Date validUntil;

	public String getImgUrl() {

		return Defaulter.get(imgUrl);
	}

	public String getSaveAmount() {

		return Defaulter.get(saveAmount);
	}

	public String getTitle() {

		return Defaulter.get(title);
	}

	/**
	 * With no validUntil this returns the current time, so callers always get a date.
	 */
	public Date getValidUntil() {

		return Defaulter.get(validUntil, new Date());
	}

	public String getRedeemButtonText() {

		return Defaulter.get(redeemButtonText);
	}
}
