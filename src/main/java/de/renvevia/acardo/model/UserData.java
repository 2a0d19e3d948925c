/*
 * Read-only account data. The four string getters pass their fields through Defaulter, while the
 * birth date is returned as stored.
 */
package de.renvevia.acardo.model;

import de.elvivio.model.Defaulter;

import java.io.Serializable;
import java.util.Date;

/**
 * Account data from /user-data.
 */
public class UserData implements Serializable {

	private String email;
	private String firstName;
	private String lastName;
	private String salutation;
	private Date birthDate;

	public String getEmail() {
		return Defaulter.get(email);
	}

	public String getFirstName() {
		return Defaulter.get(firstName);
	}

	public String getLastName() {
		return Defaulter.get(lastName);
	}

	public String getSalutation() {
		return Defaulter.get(salutation);
	}

	public Date getBirthDate() {
		// Returns the stored Date itself, not a copy, and it may be null. A caller that changes it
		// changes this model.
		return birthDate;
	}
}
