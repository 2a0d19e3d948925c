/*
 * Keeps an OAuth access token for an app's HTTP traffic and persists it in private
 * SharedPreferences. As a connection listener it adds the Authorization header to each new
 * connection. Before that, when the token is within a minute of expiry, it refreshes the token
 * synchronously. On a 401 response it tries one refresh and otherwise posts a relogin intent to
 * its handler. Password logins run asynchronously through authenticate with a callback. Refreshes
 * run on the caller's thread behind a lock, so concurrent callers share one request. Each token
 * change goes through setTokenInfo, which stores the token, stamps the time it was obtained and
 * notifies subclasses.
 */
package de.elvivio.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import de.elvivio.http.AsyncHttpResponseHandler;
import de.elvivio.http.Authenticator;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpParamsBuilder;
import de.elvivio.http.HttpResult;
import de.elvivio.http.HttpTask;
import de.elvivio.http.HttpWriteRequest;
import de.elvivio.http.entity.HttpEntityBuilder;
import de.elvivio.json.JsonUtils;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReentrantLock;

public class OAuthAuthenticator implements HttpClient.URLConnectionListener, Authenticator {
    /**
     * The endpoint used both for password logins and for refresh requests.
     */
    protected String url;
    protected String localeString;
    protected String clientId;
    protected String clientSecret;
    protected String responseType;
    protected String installationId;
    /**
     * The current token, read by the listener methods without taking the lock. Null means logged
     * out, and in that case no header is added.
     */
    protected OAuthResponse tokenInfo;
    protected Intent reloginIntent;
    protected Context context;
    /**
     * store sets this on each token change, including a change to null. It stays 0 for a token
     * passed to or loaded by a constructor, so such a token is refreshed on the first connection.
     */
    protected long tokenObtainedTimeMillis;
    protected Handler handler;
    /**
     * Result of the latest refresh request. A thread that waited on authLock returns this value,
     * which the lock holder produced, instead of sending its own request.
     */
    protected HttpResult latestAuthResult;
    private ReentrantLock authLock = new ReentrantLock();

    protected static String OAUTH_PREFERENCES_RESPONSE_KEY = "de.elvivio.oauth.OAuthAuthenticator";
    protected static String OAUTH_PREFERENCES_NAME = "OAuthAuthenticatorPrefs";

    /**
     * Refresh margin: a token counts as expired once fewer than this many milliseconds of its
     * validity remain.
     */
    protected static long TOKEN_EXPIRATION_THRESHOLD_MILLIS = 60000;

    public enum BodyEncoding {
        FORM, JSON
    }

    protected BodyEncoding bodyEncoding = BodyEncoding.JSON;

