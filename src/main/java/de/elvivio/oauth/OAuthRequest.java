/*
 * Mutable holder for the parameters of a token request: grant type, user credentials, refresh
 * token, client credentials, response type and installation id. Each getter and setter pair reads
 * or writes one field under a camel-case name, while the field names keep the key spelling. Unset
 * fields stay null.
 */
package de.elvivio.oauth;

/**
 * Body of a token request. Field names are the JSON keys, the same as the form-encoded keys.
 */
public class OAuthRequest {
    /**
     * The field names are the keys themselves, so renaming a field changes the key that is sent;
     * installationId is spelled in camel case, unlike the others.
     */
    private String grant_type;
    private String username;
    private String password;
    private String refresh_token;
    private String client_id;
    private String client_secret;
    private String response_type;
    private String installationId;

    public String getGrantType() {
        return grant_type;
    }

    public void setGrantType(String grantType) {
        this.grant_type = grantType;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(String userName) {
        this.username = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public String getClientId() {
        return client_id;
    }

    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    public String getClientSecret() {
        return client_secret;
    }

    public void setClientSecret(String clientSecret) {
        this.client_secret = clientSecret;
    }

    public String getResponseType() {
        return response_type;
    }

    public void setResponseType(String responseType) {
        this.response_type = responseType;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }
}
