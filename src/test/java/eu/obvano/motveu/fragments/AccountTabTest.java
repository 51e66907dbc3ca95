/*
 * Drives the app under Robolectric through log-in, profile choice and the Account tab, using a
 * MiddlewareServer that setUp starts and tearDown stops around each test. Each test builds
 * MainActivity, fills in the log-in form and follows the started activities to the tabs. It then
 * taps rows and menu items, or calls web-client and scanner callbacks directly, and checks the
 * intents, preferences, Realm rows and WorkManager jobs that result. A login helper and
 * accountRows come before any row is clicked. drainStarted empties the queue of started intents so
 * the next lookup sees only what the following tap starts.
 */
package eu.obvano.motveu.fragments;

import static eu.obvano.motveu.AppRun.follow;
import static eu.obvano.motveu.AppRun.texts;
import static eu.obvano.motveu.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.umtelecom.play.R;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import eu.obvano.motveu.AppRun;
import eu.obvano.motveu.activities.ChangeLanguageActivity;
import eu.obvano.motveu.activities.ChangeProfileActivity;
import eu.obvano.motveu.activities.LoginActivity;
import eu.obvano.motveu.activities.MainActivity;
import eu.obvano.motveu.activities.PinActivity;
import eu.obvano.motveu.activities.QrCodeScannerActivity;
import eu.obvano.motveu.activities.SelectProfileActivity;
import eu.obvano.motveu.activities.TvPlayerActivity;
import eu.obvano.motveu.model.Channel;
import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.utils.ClearCacheWorker;
import eu.obvano.motveu.utils.UnregisterFirebaseIdWorker;

import io.realm.Realm;

