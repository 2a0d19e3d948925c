// Stand-in for the hCaptcha failure: a message and a status code.
package com.hcaptcha.sdk;

public class HCaptchaException extends Exception {

	private final int statusCode;

	HCaptchaException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
