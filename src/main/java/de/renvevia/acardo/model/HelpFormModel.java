/*
 * Request body for a contact or help form. Every field except the captcha response is fixed at
 * construction. The model has no getters, so its values are only read by whatever serialises it.
 */
package de.renvevia.acardo.model;

/**
 * Contact or help request sent to /support/create-request.
 */
public class HelpFormModel {

	private final String formType;
	private final String salutation;
	private final String firstName;
	private final String lastName;
	private final String email;
	private final String subject;
	private final String message;
	/**
	 * Not final, unlike the other fields, so setHCaptchaResponse can replace the constructor's
	 * value on the same instance.
	 */
	private String hCaptchaResponse;

	public HelpFormModel(String formType, String salutation, String firstName, String lastName, String email,
						 String subject, String message, String hCaptchaResponse) {
		this.formType = formType;
		this.salutation = salutation;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.subject = subject;
		this.message = message;
		this.hCaptchaResponse = hCaptchaResponse;
	}

	public void setHCaptchaResponse(String hCaptchaResponse) {
		this.hCaptchaResponse = hCaptchaResponse;
	}
}
