package com.dorrotec.suzhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrotec.suzhou.server.MuseumServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvania.sdk.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The host's part of a run, as a person uses the app: starts activities the way the system would,
 * follows each one the app starts, closes the finished ones (handing back their results), clicks,
 * types and picks list rows, and idles the main looper until the web-service stand-in has answered.
 */
public class AppHost {
    /** The phone's IMEI, as the device would report it. */
    public static final String DEVICE_ID = "860000000000017";
    /**
     * Activities in start order; the last one is on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The URL each WebView has already finished, so each page finishes once. Weak keys let
     * destroyed WebViews drop out.
     */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /**
     * Activities started by launch: no activity below asked for them, so their finish hands back
     * no result.
     */
    private final Set<Activity> launched = new HashSet<>();
    private BleService radio;
    /**
     * Grows with every start command, as the system's start ids do.
     */
    private int startId;
    private ShadowActivity.IntentForResult asked; // the last request no activity here answers (pick an image...)
    private int wifiState = android.net.wifi.WifiManager.WIFI_STATE_ENABLED;

    /** The host's Wi-Fi radio, on (the default) or off, for the activities started from now on. */
    public AppHost wifi(boolean on) {
        // Applied in start() to each new activity's WifiManager; activities already running keep
        // their state.
        wifiState = on ? android.net.wifi.WifiManager.WIFI_STATE_ENABLED : android.net.wifi.WifiManager.WIFI_STATE_DISABLED;
        return this;
    }

    /** Starts the manifest's launcher, or the named activity with string extras. */
    public AppHost launch(String activity, String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (activity == null) {
            // The manifest must declare a launcher activity, or resolveActivity finds none.
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        }
        intent.setComponent(new ComponentName(app, activity));
        // Extras are key/value pairs. A trailing key without a value is ignored, so ("id", "7",
        // "name") puts only id = 7.
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return launch(intent);
    }

