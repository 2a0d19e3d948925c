// Stand-in for the hCaptcha result: the token the backend checks.
package com.hcaptcha.sdk;

public class HCaptchaTokenResponse {

	private final String tokenResult;

	HCaptchaTokenResponse(String tokenResult) {
		this.tokenResult = tokenResult;
	}

	public String getTokenResult() {
		return tokenResult;
	}
}
