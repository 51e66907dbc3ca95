/*
 * Runs the app's API clients against a local HTTP server that records each request's headers and
 * body and answers every request with status 200 and the JSON held in reply. setUp binds the
 * server to a free port, then initialises device identification, ApiClient pointed at the server's
 * csms/ and mw/ paths, and the CSMS credentials, all before any service is created. The tests
 * check the CSMS Authorization signature, the MW headers, how customer config and registration
 * replies are parsed, and which fields a registration form serializes. Each test sets reply before
 * making its call, because the handler reads it on every request.
 */
package eu.obvano.motveu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import eu.obvano.motveu.api.AccountApi;
import eu.obvano.motveu.api.ProfileApi;
import eu.obvano.motveu.model.CsmsBody;
import eu.obvano.motveu.model.CustomerConfig;
import eu.obvano.motveu.model.MwBody;
import eu.obvano.motveu.model.RegistrationResponse;
import eu.obvano.motveu.model.forms.Form;
import eu.obvano.motveu.model.forms.RegistrationForm;
import eu.obvano.motveu.responses.CsmsResponse;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer as the app joins it: ApiClient's Retrofit and Gson, the CSMS and MW headers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * A minimal customer config with one customer column, one contact type and one device type,
     * and empty address sections; tests derive variants from it by text replacement.
     */
    private static final String CUSTOMER_CONFIG = "{\"status\":1,\"response\":{"
            + "\"customerColumns\":{\"viewers_firstname\":{\"label\":\"First name\",\"type\":\"text\",\"optional\":false,\"order\":1}},"
            + "\"addressFormLayout\":[],"
            + "\"contactTypes\":{\"email\":{\"label\":\"E-mail\",\"min\":1,\"max\":2}},"
            + "\"addressTypes\":[],"
            + "\"deviceTypes\":{\"motv\":{\"registrationPinRequired\":true,\"registrationShowPin\":true}}}}";

    private HttpServer server;
    /**
     * reply is set by the test before a request and read by the handler on the server's thread;
     * received and receivedBody hold only the last request.
     */
    private String reply;
    private Headers received;
    private String receivedBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Context context = RuntimeEnvironment.getApplication();
        DeviceIdentification.init(context);
        ApiClient.initialize(context);
        ApiClient.getInstance().configure(base + "csms/", base + "mw/", 1, 1);
        CsmsCredentials.init(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Lower-case hex of the SHA-1 of the UTF-8 text, two digits per byte, matching the signature
     * part of the header.
     */
    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String base64(String text) {
        // Uses the platform default charset, unlike sha1; NO_WRAP keeps the result on one line, as
        // a header value must be.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private CustomerConfig fetchCustomerConfig() throws Exception {
        // Posts an empty CsmsBody with freshly built auth headers and unwraps the response field;
        // a reply that fails to parse throws out of execute.
        AccountApi api = ApiClient.getInstance().createCsmsService(AccountApi.class);
        CsmsResponse<CustomerConfig> response = api.getCustomerConfig(CsmsCredentials.getInstance().createAuthHeaders(),
                new CsmsBody(Collections.emptyMap())).execute().body();
        return response.getResponse();
    }

    @Test
    public void csmsRequestIsSignedWithTheConfiguredUserAndSecret() throws Exception {
        reply = CUSTOMER_CONFIG;
        CsmsCredentials.getInstance().setCredentials("user:1", "user-secret");
        fetchCustomerConfig();
        String auth = received.getFirst("Authorization");
        // The user "user:1" itself contains a colon, so the header is split from the right: the
        // last colon comes before the hash, the one before it comes before the timestamp, and
        // everything earlier is the user.
        int hashAt = auth.lastIndexOf(':');
        int tsAt = auth.lastIndexOf(':', hashAt - 1);
        String user = auth.substring(0, tsAt);
        String ts = auth.substring(tsAt + 1, hashAt);
        assertEquals("user:1", user);
        // The timestamp is in seconds and must be within 5 s of the test's clock.
        assertTrue(Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) < 5);
        // The signature is the SHA-1 of timestamp, user and secret concatenated in that order.
        assertEquals(sha1(ts + "user:1" + "user-secret"), auth.substring(hashAt + 1));
        assertEquals("{\"data\":{}}", receivedBody);

        // After reset the default credentials apply; their user has no colon, so a plain three-way
        // split works.
        CsmsCredentials.getInstance().reset();
        fetchCustomerConfig();
        auth = received.getFirst("Authorization");
        String[] parts = auth.split(":");
        assertEquals("play", parts[0]);
        assertEquals(sha1(parts[1] + "play" + "play-secret"), parts[2]);
    }

    @Test
    public void mwRequestsCarryTokenDeviceLanguageAndProfile() throws Exception {
        reply = "{\"status\":1,\"response\":[]}";
        ProfileApi api = ApiClient.getInstance().createMwService(ProfileApi.class);
        api.getProfiles(RequestHeaders.createTokenHeaders("tok"), new MwBody(Collections.emptyMap())).execute();
        // Token headers add the Bearer token; devicesType and language go out base64-encoded, the
        // language being the locale's three-letter ISO code.
        assertEquals("Bearer tok", received.getFirst("Authorization"));
        assertEquals("YW5kcm9pZA==", received.getFirst("devicesType"));
        assertEquals(base64(Locale.getDefault().getISO3Language()), received.getFirst("language"));
        // Token headers alone send no profilesId.
        assertFalse(received.containsKey("profilesId"));

        api.reportAudioChange(RequestHeaders.createProfileHeaders("tok", 123L), new MwBody(Collections.singletonMap("language", "eng"))).execute();
        // createProfileHeaders adds profilesId, and the body wraps the map under "data".
        assertEquals("MTIz", received.getFirst("profilesId"));
        assertEquals("{\"data\":{\"language\":\"eng\"}}", receivedBody);
    }

    @Test
    public void customerConfigIsReadFromItsKeyedObjects() throws Exception {
        reply = CUSTOMER_CONFIG;
        CustomerConfig config = fetchCustomerConfig();
        // The server sends columns, contact types and device types as objects keyed by name; they
        // come back as lists whose entries carry that key, e.g. viewers_firstname with the label
        // "First name".
        assertEquals(1, config.getCustomerColumns().size());
        assertEquals("viewers_firstname", config.getCustomerColumns().get(0).getKey());
        assertEquals("First name", config.getCustomerColumns().get(0).getLabel());
        assertTrue(config.getAddressColumns().isEmpty());
        assertEquals("email", config.getContactTypes().get(0).getKey());
        assertEquals(1, config.getContactTypes().get(0).getMin());
        // The device type is read from the "motv" key.
        assertTrue(config.getDeviceType().isRegistrationShowPin());

        reply = CUSTOMER_CONFIG.replace("\"addressTypes\":[],", ""); // a config without a section has none of it
        assertTrue(fetchCustomerConfig().getAddressTypes().isEmpty());

        reply = CUSTOMER_CONFIG.replace("\"motv\"", "\"stb\"");
        // With the key renamed there is no device type the parser accepts, and the failure
        // surfaces as JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, this::fetchCustomerConfig);
    }

    @Test
    public void registrationErrorsArriveAsTextAndSuccessAsNoError() throws Exception {
        AccountApi api = ApiClient.getInstance().createCsmsService(AccountApi.class);
        CsmsBody body = new CsmsBody(Collections.emptyMap());
        // A success answers with an object in response and yields no error message; a failure
        // answers with a bare string, which becomes the error message.
        reply = "{\"status\":1,\"response\":{\"customers_id\":5}}";
        RegistrationResponse ok = api.register(CsmsCredentials.getInstance().createAuthHeaders(), body).execute().body().getResponse();
        assertNull(ok.getErrorMessage());

        reply = "{\"status\":1,\"response\":\"General Error\"}";
        RegistrationResponse failed = api.register(CsmsCredentials.getInstance().createAuthHeaders(), body).execute().body().getResponse();
        assertEquals("General Error", failed.getErrorMessage());
    }

    @Test
    public void registrationFormSendsFilledFieldsOnly() throws Exception {
        reply = CUSTOMER_CONFIG;
        CustomerConfig config = fetchCustomerConfig();
        RegistrationForm form = new RegistrationForm(RuntimeEnvironment.getApplication(), config, null);
        // Every account field gets a value: login gets "ana", every other field gets "secret".
        for (Form.Field<CustomerConfig.CustomerColumn> field : form.getAccount()) {
            field.setValue(field.getKey().equals("login") ? "ana" : "secret");
        }
        form.getGeneral().get(0).setValue("Ana");
        CustomerConfig.ContactType email = config.getContactTypes().get(0);
        // Fills the first email contact; addContactWithType then adds a second, empty one.
        form.getContacts().get(email).get(0).setValue("ana@example.com");
        form.addContactWithType(email);

        // The serializer is registered only on this Gson, so the JSON checked is exactly what
        // RegistrationFormSerializer produces.
        Gson gson = new GsonBuilder().registerTypeAdapter(RegistrationForm.class, new RegistrationFormSerializer()).create();
        JsonObject json = gson.toJsonTree(form).getAsJsonObject();
        assertEquals("ana", json.get("login").getAsString());
        assertFalse(json.has("repeat_password"));
        assertEquals("Ana", json.get("viewers_firstname").getAsString());
        // The empty address sections produce no addresses key, and the added contact left empty is
        // not sent, leaving one contact.
        assertFalse(json.has("addresses"));
        assertEquals(1, json.getAsJsonArray("contacts").size());
        assertEquals("email", json.getAsJsonArray("contacts").get(0).getAsJsonObject().get("viewers_contact_type").getAsString());
    }
}
