/*
 * Email and password pair, set once by the constructor and exposed through no accessors.
 */
package de.renvevia.acardo.model;

/**
 * Credentials sent to /login.
 */
public class LoginData {

	private final String email;
	private final String password;

	public LoginData(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