import java.security.Permission;
import java.util.List;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The Account tab and what it opens, web sections and the rate prompt, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    /**
     * Created in setUp and stopped in tearDown, so each test has its own server; its baseUrl is
     * the prefix of every web URL the tests expect.
     */
    private MiddlewareServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startMiddleware();
        TvTabTest.freshInstall();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a new server.
        server.stop();
    }

    /**
     * Takes started intents off the shadow's queue until none is left. Tests call it before a tap
     * so the next getNextStartedActivity returns the intent that tap starts, not an older one such
     * as the profile screen's.
     */
    private static void drainStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) { }
    }

    /** Logs Anna in and picks her "Anna" profile (its PIN is not asked) on the profile screen. */
    private static FragmentActivity annaMain() {
        // MainActivity is built and set up, and the activity follow returns for it is used as the
        // log-in form.
        Activity loginScreen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((EditText) loginScreen.findViewById(R.id.edit_text_login)).setText("anna@play.test");
        ((EditText) loginScreen.findViewById(R.id.edit_text_password)).setText("anna123");
        // The log-in reply arrives asynchronously, so the test polls until the log-in screen has
        // queued its next activity before following it.
        loginScreen.findViewById(R.id.button_login).performClick();
        waitUntil(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
        return pickProfile(follow(loginScreen), "Anna");
    }

    /**
     * Waits for main to start the profile screen, checks that it is SelectProfileActivity, taps
     * the row with the given name, then follows to the activity that tap starts and waits for its
     * tabs. Used both after a typed log-in and for a relaunch that needs no form.
     */
    private static FragmentActivity pickProfile(Activity main, String name) {
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity select = follow(main);
        assertTrue(select instanceof SelectProfileActivity);
        click(select.findViewById(R.id.recyclerview), R.id.text_view_name, name);
        return tabs(follow(select));
    }

    /**
     * Polls until the bottom navigation's Home item exists and is visible; callers click
     * navigation items on the returned activity.
     */
    private static FragmentActivity tabs(Activity main) {
        waitUntil(() -> main.findViewById(R.id.navigation_home) != null
                && main.findViewById(R.id.navigation_home).getVisibility() == View.VISIBLE);
        return (FragmentActivity) main;
    }

    /** Clicks the row of a list that shows the text, scrolling to it as a finger would. */
    private static void click(RecyclerView list, int textId, String text) {
        // Rows arrive after a reply, so this waits for at least one item before scrollTo searches
        // the list; otherwise the assert below could fail on an empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View row = TvTabTest.scrollTo(list, textId, text);
        assertNotNull("no row " + text, row);
        row.performClick();
    }

    /**
     * Switches to the Account tab and waits until the fragment container holds an AccountFragment.
     * The list is looked up on the whole activity, so it is the first view with id recycler_view
     * found there.
     */
    private static RecyclerView accountRows(FragmentActivity main) {
        main.findViewById(R.id.navigation_account).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AccountFragment);
        return main.findViewById(R.id.recycler_view);
    }

    @Test
    public void accountRowsChangeProfileThroughThePinOfAProtectedProfile() {
        FragmentActivity main = annaMain();
        RecyclerView rows = accountRows(main);
        waitUntil(() -> texts(main).contains("Change profile"));
        String shown = texts(rows);
        // The pattern has no dot, so it matches only when the list text is exactly these five rows
        // in this order, each followed by a newline.
        assertTrue(shown, shown.matches("(?s)Change profile\nAnna\nChange language\nPurchase\nLog out\n"));
        // Clears the intents queued so far so that follow below reaches ChangeProfileActivity.
        drainStarted(main);

        click(rows, R.id.text_view_title, "Change profile");
        Activity change = follow(main);
        assertTrue(change instanceof ChangeProfileActivity);
        // The list must hold both profiles of the account before the second is tapped.
        waitUntil(() -> ((RecyclerView) change.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 2);
        click(change.findViewById(R.id.recyclerview), R.id.text_view_name, "Kids");
        // Picking the protected profile starts PinActivity instead of switching, and passes that
        // profile, id 12, as current_profile.
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12L, ((Profile) next.getSerializableExtra("current_profile")).getId());
    }

    @Test
    public void changeLanguageStoresTheChoiceAndAsksForARestart() {
        FragmentActivity main = annaMain();
        RecyclerView rows = accountRows(main);
        drainStarted(main);
        click(rows, R.id.text_view_title, "Change language");
        Activity languages = follow(main);
        assertTrue(languages instanceof ChangeLanguageActivity);
        RecyclerView list = languages.findViewById(R.id.recycler_view);
        View system = TvTabTest.itemWith(list, R.id.text_view_title, "System language");
        // Before anything is picked, the System language row shows its decoration image.
        assertEquals(View.VISIBLE, system.findViewById(R.id.image_view_decoration).getVisibility());
        assertTrue(texts(languages).contains("Čeština"));

        // ProcessPhoenix ends the process after asking for the restart: keep the test's JVM alive
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so that installing this manager and restoring the old one
        // in finally are not refused; checkExit turns System.exit into an exception that unwinds
        // back into this test.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(list, R.id.text_view_title, "Čeština");
            // Reaching fail means the tap returned without trying to exit.
            fail("no restart");
        } catch (SecurityException expected) {
            // The message carries the status passed to exit, here 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored whatever the outcome, so later tests in the same JVM run without the exit
            // trap.
            System.setSecurityManager(before);
        }
        // The choice was stored as cs under language_key in the default shared preferences before
        // the exit.
        assertEquals("cs", PreferenceManager.getDefaultSharedPreferences(languages).getString("language_key", null));
        Intent phoenix = shadowOf(languages).getNextStartedActivity();
        // The restart goes through the ProcessPhoenix activity, which carries the intents to
        // relaunch in phoenix_restart_intents; the first must be MainActivity.
        assertEquals("com.jakewharton.processphoenix.ProcessPhoenix", phoenix.resolveActivityInfo(languages.getPackageManager(), 0).name);
        List<Intent> restart = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(MainActivity.class.getName(), restart.get(0).getComponent().getClassName());
        assertTrue(languages.isFinishing());
    }

    @Test
    public void customPurchaseOpensWithTheSessionAndItsEndUrlOpensThePlayer() {
        FragmentActivity main = annaMain();
        RecyclerView rows = accountRows(main);
        click(rows, R.id.text_view_title, "Purchase");
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG) != null);
        WebFragment web = (WebFragment) main.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG);
        // covers holds when the web fragment's view is clickable with an opaque background, so it
        // hides the tabs below and takes their taps.
        assertTrue(ContentRun.covers(web.requireView()));
        WebView view = web.getWebView();
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        Uri url = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // Without its query the URL must be the server's web/purchase page; the query carries the
        // session: customer 1001, profile 11, and a token that is only checked to be present.
        assertEquals(server.baseUrl() + "web/purchase", url.buildUpon().clearQuery().build().toString());
        assertEquals("1001", url.getQueryParameter("customers_id"));
        assertEquals("11", url.getQueryParameter("profiles_id"));
        assertNotNull(url.getQueryParameter("customers_token"));
        drainStarted(main);

        // the page, once paid, goes to the end URL naming the channel bought
        Uri end = Uri.parse(server.baseUrl() + "web/purchase/done?channels_id=4");
        // true means the client handles the end URL itself instead of loading it; the asserts
        // below check that it started the player with channel_id 4 and removed the web fragment.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(end)));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(4L, player.getLongExtra("channel_id", 0));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG));
    }

    /**
     * A minimal WebResourceRequest for shouldOverrideUrlLoading: a main-frame GET made by a
     * gesture, not a redirect, with no headers.
     */
    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void loggingOutClearsTheCacheAndTheSession() throws Exception {
        // the workers wait for a validated network, as a phone on line has
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities are tied to whatever network getActiveNetwork returns, so queries about
        // the active network see both INTERNET and VALIDATED.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        FragmentActivity main = annaMain();
        // Opening the TV tab fills Realm with channels; waiting for a count above zero gives
        // log-out something to clear, so the zero asserted later is not trivially true.
        try (Realm realm = Realm.getDefaultInstance()) {
            main.findViewById(R.id.navigation_tv).performClick();
            waitUntil(() -> realm.where(Channel.class).count() > 0);
        }
        RecyclerView rows = accountRows(main);
        drainStarted(main);
        click(rows, R.id.text_view_title, "Log out");

        WorkManager wm = WorkManager.getInstance(main);
        // the push token is unsubscribed too (PushAndWorkersTest follows it to the stand-in)
        waitUntil(() -> finished(wm, ClearCacheWorker.class.getName()) && finished(wm, UnregisterFirebaseIdWorker.class.getName()));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(Channel.class).count());
        }
        // peek leaves the restart intent queued for the follow calls below.
        Intent restart = shadowOf(main).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries no current_profile, so no profile from the old session is passed on.
        assertFalse(restart.hasExtra("current_profile"));
        // the session is gone: the restarted app, and the next launch, show the log-in screen
        assertTrue(follow(follow(main)) instanceof LoginActivity);
        // A fresh MainActivity, built as a launch would, also lands on log-in, so the session is
        // not kept in storage either.
        assertTrue(follow(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof LoginActivity);
    }

    /**
     * Blocks on the WorkManager future for the tag; true only for exactly one job in SUCCEEDED, so
     * a duplicate enqueue keeps it false. Checked exceptions from get become an AssertionError,
     * which the polling lambda can throw.
     */
    private static boolean finished(WorkManager wm, String tag) {
        try {
            List<WorkInfo> infos = wm.getWorkInfosByTag(tag).get();
            return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void qrCodeLogsTheTvInAndAWrongCodeShowsTheError() throws Exception {
        FragmentActivity main = annaMain();
        accountRows(main);
        drainStarted(main);
        // The scan action is a menu item, clicked through the shadow, which returns whether the
        // item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.item_qr_scan));
        QrCodeScannerActivity scanner = (QrCodeScannerActivity) follow(main);

        // Text that is not a number shows the invalid-code message at once, with no waiting.
        scan(scanner, "not a number");
        assertTrue(texts(scanner).contains("This is not a valid code."));
        // A numeric code that is refused replaces that message with other non-empty text and
        // leaves the scanner open.
        scan(scanner, "999999");
        waitUntil(() -> !texts(scanner).contains("This is not a valid code.") && texts(scanner).length() > 0);
        assertFalse(scanner.isFinishing());

        // An accepted code finishes the scanner and shows a toast.
        scan(scanner, "246810");
        waitUntil(scanner::isFinishing);
        assertEquals("The code was accepted.", ShadowToast.getTextOfLatestToast());
    }

    /** A code as zxing's decoder thread hands it on: a message to the scanner's BarcodeView handler. */
    private static void scan(QrCodeScannerActivity scanner, String text) throws Exception {
        // resultHandler is private in BarcodeView, so reflection makes it readable before the
        // message is sent to it.
        java.lang.reflect.Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // Idling the main looper runs the handler and the scanner's result callback before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPortalSectionGivenAsAUrlOpensInAWebView() throws Exception {
        // The server's private data object holds the portal JsonObject, edited in place before
        // log-in so the portal data the app fetches includes a URL for the live section.
        java.lang.reflect.Field data = MiddlewareServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Object content = data.get(server);
        java.lang.reflect.Field portal = content.getClass().getDeclaredField("portal");
        portal.setAccessible(true);
        ((JsonObject) portal.get(content)).addProperty("motv_portals_section_live_url", server.baseUrl() + "web/live");

        FragmentActivity main = annaMain();
        main.findViewById(R.id.navigation_tv).performClick();
        // Waits for both the TV tab fragment and its current page, which can be null right after
        // the tab shows.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TvFragment
                && ((TvFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getCurrentFragment() != null);
        Fragment page = ((TvFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getCurrentFragment();
        assertTrue(page instanceof WebFragment);
        WebView view = ((WebFragment) page).getWebView();
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The page loads exactly the configured URL, unchanged.
        assertEquals(server.baseUrl() + "web/live", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theRatePromptShowsOnTheFifthSessionOnly() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the count is 4 before the app starts and this log-in is
        // the fifth session.
        app.getSharedPreferences("sprefs", Context.MODE_PRIVATE).edit().putInt("sessions_count", 4).commit();
        FragmentActivity fifth = annaMain();
        waitUntil(() -> texts(fifth).contains("Do you enjoy the app? Rate it."));
        // The count moved from 4 to 5 with this start.
        assertEquals(5, app.getSharedPreferences("sprefs", Context.MODE_PRIVATE).getInt("sessions_count", 0));

        // the sixth session, started as the launcher starts it, logs in with the stored token
        FragmentActivity sixth = pickProfile(Robolectric.buildActivity(MainActivity.class).setup().get(), "Anna");
        // The count reaches 6 and the prompt is absent, so it shows only for the fifth session.
        assertEquals(6, app.getSharedPreferences("sprefs", Context.MODE_PRIVATE).getInt("sessions_count", 0));
        assertFalse(texts(sixth).contains("Do you enjoy the app? Rate it."));
    }
}
