/*
 * Builds HTTP requests for the app's backend endpoints under baseUrl and dispatches them through
 * the inherited doAPIGetCall, doAPIPostCall, doAPIPutCall and doAPIDeleteCall helpers, passing the
 * expected response class and an APIResultHandler whose done method receives the result or the
 * error. Most endpoints pair a builder method with a dispatching overload: the builder creates the
 * request, sets any body, runs prepareAPIRequest and sets the HTTP method, and the dispatcher
 * returns the HttpTask. prepareAPIRequest is the shared step that appends the api key query
 * parameter and adds the auth, user-agent, access-token and push-id headers. The login token is
 * kept in application preferences: setToken stores it and notifies the registered
 * TokenChangeListeners, and createHeaders reads it again for each request, so a changed token
 * applies to every request built afterwards.
 */
package de.renvevia.acardo.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.app.BaseApplication;
import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpParamsBuilder;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpTask;
import de.elvivio.http.HttpWriteRequest;
import de.elvivio.http.api.ApiHelper;
import de.elvivio.http.entity.HttpEntityBuilder;
import de.elvivio.json.JsonUtils;
import de.renvevia.acardo.app.cashbackHistory.ReceiptsData;
import de.renvevia.acardo.app.cashbackHistory.Transaction;
import de.renvevia.acardo.app.cashbackRedemption.PaymentInformation;
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadData;
import de.renvevia.acardo.app.start.StartPage;
import de.renvevia.acardo.model.AcceptanceModel;
import de.renvevia.acardo.model.AcceptanceModelPost;
import de.renvevia.acardo.model.BankDataModel;
import de.renvevia.acardo.model.Branch;
import de.renvevia.acardo.model.BranchInfo;
import de.renvevia.acardo.model.BrochurePage;
import de.renvevia.acardo.model.CashbackContactModel;
import de.renvevia.acardo.model.Consent;
import de.renvevia.acardo.model.Favorite;
import de.renvevia.acardo.model.FullBranch;
import de.renvevia.acardo.model.HelpFormModel;
import de.renvevia.acardo.model.History;
import de.renvevia.acardo.model.LoginData;
import de.renvevia.acardo.model.LoginResponse;
import de.renvevia.acardo.model.MarketingConsent;
import de.renvevia.acardo.model.RegistrationData;
import de.renvevia.acardo.model.Retailer;
import de.renvevia.acardo.model.SuccessMessageModel;
import de.renvevia.acardo.model.TrackingEventModel;
import de.renvevia.acardo.model.TrackingEventResponseModel;
import de.renvevia.acardo.model.UserData;
import de.renvevia.acardo.model.UserNameModel;
import de.renvevia.acardo.tracking.Tracking;
import de.renvevia.acardo.util.Config;
import de.renvevia.acardo.util.SecurityUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ApiCalls extends ApiHelper {

    private static final String API_CACHE_NAME = "API-Cache";
    /**
     * Marker inside tracking-bug URLs; createTrackingBugRequest replaces each occurrence with the
     * current time in milliseconds, so repeated calls to the same URL differ.
     */
    private static final String trackingBugPlaceholder = "%%CACHEBUSTER%%";

    private static final String baseUrl = Config.Companion.getBaseUrl();
    private static final String apiKey = Config.Companion.getApiKey();
    /**
     * One static builder shared by all instances; it is built into a query string on every
     * prepared request, so anything set on it would reach every API call.
     */
    private static final HttpParamsBuilder apiKeyBuilder = (new HttpParamsBuilder()).set("apiKey", apiKey);
    private static final String API_VALUE_TOKEN = "Api-Value-Token";
    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once;
     * setToken iterates this set, so listeners must not add or remove listeners from inside
     * onTokenChange.
     */
    private static Collection<TokenChangeListener> tokenChangeListeners = new HashSet<>();

    /**
     * Sent in the User-Agent header as "renvevia/" plus this value, both on API requests and on
     * tracking-bug requests.
     */
    private static final String versionName = "8.0.8";

    /**
     * Reads the preference on every call instead of caching, and yields null when no token has
     * been stored.
     */
    private static String getToken() {
        return ApplicationPreferencesStore.getInstance().loadValue(API_VALUE_TOKEN, null);
    }

    /**
     * The token is stored before listeners run, so a listener calling isLoggedIn or building a
     * request already sees the new value.
     */
    public static void setToken(String token) {
        ApplicationPreferencesStore.getInstance().storeValue(API_VALUE_TOKEN, token);
        for(TokenChangeListener l : tokenChangeListeners) {
            l.onTokenChange(token);
        }
    }

    public static void addTokenChangeListener(TokenChangeListener l) {
        tokenChangeListeners.add(l);
    }

    public static void removeTokenChangeListener(TokenChangeListener l) {
        tokenChangeListeners.remove(l);
    }

    /**
     * Both a missing (null) and an empty stored token count as logged out, matching the check
     * createHeaders uses before sending Authorization.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Joins the built parameters to the URL with '?' when the URL has no query yet and with '&'
     * otherwise, e.g. ".../pos" gets "?longitude=…", while ".../favorites/12?sortOrder=3" gets "&"
     * before the api key.
     */
    private static String appendParams(String url, HttpParamsBuilder httpParamsBuilder)  {
        StringBuilder sb = new StringBuilder(url);
        String apiParams = httpParamsBuilder.build();
        // An empty parameter string leaves the URL untouched, so no dangling '?' or '&' is added.
        if(!TextUtils.isEmpty(apiParams)) {
            sb.append(url.indexOf('?') >= 0 ? '&' : '?') ;
            sb.append(apiParams);
        }
        return sb.toString();
    }

    /**
     * Builds a fresh map on each call; Authorization carries the raw stored token and is left out
     * entirely while logged out.
     */
    public static Map<String, String> createHeaders() {
        Map<String, String> header = new HashMap<>();

        if (!TextUtils.isEmpty(getToken())) {
            header.put("Authorization", getToken());
        }
        header.put("User-Agent", "renvevia/" + versionName);
        // Derived from Config's user agent and the api key, not from the "renvevia/" User-Agent
        // sent above, so changing versionName does not change this value.
        header.put("X-Access-Token", SecurityUtils.getMD5(Config.Companion.getUser_agent() + "_" + Config.Companion.getApiKey()));
        return header;
    }

    @Override
    protected void prepareAPIRequest(HttpRequest req) {
        // The push token defaults to an empty string, which skips both the trimming below and the
        // PushInstallationId header.
        String firebaseInstanceId = ApplicationPreferencesStore.getInstance().loadValue("fcm_token", "");
        // The first and last characters of the stored value are cut off before sending; a
        // two-character value becomes empty and then no push header is added.
        if (!TextUtils.isEmpty(firebaseInstanceId))
            firebaseInstanceId = firebaseInstanceId.substring(1, firebaseInstanceId.length() - 1);

        // The api key goes into the query string, so a URL that already has a query (such as
        // setFavorite's sortOrder) gets it joined with '&'.
        req.url = appendParams(req.getUrl(), apiKeyBuilder);

        Map<String, String> headers = createHeaders();
        if (!TextUtils.isEmpty(firebaseInstanceId))
            headers.put("PushInstallationId", firebaseInstanceId);
        // Existing headers are kept, but putAll replaces any header of the same name with the
        // value computed here, so callers cannot override Authorization or User-Agent before this
        // runs.
        if (req.headers == null)
            req.headers = headers;
        else {
            req.headers.putAll(headers);
        }
    }

    private HttpClient client;

    /**
     * Lazily creates one client per ApiCalls instance; synchronized keeps two threads from
     * creating separate clients, and the JSON content type and timeouts are set once at creation.
     */
    @Override
    protected synchronized HttpClient getHttpClient() {
        if(client == null) {
            client = new HttpClient(BaseApplication.getInstance());
            client.setDefaultContentType("application/json;charset=UTF-8");
            client.setReadTimeout(60000);
            client.setConnectTimeout(10000);
        }
        return client;
    }

    private HttpRequest createBranchesRequest(LatLng location, float radius) {
        return createBranchesRequest(location, radius, null);
    }

    /**
     * Query parameters are appended before prepareAPIRequest, so the api key lands after
     * longitude, latitude and radius or retailers in the URL.
     */
    private HttpRequest createBranchesRequest(LatLng location, float radius, int[] retailerIds) {
        HttpParamsBuilder params =  createBranchesRequestParams(location, radius, retailerIds);
        HttpRequest request = new HttpRequest(appendParams(baseUrl+"/pos", params));

        prepareAPIRequest(request);
        request.method = "GET";
        return request;
    }

    private HttpParamsBuilder createBranchesRequestParams(LatLng location, float radius, int[] retailerIds) {
        HttpParamsBuilder params = new HttpParamsBuilder()
                .set("longitude", String.valueOf(location.longitude))
                .set("latitude", String.valueOf(location.latitude));
        // A retailer list replaces the radius: with ids the query has "retailers" and no "radius";
        // without ids it sends the radius, e.g. 2.5f becomes "2.5".
        if(retailerIds != null) {
            params.set("retailers", formatRetailerIdsToParam(retailerIds));
        } else {
            params.set("radius", String.valueOf(radius));
        }
        return params;
    }

    public HttpTask getBranches(final APIResultHandler<Branch[]> responseHandler, LatLng location, float radius) {
        return doAPIGetCall(createBranchesRequest(location, radius), null, Branch[].class, responseHandler);
    }
    /**
     * The 0f radius is never sent here as long as retailerIds is non-null, because the retailers
     * branch omits the radius parameter.
     */
    public HttpTask getBranches(final APIResultHandler<Branch[]> responseHandler, LatLng location, int[] retailerIds) {
        return doAPIGetCall(createBranchesRequest(location, 0f, retailerIds), null, Branch[].class, responseHandler);
    }

    private HttpRequest getBranchInfo(String uuid) {
        HttpRequest request = new HttpRequest(baseUrl+"/branch/" + uuid);

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getBranchInfo(final APIResultHandler<FullBranch> responseHandler, String uuid) {
        return doAPIGetCall(getBranchInfo(uuid), null, FullBranch.class, responseHandler);
    }

    private HttpRequest getCoupons(String posId) {
        HttpRequest request = new HttpRequest(baseUrl+"/coupons/" + posId);

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getCoupons(final APIResultHandler<BranchInfo> responseHandler, final String posId) {
        // Wraps the caller's handler so a non-null result gets fillSyntheticCouponInfos with the
        // requested posId before delivery; on a null result the handler is still called once, with
        // the error.
        return doAPIGetCall(getCoupons(posId), null, BranchInfo.class, new APIResultHandler<BranchInfo>() {
            @Override
            public void done(int taskId, BranchInfo result, Throwable error) {
                if(result != null) {
                    result.fillSyntheticCouponInfos(posId);
                }
                responseHandler.done(taskId, result, error);
            }
        });
    }

    private HttpRequest createRetailersRequest() {
        HttpRequest request = new HttpRequest(baseUrl+"/retailer");

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getRetailers(final APIResultHandler<Retailer[]> responseHandler) {
        return doAPIGetCall(createRetailersRequest(), null, Retailer[].class, responseHandler);
    }

    private HttpRequest getFavorites() {
        HttpRequest request = new HttpRequest(baseUrl+"/favorites");

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getFavorites(final APIResultHandler<Favorite[]> responseHandler) {
        // Copies each favorite's sortOrder onto its branch before the caller sees the array;
        // favorites without a branch are skipped, and a null result passes straight through.
        return doAPIGetCall(getFavorites(), null, Favorite[].class, new APIResultHandler<Favorite[]>() {
            @Override
            public void done(int taskId, Favorite[] result, Throwable error) {
                if(result != null) {
                    for (Favorite f : result) {
                        // API has sortOrder on favorites while app has it on branch.
                        // app uses branch data to show favorites.
                        if (f.getBranch() != null)
                            f.getBranch().setSortOrder(f.getSortOrder());
                    }
                }
                responseHandler.done(taskId, result, error);
            }
        });
    }

    private HttpRequest setFavorite(String posId, long sortOrder) {
        // sortOrder travels in the query string rather than a body, and the request is sent as a
        // PUT with no entity set here.
        HttpRequest request = new HttpWriteRequest(baseUrl+"/favorites/" + posId + "?sortOrder=" + sortOrder);

        prepareAPIRequest(request);
        request.method = "PUT";

        return request;
    }

    public HttpTask setFavorite(final APIResultHandler<Void> responseHandler, String posId, long sortOrder) {
        return doAPIPutCall(setFavorite(posId, sortOrder), null, Void.class, responseHandler);
    }

    private HttpRequest deleteFavorite(String posId) {
        // Unlike setFavorite this is a plain HttpRequest, and it is sent as a DELETE with no body.
        HttpRequest request = new HttpRequest(baseUrl+"/favorites/" + posId);

        prepareAPIRequest(request);
        request.method = "DELETE";

        return request;
    }

    public HttpTask deleteFavorite(final APIResultHandler<Void> responseHandler, String posId) {
        return doAPIDeleteCall(deleteFavorite(posId), null, Void.class, responseHandler);
    }

    private HttpRequest getHistory() {
        HttpRequest request = new HttpRequest(baseUrl+"/history");

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getHistory(final APIResultHandler<History> responseHandler) {
        return doAPIGetCall(getHistory(), null, History.class, responseHandler);
    }

    private HttpRequest getBrochurePages(int brochureId) {
        HttpRequest request = new HttpRequest(baseUrl+"/brochure/pages");

        prepareAPIRequest(request);
        request.method = "GET";

        // The id is appended after prepareAPIRequest already added the api key query, so
        // appendParams joins it with '&', e.g. ".../brochure/pages?apiKey=…&id=7".
        HttpParamsBuilder params =  new HttpParamsBuilder().set("id", String.valueOf(brochureId));
        request.url = appendParams(request.getUrl(), params);

        return request;
    }

    public HttpTask getBrochurePages(int brochureId, final APIResultHandler<BrochurePage[]> responseHandler) {
        return doAPIGetCall(getBrochurePages(brochureId), null, BrochurePage[].class, responseHandler);
    }

    private HttpRequest createTrackingBugRequest(String url)  {
        // String.replace substitutes every occurrence of the placeholder; a URL without it is used
        // unchanged.
        url = url.replace(trackingBugPlaceholder, String.valueOf(System.currentTimeMillis()));

        // The URL is taken as given, not under baseUrl, and prepareAPIRequest is not run, so no
        // api key, Authorization, access token or push id is sent, only the User-Agent set below.
        HttpRequest request = new HttpRequest(url);
        request.method = "GET";
        request.headers = new HashMap<>();
        request.headers.put("User-Agent", "renvevia/"+versionName);

        return request;
    }

    public HttpTask callTrackingBug(String url, final APIResultHandler<Void> responseHandler) {
        return doAPIGetCall(createTrackingBugRequest(url), null, Void.class, responseHandler);
    }

    public HttpRequest createUploadReceiptRequest(ReceiptUploadData receiptUploadData) {
        // The JSON body is attached before prepareAPIRequest; that step only touches the URL and
        // headers, so the order does not affect the body.
        HttpWriteRequest request = new HttpWriteRequest(baseUrl + "/cashback/upload-receipt");
        String receiptUploadDataAsJson = JsonUtils.createFrom(receiptUploadData);
        HttpEntityBuilder entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(receiptUploadDataAsJson);
        request.entity = entity.build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask uploadReceipt(ReceiptUploadData receiptUploadData, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(createUploadReceiptRequest(receiptUploadData), null, Void.class, responseHandler);
    }

    private HttpRequest getUserData() {
        HttpRequest request = new HttpRequest(baseUrl+"/user-data");

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    private HttpRequest createPaymentRequest(PaymentInformation paymentInformation, String urlPath) {
        HttpWriteRequest request = new HttpWriteRequest(urlPath);

        // The body is built from the value returned by trim, not from the argument as passed in.
        paymentInformation = paymentInformation.trim();

        prepareAPIRequest(request);

        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(JsonUtils.createFrom(paymentInformation)).build();
        request.method = "POST";

        return request;
    }

    /**
     * The payment-information update and the payout request share one builder and differ only in
     * the endpoint path.
     */
    public HttpTask sendUpdatePaymentInfoRequest(PaymentInformation paymentInformation, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(createPaymentRequest(paymentInformation, baseUrl + "/cashback/payment-information"), null, Void.class, responseHandler);
    }

    public HttpTask sendPayoutRequest(PaymentInformation paymentInformation, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(createPaymentRequest(paymentInformation, baseUrl + "/cashback/payout"), null, Void.class, responseHandler);
    }

    public HttpTask getPaymentInformation(final APIResultHandler<PaymentInformation> responseHandler) {
        HttpRequest request = new HttpRequest(baseUrl+"/cashback/payment-information");

        prepareAPIRequest(request);
        request.method = "GET";

        return doAPIGetCall(request, null, PaymentInformation.class, responseHandler);
    }

    public HttpTask getReceiptHistory(final APIResultHandler<ReceiptsData> responseHandler) {
        HttpRequest request = new HttpRequest(baseUrl+"/cashback/receipts");

        prepareAPIRequest(request);
        request.method = "GET";

        return doAPIGetCall(request, null, ReceiptsData.class, responseHandler);
    }

    public HttpTask getPayouts(final APIResultHandler<Transaction[]> responseHandler) {
        HttpRequest request = new HttpRequest(baseUrl+"/cashback/payouts");

        prepareAPIRequest(request);
        request.method = "GET";

        return doAPIGetCall(request, null, Transaction[].class, responseHandler);
    }

    public HttpTask getMarketingConsent(final APIResultHandler<Consent[]> responseHandler) {
        HttpRequest request = new HttpRequest(baseUrl+"/marketing-consent");

        prepareAPIRequest(request);
        request.method = "GET";

        return doAPIGetCall(request, null, Consent[].class, responseHandler);
    }

    public HttpTask setMarketingConsent(MarketingConsent marketingConsent, final APIResultHandler<Void> responseHandler) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/marketing-consent");

        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(JsonUtils.createFrom(marketingConsent)).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return doAPIPostCall(request, null, Void.class, responseHandler);
    }

    public HttpTask getUserData(final APIResultHandler<UserData> responseHandler) {
        return doAPIGetCall(getUserData(), null, UserData.class, responseHandler);
    }

    private HttpRequest register(RegistrationData registrationData) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/register");

        // The body is the UTF-8 JSON of the registration data encoded as Base64 without line
        // breaks, even though the declared content type is JSON; login, password reset, password
        // change, birth date and rename use the same encoding.
        String b64 = Base64.encodeToString(JsonUtils.createFrom(registrationData).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(b64).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask register(RegistrationData registrationData, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(register(registrationData), null, Void.class, responseHandler);
    }

    private HttpRequest login(String aEmail, String aPassword) {
        LoginData loginData = new LoginData(aEmail, aPassword);
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/login");
        String b64 = Base64.encodeToString(JsonUtils.createFrom(loginData).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(b64).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    /**
     * Returns nothing, so unlike the other dispatchers no HttpTask handle reaches the caller; the
     * outcome arrives only through the handler.
     */
    public void login(String aEmail, String aPassword, APIResultHandler<LoginResponse> aResponseHandler) {
        doAPIPostCall(login(aEmail, aPassword), null, LoginResponse.class, aResponseHandler);
    }

    /**
     * Public builder that returns the prepared GET request without sending it; the overload below
     * sends it.
     */
    public HttpRequest getAcceptance() {
        HttpRequest request = new HttpRequest(baseUrl+"/user/acceptance");

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getAcceptance(final APIResultHandler<AcceptanceModel> responseHandler) {
        return doAPIGetCall(getAcceptance(), null, AcceptanceModel.class, responseHandler);
    }

    private HttpRequest setAcceptance() {
        AcceptanceModelPost data = new AcceptanceModelPost();
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/user/acceptance");
        String jsonData = JsonUtils.createFrom(data);
        Base64.encodeToString(jsonData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The acceptance body is sent as plain JSON of a new AcceptanceModelPost, not
        // Base64-encoded like the login and registration bodies.
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(jsonData).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask setAcceptance(final APIResultHandler<String> responseHandler) {
        return doAPIPostCall(setAcceptance(), null, String.class, responseHandler);
    }

    /**
     * Joins ids with commas, e.g. {3, 7, 12} becomes "3,7,12".
     */
    private String formatRetailerIdsToParam(int[] retailerIds) {
        StringBuilder sb = new StringBuilder();
        for(int id : retailerIds) {
            sb.append(id).append(",");
        }
        // Drops the trailing comma; retailerIds must not be empty, since an empty builder would
        // make this deleteCharAt(-1) and throw.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Serialized as the JSON body of a password-reset request, holding only the email.
     */
    private static class ResetRequest {
        private String email;

        ResetRequest(String email) {
            this.email = email;
        }
    }

    private HttpRequest resetPassword(String email) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl + "/reset-password");

        String b64 = Base64.encodeToString(JsonUtils.createFrom(new ResetRequest(email)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(b64).build();
        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask resetPassword(String email, APIResultHandler<Void> aResultHandler) {
        return doAPIPostCall(resetPassword(email), null, Void.class, aResultHandler);
    }

    private HttpRequest completeRegistration(String link) {
        // Only links whose first path segment is "app" are handled; any other link yields null and
        // nothing is sent.
        Uri uri = Uri.parse(link);
        List<String> segments = uri.getPathSegments();
        // is renvevia-deeplink
        if(segments.isEmpty() || !"app".equals(segments.get(0))) return null;
        String url = uri.getQuery();
        // A link such as ".../app?x=1" with a non-empty query and no further path forwards its
        // whole query, giving POST ".../confirm?x=1"; an "app" link with a query but more segments
        // falls through to the activation check.
        if(!TextUtils.isEmpty(url) && 1 == segments.size()) {
            HttpRequest request = new HttpWriteRequest(baseUrl + "/confirm?" + url);
            prepareAPIRequest(request);
            request.method = "POST";
            return request;
        }
        // is activation-link /app/activate/user/activationCode
        if(segments.size() != 4 || !"activate".equals(segments.get(1))) return null;
        // For ".../app/activate/alice/9f3" the user is "alice" and the code "9f3", giving POST
        // ".../confirm?u=alice&a=9f3"; any other segment count or a second segment other than
        // "activate" yields null.
        String user = segments.get(2);
        String activationCode = segments.get(3);
        HttpRequest request = new HttpWriteRequest(baseUrl + "/confirm?u="+user+"&a="+activationCode);
        prepareAPIRequest(request);
        request.method = "POST";
        return request;
    }

    public HttpTask completeRegistration(String link, APIResultHandler<LoginResponse> aResultHandler) {
        HttpRequest request = completeRegistration(link);
        // For an unrecognised link no call is made, the handler is never invoked, and the caller
        // receives null instead of an HttpTask.
        if(request != null) {
            return doAPIPostCall(request, null, LoginResponse.class, aResultHandler);
        }
        return null;
    }

    /**
     * Carries the single enabled flag posted to the tracking endpoint.
     */
    private static class TrackingRequest {
        final boolean enabled;

        TrackingRequest(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private HttpRequest enableTracking(boolean enable) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl + "/tracking");

        // The body is plain JSON of the flag, not Base64-encoded.
        HttpEntityBuilder entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(JsonUtils.createFrom(new TrackingRequest(enable)));
        request.entity = entity.build();
        prepareAPIRequest(request);
        request.method = "POST";

        return request;

    }

    public HttpTask enableTracking(boolean enable, APIResultHandler<Void> aResultHandler) {
        return doAPIPostCall(enableTracking(enable), null, Void.class, aResultHandler);
    }

    private HttpRequest getStartPage() {
        HttpRequest request = new HttpRequest(baseUrl+"/start/content");

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    public HttpTask getStartPage(final APIResultHandler<StartPage> responseHandler) {
        return doAPIGetCall(getStartPage(), null, StartPage.class, responseHandler);
    }

    public HttpRequest sendContactForm(CashbackContactModel contact) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/cashback/support-request");
        String contactAsJson = JsonUtils.createFrom(contact);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(contactAsJson).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask sendContactForm(CashbackContactModel contact, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(sendContactForm(contact), null, Void.class, responseHandler);
    }

    /**
     * Sends the new password in a one-entry map under "password", Base64-encoded like the login
     * body.
     */
    public HttpTask ChangePassword(String password, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(ChangePassword(password), null, Void.class, responseHandler);
    }

    public HttpRequest ChangePassword(String password) {
        Map<String, String> body = new HashMap<>();
        body.put("password", password);

        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/change-password");

        String b64 = Base64.encodeToString(JsonUtils.createFrom(body).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(b64).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask deleteAccount(final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(deleteAccount(), null, Void.class, responseHandler);
    }

    /**
     * Posted without an entity; the account is identified only by the Authorization header that
     * prepareAPIRequest adds.
     */
    public HttpRequest deleteAccount() {
        HttpRequest request = new HttpWriteRequest(baseUrl+"/delete-account");

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask updateBirthDate(String bdate, final APIResultHandler<Void> responseHandler) {
        return doAPIPostCall(updateBirthDate(bdate), null, Void.class, responseHandler);
    }

    /**
     * The birth date string is forwarded exactly as given under "bdate"; no format is checked
     * here.
     */
    public HttpRequest updateBirthDate(String bdate) {
        Map<String, String> body = new HashMap<>();
        body.put("bdate", bdate);

        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/change-user-data");

        String b64 = Base64.encodeToString(JsonUtils.createFrom(body).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(b64).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask isValidIban(String iban, APIResultHandler<BankDataModel> aResultHandler) {
        return doAPIGetCall(isValidIban(iban), null, BankDataModel.class, aResultHandler);
    }

    public HttpRequest isValidIban(String iban) {
        // String.valueOf turns a null iban into the text "null", so the request is still sent
        // rather than failing here.
        HttpParamsBuilder params = (new HttpParamsBuilder()).set("iban", String.valueOf(iban));

        HttpRequest request = new HttpRequest(appendParams(baseUrl  + "/cashback/bic", params));

        prepareAPIRequest(request);
        request.method = "GET";

        return request;
    }

    /**
     * Unlike most POSTs here the response is parsed into a SuccessMessageModel, and the body is
     * plain JSON.
     */
    public HttpTask sendHelpForm(HelpFormModel helpForm, final APIResultHandler<SuccessMessageModel> aResultHandler) {
        return doAPIPostCall(sendHelpForm(helpForm), null, SuccessMessageModel.class, aResultHandler);
    }

    public HttpRequest sendHelpForm(HelpFormModel helpForm) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/support/create-request");
        String helpFormAsJson = JsonUtils.createFrom(helpForm);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(helpFormAsJson).build();
        prepareAPIRequest(request);
        request.method = "POST";
        return request;
    }

    public HttpTask sendTrackingEvent(TrackingEventModel event, final APIResultHandler<TrackingEventResponseModel> responseHandler) {
        return doAPIPutCall(sendTrackingEvent(event), null, TrackingEventResponseModel.class, responseHandler);
    }

    public HttpRequest sendTrackingEvent(TrackingEventModel event) {
        // Sets the current tracking strategy on the caller's event object itself before
        // serializing it, so the caller's event keeps that strategy afterwards.
        event.setStrategy(Tracking.INSTANCE.getTrackingStrategy());
        HttpWriteRequest request = new HttpWriteRequest(baseUrl + "/event");
        String eventAsJson = JsonUtils.createFrom(event);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(eventAsJson).build();
        prepareAPIRequest(request);
        request.method = "PUT";
        return request;
    }

    public HttpTask updateUserName(UserNameModel user, final APIResultHandler<Void> aResultHandler) {
        return doAPIPostCall(updateUserName(user), null, Void.class, aResultHandler);
    }

    /**
     * The rename body is Base64-encoded JSON of the model, like the login and registration bodies.
     */
    public HttpRequest updateUserName(UserNameModel model) {
        HttpWriteRequest request = new HttpWriteRequest(baseUrl+"/rename-user");

        String b64 = Base64.encodeToString(JsonUtils.createFrom(model).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        request.entity = new HttpEntityBuilder().setContentType("application/json;charset=UTF-8").setContent(b64).build();

        prepareAPIRequest(request);
        request.method = "POST";

        return request;
    }

    public HttpTask logout(final APIResultHandler<Void> aResultHandler) {
        return doAPIPostCall(logout(), null, Void.class, aResultHandler);
    }

    /**
     * Package-private builder: a bodiless POST whose session comes from the Authorization header
     * added in prepareAPIRequest.
     */
    HttpRequest logout() {
        HttpRequest request = new HttpWriteRequest(baseUrl+"/logout");
        prepareAPIRequest(request);
        request.method = "POST";
        return request;
    }

    /**
     * Implemented by code that must react when setToken stores a new token; it receives the same
     * value that was just stored, which may be null.
     */
    public interface TokenChangeListener {
        void onTokenChange(String token);
    }
}