    public OAuthAuthenticator(Context context, Intent reloginIntent, String url, String clientId, String clientSecret, OAuthResponse tokenInfo) {
        this.context = context;
        this.reloginIntent = reloginIntent;
        this.url = url;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenInfo = tokenInfo;

        // The no-argument Handler binds to the Looper of the constructing thread, so that thread
        // must have one, usually the main thread. Relogin activities are started on it.
        handler = new Handler();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.elvivio.http.HttpClient.URLConnectionListener#onConnectionCreated
     * (java.net.URLConnection)
     */
    @Override
    public void onConnectionCreated(URLConnection urlConnection) {
        OAuthResponse currentToken = tokenInfo;
        if (currentToken != null) {
            // refresh token, if requested
            if ((tokenObtainedTimeMillis + currentToken.getValidityDuration() * 1000 - TOKEN_EXPIRATION_THRESHOLD_MILLIS) < System
                    .currentTimeMillis()) {
                // This runs on the thread that is creating the connection, through the shared lock
                // in authenticate.
                HttpResult authenticationResult =
                        reauthenticate(url, clientId, clientSecret, currentToken, new HttpClient(context));
                if (authenticationResult.isStatusOK()) {
                    OAuthResponse oAuthResponse = parseAuthenticationResult(authenticationResult);
                    // A successful response that cannot be parsed leaves the old token in use.
                    if (oAuthResponse != null) {
                        setTokenInfo(oAuthResponse);
                    }
                } else {
                    // Any other failure, such as a server error, keeps the current token and still
                    // sends its header below.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == authenticationResult.statusCode) {
                        // if 401, the token has become invalid, so delete it
                        setTokenInfo(null);

                        // refresh the token will fail now, we just don't know it yet
                        return;
                    }
                }
            }

            // This reads tokenInfo anew, so the header carries the refreshed token when the
            // refresh succeeded.
            for (Entry<String, String> entry : getAuthorizationHeaders().entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.elvivio.http.Authenticator#getAuthorizationHeaders()
     */
    @Override
    public Map<String, String> getAuthorizationHeaders() {
        // For example, token type "Bearer" and access token "abc" give "Bearer abc". With no token
        // the map is empty.
        Map<String, String> map = new HashMap<String, String>();

        OAuthResponse currentToken = tokenInfo;
        if (currentToken != null)
            map.put("Authorization", currentToken.getTokenType() + " " + currentToken.getAccessToken());
        return map;
    }

    /*
     * (non-Javadoc)
     * @see de.elvivio.http.HttpClient.URLConnectionListener#onConnectionResult(de.elvivio.
     * http.HttpResult)
     */
    @Override
    public boolean onConnectionResult(HttpResult httpResult) {
        boolean preResult = false;

        // Only 401 is handled. For any other status this returns false and leaves the token
        // untouched.
        if (httpResult.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (tokenInfo != null) {
                HttpResult authenticationResult =
                        reauthenticate(url, clientId, clientSecret, tokenInfo, new HttpClient(context));
                // A failed refresh parses to null, so this logs out and stores the null token.
                setTokenInfo(parseAuthenticationResult(authenticationResult));
                // True only when the refresh returned OK and parsed into a token.
                preResult =
                        !(authenticationResult == null || authenticationResult.error != null
                                || !authenticationResult.isStatusOK() || tokenInfo == null);
            }

            if (!preResult) {
                // This is also reached on a 401 while no token is held, without any refresh
                // attempt.
                startReloginIntent(reloginIntent);
            }
        }
        return preResult;
    }

    // start the relogin activity on the handler's thread
    private void startReloginIntent(final Intent reloginIntent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(reloginIntent);
            }
        });
    }

    /**
     * 
     * @param context to start a new component
     * @param loginActivityClass as activity that needs the user to log in
     * @return an intent to call the logging in activity in a fresh stack
     */
    public static Intent createRestartTask(Context context, Class<? extends Activity> loginActivityClass) {
        // makeRestartActivityTask starts the activity as the root of a new task and clears the
        // existing one. This also gives the new-task flag needed when context is not an Activity.
        Intent intent = new Intent(context, loginActivityClass);
        intent = Intent.makeRestartActivityTask(intent.getComponent());
        return intent;
    }

    public OAuthAuthenticator(Context context, Intent reloginIntent, String url, String clientId, String clientSecret) {
        // The chained constructor sets tokenInfo to null, and load then replaces it directly
        // without store. So nothing is rewritten, no change is reported and
        // tokenObtainedTimeMillis stays 0.
        this(context, reloginIntent, url, clientId, clientSecret, null);
        // load current state while expecting a possible OAuthResponse
        tokenInfo = load();
    }

    public OAuthAuthenticator(Context context, Class<? extends Activity> loginActivityClass, String url,
            String clientId, String clientSecret, OAuthResponse tokenInfo) {
        // The login class is turned into a restart intent before the main constructor runs.
        this(context, createRestartTask(context, loginActivityClass), url, clientId, clientSecret, tokenInfo);
    }

    public OAuthAuthenticator(Context context, Class<? extends Activity> loginActivityClass, String url,
            String clientId, String clientSecret) {
        this(context, createRestartTask(context, loginActivityClass), url, clientId, clientSecret);
    }

