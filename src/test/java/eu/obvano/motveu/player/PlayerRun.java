package eu.obvano.motveu.player;


import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.lifecycle.LiveData;

import eu.obvano.motveu.model.Profile;
import eu.obvano.motveu.utils.ApiResponse;
import eu.obvano.motveu.responses.LoginResponse;
import eu.obvano.motveu.utils.ApiClient;
import eu.obvano.motveu.viewmodel.SubscriptionViewModel;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** A session from the middleware stand-in, read by the app's own view model, and the codecs a device offers. */
final class PlayerRun {

    private PlayerRun() {
    }

    /**
     * Logs in and picks the profile as LoginActivity does, starts MainActivity with them, lets it load the
     * session data (portal, edges, EPG ratings, vendor) and returns the player extras it puts on its intents.
     */
    static Intent session(String login, String password, long profileId) {
        // A view model used only to log in. The session MainActivity loads is read from
        // MainActivity's own view model further down.
        SubscriptionViewModel vm = new SubscriptionViewModel(ApiClient.getInstance().getVendorId(), ApiClient.getInstance().getPortalId());
        LoginResponse loginResponse = value(vm.login(login, password)).data;
        Profile profile = null;
        // The last profile with a matching id wins. If none matches, the extra carries null.
        for (Profile p : loginResponse.getProfiles()) if (p.getId() == profileId) profile = p;
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), eu.obvano.motveu.activities.MainActivity.class)
                .putExtra("login_response", loginResponse).putExtra("current_profile", profile);
        eu.obvano.motveu.activities.MainActivity main = org.robolectric.Robolectric
                .buildActivity(eu.obvano.motveu.activities.MainActivity.class, start).setup().get();
        // Waits for the home navigation item to be visible, taken as the sign that MainActivity
        // has loaded the session. Times out after 20 s.
        waitUntil(() -> main.findViewById(br.umtelecom.play.R.id.navigation_home) != null
                && main.findViewById(br.umtelecom.play.R.id.navigation_home).getVisibility() == android.view.View.VISIBLE);
        // ViewModelProvider on the activity returns the instance scoped to MainActivity, the one
        // it filled, not a fresh one.
        SubscriptionViewModel loaded = new androidx.lifecycle.ViewModelProvider(main).get(SubscriptionViewModel.class);
        Intent intent = new Intent();
        intent.putExtra("login_response", loaded.getLoginResponse());
        intent.putExtra("current_profile", loaded.getProfile());
        intent.putExtra("selected_edge", loaded.getEdge());
        intent.putExtra("vendor", loaded.getVendor());
        return intent;
    }

    /**
     * Runs the app until the LiveData delivers a value, then returns that value. The observer is
     * never removed, so later values overwrite out[0] unseen.
     */
    static <T> ApiResponse<T> value(LiveData<ApiResponse<T>> data) {
        // A one-slot array, because a lambda can only capture an effectively final variable.
        @SuppressWarnings("unchecked") ApiResponse<T>[] out = new ApiResponse[1];
        data.observeForever(r -> out[0] = r);
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    /**
     * Robolectric has no codecs: register fake ones for the stand-in's stream (H.264 160x90 video, AAC stereo audio),
     * which turn out what a decoder would for each sample: a YUV 4:2:0 frame, 1024 PCM samples of 2 channels x 2 bytes.
     */
    static void registerCodecs() {
        // Each input sample fills an output buffer with one YUV 4:2:0 frame: 160 x 90 luma bytes
        // plus half as many chroma = 21600 bytes. That is within the 64000-byte buffers.
        ShadowMediaCodec.addDecoder("c2.fake.avc.decoder", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.position(160 * 90 * 3 / 2)));
        // 1024 frames x 2 channels x 2 bytes of 16-bit PCM = 4096 bytes per AAC sample.
        ShadowMediaCodec.addDecoder("c2.fake.aac.decoder", new ShadowMediaCodec.CodecConfig(64000, 64000, (in, out) -> out.position(1024 * 2 * 2)));
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, "video/avc");
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        // Baseline at level 4 covers a 160x90 H.264 track.
        MediaCodecInfo.CodecProfileLevel baseline = new MediaCodecInfo.CodecProfileLevel();
        baseline.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        baseline.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        // The names match the decoders added above, so the listed codec and the shadow decoder are
        // the same one.
        ShadowMediaCodecList.addCodec(codec("c2.fake.avc.decoder", avc, baseline));
        ShadowMediaCodecList.addCodec(codec("c2.fake.aac.decoder", aac));
    }

    /**
     * Passing levels marks a video codec, which also gets the flexible YUV 4:2:0 colour format.
     * Without levels (audio) the colour formats stay null.
     */
    private static MediaCodecInfo codec(String name, MediaFormat format, MediaCodecInfo.CodecProfileLevel... levels) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(levels)
                        .setColorFormats(levels.length == 0 ? null : new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build();
    }

    /** A private field of the app's object (the players keep their ExoPlayer to themselves). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        // Walks up from the runtime class because the field may be declared in a superclass. The
        // nearest declaration of the name wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // An unchecked cast: a wrong T fails at the caller's assignment, not here.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new AssertionError("no field " + name);
    }

    /** The view that shows the text, or null. */
    static android.view.View findText(android.view.View root, String text) {
        // GONE and INVISIBLE both stop the search, so nothing under a hidden view is matched, even
        // if it is visible itself.
        if (root == null || root.getVisibility() != android.view.View.VISIBLE) return null;
        // Whole-text match only: a TextView whose text merely contains the wanted text does not
        // match.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            // Depth first, in child order. When the text shows twice, the first match wins.
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps what shows the text, as a finger does: the item view of its list, or the view itself. */
    static void tap(android.app.Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps what shows the text inside the view (a dialog's window, say), scrolling its lists as a finger does. */
    static void tap(android.view.View root, String text) {
        // Either the text is already on screen or a list is scrolled until it shows. Each round
        // also runs the app, so text that appears later is found.
        waitUntil(() -> findText(root, text) != null || scrollTo(root, text));
        android.view.View view = findText(root, text);
        // the finger lands on the text; the tap goes to the first view up from it that takes taps
        android.view.View target = view;
        // Stops below a RecyclerView, so a row is clicked on its item view. Also stops at the
        // window's root, whose parent is not a View. If nothing on the way has a listener, the
        // topmost view reached gets the click.
        while (!target.hasOnClickListeners() && target.getParent() instanceof android.view.View
                && !(target.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            target = (android.view.View) target.getParent();
        }
        target.performClick();
        // The condition holds at once, so this only runs the main looper's due work and the
        // click's effects land before returning.
        waitUntil(() -> true);
    }

    /** Delivers, as Android does for a singleTop activity on top, the intent the screen started to itself. */
    static void deliverNewIntent(org.robolectric.android.controller.ActivityController<?> controller) {
        // Takes the start off the activity's queue, so a second call sees the next one.
        Intent next = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
        // Only a start of the same activity class counts. Any other start, or none, fails the
        // test.
        if (next == null || !next.getComponent().getClassName().equals(controller.get().getClass().getName())) {
            throw new AssertionError("not started again: " + next);
        }
        controller.newIntent(next);
    }

    /** The URI ExoPlayer plays, once it is ready or has loaded the stream's segments. */
    static String playing(com.google.android.exoplayer2.SimpleExoPlayer exo) {
        try {
            // Buffering with data already buffered counts too: the segments have loaded even if
            // the renderers are not ready yet.
            waitUntil(() -> exo.getCurrentMediaItem() != null && (exo.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY
                    || exo.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_BUFFERING && exo.getBufferedPosition() > 0));
        } catch (AssertionError e) {
            // On timeout, the player's whole state goes into the message to show where it stopped.
            throw new AssertionError("not ready: state " + exo.getPlaybackState() + ", error " + exo.getPlayerError()
                    + ", item " + (exo.getCurrentMediaItem() == null ? null : exo.getCurrentMediaItem().playbackProperties.uri)
                    + ", pos " + exo.getCurrentPosition() + ", buffered " + exo.getBufferedPosition() + ", loading " + exo.isLoading()
                    + ", video " + exo.getVideoFormat() + ", audio " + exo.getAudioFormat() + ", pwr " + exo.getPlayWhenReady()
                    + ", window " + exo.getCurrentWindowIndex() + "/" + exo.getCurrentTimeline().getWindowCount());
        }
        return exo.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Waits until the screen shows the text; says what it shows if it never does. */
    static void waitForText(android.app.Activity activity, String text) {
        try {
            waitUntil(() -> eu.obvano.motveu.AppRun.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not on screen:\n" + eu.obvano.motveu.AppRun.texts(activity));
        }
    }


    /**
     * Runs the app until the condition holds, with its clock running as a device's does: Robolectric's
     * clock stands still unless moved, and ExoPlayer's loading threads wait on it for their retries.
     */
    static void waitUntil(java.util.function.BooleanSupplier condition) {
        // 20 s of wall time. Robolectric's clock moves only by the idling below.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Moves the app clock 20 ms and runs what falls due. The 10 ms sleep lets ExoPlayer's
            // own threads run in real time.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs tasks already due, so the caller sees the state it waited for.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Scrolls the lists inside the view, item by item, until one shows the text. */
    private static boolean scrollTo(android.view.View view, String text) {
        // An invisible list is not scrolled. Lists inside a list's rows are searched for text but
        // not scrolled.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.getVisibility() == android.view.View.VISIBLE) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            // A null adapter means nothing to scroll.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                // Measures and lays out the list at its current size after each scroll, so the row
                // at position i is bound before findText looks.
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                if (findText(list, text) != null) return true;
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
