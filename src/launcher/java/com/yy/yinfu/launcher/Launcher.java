/*
 * Runs the app inside a Robolectric test and drives it from script lines on standard input. main
 * runs the nested App class through JUnitCore. Before the application exists, startStandIns brings
 * up local servers and writes their addresses into system properties. run then registers helper
 * activities, starts the manifest's launch activity and loops: it echoes each line, hands it to
 * act, then calls settle. The shared state is the stack of ActivityControllers: act only triggers
 * things, settle starts the activities the app asked for, pops finished ones and delivers their
 * results through resultTo, and print dumps the top of the stack.
 */
package com.yy.yinfu.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Pair;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.WeakHashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.yy.pushsvc.report.YYPushDeviceInfoHttp;
import com.yy.yinfu.room.api.foundation.IRoomApiService;
import com.yy.yinfu.crossplatform.web.WebJsBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;
import standin.Accounts;
import standin.ApiServer;
import standin.ChatRoomServer;
import standin.FlowerServer;
import standin.FollowServer;
import standin.LoginServer;
import standin.MediaStoreProvider;
import standin.MikeServer;
import standin.MvServer;
import standin.PictureAppActivity;
import standin.RoomServer;
import standin.SongServer;
import standin.ServiceServer;
import standin.ShareTargetActivity;
import standin.SignInActivity;
import tv.athena.core.service.ServiceManager;
import tv.athena.auth.api.AuthModel;
import tv.athena.share.api.ShareApi;
import tv.athena.thirdparty.impl.ThirdPartySignIn;

/**
 * The host: starts the servers' stand-ins, runs the app under Robolectric from its manifest, follows every activity it starts and
 * takes one action a line from standard input (tap ID, type ID TEXT, back, wait MS, screen, link URI,
 * flutter MODULE METHOD JSON, web MODULE METHOD JSON, swipe ID up|down|left|right, network on|off, and the acts of
 * other users: kick UID (the server forces that user out), invite UID (that user invites this one to sing together),
 * say UID TEXT (that member chats in the app's room), kickroom UID (the room's owner kicks that user out of it),
 * mic UID SEAT (that member takes a seat of the app's room) and flower UID (that member sends the user a flower)).
 * After each it prints the screen and writes it to target/screens/NNN.png.
 */
