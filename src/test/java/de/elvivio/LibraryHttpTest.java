/*
 * Exercises the HTTP client, OAuth authenticator, cached requests, shared cookie store and
 * sequential action groups against the backend from BackendTestRunner, and against a local JDK
 * HttpServer for raw body checks. Asynchronous callbacks write into small arrays or lists, and the
 * test thread polls them with waitFor, so each assertion runs only after its callback has filled
 * them. The OAuth tests get a new authenticator from authenticator() and attach it to an
 * HttpClient as a connection listener, so requests go out through it. The cached tests send the
 * same requests twice to tell the immediate cache answer apart from the later server answer.
 */
package de.elvivio;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import de.elvivio.async.ActionGroupExecutionFinishedListener;
import de.elvivio.async.AsyncAction;
import de.elvivio.async.AsyncUtil;
import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpClient;
import de.elvivio.http.HttpRequest;
import de.elvivio.http.HttpResult;
import de.elvivio.http.SharedCookieStore;
import de.elvivio.http.api.CachedApiHelper;
import de.elvivio.http.api.CachedMultiHttpRequest;
import de.elvivio.http.api.MultiHttpRequest;
import de.elvivio.oauth.OAuthAuthenticator;
import de.elvivio.oauth.OAuthResponse;
import de.renvevia.acardo.Accounts;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;

@RunWith(BackendTestRunner.class)
public class LibraryHttpTest {

	/**
	 * Both values are read once per test instance; every URL below appends a path such as
	 * oauth/token directly to base.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final String base = TestBackend.server().baseUrl();

	private OAuthAuthenticator authenticator() {
		// Each call builds a new authenticator with the same relogin intent, token URL and client
		// credentials, so a second instance shows what state outlives the first.
		return new OAuthAuthenticator(app, new Intent("relogin"), base + "oauth/token", "renvevia-app", "oauth-client-secret");
	}

	@Test
	public void oauthPasswordGrantAuthorisesRequestsAndRefreshesExpiringToken() {
		OAuthAuthenticator auth = authenticator();
		// answer[0] holds the status and answer[1] the OAuthResponse; an array is used because the
		// lambda cannot assign local variables, and waitFor polls until the status is set.
		Object[] answer = new Object[2];
		auth.authenticate("demo@example.com", "Demo1234", (status, error, response) -> {
			answer[0] = status;
			answer[1] = response;
		});
		waitFor(() -> answer[0] != null);
		assertEquals(200, answer[0]);
		String first = ((OAuthResponse) answer[1]).getAccessToken();

		HttpClient client = new HttpClient(app);
		client.addConnectionListener(auth);
		// sendGet returns the result directly, and with auth registered as a listener the request
		// passes through the authenticator first.
		HttpResult me = client.sendGet(new HttpRequest(base + "oauth/userinfo"));
		assertEquals(200, me.statusCode);
		assertTrue(me.content.contains("demo@example.com"));
		// 60 s tokens are within the refresh threshold: the refresh-token grant ran before the request
		assertNotEquals(first, auth.getOAuthResponse().getAccessToken());
		// A freshly built authenticator reports the same refreshed token, so the token is kept
		// beyond the instance that obtained it.
		assertEquals(auth.getOAuthResponse().getAccessToken(), authenticator().getOAuthResponse().getAccessToken());
	}

	@Test
	public void bodyComesAsSentAndABodyThatBreaksOffIsAnError() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
		// uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lines", ex -> {
			byte[] body = "erste Zeile\nzweite Zeile\n".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/broken", ex -> {
			// Announces 100 bytes but writes only an 8-byte fragment and flushes without closing,
			// so the client waits for bytes that never come.
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write("{\"teil\":".getBytes(StandardCharsets.UTF_8));
			ex.getResponseBody().flush();
		});
		// A cached pool runs each exchange on its own thread, so the stalled /broken handler
		// cannot block other exchanges.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			String root = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpClient client = new HttpClient(app);
			assertEquals("erste Zeile\nzweite Zeile\n", client.sendGet(new HttpRequest(root + "/lines")).content);
			// With a 300 ms read timeout the stalled body ends the read; the result keeps the 200
			// status but carries an error, so a success code alone does not mean the body is
			// whole.
			client.setReadTimeout(300);
			HttpResult broken = client.sendGet(new HttpRequest(root + "/broken"));
			assertEquals(200, broken.statusCode);
			assertNotNull(broken.error);
		} finally {
			// stop(0) closes at once without waiting for the still open /broken exchange.
			server.stop(0);
		}
	}

	@Test
	public void oauthWrongPasswordGivesErrorAndNoToken() {
		OAuthAuthenticator auth = authenticator();
		// The FORM encoding sends the grant as a form body; a wrong password must give 400, a null
		// response, and leave no stored OAuthResponse.
		auth.setBodyEncoding(OAuthAuthenticator.BodyEncoding.FORM);
		Object[] answer = new Object[2];
		auth.authenticate("demo@example.com", "Falsch123", (status, error, response) -> {
			answer[0] = status;
			answer[1] = response;
		});
		waitFor(() -> answer[0] != null);
		assertEquals(400, answer[0]);
		assertNull(answer[1]);
		assertNull(auth.getOAuthResponse());
	}

	@Test
	public void oauthFormLoginAndRefreshKeepPlusAmpersandAndPercent() {
		// The account name holds +, & and %, which all carry meaning in form encoding; the email
		// read back from userinfo shows that login and refresh both escaped them.
		String email = Accounts.loggedInUser("bar+o&a%uth");
		OAuthAuthenticator auth = authenticator();
		auth.setBodyEncoding(OAuthAuthenticator.BodyEncoding.FORM);
		Object[] answer = new Object[1];
		auth.authenticate(email, Accounts.PASSWORD, (status, error, response) -> answer[0] = status);
		waitFor(() -> answer[0] != null);
		assertEquals(200, answer[0]);
		String first = auth.getOAuthResponse().getAccessToken();

		HttpClient client = new HttpClient(app);
		client.addConnectionListener(auth);
		HttpResult me = client.sendGet(new HttpRequest(base + "oauth/userinfo"));
		assertNotEquals(first, auth.getOAuthResponse().getAccessToken()); // the form refresh ran first
		assertEquals(email, JsonParser.parseString(me.content).getAsJsonObject().get("email").getAsString());
	}

	/**
	 * Sets METHOD_GET explicitly on the request, as the multi-request test builds its requests
	 * this way.
	 */
	private static HttpRequest get(String url) {
		HttpRequest request = new HttpRequest(url);
		request.method = HttpClient.METHOD_GET;
		return request;
	}

