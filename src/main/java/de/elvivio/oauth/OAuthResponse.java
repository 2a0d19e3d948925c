/*
 * Holds a token response whose snake_case fields match the JSON keys under Gson's default field
 * naming. Each getter replaces a missing value with an empty string or zero.
 */
package de.elvivio.oauth;

import de.elvivio.model.Defaulter;

public class OAuthResponse {
    private String access_token;
    private String refresh_token;
    private String scope;
    private String token_type;
    private Long expires_in;

    public String getAccessToken() {
        return Defaulter.get(access_token);
    }

    public String getTokenType() {
        return Defaulter.get(token_type);
    }

    public String getScope() {
        return Defaulter.get(scope);
    }

    public String getRefreshToken() {
        return Defaulter.get(refresh_token);
    }

    /**
     * @return the validity duration of the token in seconds
     */
    public long getValidityDuration() {
        // A missing expires_in gives 0, which makes each connection refresh the token.
        return Defaulter.get(expires_in);
    }

}
