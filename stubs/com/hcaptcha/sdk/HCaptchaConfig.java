// Stand-in for the hCaptcha configuration: site key, widget size and theme.
package com.hcaptcha.sdk;

public class HCaptchaConfig {

	private final String siteKey;
	/**
	 * Size and theme are kept here but never read, because no widget is shown.
	 */
	private final HCaptchaSize size;
	private final HCaptchaTheme theme;

	private HCaptchaConfig(Builder builder) {
		siteKey = builder.siteKey;
		size = builder.size;
		theme = builder.theme;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getSiteKey() {
		return siteKey;
	}

	public static class Builder {

		private String siteKey;
		private HCaptchaSize size = HCaptchaSize.NORMAL;
		private HCaptchaTheme theme = HCaptchaTheme.LIGHT;

		public Builder siteKey(String siteKey) {
			this.siteKey = siteKey;
			return this;
		}

		public Builder size(HCaptchaSize size) {
			this.size = size;
			return this;
		}

		public Builder theme(HCaptchaTheme theme) {
			this.theme = theme;
			return this;
		}

		public HCaptchaConfig build() {
			return new HCaptchaConfig(this);
		}
	}
}