public final class Launcher {
    /**
     * Runs App as a JUnit test so the Robolectric runner builds the sandbox and loads the app.
     * Each failure's trace goes to stderr, and the process exits with 0 only when the run passed.
     */
    public static void main(String[] args) throws Exception {
        // Robolectric's own logging goes to stderr, which keeps standard output for the action
        // transcript.
        System.setProperty("robolectric.logging", "stderr");
        Result result = new JUnitCore().run(App.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes root.draw in print render real pixels, so the PNG files show the
     * screen rather than blank bitmaps.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class App {
        /**
         * The activities the host has started, with the top at the head (push/peek). Only start
         * adds to it. settle removes the ones that are finishing, and a CLEAR_TASK start empties
         * it.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /** For an activity started for a result: who asked, and with which intent. */
        private final Map<Activity, Pair<Activity, Intent>> resultTo = new HashMap<>();
        /**
         * The last permission request already answered. getLastRequestedPermission keeps returning
         * the same request, so the identity check in settle stops it being granted again on every
         * pass.
         */
        private ShadowActivity.PermissionsRequest answered;
        /** The page each web view loaded; later loads are the page's scripts. */
        private static final Map<WebView, String> pages = new WeakHashMap<>();
        /** The long-connection server's stand-in, for kick, its chat rooms, for say and kickroom, and its follow service, for invite. */
        private static ServiceServer server;
        private static ChatRoomServer chatRooms;
        private static FollowServer follow;
        /** The mike and flower services' stand-ins, for mic and flower. */
        private static MikeServer mikes;
        private static FlowerServer flowers;
        /**
         * How many toasts have been printed so far. print compares this with
         * ShadowToast.shownToastCount and prints only when the count has grown, and then only the
         * latest toast, even when several appeared since the last screen.
         */
        private int toasts;
        /**
         * The number of the next PNG, counting from 0. The first screen is 000.png and the third
         * is 002.png.
         */
        private int screens;

        /** Before the app: the servers' stand-ins, on free ports of this machine that the app's settings name. */
        @BeforeClass
        public static void startStandIns() throws Exception {
            // All the services and the ApiServer receive this one Accounts instance.
            Accounts accounts = new Accounts();
            // The port actually taken is read back through server.port() when the property is set
            // below.
            server = new ServiceServer(0);
            new LoginServer(server, accounts);
            chatRooms = new ChatRoomServer(server, accounts);
            new RoomServer(server, accounts);
            new SongServer(server, accounts);
            follow = new FollowServer(server, accounts);
            mikes = new MikeServer(server, accounts);
            // Leaving a chat room is reported to the mike service's left method, which ties seat
            // state to room membership.
            chatRooms.onLeave(mikes::left);
            new MvServer(server, accounts, mikes);
            flowers = new FlowerServer(server, accounts);
            // These properties are set in @BeforeClass, so they already exist when the runner
            // creates the application for the run test.
            System.setProperty("yinfu.svc.server", "127.0.0.1:" + server.port());
            System.setProperty("yinfu.api.server", new ApiServer(0, accounts).url());
        }

        /**
         * The whole session is this one test. A RuntimeException from an action is printed with
         * "!" and the loop goes on. Any other exception ends the test as a failure. End of input
         * ends the run.
         */
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            // These registrations come before the first start, so the app can resolve the sign-in,
            // share and picture intents and has the push token from its first screen on.
            installSignInApps(app);
            installPictureApps(app);
            deliverPushToken();
            installMediaPlayer();
            // The launch activity comes from the manifest. start resolves the intent and pushes
            // the first controller.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // This runs the first activity's pending work and prints the first screen, 000.png.
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                // flutter and web lines split into at most 4 words, so JSON that contains spaces
                // stays whole in words[3]. Other lines split into at most 3, so the text of type
                // or say keeps its spaces in words[2]: "say 42 hello there" gives ["say", "42",
                // "hello there"]. A double space produces an empty word.
                String[] words = line.trim().split(" ", line.trim().startsWith("flutter ") || line.trim().startsWith("web ") ? 4 : 3);
                System.out.println("> " + line.trim());
                try {
                    // A missing argument (ArrayIndexOutOfBoundsException) or an unparsable number
                    // (NumberFormatException) is a RuntimeException. It is reported here, and the
                    // screen is still settled and printed.
                    act(words);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                // settle runs after every line, failed or not, so each input line produces one
                // screen.
                settle();
            }
        }

        /**
         * Dispatches on the first word. Later words are indexed directly, so a line that is
         * missing a required argument fails with an exception that run reports.
         */
        private void act(String[] words) throws Exception {
            // top is null once every activity has finished and the stack is empty.
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            // Only wait, kick, link, invite and network may run with no activity showing. say,
            // kickroom, mic and flower act on the servers but are not in this list, so they also
            // need a showing activity.
            if (top == null && !words[0].equals("wait") && !words[0].equals("kick") && !words[0].equals("link")
                    && !words[0].equals("invite") && !words[0].equals("network")) {
                throw new IllegalStateException("no activity is showing");
            }
            switch (words[0]) {
                case "tap":
                    // as a finger does, the tap goes to the clickable view under it: the view or one around it
                    View tapped = view(top, words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                    // The climb stops at the root of the tree, whose parent is not a View.
                    while (!tapped.isClickable() && tapped.getParent() instanceof View) {
                        tapped = (View) tapped.getParent();
                    }
                    // A view that cannot take a tap raises an error instead of silently doing
                    // nothing.
                    if (!tapped.isClickable() || !tapped.isEnabled()) {
                        throw new IllegalStateException(words[1] + " does not take a tap now");
                    }
                    // performClick calls the click listener directly. No touch events are
                    // dispatched, so touch listeners do not see this tap.
                    tapped.performClick();
                    break;
                case "swipe":
                    // Only the first matching view is swiped. A direction other than the four
                    // words gives dx and dy of 0, which is a drag that stays in place.
                    swipe(view(top, words[1], 1), words[2]);
                    break;
                case "network":
                    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
                    // "on" installs a connected Wi-Fi network. Any other word leaves no active
                    // network.
                    shadowOf(connectivity).setActiveNetworkInfo(words[1].equals("on") ? ShadowNetworkInfo.newInstance(
                            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                    // The broadcast lets receivers registered for CONNECTIVITY_ACTION react.
                    // Without it, the change would show only in later queries.
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    break;
                case "invite":
                    // The uid given on the line is the inviter. The invitee is the uid the app is
                    // signed in as.
                    follow.invite(Long.parseLong(words[1]), AuthModel.Companion.getUid());
                    break;
                case "type":
                    TextView field = (TextView) view(top, words[1], 1);
                    // A TextView whose text is not Editable, such as a plain label, gets setText
                    // instead. With no TEXT word the field is cleared.
                    if (field.getText() instanceof Editable) {
                        // as a keyboard does: an edit of the field's text, which its input filters see
                        ((Editable) field.getText()).replace(0, field.getText().length(), words.length > 2 ? words[2] : "");
                    } else {
                        field.setText(words.length > 2 ? words[2] : "");
                    }
                    break;
                case "back":
                    // a showing dialog takes the back key first
                    Dialog shown = shownDialog();
                    if (shown != null && shown.isShowing()) {
                        shown.onBackPressed();
                    } else if (shownPopup() != null) {
                        shownPopup().dismiss();
                    } else {
                        top.onBackPressed();
                    }
                    break;
                case "wait":
                    // Both the main looper's clock and real time advance, in steps of at most 50
                    // ms. Delayed main-thread tasks fall due, and work on other threads, such as
                    // server replies, gets real time to arrive. "wait 120" runs steps of 50, 50
                    // and 20 ms.
                    for (long left = Long.parseLong(words[1]); left > 0; left -= 50) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
                        Thread.sleep(Math.min(50, left));
                    }
                    break;
                case "screen":
                    break;
                case "kick":
                    // The app's reaction shows in the settle and print that follow this action.
                    server.forceUnbind(Long.parseLong(words[1]), null, 1, "kicked out by the server");
                    break;
                case "say":
                    // say returns false when the uid is not a member of the app's current room.
                    // currentRoom is read again for the error message.
                    if (!chatRooms.say(currentRoom(), Long.parseLong(words[1]), words.length > 2 ? words[2] : "")) {
                        throw new IllegalArgumentException(words[1] + " is not in room " + currentRoom());
                    }
                    break;
                case "kickroom":
                    // kickByOwner answers with a code. Anything other than ChatRoomServer.OK is
                    // reported together with that code.
                    int kicked = chatRooms.kickByOwner(currentRoom(), Long.parseLong(words[1]));
                    if (kicked != ChatRoomServer.OK) {
                        throw new IllegalArgumentException("room " + currentRoom() + " refused the kick: " + kicked);
                    }
                    break;
                case "mic":
                    // words[2] is the seat number. Any code other than MikeServer.OK is reported.
                    int seat = mikes.gain(currentRoom(), Long.parseLong(words[1]), Integer.parseInt(words[2]));
                    if (seat != MikeServer.OK) {
                        throw new IllegalArgumentException("room " + currentRoom() + " refused the seat: " + seat);
                    }
                    break;
                case "flower":
                    // One flower goes from the given uid to the signed-in uid in the current room.
                    // A result of 0 means it was sent.
                    int sent = flowers.send(Long.parseLong(words[1]), AuthModel.Companion.getUid(), currentRoom(), 1, null).result;
                    if (sent != 0) {
                        throw new IllegalArgumentException(words[1] + " could not send a flower: " + sent);
                    }
                    break;
                case "link":
                    // start resolves the VIEW intent. When no activity matches, it returns without
                    // starting anything. This is the one action that starts an activity directly
                    // rather than through settle.
                    start(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                    break;
                case "flutter":
                    // The method name joins MODULE and METHOD with an underscore, and the raw JSON
                    // text is the argument, or null when absent: "flutter room join {}" calls
                    // "room_join" with "{}". printResult prints the answer.
                    FlutterView page = Objects.requireNonNull(find(top.getWindow().getDecorView(), FlutterView.class), "no Flutter page is showing");
                    page.getPluginRegistry().registrarFor(FLUTTER_TO_NATIVE).messenger().invokeMethod(FLUTTER_TO_NATIVE,
                            new MethodCall(words[1] + "_" + words[2], words.length > 3 ? words[3] : null), printResult());
                    break;
                case "web":
                    WebView web = Objects.requireNonNull(find(top.getWindow().getDecorView(), WebView.class), "no web page is showing");
                    ((WebJsBridge) shadowOf(web).getJavascriptInterface("JavaScriptInterface"))
                            .invoke(words[1], words[2], words.length > 3 ? words[3] : "", "launcher");
                    break;
                default:
                    // An unknown action prints the usage and throws nothing, so the screen is
                    // printed as usual.
                    System.out.println("! actions: tap ID [N], type ID TEXT, back, wait MS, screen, link URI, flutter MODULE METHOD JSON, "
                            + "web MODULE METHOD JSON, swipe ID up|down|left|right, network on|off, kick UID, invite UID, say UID TEXT, "
                            + "kickroom UID, mic UID SEAT, flower UID");
            }
        }

        /** The dialog shown last of those still showing over the top activity (one shown over another leaves it showing), or null. */
        private Dialog shownDialog() {
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // getShownDialogs lists dialogs in the order they were shown, so the scan runs
            // backwards. A dialog with no owner activity counts for any top; one owned by an
            // activity lower in the stack is skipped.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && (shown.get(i).getOwnerActivity() == null || shown.get(i).getOwnerActivity() == top)) {
                    return shown.get(i);
                }
            }
            return null;
        }

        /** The popup window showing over the top activity, or null. */
        private static PopupWindow shownPopup() {
            // Only the most recently shown popup is considered, and only while it is showing.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup : null;
        }

        /** The room the app is in. */
        private static long currentRoom() {
            // This throws NullPointerException when no IRoomApiService is registered, so say,
            // kickroom, mic and flower all need a room service.
            return Objects.requireNonNull(ServiceManager.getService(IRoomApiService.class)).getCurrentRoomId();
        }

        /** The n-th (from 1) shown view with that id (a view without one: of that class), on the showing dialog or popup, or else the activity. */
        private View view(Activity top, String id, int n) {
            // The search root follows the same priority as back: dialog, then popup, then the
            // activity.
            Dialog dialog = shownDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : shownPopup() != null ? shownPopup().getContentView().getRootView() : top.getWindow().getDecorView();
            // getIdentifier returns 0 for an unknown name, and the name is then matched against
            // simple class names: "tap RecyclerView 2" taps the second shown RecyclerView.
            int resId = top.getResources().getIdentifier(id, "id", top.getPackageName());
            List<View> found = new ArrayList<>();
            // collect walks depth-first in pre-order, so n counts views in tree order.
            collect(root, v -> resId != 0 ? v.getId() == resId : v.getClass().getSimpleName().equals(id), found);
            // n must be at least 1. With n = 0 the check passes, but found.get(-1) throws.
            if (found.size() < n) {
                throw new IllegalArgumentException("no view with id " + id + (n > 1 ? " number " + n : ""));
            }
            return found.get(n - 1);
        }

        private static void collect(View v, Predicate<View> wanted, List<View> found) {
            // A GONE view and its whole subtree are skipped. INVISIBLE views are still collected
            // and can still be tapped.
            if (v.getVisibility() == View.GONE) {
                return;
            }
            if (wanted.test(v)) {
                found.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), wanted, found);
            }
        }

        /** A finger drags across most of the view, that way (up: the finger moves up). */
        public static void swipe(View v, String direction) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // The drag starts at the view's centre in window coordinates. The events go to the
            // root view, whose coordinates those are, so parent views can intercept them.
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            // The finger travels 40% of the view's size. For a view 1000 px tall at y = 0, "up"
            // starts at y 500 and lifts at y 100.
            float dx = direction.equals("left") ? -0.4f * v.getWidth() : direction.equals("right") ? 0.4f * v.getWidth() : 0;
            float dy = direction.equals("up") ? -0.4f * v.getHeight() : direction.equals("down") ? 0.4f * v.getHeight() : 0;
            View root = v.getRootView();
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves, 20 ms apart, each covering a tenth of the distance. The up event follows
            // at 220 ms.
            for (int i = 1; i <= 10; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        }

        /** The device's media player plays any source: 30 s long, ready 100 ms after it is asked. */
        public static void installMediaPlayer() {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
        }

        /** The WeChat and QQ apps, as stand-ins that answer a sign-in or a share request. */
        public static void installSignInApps(Application app) {
            // For each of the two package names, the launcher's SignInActivity is registered to
            // answer ThirdPartySignIn.ACTION and its ShareTargetActivity to answer
            // ShareApi.ACTION. Only the class name is used later when the activity is built.
            for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
                install(app, new ComponentName(pkg, SignInActivity.class.getName()), ThirdPartySignIn.ACTION, null);
                install(app, new ComponentName(pkg, ShareTargetActivity.class.getName()), ShareApi.ACTION, null);
            }
        }