	@Test
	public void multiRequestDeliversAllResultsAndCachedVariantAnswersFromCacheFirst() {
		HttpClient client = new HttpClient(app);
		// client has no authenticator listener, so retailers should answer 200 and the userinfo
		// request 401.
		HttpRequest retailers = get(base + "retailer"), secret = get(base + "oauth/userinfo");
		MultiHttpRequest multi = new CachedMultiHttpRequest(app);
		multi.addRequest(client, retailers);
		multi.addRequest(client, secret);
		List<Map<HttpRequest, HttpResult>> answers = new ArrayList<>();
		// execute delivers one map from each request to its result; on this first run nothing is
		// cached, so a single callback holds both results.
		multi.execute(answers::add);
		waitFor(() -> answers.size() == 1);
		assertEquals(200, answers.get(0).get(retailers).statusCode);
		assertEquals(401, answers.get(0).get(secret).statusCode);

		CachedMultiHttpRequest again = new CachedMultiHttpRequest(app);
		again.addRequest(client, retailers);
		again.addRequest(client, secret);
		again.execute(answers::add);
		assertEquals(2, answers.size()); // the cached answer comes at once, only the OK one was kept
		assertEquals(1, answers.get(1).size());
		assertEquals(answers.get(0).get(retailers).content, answers.get(1).get(retailers).content);
		// After the cache answer, which held only the retailers result because the 401 was not
		// kept, the server round adds a third map with both results.
		waitFor(() -> answers.size() == 3);
		assertEquals(2, answers.get(2).size());
	}

	/** A caller of the cached helper: the retailer list of the stand-in. */
	private class RetailerApi extends CachedApiHelper {
		RetailerApi() {
			super(app);
		}

		@Override
		protected HttpClient getHttpClient() {
			return new HttpClient(app);
		}

		/**
		 * Left empty, so requests are sent unchanged.
		 */
		@Override
		protected void prepareAPIRequest(HttpRequest request) {
		}

		void load(APIResultHandler<JsonArray> handler) {
			// doAPIGetCall parses the response as a JsonArray and hands it to handler; the second
			// argument is passed as null.
			doAPIGetCall(new HttpRequest(base + "retailer"), null, JsonArray.class, handler);
		}
	}

	@Test
	public void cachedApiHelperAnswersFromCacheThenFromServer() {
		List<JsonArray> answers = new ArrayList<>();
		// Only the parsed result is recorded, ignoring status and error, so the list size counts
		// deliveries.
		APIResultHandler<JsonArray> handler = (status, result, error) -> answers.add(result);
		new RetailerApi().load(handler);
		waitFor(() -> answers.size() == 1);
		// The second helper answers from the cache before load returns, giving two equal entries
		// at once; the server answer arrives later as the third.
		new RetailerApi().load(handler);
		assertEquals(2, answers.size());
		assertEquals(answers.get(0), answers.get(1));
		waitFor(() -> answers.size() == 3);
		assertTrue(answers.get(2).size() > 0);
	}

	@Test
	public void sharedCookieStoreKeepsCookiesForTheNextStart() throws Exception {
		URI uri = new URI(base);
		// Two separate stores over fresh CookieManagers: the second finds the cookie only because
		// SharedCookieStore keeps it through app.
		new SharedCookieStore(app, new CookieManager()).add(uri, new HttpCookie("session", "abc"));
		List<HttpCookie> cookies = new SharedCookieStore(app, new CookieManager()).get(uri);
		assertEquals(1, cookies.size());
		assertEquals("abc", cookies.get(0).getValue());
	}

	@Test
	public void sequentialGroupKeepsOrderOfAsynchronousActions() {
		List<List<String>> done = new ArrayList<>();
		// Delays of 300, 0 and 100 ms would finish b, c, a if the actions ran side by side; the
		// expected a, b, c shows the group keeps the order in which actions were added.
		AsyncUtil.createSequentialActionGroup(later("a", 300), later("b", 0), later("c", 100))
				.setExecutionFinishedListener((ActionGroupExecutionFinishedListener<String>) done::add).execute();
		waitFor(() -> !done.isEmpty());
		assertEquals(List.of("a", "b", "c"), done.get(0));
	}

	private static AsyncAction<String> later(String value, long delay) {
		// Each call starts a new thread that sleeps for delay and then calls onResult on that
		// thread; an interrupt only cuts the sleep short.
		return callback -> new Thread(() -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException ignored) {
			}
			callback.onResult(value);
		}).start();
	}
}
