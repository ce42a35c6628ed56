package com.cynovan.cnnmoney;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.OldNewsApi;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric the way a device would. It starts the stand-in
 * server, launches SplashActivity as the launcher does, and plays the system's part: it builds
 * each activity or service that the app starts or binds, hands finished activities' results back,
 * destroys services that have stopped and idles the main looper. After the launch and after each
 * step it prints the screen: the activity, then its visible texts, with controls in [brackets]
 * (a switch with its state), and a web page as the URL it loaded; then what analytics posts the
 * stand-in server received.
 *
 * Steps: "tap TEXT" taps the control showing TEXT (the switch of a list row that holds one);
 * "type TEXT" types TEXT into the text field; "swipe up|down|left|right" drags a finger
 * across the window; "wait SECONDS" lets time pass; "back" presses Back; "push ALERT" sends the
 * server's alert ALERT (e.g. al2) as a push message and taps the notification; "c2dm MESSAGE"
 * sends MESSAGE as a C2DM Breaking News push and taps its notification (C2dmStep). Add a step with
 * STEPS.put.
 * Run from Maven (see README "Start"); tests use the instance methods inside a Robolectric test.
 */
public class StartDriver {

    /** A step the driver can take; arg is the rest of the step after its verb. */
    public interface Step {
        /**
         * arg is never null: it is empty when the step has no argument.
         */
        void run(StartDriver driver, String arg);
    }

    /**
     * Insertion-ordered map from verb to step; a put for an existing verb replaces it.
     */
    public static final Map<String, Step> STEPS = new LinkedHashMap<>();

    static {
        STEPS.put("tap", new Step() {
            @Override
            public void run(StartDriver driver, String arg) {
                driver.tap(arg);
            }
        });
        STEPS.put("push", new Step() {
            @Override
            public void run(StartDriver driver, String arg) {
                driver.push(arg);
            }
        });
        STEPS.put("type", new Step() {
            @Override
            public void run(StartDriver driver, String arg) {
                driver.type(arg);
            }
        });
        STEPS.put("swipe", new Step() {
            @Override
            public void run(StartDriver driver, String arg) {
                driver.swipe(arg);
            }
        });
        STEPS.put("c2dm", new C2dmStep());
        STEPS.put("shot", new ShotStep());
        STEPS.put("wait", new Step() {
            @Override
            public void run(StartDriver driver, String arg) {
                // Whole seconds only; anything else throws NumberFormatException.
                driver.waitFor(Long.parseLong(arg));
            }
        });
        STEPS.put("back", new Step() {
            @Override
            public void run(StartDriver driver, String arg) {
                driver.back();
            }
        });
    }

    /** How long the app must be quiet before a step counts as done, and the longest wait. */
    private static final long QUIET_MS = 1000, MAX_MS = 30000, TICK_MS = 50;

    /** The driver of the run under way, which binds the app's services (ServiceBinding). */
    private static StartDriver current;

    private final PrintStream out;
    /**
     * Activities from bottom to top; the last is the one shown, and every entry below it has been
     * stopped.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * One Running per service class, as the system keeps one instance; removed once destroyed.
     */
    private final Map<Class<?>, Running> services = new HashMap<>();
    /** The app's bindings to its services, each a context and a connection, as the system keeps them. */
    private final Map<List<Object>, Class<?>> bindings = new HashMap<>();
    private Application app;
    /**
     * startId numbers every start of any service from 1; postsShown is how many analytics posts
     * print has shown, so each prints once.
     */
    private int startId, postsShown;

    /** A service of the app while it runs: started, bound or both. */
    private static class Running {
        final Service service;
        final Intent intent;
        /**
         * rebind holds onUnbind's answer: true means the next client after all have left gets
         * onRebind, not onBind.
         */
        boolean started, bound, rebind;
        /**
         * stopSelf with this id, or with none, stops the service.
         */
        int lastStartId;
        IBinder binder;

        Running(Service service, Intent intent) {
            this.service = service;
            this.intent = intent;
        }
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;
        /**
         * Set once the activity was paused and stopped under another, so closing does not stop it
         * twice.
         */
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    public StartDriver(PrintStream out) {
        this.out = out;
    }

