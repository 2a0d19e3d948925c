/*
 * Mutable bean filled field by field through setters before it is sent. Until set, each reference
 * field is null and marketing consent is false.
 */
package de.renvevia.acardo.model;

import java.util.Date;

/**
 * Registration form data sent to /register.
 */
public class RegistrationData {

	private String firstName;
	private String lastName;
	private String emailAddress;
	private Date birthdayDate;
	private String password;
	private String salutation;
	/**
	 * Defaults to false, so consent is only recorded when setMarketingConsent(true) is called.
	 * Unlike the other fields it has no getter.
	 */
	private boolean marketingConsent;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public Date getBirthdayDate() {
		return birthdayDate;
	}

	public void setBirthdayDate(Date birthdayDate) {
		// Stores the caller's Date object itself, so later changes to that object show up here.
		this.birthdayDate = birthdayDate;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public void setMarketingConsent(boolean marketingConsent) {
		this.marketingConsent = marketingConsent;
	}
}
