/*
 * Name and logo URL pass through Defaulter when read. Identity is the numeric id alone, so two
 * instances with the same id but different names match in sets and maps.
 */
package de.renvevia.acardo.model;

import de.elvivio.model.Defaulter;

import java.io.Serializable;

/**
 * Retailer model. Retailers are equal when their ids are.
 */
public class Retailer implements Serializable {

	private int id;
	private String name;
	private String logoUrl;

	public int getId() {
		return id;
	}

	public String getName() {
		return Defaulter.get(name);
	}

	public String getLogoUrl() {
		return Defaulter.get(logoUrl);
	}

	@Override
	public int hashCode() {
		// The id itself serves as the hash, consistent with equals comparing only ids.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Retailer) && ((Retailer) obj).id == id;
	}
}