    /**
     * Closes every activity still open, top first, so that no window of this run draws into the
     * next test of the same JVM.
     */
    public void close() {
        // Each entry is removed before it is closed, so one that fails is still dropped and the
        // loop goes on.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.remove(i);
            try {
                if (!e.stopped) {
                    e.controller.pause().stop();
                }
                e.controller.destroy();
            } catch (RuntimeException ex) {
                out.println("  (closing " + e.controller.get().getClass().getSimpleName() + ": " + ex + ")");
            }
        }
        for (Running r : services.values()) {
            // Destroyed without onUnbind, whatever clients they still have.
            r.service.onDestroy();
        }
        services.clear();
        bindings.clear();
        // Cleared only if this driver is the current one; a later driver's run stays current.
        if (current == this) {
            current = null;
        }
    }

    /** The driver running in this test's app, if any. */
    static StartDriver running() {
        // Robolectric makes a new Application per test, so a driver left from an earlier test
        // fails this check.
        return current != null && current.app == RuntimeEnvironment.getApplication() ? current : null;
    }

    /** Starts the server and the app from the launcher, and waits until it settles. */
    public StartDriver start() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Set before the launch so the app's bindService calls during start-up reach this driver.
        current = this;
        // Posts already on the server before the launch are not printed.
        postsShown = OldNewsApi.analyticsPosts().size();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // -1 means no result goes back: closeFinished returns results only for a requestCode of 0
        // or more.
        launchActivity(launch, null, -1);
        settle();
        print("start");
        return this;
    }

    /** Takes one step, such as "tap Finish" or "back", waits until the app settles and prints. */
    public StartDriver step(String step) {
        String s = step.trim();
        // The verb is the text before the first space; the rest, trimmed, is the argument.
        // Example: "tap  Sign in" gives "tap" and "Sign in".
        int sp = s.indexOf(' ');
        String verb = sp < 0 ? s : s.substring(0, sp);
        Step handler = STEPS.get(verb);
        if (handler == null) {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        handler.run(this, sp < 0 ? "" : s.substring(sp + 1).trim());
        // Every step settles afterwards, even one that settled inside itself, so print sees the
        // screen at rest.
        settle();
        print(s);
        return this;
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The visible lines of the top activity, as print shows them. */
    public List<String> screen() {
        List<String> lines = new ArrayList<>();
        for (View w : windows()) {
            collect(w, lines);
        }
        return lines;
    }

    /** The top activity's window and the ones opened over it (menus, popups, dialogs): those of the
     * activity's context, whatever their order in the window list (a dialog shown in onCreate is
     * added before the activity's own window). */
    List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = top();
        if (a != null) {
            View decor = a.getWindow().getDecorView();
            out.add(decor);
            // The root views of all added windows, in the order added, read from the field.
            List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (View w : all) {
                if (w != decor && activityOf(w.getContext()) == a) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    private static Activity activityOf(Context c) {
        // Unwraps wrappers such as themed contexts down to the activity; with no activity
        // underneath, the result is null.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Back goes to the window on top: a menu or dialog closes, else the activity goes back. */
    public void back() {
        List<View> windows = windows();
        if (windows.size() > 1) {
            // The last window in the list is taken to be the one on top.
            View w = windows.get(windows.size() - 1);
            // Down, then up: the whole key press reaches the window, as a real Back key delivers
            // it.
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            // With no window over it, Back goes straight to the activity.
            top().onBackPressed();
        }
    }

    public void tap(String text) {
        if (top() == null) {
            throw new IllegalStateException("the app has closed");
        }
        View v = null;
        List<View> windows = windows();
        // The top window is searched first, so a dialog's control wins over the same text behind
        // it.
        for (int i = windows.size() - 1; i >= 0 && v == null; i--) {
            v = find(windows.get(i), text.trim());
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap shows \"" + text + "\"");
        }
        // A view inside an AbsListView row is tapped as an item click on that row, which bypasses
        // the row's own clickables.
        for (View item = v; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) item.getParent();
                int pos = list.getPositionForView(item);
                list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // In a RecyclerView row with a switch, a tap on the row's non-clickable text goes to the
        // switch.
        View c = v.isClickable() || rowSwitch(v) == null ? v : rowSwitch(v);
        // Climbs to the nearest clickable ancestor, where a touch would land.
        while (!c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        if (c.isClickable()) {
            // pressed while it clicks, as under a finger
            c.setPressed(true);
            c.performClick();
            c.setPressed(false);
        } else {
            // nothing clickable: a touch on it, for views that read touches themselves
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Centre of the view in window coordinates. Example: a 200x80 view at (40, 300) is
            // touched at (140, 340).
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up follows the down by 50 ms, a short tap.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The switch or check box in the list row that holds v, if the row has one. */
    private static View rowSwitch(View v) {
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            // The row is the view whose parent is the RecyclerView; a hidden switch is skipped
            // because flatten leaves it out.
            if (row.getParent() instanceof RecyclerView) {
                List<View> all = new ArrayList<>();
                flatten(row, all);
                for (View c : all) {
                    if (c instanceof CompoundButton) {
                        return c;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Types text as the keyboard does, in place of the text of the focused field of the top window
     * (else its first shown one): the field's text watchers run; then, where the field names a
     * keyboard action (Search, Done), presses that key.
     */
    public void type(String text) {
        List<View> windows = windows();
        EditText field = null;
        // From the top window down: its focused field if it has one, else its first enabled, shown
        // field.
        for (int i = windows.size() - 1; i >= 0 && field == null; i--) {
            View focused = windows.get(i).findFocus();
            field = focused instanceof EditText ? (EditText) focused : firstField(windows.get(i));
        }
        if (field == null) {
            throw new IllegalArgumentException("no text field to type into");
        }
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        // The field's own input connection, so its text watchers run as with a keyboard.
        InputConnection keyboard = field.onCreateInputConnection(info);
        // Selecting all the text first makes commitText replace it.
        keyboard.setSelection(0, field.length());
        // A cursor position of 1 leaves the cursor after the new text.
        keyboard.commitText(text, 1);
        // Only the action bits of imeOptions; flags are masked off.
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        if (action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            keyboard.performEditorAction(action);
        }
    }

    private static EditText firstField(View root) {
        List<View> all = new ArrayList<>();
        flatten(root, all);
        for (View v : all) {
            // Disabled fields are passed over; flatten has already left out hidden ones.
            if (v instanceof EditText && v.isEnabled()) {
                return (EditText) v;
            }
        }
        return null;
    }

    /** A finger's drag across the middle of the top window, in the direction given (up: the
     * finger moves up, so the page shows what is below). */
    public void swipe(String direction) {
        int dx = 0, dy = 0;
        switch (direction) {
            case "up": dy = -1; break;
            case "down": dy = 1; break;
            case "left": dx = -1; break;
            case "right": dx = 1; break;
            default: throw new IllegalArgumentException("swipe up, down, left or right, not " + direction);
        }
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
        // The last window is the one on top.
        View root = windows.get(windows.size() - 1);
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        // The finger travels half the window along the swipe axis, from a quarter before the
        // middle to a quarter past it.
        float reach = 0.25f * (dx != 0 ? root.getWidth() : root.getHeight());
        long down = SystemClock.uptimeMillis();
        int moves = 10;
        // i = 0 is the down, 1 to moves are the moves, and moves + 1 is the up at the last
        // position.
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // f runs from -1 to 1 and stays at 1 for the up. Example: height 1000, swipe up: y
            // goes from 750 to 250 in steps of 50.
            float f = Math.min(i, moves) * 2f / moves - 1;
            // Events are 16 ms apart, so the last move and the up share a time.
            MotionEvent e = MotionEvent.obtain(down, down + Math.min(i, moves) * 16L, action,
                    x + dx * reach * f, y + dy * reach * f, 0);
            root.dispatchTouchEvent(e);
            // Recycled after dispatch, since obtain takes events from a pool.
            e.recycle();
        }
    }

    /**
     * Plays the push service sending the server's alert alertId (stubs/server/data/alerts.json):
     * hands the message to the push handler the app registered, waits for the notification it
     * posts, and taps it.
     */
    public void push(String alertId) {
        Bundle message = new Bundle();
        try {
            JsonArray alerts = StubServer.json("alerts.json").getAsJsonArray("alerts");
            for (int i = 0; i < alerts.size(); i++) {
                JsonObject alert = alerts.get(i).getAsJsonObject();
                // If several alerts share the id, the last one's values win.
                if (alert.get("id").getAsString().equals(alertId)) {
                    String story = "http://www.newsportal.example/news/" + alert.get("content_id").getAsString() + ".html";
                    // The id is the alert's 1-based place in alerts.json; the notification is
                    // looked up by it below.
                    message.putString("id", String.valueOf(i + 1));
                    message.putString("title", "CNN MoneyStream");
                    message.putString("message", alert.get("text").getAsString());
                    message.putString("url", story);
                    message.putString("share_url", story);
                    message.putString("type", "big_text");
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Empty only when no alert matched, since a match always puts six keys.
        if (message.isEmpty()) {
            throw new IllegalArgumentException("no alert " + alertId + " in the server's alerts.json");
        }
        // A false result is taken to mean that the app registered no handler.
        if (!NotificationsManager.deliverMessage(RuntimeEnvironment.getApplication(), message)) {
            throw new IllegalStateException("the app registered no push handler");
        }
        settle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The app is expected to post under the message's id.
        Notification posted = shadowOf(nm).getNotification(Integer.parseInt(message.getString("id")));
        if (posted == null) {
            throw new IllegalStateException("no notification was posted");
        }
        out.println("  (notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " - " + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
        // Taps by launching the intent the notification saved, with no parent, so no result goes
        // back.
        launchActivity(shadowOf(posted.contentIntent).getSavedIntent(), null, -1);
    }

    /** Idles the main looper with the clock following real time, and starts what the app starts,
     * until nothing changes for a while, the screen as print shows it included. */
    public void settle() {
        long start = System.currentTimeMillis();
        // Quiet counts from the start, so settle returns no sooner than QUIET_MS after the call.
        long quietSince = start;
        // null, so the first screen read always counts as a change.
        List<String> shown = null;
        // After MAX_MS of real time it returns without error, even if the app is still busy.
        while (System.currentTimeMillis() - start < MAX_MS) {
            boolean changed = frame(TICK_MS);
            List<String> seen = screen();
            // A change in what print would show counts too, so a screen still filling in keeps the
            // wait going.
            changed |= !seen.equals(shown);
            shown = seen;
            long now = System.currentTimeMillis();
            // Any change or busy worker restarts the quiet period; 1000 ms without either ends the
            // wait.
            if (changed || appBusy()) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MS) {
                return;
            }
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    /**
     * Lets seconds of real time pass as on a device: the clock follows it, the main looper runs,
     * frames are drawn and what the app starts, finishes or stops is played as settle does, while
     * background work goes on (the app's own timers read the real time).
     */
    public void waitFor(long seconds) {
        // Wall time, not the looper's clock: "wait 3" loops for 3000 ms of real time.
        long end = System.currentTimeMillis() + seconds * 1000;
        for (long last = System.currentTimeMillis(), now; (now = System.currentTimeMillis()) < end; last = now) {
            // Each frame moves the clock on by the real time since the last, at least 1 ms, so it
            // keeps up with wall time.
            frame(Math.max(1, now - last));
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of ms: the looper's tasks, a drawing and the system's part; true if an activity
     * or service started, finished or stopped. */
    private boolean frame(long ms) {
        tick(ms);
        draw();
        // The non-short-circuit | runs all three every frame, even after one reports a change.
        return startRequested() | closeFinished() | destroyStopped();
    }

    /** Runs the main looper's tasks due within the next ms, one by one and for at most a tick of
     * real time: a view that invalidates itself on every frame (a scroll bar whose fade never ends
     * under Robolectric) would keep idleFor from returning. */
    private static void tick(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // end is on the looper's clock, stop on real time; the loop ends at whichever comes first,
        // or when no task is due.
        long end = SystemClock.uptimeMillis() + ms;
        long stop = System.currentTimeMillis() + TICK_MS;
        long next;
        // A next time of 0 is taken to mean that no task is queued.
        while ((next = main.getNextScheduledTaskTime().toMillis()) != 0 && next <= end
                && System.currentTimeMillis() < stop) {
            main.runOneTask();
        }
        // The clock reaches end even when no task was due; tasks left when real time ran out run
        // on the next frame.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** A frame: drawing runs the scrolls and animations (the drawer's slide) that wait on it. */
    private void draw() {
        Activity a = top();
        if (a == null) {
            return;
        }
        View decor = a.getWindow().getDecorView();
        // Not laid out yet: a bitmap cannot be made with a zero side.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            // A fresh bitmap each frame; it is drawn into and then dropped.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private void print(String step) {
        Activity a = top();
        out.println("== " + step + " -> " + (a == null ? "(no activity)" : a.getClass().getSimpleName()));
        for (String line : screen()) {
            out.println("  " + line);
        }
        List<JsonObject> posts = OldNewsApi.analyticsPosts();
        // postsShown carries over between prints, so each post is printed once.
        for (; postsShown < posts.size(); postsShown++) {
            List<String> events = new ArrayList<>();
            for (JsonElement e : posts.get(postsShown).getAsJsonArray("Events")) {
                events.add(e.getAsJsonObject().get("EventName").getAsString());
            }
            out.println("  (analytics post: " + String.join(", ", events) + ")");
        }
    }

    private boolean startRequested() {
        ShadowContextWrapper app = shadowOf((Application) RuntimeEnvironment.getApplication());
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        // Each activity the app started is launched over the current top, which becomes its
        // parent.
        while ((next = app.getNextStartedActivityForResult()) != null) {
            launchActivity(next.intent, top(), next.requestCode);
            changed = true;
        }
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            // A service resolves only by an explicit component; an implicit intent counts as
            // outside the app.
            Class<?> cls = appClass(service);
            if (cls != null && Service.class.isAssignableFrom(cls)) {
                Running r = running(cls, service);
                r.started = true;
                // Ids count across all services from 1, so lastStartId is always positive and
                // never repeats within a run.
                r.lastStartId = ++startId;
                // Flags 0: a first delivery, never a redelivery.
                r.service.onStartCommand(service, 0, r.lastStartId);
            } else {
                out.println("  (service outside the app: " + service + ")");
            }
            // Any started service counts as a change, even one outside the app.
            changed = true;
        }
        return changed;
    }

    /** The service of class cls, created if it isn't running: one instance while it runs, as the
     * system keeps it; created by hand, as the controller's create() idles the main looper, which
     * never returns while a view redraws itself on every frame (see tick). */
    private Running running(Class<?> cls, Intent intent) {
        Running r = services.get(cls);
        if (r == null) {
            r = new Running(Robolectric.buildService(cls.asSubclass(Service.class), intent).get(), intent);
            r.service.onCreate();
            services.put(cls, r);
        }
        return r;
    }

    /**
     * Binds an app's service as the system does, on the main thread after the call: it creates
     * the service if it isn't running, gives the first client onBind's binder, calls onRebind for
     * a client after all had left where onUnbind asked for it, and hands the binder to the
     * connection. False for a service outside the app.
     */
    boolean bind(Context context, final Intent intent, final ServiceConnection conn) {
        final Class<?> cls = appClass(intent);
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            return false;
        }
        // The key for this binding; list equality compares the context and the connection with
        // their own equals.
        final List<Object> binding = Arrays.asList(context, conn);
        bindings.put(binding, cls);
        // Posted, so onServiceConnected comes later on the main thread and never inside
        // bindService.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Rebinding the same pair to another class also drops this post.
                if (bindings.get(binding) != cls) {
                    return; // unbound before it connected
                }
                Running r = running(cls, intent);
                // onBind runs only for the first client; later clients share its binder.
                if (!r.bound) {
                    r.binder = r.service.onBind(intent);
                    r.bound = true;
                } else if (r.rebind) {
                    r.service.onRebind(intent);
                    r.rebind = false;
                }
                conn.onServiceConnected(new ComponentName(app, cls), r.binder);
            }
        });
        // True means the driver handled it, so Robolectric's bindService is skipped.
        return true;
    }

    /** Unbinds a connection that bind took; the service's last client leaving calls its onUnbind. */
    boolean unbind(Context context, ServiceConnection conn) {
        // Removes only this pair; the same connection bound from another context stays.
        Class<?> cls = bindings.remove(Arrays.asList(context, conn));
        if (cls == null) {
            return false;
        }
        Running r = services.get(cls);
        // onUnbind runs only when no binding to this class is left.
        if (r != null && r.bound && !bindings.containsValue(cls)) {
            // The intent that first created the service, not that of the last client.
            r.rebind = r.service.onUnbind(r.intent);
        }
        return true;
    }

    /** Destroys the services with no client that were never started or have stopped themselves
     * (stopSelf with no id, or with the id of their last start). */
    private boolean destroyStopped() {
        boolean changed = false;
        for (Iterator<Map.Entry<Class<?>, Running>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, Running> e = it.next();
            Running r = e.getValue();
            ShadowService s = shadowOf(r.service);
            // The later of the two recorded stopSelf ids; 0 is taken to mean stopSelf with no id.
            int id = Math.max(s.getStopSelfId(), s.getStopSelfResultId());
            // Example: started with ids 3 and then 5; stopSelf(3) leaves it running, stopSelf(5)
            // stops it.
            boolean stopped = s.isStoppedBySelf() && (id == 0 || id == r.lastStartId);
            // A bound service stays until its last client leaves; one that was never started goes
            // as soon as that happens.
            if (!bindings.containsValue(e.getKey()) && (!r.started || stopped)) {
                // Removed through the iterator, so the map can change inside the loop.
                it.remove();
                r.service.onDestroy();
                changed = true;
            }
        }
        return changed;
    }

    private void launchActivity(Intent intent, Activity parent, int requestCode) {
        Class<?> cls = appClass(intent);
        // Implicit intents and classes that are not activities are reported, not launched.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            out.println("  (leaves the app: " + intent + ")");
            return;
        }
        if (!stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            // Only the top is checked: the same class launched singleTop gets onNewIntent and no
            // new entry.
            if (below.controller.get().getClass() == cls && singleTop(intent)) {
                below.controller.newIntent(intent);
                return;
            }
            below.controller.pause().stop();
            below.stopped = true;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
        // Added before setup, so top() already returns the new activity while its create, start
        // and resume run.
        stack.add(new Entry(c, parent, requestCode));
        // setup runs create, start, postCreate, resume and visible in turn.
        c.setup();
        showWindow(c.get());
    }

    /** The window manager's part: Robolectric leaves a new window marked as not shown. */
    private static void showWindow(Activity a) {
        // null when the window has no view root; then nothing is made visible.
        Object root = ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView(), "getViewRootImpl");
        if (root != null) {
            ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            // Layout is requested again so the now-visible window gets its size on a later frame.
            a.getWindow().getDecorView().requestLayout();
        }
    }

    private boolean closeFinished() {
        boolean changed = false;
        // Top down, so several finishing activities close in one frame.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean onTop = i == stack.size() - 1;
            if (onTop) {
                // Only the top one is resumed, so only it needs pausing; the others were stopped
                // beneath it.
                e.controller.pause();
            }
            if (!e.stopped) {
                e.controller.stop();
            }
            e.controller.destroy();
            stack.remove(i);
            // A result goes back only for a launch with a parent and a requestCode of 0 or more.
            if (e.parent != null && e.requestCode >= 0) {
                ShadowActivity sa = shadowOf(a);
                // receiveResult matches the request by the intent the child was started with.
                shadowOf(e.parent).receiveResult(e.controller.getIntent(), sa.getResultCode(), sa.getResultIntent());
            }
            // Only when the top one closed does the one below come back; it is restarted because
            // it was stopped.
            if (onTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                below.controller.restart().resume();
                below.stopped = false;
            }
            changed = true;
        }
        return changed;
    }

    private static boolean singleTop(Intent intent) {
        // The flag on the intent wins; otherwise the manifest's launchMode decides.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Class<?> appClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            // initialize false: the class is only looked up, and its static initializer does not
            // run.
            return Class.forName(intent.getComponent().getClassName(), false, StartDriver.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Work still going on: a running worker thread, or a timer with a task due. */
    private static boolean appBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Thread th = t.getKey();
            String name = th.getName();
            // Skips this thread and daemon threads, except AsyncTask's daemon workers.
            if (th == Thread.currentThread() || th.isDaemon() && !name.startsWith("AsyncTask")) {
                continue;
            }
            // Known only by thread name: pool, AsyncTask and IntentService workers count while
            // running or blocked; waiting ones are idle.
            if (name.startsWith("pool-") || name.startsWith("AsyncTask") || name.startsWith("ModernAsyncTask")
                    || name.startsWith("IntentService[")) {
                // blocked too: a worker waits for a class that another thread loads and instruments
                if (th.getState() == Thread.State.RUNNABLE || th.getState() == Thread.State.BLOCKED) {
                    return true;
                }
            } else if (name.startsWith("Timer-") && th.getState() == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    private static boolean shown(View v) {
        // Visible, not fully transparent and partly on screen; hidden ancestors are left out by
        // the callers' recursion.
        return v.getVisibility() == View.VISIBLE && v.getAlpha() > 0 && v.getGlobalVisibleRect(new Rect());
    }

    /** A view's text, else its description; a switch or check box adds its state, on or off. */
    private static String label(View v) {
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : null;
        // Blank text falls back to the content description, as for image buttons.
        if (s == null || s.toString().trim().isEmpty()) {
            s = v.getContentDescription();
        }
        // Runs of whitespace, newlines included, become one space: " Top\n  stories " gives "Top
        // stories".
        String l = s == null ? "" : s.toString().trim().replaceAll("\\s+", " ");
        if (v instanceof CompoundButton) {
            // A switch with no text reads just "on" or "off".
            l = (l.isEmpty() ? "" : l + " ") + (((CompoundButton) v).isChecked() ? "on" : "off");
        }
        return l;
    }

    /** Texts under v, in order. */
    private static void texts(View v, List<String> into) {
        if (!shown(v)) {
            return;
        }
        String l = label(v);
        if (!l.isEmpty()) {
            into.add(l);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), into);
            }
        }
    }

    /** A clickable view shows as one [control] with the texts under it; others show their text. */
    private static void collect(View v, List<String> lines) {
        if (v instanceof WebView) {
            // the page it loaded; a WebView has no size under Robolectric, which draws no page
            if (v.isShown()) {
                lines.add("(page: " + ((WebView) v).getUrl() + ")");
            }
            return;
        }
        if (!shown(v)) {
            return;
        }
        // A clickable view with text becomes one line and its children are not listed again; one
        // with no text falls through to them.
        if (v.isClickable()) {
            List<String> t = new ArrayList<>();
            texts(v, t);
            if (!t.isEmpty()) {
                lines.add("[" + String.join(" | ", t) + "]");
                return;
            }
        }
        String l = label(v);
        if (!l.isEmpty()) {
            lines.add(l);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), lines);
            }
        }
    }

    /** The first shown view whose own text is text, else the first whose text contains it. */
    private static View find(View root, String text) {
        List<View> all = new ArrayList<>();
        flatten(root, all);
        for (View v : all) {
            // An exact match, in any case, comes first, so "Done" wins over "Done editing".
            if (label(v).equalsIgnoreCase(text)) {
                return v;
            }
        }
        for (View v : all) {
            // Then any label containing the text; with several, the first in tree order.
            if (label(v).toLowerCase().contains(text.toLowerCase())) {
                return v;
            }
        }
        return null;
    }

    private static void flatten(View v, List<View> into) {
        // A hidden view and everything under it are left out.
        if (!shown(v)) {
            return;
        }
        // Pre-order: a parent comes before its children.
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                flatten(g.getChildAt(i), into);
            }
        }
    }

    /** Runs the steps of the command line inside Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            StartDriver d = new StartDriver(System.out).start();
            // One step per line; blank lines are skipped.
            String steps = System.getProperty("startdriver.steps", "");
            for (String s : steps.split("\n")) {
                if (!s.trim().isEmpty()) {
                    d.step(s);
                }
            }
        }
    }

    public static void main(String[] args) {
        // Each argument is one step; the steps reach the test through the system property.
        System.setProperty("startdriver.steps", String.join("\n", args));
        Result r = JUnitCore.runClasses(Run.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        // Exit status 1 on any failure, so a script can check it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