    /**
     * @param url the url used in authentication requests
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param responseType used in authentication requests
     */
    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    /**
     * @param installationId used in authentication requests
     */
    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    /**
     * @param localeString used in authentication requests, e.g. "de-DE"
     */
    public void setLocaleString(String localeString) {
        this.localeString = localeString;
    }

    /**
     * @param bodyEncoding of the body in authentication requests
     */
    public void setBodyEncoding(BodyEncoding bodyEncoding) {
        this.bodyEncoding = bodyEncoding;
    }


    /**
     * Initiates a password authentication and calls back with the result in the given callback.
     */
    public HttpTask authenticate(final String login, final String password, final OAuthCallback callback) {
        // A password grant. responseType and installationId come from their setters and stay null
        // if those were never called.
        OAuthRequest oAuthRequest = new OAuthRequest();
        oAuthRequest.setClientId(clientId);
        oAuthRequest.setClientSecret(clientSecret);
        oAuthRequest.setGrantType("password");
        oAuthRequest.setPassword(password);
        oAuthRequest.setUserName(login);
        oAuthRequest.setResponseType(responseType);
        oAuthRequest.setInstallationId(installationId);

        // Returns the running task at once; tokenInfo changes only when the response arrives.
        return authenticate(url, oAuthRequest, callback);
    }

    public OAuthResponse getOAuthResponse() {
        return tokenInfo;
    }

    public static interface OAuthCallback {

        void onAuthenticationReceived(int statuscode, Throwable error, OAuthResponse oAuthResponse);
    }

    public void invalidate() {
        // Logs out: stores the null token and reports the change to onAuthenticationChanged.
        setTokenInfo(null);
    }

    private void setTokenInfo(OAuthResponse oAuthResponse) {
        // The field is set before store so that onAuthenticationChanged, called at the end of
        // store, already sees the new token.
        tokenInfo = oAuthResponse;
        store(oAuthResponse);
    }

    /**
     * Callback for subclasses when the authentication (or logoff via `setTokenInfo(null)`) has changed
     */
    protected void onAuthenticationChanged(OAuthResponse oAuthResponse) {
        // override for custom behaviour
    }

    /**
     * A subclass may return a subtype, so that load and both parsers read extra fields.
     */
    protected Class<? extends OAuthResponse> getResponseClass() {
        return OAuthResponse.class;
    }

    protected String getOauthPreferencesResponseKey() {
        return OAUTH_PREFERENCES_RESPONSE_KEY;
    }

    protected String getOauthPreferencesName() {
        return OAUTH_PREFERENCES_NAME;
    }

    protected void store(OAuthResponse oAuthResponse) {
        // mark the time a response to an authentication is being stored
        tokenObtainedTimeMillis = System.currentTimeMillis();
        // save the token data in Preferences
        SharedPreferences.Editor editor =
                context.getSharedPreferences(getOauthPreferencesName(), Context.MODE_PRIVATE).edit();
        // Gson writes a null response as the JSON text null, which load later reads back as null.
        String json = JsonUtils.createFrom(oAuthResponse);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.putString(getOauthPreferencesResponseKey(), json).apply();

        onAuthenticationChanged(oAuthResponse);
    }

