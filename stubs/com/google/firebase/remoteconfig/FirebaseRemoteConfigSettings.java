// Stand-in for Firebase's FirebaseRemoteConfigSettings: how often the config may be fetched.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

	private final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder) {
		minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
	}

	public long getMinimumFetchIntervalInSeconds() {
		return minimumFetchIntervalInSeconds;
	}

	public static class Builder {

		/**
		 * Starts at zero here, where the real Builder starts at twelve hours.
		 */
		private long minimumFetchIntervalInSeconds;

		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			minimumFetchIntervalInSeconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