        /** The device's gallery, camera and crop apps, as stand-ins that answer with a picture, and its media store. */
        public static void installPictureApps(Application app) {
            // Queries against the MediaStore authority are served by MediaStoreProvider.
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            ComponentName gallery = new ComponentName("com.android.gallery3d", PictureAppActivity.class.getName());
            install(app, gallery, Intent.ACTION_PICK, "image/*");
            install(app, gallery, "com.android.camera.action.CROP", "image/*");
            // The capture filter has no type, so it matches the untyped capture intent.
            install(app, new ComponentName("com.android.camera", PictureAppActivity.class.getName()), MediaStore.ACTION_IMAGE_CAPTURE, null);
        }

        private static void install(Application app, ComponentName activity, String action, String type) {
            // The activity is registered first, because a filter can only be added for an activity
            // the package manager already knows.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            IntentFilter filter = type == null ? new IntentFilter(action) : IntentFilter.create(action, type);
            // Implicit intents started by an activity are matched as if they carried
            // CATEGORY_DEFAULT, so without this category the filter would not resolve.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }

        /** The device's vendor push service (a stand-in) hands the push SDK this device's token, as its receiver would. */
        public static void deliverPushToken() {
            // The token is handed to the push SDK under a vendor name, before the app starts.
            YYPushDeviceInfoHttp.getInstance().addThirdpartyToken("HUAWEI", "huawei-device-token");
        }

        /**
         * This one string is both the registrar key and the method channel's name in the flutter
         * action.
         */
        private static final String FLUTTER_TO_NATIVE = "com.yy.yinfu.crossplatform.flutter/flutter_to_native";

        /** Prints a native method's answer to the page. */
        private static MethodChannel.Result printResult() {
            // Each of the three outcomes is only printed to standard output.
            return new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("flutter result: " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println("flutter error: " + errorCode + " " + errorMessage + " " + errorDetails);
                }

                @Override
                public void notImplemented() {
                    System.out.println("flutter result: not implemented");
                }
            };
        }