    public OAuthResponse load() {
        SharedPreferences prefs =
                context.getSharedPreferences(getOauthPreferencesName(), Context.MODE_PRIVATE);
        // A missing key gives an empty string. readFromContent returns null for any content it
        // cannot read, so load yields null and does not throw.
        String json = prefs.getString(getOauthPreferencesResponseKey(), "");

        try {
            return JsonUtils.readFromContent(json, getResponseClass());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encodes the client id and client secret as base64 for the 'Basic' HTTP
     * Authentication header
     */
    public static String getBasicAuthToken(String clientSecret, String clientId) {
        // The parameter order puts the secret first, but the token puts the id first. For example,
        // clientId "app" and secret "s3" give "app:s3", encoded as "YXBwOnMz". The bytes use the
        // platform default charset.
        String basicToken = clientId + ":" + clientSecret;

        // Base64-encode
        String header = Base64.encodeToString(basicToken.getBytes(), Base64.NO_WRAP);

        return header;
    }

    protected HttpTask authenticate(String url, final OAuthRequest oAuthRequest, final OAuthCallback callback) {
        // Uses the url argument, which need not be the field.
        HttpWriteRequest httpRequest = new HttpWriteRequest(url);
        httpRequest.headers = new HashMap<String, String>();
        httpRequest.headers.put("Authorization",
                "Basic " + getBasicAuthToken(oAuthRequest.getClientSecret(), oAuthRequest.getClientId()));

        String locString = localeString;
        if (locString == null) {
            // For example, a default locale of de_DE is sent as "de-DE". setLocaleString overrides
            // this.
            locString = Locale.getDefault().toString().replace('_', '-');
        }

        httpRequest.headers.put("Accept-Language", locString);
        httpRequest.accept = "application/json";

        String bodyStr;
        String contentType;

        // Encode the entity according to user configuration
        if (BodyEncoding.JSON.equals(bodyEncoding)) {
            // In JSON mode the body is whatever Gson writes for the whole request object. The form
            // branch below lists its fields explicitly and, unlike the refresh body, has no
            // refresh_token.
            bodyStr = JsonUtils.createFrom(oAuthRequest);
            contentType = "application/json;charset=UTF-8";
        } else {
            // Form encoding: each value URL-encoded as UTF-8 (an unset one as "null")
            bodyStr = "grant_type=" + HttpParamsBuilder.encode(oAuthRequest.getGrantType());

            bodyStr += "&username=" + HttpParamsBuilder.encode(oAuthRequest.getUserName());

            bodyStr += "&password=" + HttpParamsBuilder.encode(oAuthRequest.getPassword());

            bodyStr += "&client_id=" + HttpParamsBuilder.encode(oAuthRequest.getClientId());

            bodyStr += "&client_secret=" + HttpParamsBuilder.encode(oAuthRequest.getClientSecret());

            bodyStr += "&response_type=" + HttpParamsBuilder.encode(oAuthRequest.getResponseType());

            bodyStr += "&installationId=" + HttpParamsBuilder.encode(oAuthRequest.getInstallationId());

            contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        }

        httpRequest.entity =
                new HttpEntityBuilder().setContent(bodyStr).setContentType(contentType).build();

        // asyncPost returns the task at once. One of the two handler methods later updates the
        // token and then calls the callback.
        return new HttpClient(context).asyncPost(httpRequest, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // A non-OK status that arrives in onSuccess still logs out.
                    if (HttpResult.isStatusOK(statusCode)) {
                        OAuthResponse response =
                                JsonUtils.readFromContent(content, getResponseClass());

                        // A body that cannot be parsed stores null, because readFromContent
                        // returns null and does not throw.
                        setTokenInfo(response);
                    } else {
                        setTokenInfo(null);
                    }
                } catch (Exception e) {
                    setTokenInfo(null);
                }
                if (callback != null) {
                    // The callback gets the token just stored, so a null token signals failure
                    // even when the status was OK.
                    callback.onAuthenticationReceived(statusCode, null, tokenInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable cause, String content) {
                // A failed request logs out and passes its cause on to the callback.
                setTokenInfo(null);
                if (callback != null) {
                    callback.onAuthenticationReceived(statusCode, cause, null);
                }
            }
        });
    }

    protected OAuthResponse parseAuthenticationResult(HttpResult authenticationResult) {
        OAuthResponse oAuthReponse = null;
        try {
            // A non-OK result gives null. A null result throws inside the try and also gives null.
            if (authenticationResult.isStatusOK()) {
                oAuthReponse =
                        JsonUtils.readFromContent(authenticationResult.content,
                                getResponseClass());
            }
        } catch (Exception e) {
            oAuthReponse = null;
        }
        return oAuthReponse;
    }

    protected HttpResult reauthenticate(String url, String clientId, String clientSecret, OAuthResponse OAuthResponse,
            HttpClient httpClient) {
        HttpResult authResult = null;

        // Without a current token there is nothing to refresh, and null is returned.
        if (OAuthResponse != null) {
            OAuthRequest refreshRequest = new OAuthRequest();
            refreshRequest.setClientId(clientId);
            refreshRequest.setClientSecret(clientSecret);
            refreshRequest.setGrantType("refresh_token");
            // Defaulter turns a missing refresh token into an empty string.
            refreshRequest.setRefreshToken(OAuthResponse.getRefreshToken());
            refreshRequest.setResponseType(responseType);
            refreshRequest.setInstallationId(installationId);

            // Passes the configured locale field and the caller's client.
            authResult = authenticate(url, refreshRequest, httpClient, localeString);
        }
        return authResult;
    }

    protected HttpResult authenticate(final String url, final OAuthRequest authRequest, final HttpClient httpClient,
            String localeString) {
        try {
            // The thread that gets the lock sends the request. tryLock also succeeds for a thread
            // that already holds this reentrant lock.
            if (authLock.tryLock()) {
                // do the request
                latestAuthResult = null;
                // This is cleared first. If the request throws, waiting threads then get null and
                // not an older result.
                latestAuthResult = doAuthenticationRequest(url, authRequest, httpClient, localeString);
            } else {
                // wait for whichever lock is running and use its result instead
                authLock.lock();
            }
            // A thread that found the lock taken blocks until the holder finishes and then returns
            // the holder's result. So two connections that reach expiry together send only one
            // refresh.
            return latestAuthResult;
        } finally {
            // Both branches hold the lock by this point, so unlocking here is always balanced.
            authLock.unlock();
        }
    }

    protected HttpResult doAuthenticationRequest(String url, OAuthRequest refreshRequest, HttpClient httpClient,
            String localeString) {
        // Builds the same headers and body as the asynchronous authenticate, plus a refresh_token
        // form field, but sends them on the calling thread.
        HttpWriteRequest httpRequest = new HttpWriteRequest(url);
        httpRequest.headers = new HashMap<String, String>();
        httpRequest.headers.put("Authorization",
                "Basic " + getBasicAuthToken(refreshRequest.getClientSecret(), refreshRequest.getClientId()));

        String locString = localeString;
        if (locString == null) {
            locString = Locale.getDefault().toString().replace('_', '-');
        }

        httpRequest.headers.put("Accept-Language", locString);
        httpRequest.accept = "application/json";

        String bodyStr;
        String contentType;

        // Encode the entity according to user configuration
        if (BodyEncoding.JSON.equals(bodyEncoding)) {
            bodyStr = JsonUtils.createFrom(refreshRequest);
            contentType = "application/json;charset=UTF-8";
        } else {
            // Form encoding: each value URL-encoded as UTF-8 (an unset one as "null")
            bodyStr = "grant_type=" + HttpParamsBuilder.encode(refreshRequest.getGrantType());

            bodyStr += "&username=" + HttpParamsBuilder.encode(refreshRequest.getUserName());

            bodyStr += "&password=" + HttpParamsBuilder.encode(refreshRequest.getPassword());

            bodyStr += "&refresh_token=" + HttpParamsBuilder.encode(refreshRequest.getRefreshToken());

            bodyStr += "&client_id=" + HttpParamsBuilder.encode(refreshRequest.getClientId());

            bodyStr += "&client_secret=" + HttpParamsBuilder.encode(refreshRequest.getClientSecret());

            bodyStr += "&response_type=" + HttpParamsBuilder.encode(refreshRequest.getResponseType());

            bodyStr += "&installationId=" + HttpParamsBuilder.encode(refreshRequest.getInstallationId());

            contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        }

        httpRequest.entity =
                new HttpEntityBuilder().setContent(bodyStr).setContentType(contentType).build();

        // don't use the task object because this should happen on this thread
        if (httpClient == null) {
            httpClient = new HttpClient(context);
        }

        // The response comes back directly as an HttpResult instead of through a handler.
        return httpClient.sendPost(httpRequest);
    }

}
