/*
 * Holds a retailer's brochure with its logo, trackingBugs entries and validity period, and formats
 * that period for display through a string resource.
 */
package de.renvevia.acardo.model;

import android.content.Context;

import de.elvivio.model.Defaulter;
import de.renvevia.android.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Brochure model.
 */
public class Brochure implements Serializable {

	private int id;
	private int retailerId;
	private String logoUrl;
	private String[] trackingBugs;
	private Date validFrom;
	private Date validTo;

	public int getId() {
		return id;
	}

	public int getRetailerId() {
		return retailerId;
	}

	public String getLogoUrl() {
		return Defaulter.get(logoUrl);
	}

	public List<String> getTrackingBugs() {
		return Defaulter.get(trackingBugs);
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public String getValidityString(Context context) {
		String validityString = "";
		// The string stays empty unless both dates are present; each date is written as two-digit
		// day, two-digit month and four-digit year separated by dots, then put into
		// brochure_valid_between.
		if (getValidFrom() != null && getValidTo() != null) {
			validityString = context.getString(R.string.brochure_valid_between,
					new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(getValidFrom()),
					new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(getValidTo()));
		}

		return validityString ;
	}


}