        /** The first view of that class in the tree. */
        public static <V extends View> V find(View v, Class<V> cls) {
            // The search is depth-first pre-order, checking the view itself first, and returns
            // null when nothing matches. Unlike collect, it does not skip GONE views.
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /**
         * Pushes a new activity for an intent. It resolves implicit intents, links a pending
         * for-result request, honours CLEAR_TASK, pauses and stops the old top, and builds the new
         * activity up to visible.
         */
        private void start(Intent started) throws Exception {
            Intent intent = started;
            // An implicit intent is resolved through the package manager and completed on a copy.
            // started stays unchanged for the filterEquals check below.
            if (intent.getComponent() == null) {
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (target == null) {
                    return; // the system's own screens (the permission request is answered in settle)
                }
                intent = new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
            Intent asked = null;
            Activity caller = stack.isEmpty() ? null : stack.peek().get();
            // The caller's pending for-result request is peeked first and only taken when it
            // matches this intent. filterEquals compares action, data, type, component and
            // categories, not extras. A request that does not match stays queued for a later
            // start.
            ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(started)) {
                // This request is taken off the caller's queue. receiveResult later finds the
                // request code by this intent.
                asked = shadowOf(caller).getNextStartedActivityForResult().intent;
            }
            // CLEAR_TASK destroys every activity on the stack, top first, before the new one is
            // built.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The old top is paused and stopped, not destroyed. settle restarts it when the
                // activity above finishes.
                stack.peek().pause().stop();
            }
            System.out.println("start: " + cls.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
            ActivityController<? extends Activity> created = Robolectric.buildActivity(cls, intent).create();
            // The web view is looked up right after create, so the URL recorded is the one loaded
            // during onCreate. dump treats loads after that as the page's scripts.
            WebView web = find(created.get().getWindow().getDecorView(), WebView.class);
            if (web != null) {
                pages.put(web, shadowOf(web).getLastLoadedUrl());
            }
            // visible attaches the window, so the views are laid out and can be drawn by print.
            stack.push(created.start().postCreate(null).resume().visible());
            if (asked != null) {
                // The link is keyed by the new activity. settle looks it up when that activity
                // finishes.
                resultTo.put(stack.peek().get(), new Pair<>(caller, asked));
            }
        }

        /** Runs what is due, answers permission requests as the system would, follows started and finished activities. */
        private void settle() throws Exception {
            // Repeats until a pass changes nothing, because each step can cause another. A granted
            // permission can start an activity, and a finished activity resumes the one below,
            // which can start another.
            Application app = RuntimeEnvironment.getApplication();
            for (boolean changed = true; changed; ) {
                changed = false;
                // idle runs every main-looper task due now without advancing the clock. Only the
                // wait action advances time.
                shadowOf(Looper.getMainLooper()).idle();
                Activity top = stack.isEmpty() ? null : stack.peek().get();
                ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    System.out.println("permission request: " + String.join(", ", request.requestedPermissions) + " (granted by the host)");
                    // grantPermissions makes later permission checks agree with the answer below.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    // A zeroed array reports every permission as PERMISSION_GRANTED, which is 0.
                    int[] grants = new int[request.requestedPermissions.length];
                    top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                    changed = true;
                }
                // started last is taken first: start them in the order they were started
                List<Intent> started = new ArrayList<>();
                for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                    // Inserting at index 0 reverses the popping order. If A then B were started,
                    // they pop as B, A and the list becomes [A, B].
                    started.add(0, intent);
                }
                for (Intent intent : started) {
                    // Intents that resolve to no activity are dropped by start.
                    start(intent);
                }
                // The stack is copied to an array because it is modified inside the loop.
                for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController[0])) {
                    if (c.get().isFinishing()) {
                        // Only a finishing top resumes the activity below it. A finished lower
                        // activity leaves the top as it is.
                        boolean wasTop = c == stack.peek();
                        stack.remove(c);
                        c.pause().stop().destroy();
                        // c.get() still returns the destroyed instance, so the asker can be found.
                        // receiveResult delivers the result code and data the finished activity
                        // set to its caller.
                        Pair<Activity, Intent> asker = resultTo.remove(c.get());
                        if (asker != null) {
                            shadowOf(asker.first).receiveResult(asker.second, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        }
                        if (wasTop && !stack.isEmpty()) {
                            // restart then resume gives the uncovered activity onRestart, onStart
                            // and onResume.
                            stack.peek().restart().resume();
                        }
                        changed = true;
                    }
                }
            }
            // The screen is printed once, after everything has settled.
            print();
        }

        private void print() throws Exception {
            // A toast with a custom TextView prints that view's text. Any other toast prints the
            // text the shadow recorded.
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                View custom = ShadowToast.getLatestToast().getView();
                System.out.println("toast: " + (custom instanceof TextView ? ((TextView) custom).getText() : ShadowToast.getTextOfLatestToast()));
            }
            // With no activity, nothing is drawn and no file is written, so the screen counter
            // does not advance.
            if (stack.isEmpty()) {
                System.out.println("activity: none (no activity is showing)");
                return;
            }
            Activity top = stack.peek().get();
            System.out.println("activity: " + top.getClass().getName());
            View root = top.getWindow().getDecorView();
            dump(root, "  ");
            Dialog dialog = shownDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + dialog.getClass().getName());
                // When a dialog shows, root becomes its window, so the PNG shows the dialog alone.
                // With a popup, the image is still the activity's window.
                root = dialog.getWindow().getDecorView();
                dump(root, "  ");
            } else if (shownPopup() != null) {
                System.out.println("popup:");
                dump(shownPopup().getContentView().getRootView(), "  ");
            }
            // The number is zero-padded to three digits. Beyond 999 it simply grows to four.
            File file = new File("target/screens", String.format("%03d.png", screens++));
            file.getParentFile().mkdirs();
            // Before layout the root can measure 0 by 0, and createBitmap rejects a zero size, so
            // each side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file);
        }

        /**
         * Prints one line per view that is not GONE, indented two spaces per level of depth, for
         * example "  Button #ok "OK"".
         */
        private static void dump(View v, String indent) {
            if (v.getVisibility() == View.GONE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
            // Views without a positive id print no id.
            if (v.getId() != View.NO_ID && v.getId() > 0) {
                try {
                    line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException e) {
                    // An id that is not a resource name, such as a generated id, throws on lookup
                    // and is printed in hex: 0x7f0a0012 prints "#7f0a0012".
                    line.append(" #").append(Integer.toHexString(v.getId()));
                }
            }
            // Subclasses such as Button and EditText also print their text. A web view prints the
            // page recorded by start and the last URL it loaded since then.
            if (v instanceof TextView) {
                line.append(" \"").append(((TextView) v).getText()).append('"');
            } else if (v instanceof WebView) {
                line.append(" url=").append(pages.get(v)).append(" last script=").append(shadowOf((WebView) v).getLastLoadedUrl());
            } else if (v.getContentDescription() != null) {
                line.append(" [").append(v.getContentDescription()).append(']');
            }
            // INVISIBLE views and disabled views are marked, since both can still be found by tap
            // and type.
            line.append(v.getVisibility() == View.VISIBLE ? "" : " (invisible)").append(v.isEnabled() ? "" : " (disabled)");
            System.out.println(line);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    dump(((ViewGroup) v).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
