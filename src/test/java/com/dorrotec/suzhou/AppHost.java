package com.dorrotec.suzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvania.sdk.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The host's part of a run, as a person uses the app: starts activities the way the system would,
 * follows each one the app starts, closes the finished ones (handing back their results), clicks,
 * types and picks list rows, and idles the main looper until the web-service stand-in has answered.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private BleService ble;
    private int startId;

    /** Starts the manifest's launcher, or the named activity with string extras. */
    public AppHost launch(String activity, String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (activity == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        }
        intent.setComponent(new ComponentName(app, activity));
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return launch(intent);
    }

    public AppHost launch(Intent intent) throws Exception {
        // the host's media: every audio/video source plays for 30 s
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(s -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        // and a call in the wrong state reports an error, as a device's player does (Robolectric's default may crash)
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        start(intent, -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(c, intent).setup());
        System.out.println("== started " + c.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
    }

    /** Clicks the shown view with this id name or visible text; a list row is clicked as its list's item. */
    public AppHost click(String key) throws Exception {
        View v = find(key);
        if (v == null) throw new IllegalStateException("not shown: " + key);
        if (!v.performClick() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, list.getItemIdAtPosition(p));
        }
        return settle();
    }

    public AppHost type(String id, String text) throws Exception {
        ((EditText) find(id)).setText(text);
        return settle();
    }

    /** Clicks row {@code position} (adapter position) of the list with this id name. */
    public AppHost item(String id, int position) throws Exception {
        View list = find(id);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> a = (AdapterView<?>) list;
            View row = a.getChildAt(position - a.getFirstVisiblePosition());
            a.performItemClick(row, position, a.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** Presses back in the topmost focusable window (a popup or dialog before its activity). */
    public AppHost back() throws Exception {
        List<View> roots = roots();
        View w = roots.get(roots.size() - 1);
        for (int i = roots.size() - 1; i >= 0; i--) {
            w = roots.get(i);
            if ((((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) break;
        }
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** Idles the main looper until the web-service stand-in has answered every pending request and background task (10 s at most). */
    public AppHost waitReplies() throws Exception {
        Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> pending = (Set<?>) current.get(((SuZhouMuseumApplication) RuntimeEnvironment.getApplication()).getRequestQueue());
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (pending) {
                quiet = pending.isEmpty() && tasks.getActiveCount() == 0 ? quiet + 1 : 0;
            }
            settle();
        }
        return this;
    }

    /** Lets time pass on the main looper's clock (delayed posts, count-downs). */
    public AppHost pass(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return settle();
    }

    /** The phone has Bluetooth LE, switched on, and the beacon SDK's scan service answers binds. Before launch. */
    public AppHost bluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BleService> c = Robolectric.buildService(BleService.class).create();
        services.put(BleService.class.getName(), c);
        ble = c.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        return this;
    }

    /** The radio hears one iBeacon advertisement (MAC from major and minor); the SDK ranges once a second (see idle). */
    public AppHost beacon(String uuid, int major, int minor, int rssi) throws Exception {
        UUID u = UUID.fromString(uuid);
        byte[] record = ByteBuffer.allocate(31).put(new byte[]{2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        ble.onLeScan(String.format("C0:00:%02X:%02X:%02X:%02X", major >> 8 & 255, major & 255, minor >> 8 & 255, minor & 255), rssi, record);
        return settle();
    }

    /** Idles the main looper for this long in real time, for work of the app's own threads. */
    public AppHost idle(long millis) throws Exception {
        for (long end = System.nanoTime() / 1000000 + millis; System.nanoTime() / 1000000 < end; Thread.sleep(40)) settle();
        return waitReplies();
    }

    /** Idles the main looper, starts what was started, and closes what finished (delivering results). */
    public AppHost settle() throws Exception {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity a = top();
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null) {
                start(r.intent, r.requestCode);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    System.out.println("== finished " + stack.get(i).get().getClass().getName());
                    stack.remove(i).destroy();
                }
            }
            changed = runServices(a.getApplication());
            if (a.isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                System.out.println("== finished " + a.getClass().getName());
                if (stack.isEmpty()) return this;
                shadowOf(top()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                stack.get(stack.size() - 1).resume();
                changed = true;
            }
        }
        return this;
    }

    /** Runs the services the app starts (each start a command) and destroys those stopped, as the system would. */
    @SuppressWarnings("unchecked")
    private boolean runServices(Application app) throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && started.getComponent() != null) {
            String name = started.getComponent().getClassName();
            if (services.containsKey(name)) services.get(name).withIntent(started).startCommand(0, ++startId);
            else services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create().startCommand(0, ++startId));
            System.out.println("== service started " + name);
            return true;
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        String name = stopped != null && stopped.getComponent() != null ? stopped.getComponent().getClassName() : null;
        for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
            if (name == null && shadowOf(e.getValue().get()).isStoppedBySelf()) name = e.getKey();
        }
        if (name != null && services.containsKey(name)) {
            services.remove(name).destroy();
            System.out.println("== service stopped " + name);
            return true;
        }
        return started != null || stopped != null;
    }

    @SuppressWarnings("unchecked")
    public static List<View> roots() throws Exception {
        Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
        f.setAccessible(true);
        return new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
    }

    /** The shown view with this id name or visible text, topmost window first. */
    public View find(String key) throws Exception {
        List<View> roots = roots();
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(key, "id", "android");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, id);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String key, int id) {
        if (!v.isShown()) return null;
        if (id != 0 && v.getId() == id) return v;
        if (id == 0 && v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) {
                c = (View) c.getParent();
            }
            return c.isClickable() || c.getParent() instanceof AdapterView ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), key, id);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Every visible text of every shown window, in drawing order. */
    public String texts() throws Exception {
        StringBuilder b = new StringBuilder();
        for (View root : roots()) texts(root, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) b.append(" [").append(t.toString().replace('\n', ' ')).append(']');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
        }
    }
}
