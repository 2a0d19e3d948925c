/*
 * Models a transaction history: an overall total plus transactions, each with a timestamp, a
 * total, saved items and a location. Every getter falls back to a default when its field is
 * missing. getLocation returns an empty Location in that case, so callers can read its name and
 * address without a null check.
 */
package de.renvevia.acardo.model;

import de.elvivio.model.Defaulter;

import java.io.Serializable;
import java.util.List;

/**
 * History model.
 */
public class History implements Serializable {

	private String total;
	private Transaction[] transactions;

	public static class Transaction implements Serializable {

		private String total;
		private String timestamp;
		private Item[] items;
		private Location location;

		public static class Location implements Serializable {

			private String name;
			private String address;

			public String getName() {
				return Defaulter.get(name);
			}

			public String getAddress() {
				return Defaulter.get(address);
			}
		}

		public static class Item implements Serializable {

			private String name;
			private String saving;

			public String getName() {
				return Defaulter.get(name);
			}

			public String getSaving() {
				return Defaulter.get(saving);
			}
		}

		public String getTimestamp() {
			return Defaulter.get(timestamp);
		}

		public String getTotal() {
			return Defaulter.get(total);
		}

		public List<Item> getItems() {
			return Defaulter.get(items);
		}

		public Location getLocation() {
			// A missing location becomes an empty Location, whose own getters then supply their
			// defaults.
			return Defaulter.get(location, new Location());
		}
	}

	public String getTotal() {

		return Defaulter.get(total);
	}

	public List<Transaction> getTransactions() {

		return Defaulter.get(transactions);
	}
}
