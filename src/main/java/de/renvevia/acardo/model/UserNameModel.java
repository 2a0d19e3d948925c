package de.renvevia.acardo.model;

/**
 * New first and last name sent to /rename-user.
 */
public class UserNameModel {

	private final String firstName;
	private final String lastName;

	public UserNameModel(String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
	}
}
