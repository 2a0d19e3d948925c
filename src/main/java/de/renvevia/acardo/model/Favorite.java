/*
 * Represents one favorite change record from the server, which Branch.syncFavorites applies to the
 * local favorites store; it also holds the limits on how many favorites may be kept.
 */
package de.renvevia.acardo.model;

import de.elvivio.model.Defaulter;

import java.util.Date;

/**
 * Favorites model.
 */
public class Favorite {

	/**
	 * These bounds are checked by Branch.canAddFavorite, canDeleteFavorite and
	 * getRemainingAddableFavoriteCount.
	 */
	public static final int MIN_COUNT = 1;
	public static final int MAX_COUNT = 10;

	enum Type {
		set,
		delete
	}

	private Date timestamp;
	private Type type;
	private String posId;
	private Branch pos;
	private Integer sortOrder;

	public Date getTimestamp() {

		return Defaulter.get(timestamp, new Date());
	}

	Type getType() {

		// A record without a type is treated as set.
		return Defaulter.get(type, Type.set);
	}

	public Branch getBranch() {

		return pos;
	}

	String getPosId() {

		return Defaulter.get(posId);
	}

	public int getSortOrder() {
		// An explicit sortOrder wins; otherwise the branch's own order is used, and with no branch
		// the result is Integer.MAX_VALUE.
		return (pos != null) ? Defaulter.get(sortOrder, pos.getSortOrder()) : Defaulter.get(sortOrder, Integer.MAX_VALUE);
	}
}
