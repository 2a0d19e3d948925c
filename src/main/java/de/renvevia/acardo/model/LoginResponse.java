package de.renvevia.acardo.model;

import java.io.Serializable;

/**
 * Answer of /login and /confirm: the session token (a JWT).
 */
public class LoginResponse implements Serializable {

	private String token;

	public String getToken() {
		return token;
	}
}