    public AppHost launch(Intent intent) throws Exception {
        // the host's media: every audio/video source plays for 30 s
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(s -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        // and a call in the wrong state reports an error, as a device's player does (Robolectric's default may crash)
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data").mkdirs(); // as on a device's shared storage
        com.amap.api.maps2d.MapsInitializer.setNetworkEnable(false); // the host's network: no map tiles or key checks
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A device id already set by a test is kept.
        if (phone.getDeviceId() == null) shadowOf(phone).setDeviceId(DEVICE_ID);
        start(intent, -1);
        launched.add(top());
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        // Only explicit intents reach here; settle keeps implicit ones in asked.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The old top is paused and stopped before the new one is created, as the system orders
        // it.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> a = Robolectric.buildActivity(c, intent);
        // Set before setup, so onCreate already sees this Wi-Fi state.
        shadowOf((android.net.wifi.WifiManager) a.get().getSystemService(Activity.WIFI_SERVICE)).setWifiState(wifiState);
        stack.add(a.setup());
        System.out.println("== started " + c.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
    }

    /** Clicks the shown view with this id name or visible text; a list row is clicked as its list's item. */
    public AppHost click(String key) throws Exception {
        View v = find(key);
        if (v == null) throw new IllegalStateException("not shown: " + key);
        if (!v.isEnabled()) {
            System.out.println("== disabled, a tap does nothing: " + key);
            return settle();
        }
        // performClick returns false when the view has no click listener. A list row then goes to
        // its list's item click.
        if (!v.performClick() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, list.getItemIdAtPosition(p));
        }
        return settle();
    }

    /**
     * Setting the text runs the field's text watchers before settle.
     */
    public AppHost type(String id, String text) throws Exception {
        ((EditText) find(id)).setText(text);
        return settle();
    }

    /** Sends the keyboard's action key (search, done) from the shown text field with this id name. */
    public AppHost submit(String id) throws Exception {
        ((TextView) find(id)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        return settle();
    }

    /** Clicks row {@code position} (adapter position) of the list with this id name, scrolled into view first; a spinner picks that row. */
    public AppHost item(String id, int position) throws Exception {
        View list = find(id);
        // AbsSpinner is itself an AdapterView, so it must be tested before the AdapterView cast. A
        // RecyclerView row must already be laid out, or it has no view holder.
        if (list instanceof AbsSpinner) {
            ((AbsSpinner) list).setSelection(position);
        } else if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else if (list instanceof android.support.v7.widget.RecyclerView) {
            ((android.support.v7.widget.RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else if (list instanceof android.support.v4.view.ViewPager) { // a carousel: turn to the page, click it
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list;
            // false jumps straight to the page, so after settle it sits exactly at scrollX.
            pager.setCurrentItem(position, false);
            settle();
            // The page in view is the child whose left edge equals the pager's scroll position.
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        } else {
            AdapterView<?> a = (AdapterView<?>) list;
            // An AdapterView has children only for laid-out rows, so an off-screen row is brought
            // into view first.
            if (position < a.getFirstVisiblePosition() || position > a.getLastVisiblePosition()) {
                a.setSelection(position);
                settle();
            }
            // Child index = adapter position - first visible position.
            View row = a.getChildAt(position - a.getFirstVisiblePosition());
            a.performItemClick(row, position, a.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** Drags a finger from the middle of the shown view with this id name by (dx, dy) px in 50 ms: a fling, a pull or a scroll. */
    public AppHost swipe(String id, int dx, int dy) throws Exception {
        View v = find(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The touch point is the view's centre in window coordinates, which the activity's
        // dispatchTouchEvent uses.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart. Example: dx = -500 steps x by -100 each, about 10000 px/s, fast
        // enough for a fling.
        for (int i = 1; i <= 5; i++)
            top().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return settle();
    }

    /** Scrolls the list with this id name to its last row (a list's footer, e.g. "load more", comes into view). */
    public AppHost scrollEnd(String id) throws Exception {
        AdapterView<?> a = (AdapterView<?>) find(id);
        // With an empty list this selects -1.
        a.setSelection(a.getCount() - 1);
        return settle();
    }

    /**
     * WeChat answers the app's pay request (errCode 0 success, -1 failure, -2 cancelled) the way its client does:
     * a PayResp through the SDK's message channel to the app's wxapi.WXPayEntryActivity. Nothing is paid.
     */
    public AppHost wechatPayReply(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = top().getPackageName();
        // The entry activity must sit in the app package's wxapi subpackage, as the WeChat SDK
        // requires.
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(top(), args);
        return settle();
    }

    /** Presses back in the topmost focusable window (a popup or dialog before its activity). */
    public AppHost back() throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            System.out.println("== nothing is shown: the app has exited");
            return this;
        }
        // If every window is non-focusable, the loop ends on the bottom one.
        View w = roots.get(roots.size() - 1);
        for (int i = roots.size() - 1; i >= 0; i--) {
            w = roots.get(i);
            if ((((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) break;
        }
        // Down and up are both sent, since back acts on the key's release.
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** Idles the main looper until the web-service stand-in has answered every pending request and background task (10 s at most). */
    public AppHost waitReplies() throws Exception {
        // Volley keeps in-flight requests in this private set and locks on it, hence the
        // synchronized read below.
        Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> pending = (Set<?>) current.get(((SuZhouMuseumApplication) RuntimeEnvironment.getApplication()).getRequestQueue());
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        // Counts consecutive 40 ms checks with nothing pending. Five in a row (about 200 ms) end
        // the wait, and a reply that starts new work resets it.
        int quiet = 0;
        // After 10 s the wait ends without error, even if work is still pending.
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

    /** Drags the thumb of the shown seek bar with this id name to {@code value} with a finger: down, across, up. */
    public AppHost slide(String id, int value) throws Exception {
        SeekBar bar = (SeekBar) find(id);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The left padding is where value 0 sits.
        float y = at[1] + bar.getHeight() / 2f, x = at[0] + bar.getPaddingLeft();
        long t = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 30, y, 0)); // past the slop: the drag starts
        // Example: width 600, paddings 20 and 20, max 100, value 50 gives x += 50 * 560 / 100 =
        // 280.
        x += value * (float) (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getMax();
        top().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Answers the app's last request that no screen here serves (e.g. pick an image) with this content URI. */
    public AppHost pick(String uri) throws Exception {
        // A settle must first have recorded an unanswered request, or asked is null. The result
        // goes to the current top.
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        return settle();
    }

    /** The phone receives the last SMS the web-service stand-in sent to this number: one GSM SMS-DELIVER PDU in UCS-2. */
    public AppHost sms(String phone) throws Exception {
        // The sender's digits are padded with F to an even count; the length byte counts the
        // digits without the F.
        String from = MuseumServer.SMS_FROM, digits = from.length() % 2 == 0 ? from : from + "F";
        byte[] text = MuseumTestRunner.SERVER.lastSms(phone).getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, (byte) from.length(), (byte) 0x81}); // no SMSC, SMS-DELIVER, sender: digits of unknown type
        // Each byte holds two digits, second digit in the high nibble: "12345F" gives 0x21, 0x43,
        // 0xF5.
        for (int i = 0; i < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(new byte[]{0, 8}); // protocol, UCS-2
        // Example: year 24 is written as 0x42.
        LocalDateTime now = LocalDateTime.now();
        for (int v : new int[]{now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 32})
            pdu.write(v % 10 << 4 | v / 10); // time stamp in swapped digits, zone +8 h
        // The text length goes in one byte, so the message must stay within 255 bytes.
        pdu.write(text.length);
        pdu.write(text);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        return settle();
    }

    /** Lets time pass on the main looper's clock (delayed posts, count-downs). */
    public AppHost pass(long millis) throws Exception {
        // idleFor advances the looper's clock; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return settle();
    }

    /** Idles the main looper for this long in real time, for work of the app's own threads (e.g. a beacon manager's ranging). */
    public AppHost idle(long millis) throws Exception {
        // Real time passes here, with a settle every 40 ms, then pending replies are awaited.
        for (long end = System.nanoTime() / 1000000 + millis; System.nanoTime() / 1000000 < end; Thread.sleep(40)) settle();
        return waitReplies();
    }

    /** Sets the stand-in's clock to this time of day ("09:00") or moment ("2027-06-10 09:00"); it runs on from there. */
    public AppHost clock(String when) {
        java.time.Clock real = java.time.Clock.systemDefaultZone();
        // More than five characters means a date as well as a time; otherwise today's date is
        // used.
        java.time.LocalDateTime at = when.length() > 5 ? java.time.LocalDateTime.parse(when.replace(' ', 'T'))
                : java.time.LocalDate.now(real).atTime(java.time.LocalTime.parse(when));
        // An offset of the real clock, so the clock set here keeps running. Setting "09:00" at
        // 14:30 shifts it by -5 h 30 min.
        MuseumTestRunner.SERVER.setClock(java.time.Clock.offset(real, java.time.Duration.between(java.time.LocalDateTime.now(real), at)));
        return this;
    }

    /** Idles the main looper, starts what was started, and closes what finished (delivering results). */
    public AppHost settle() throws Exception {
        // Repeats until one pass changes nothing, so chains of starts and finishes all settle.
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity a = top();
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null) {
                start(r.intent, r.requestCode);
                changed = true;
                // Goes round again so the new top is idled before any finish is checked.
                continue;
            }
            // An implicit request no activity here serves is kept for pick.
            if (r != null) asked = r;
            // Activities below the top that finish are destroyed without handing back a result.
            // Walking down keeps the unvisited indexes valid.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    System.out.println("== finished " + stack.get(i).get().getClass().getName());
                    stack.remove(i).destroy();
                }
            }
            // The non-short-circuit | runs both checks on every pass.
            changed = runServices(a.getApplication()) | finishPages(a.getWindow().getDecorView());
            if (a.isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                System.out.println("== finished " + a.getClass().getName());
                if (stack.isEmpty()) return this;
                // The finished activity's own intent identifies the request whose result the new
                // top receives.
                if (!launched.remove(a)) shadowOf(top()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                // The activity below comes back through restart and resume, as when the user
                // returns to it.
                stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
        }
        return this;
    }

    /** Finishes loading each page a WebView was given, as its engine would (the page's scripts do not run here). */
    private boolean finishPages(View v) {
        boolean done = false;
        if (v instanceof WebView) {
            WebView w = (WebView) v;
            String url = shadowOf(w).getLastLoadedUrl();
            // javascript: loads are calls into the current page, not new pages; a WebView without
            // a client is left alone.
            if (url != null && !url.startsWith("javascript:") && !url.equals(pages.get(w)) && shadowOf(w).getWebViewClient() != null) {
                pages.put(w, url);
                shadowOf(w).getWebViewClient().onPageFinished(w, url);
                done = true;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) done |= finishPages(((ViewGroup) v).getChildAt(i));
        }
        return done;
    }

    /** Gives the phone a Bluetooth LE radio that is on; the beacon SDK's scan service binds to it. Call before launch. */
    public AppHost bluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        // The LE feature and a powered adapter are set before anything binds, since the scan
        // service checks them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ServiceController<BleService> service = Robolectric.buildService(BleService.class).create();
        // Kept among the services, so stopping it destroys this instance.
        services.put(BleService.class.getName(), service);
        radio = service.get();
        // A bind to BleService is handed this instance's binder, so the SDK talks to the radio
        // that beacon() feeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), radio.onBind(null));
        return this;
    }

    /** The radio hears one iBeacon advertisement (measured power -59 dBm at 1 m), then a ranging period passes. */
    public AppHost beacon(String uuid, int major, int minor, int rssi) throws Exception {
        byte[] record = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // ByteBuffer.wrap(record, 9, 21) fills bytes 9..29: 16 of UUID, 2 major, 2 minor, 1 power,
        // ending at the array's length of 30.
        UUID u = UUID.fromString(uuid);
        ByteBuffer.wrap(record, 9, 21).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        // The address is built from major and minor, so each beacon has its own: major 1, minor
        // 258 gives C0:00:00:01:01:02.
        radio.onLeScan(String.format("C0:00:%02X:%02X:%02X:%02X", major >> 8 & 0xff, major & 0xff, minor >> 8 & 0xff, minor & 0xff), rssi, record);
        settle();
        return pass(1000);
    }

    /** The page in the WebView with this id name calls a method of an object the app gave it ({@code java.openExhibitDetail}), as its script would. */
    public AppHost page(String id, String call) throws Exception {
        // The part before the dot names the interface object and the part after names a method,
        // which must take no arguments.
        Object bridge = shadowOf((WebView) find(id)).getJavascriptInterface(call.substring(0, call.indexOf('.')));
        bridge.getClass().getMethod(call.substring(call.indexOf('.') + 1)).invoke(bridge);
        return settle();
    }

    /** The notifications the app has posted, in the order the status bar lists them. */
    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the posted notification at this index, as the status bar would. */
    public AppHost notification(int index) throws Exception {
        return launch(shadowOf(notifications().get(index).contentIntent).getSavedIntent());
    }

    /** Runs the services the app starts (each start a command) and destroys those stopped, as the system would. */
    @SuppressWarnings("unchecked")
    private boolean runServices(Application app) throws Exception {
        // Handles at most one start or one stop per call; settle calls again while this returns
        // true.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && started.getComponent() != null) {
            String name = started.getComponent().getClassName();
            // A service already running gets a new command rather than a new instance, as the
            // system does.
            if (services.containsKey(name)) services.get(name).withIntent(started).startCommand(0, ++startId);
            else services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create().startCommand(0, ++startId));
            System.out.println("== service started " + name);
            return true;
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        String name = stopped != null && stopped.getComponent() != null ? stopped.getComponent().getClassName() : null;
        // Without a stopService call, the first service found stopped by itself is destroyed.
        for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
            if (name == null && shadowOf(e.getValue().get()).isStoppedBySelf()) name = e.getKey();
        }
        if (name != null && services.containsKey(name)) {
            services.remove(name).destroy();
            System.out.println("== service stopped " + name);
            return true;
        }
        // Returns true when an intent was taken even if it named no known service, so settle goes
        // round again.
        return started != null || stopped != null;
    }

    @SuppressWarnings("unchecked")
    public static List<View> roots() throws Exception {
        // The private list of window roots, oldest first. It is copied so windows opening or
        // closing do not disturb the callers' loops.
        Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
        f.setAccessible(true);
        return new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
    }

    /** The shown view with this id name or visible text, topmost window first. */
    public View find(String key) throws Exception {
        List<View> roots = roots();
        Application app = RuntimeEnvironment.getApplication();
        // All-digit keys are taken as visible text, since resource names cannot start with a
        // digit.
        int id = key.matches("\\d+") ? 0 : app.getResources().getIdentifier(key, "id", app.getPackageName());
        int fw = key.matches("\\d+") ? 0 : app.getResources().getIdentifier(key, "id", "android"); // e.g. a framework SearchView's field
        // The framework id is used only when the app has no id of that name.
        if (id == 0) id = fw;
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, id, fw);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String key, int id, int fw) {
        // A hidden view hides its whole subtree.
        if (!v.isShown()) return null;
        if (id != 0 && (v.getId() == id || fw != 0 && v.getId() == fw)) return v;
        if (id == 0 && v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
            View c = v;
            // Climbs to the nearest clickable ancestor, stopping at a list row, so that row is
            // clicked as its list's item.
            while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) {
                c = (View) c.getParent();
            }
            // With no clickable ancestor, the text view itself is returned.
            return c.isClickable() || c.getParent() instanceof AdapterView ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), key, id, fw);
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
        // A WebView's content is not text here, so its URL is listed.
        if (!v.isShown()) return;
        if (v instanceof WebView) b.append(" [page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(']');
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
