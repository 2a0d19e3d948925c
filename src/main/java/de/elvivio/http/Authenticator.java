package de.elvivio.http;

import java.util.Map;

/**
 * A connection listener that supplies the authorization headers of the requests.
 */
public interface Authenticator {

	Map<String, String> getAuthorizationHeaders();

}
