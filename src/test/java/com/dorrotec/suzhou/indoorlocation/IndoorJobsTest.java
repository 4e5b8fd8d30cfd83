/*
 * Drives the indoor-location screens through AppHost and checks route lists and drawing, hall
 * picks, beacon pushes with their audio, the SDK key check and the push switch. Before each test,
 * newProcess clears the static beacon manager, resets the BLE status and drops the shared service
 * reference, so state left by one test does not carry into the next. After each test, stopBeacons
 * stops any service that test started. indoorTab is the common entry for the route tests: it opens
 * the indoor tab and returns the fragment whose map fragment they read. The beacon tests call
 * host.bluetooth() before launching.
 */
package com.dorrotec.suzhou.indoorlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The indoor tab, route planning, beacon pushes, the vendor key check and the push switch. */
@RunWith(MuseumTestRunner.class)
public class IndoorJobsTest {
    /**
     * Beacon identifier used by both push tests; the pushed hall differs only by the third
     * argument to host.beacon: 10001 yields the 澄光熙微 exhibits and 10002 the 争博春秋 ones.
     */
    static final String MUSEUM = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own host.
     */
    final AppHost host = new AppHost();

    @Before
    public void before() throws Exception {
        newProcess();
    }

    @After
    public void after() throws Exception {
        stopBeacons(host);
    }

    /** Each test is a new process: the beacon manager is a process-wide singleton. */
    static void newProcess() throws Exception {
        // Reflection is used because the field cannot be reached directly. Passing null as the
        // receiver in f.set works only because the field is static.
        Field f = MyZalvaNiaManager.class.getDeclaredField("beaconManager");
        f.setAccessible(true);
        f.set(null, null);
        // Every test starts from the abnormal BLE status; a test that needs Bluetooth asks for it
        // through host.bluetooth().
        MyZalvaNiaManager.BLE_SUPPORTED_STATUS = MyZalvaNiaManager.BLE_STATUS_ABNORMAL;
        // Without this, a reference left by the previous test would be stopped again in after(),
        // or would be seen as non-null by the push-switch test.
        StaticFieldsAndMethods.searchBeaconsService = null;
    }

    /** The app's exit path stops the beacon service, so no ranging thread outlives the test. */
    static void stopBeacons(AppHost host) throws Exception {
        // Null when the test never started Bluetooth or turned pushes off, so there is nothing to
        // stop.
        if (StaticFieldsAndMethods.searchBeaconsService != null) {
            StaticFieldsAndMethods.searchBeaconsService.stopSelf();
            // settle is called so that the stop request is handled before the next test resets the
            // statics.
            host.settle();
        }
    }

    /**
     * The cast fails with ClassCastException if a fragment other than IndoorLocationFragment sits
     * in main_fragment_container after the tab click.
     */
    static IndoorLocationFragment indoorTab(AppHost host) throws Exception {
        host.launch(MainActivity.class.getName()).waitReplies().click("main_indoorlocation").waitReplies();
        return (IndoorLocationFragment) ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Test
    public void indoorTabListsRoutesDrawsOneAndTakesAPickedHall() throws Exception {
        IndoorLocationFragment tab = indoorTab(host);
        assertTrue(host.texts().contains("[2] [吴地书画之旅（约60分钟）] [文房雅事、宋画斋与书斋长物，领略吴门风雅。]"));
        // Picks the row at index 1 of indoor_route_list. The route data then reads as the entrance
        // followed by three point ids, in order.
        host.item("indoor_route_list", 1);
        assertEquals("entrance,TY0012200210100011,TY0012200210100059,TY0012200210100010", tab.mIndoorMapFragment.getRouteData());

        // A hall pick keeps MainActivity on top and records the hall's point id in selectedPoi
        // instead of opening another screen.
        host.click("indoor_display_hall").click("宝藏虎丘");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("TY0012200210100013", tab.selectedPoi);
    }

    @Test
    public void routePlanningDrawsTheRouteToEachPickedHall() throws Exception {
        IndoorLocationFragment tab = indoorTab(host);
        // After each pick, waitReplies runs before the map fragment is read. The route stop is the
        // picked hall's point id, and the route to 北厅 goes through stairs-2.
        host.click("indoor_display_hall").click("北厅").waitReplies();
        assertEquals("TY0012200210200025", tab.mIndoorMapFragment.getRouteStop());
        assertTrue(tab.mIndoorMapFragment.getRouteData().contains("\"id\":\"stairs-2\""));

        // A second pick replaces the first: both the stop and the stop named in the route data
        // change to the new hall.
        host.click("indoor_display_hall").click("南厅").waitReplies();
        assertEquals("TY0012200210200031", tab.mIndoorMapFragment.getRouteStop());
        assertTrue(tab.mIndoorMapFragment.getRouteData().contains("\"stop\":\"TY0012200210200031\""));
    }

    @Test
    public void nearestBeaconPushesItsHallsExhibitsAndARowPlaysItsAudio() throws Exception {
        // Bluetooth is turned on before launch, and pass(600) gives the beacon service time to
        // start before any beacon is reported.
        host.bluetooth().launch(MainActivity.class.getName()).waitReplies().pass(600);
        host.beacon(MUSEUM, 10, 10001, -60).idle(1500);
        assertEquals(PushByBeaconActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("[澄光熙微展品1] [>] [澄光熙微展品2] [>] [澄光熙微展品3] [>]"));

        // The pass(2000) between two waitReplies calls gives the image and audio downloads time to
        // finish before the image view and the player are checked.
        host.click("澄光熙微展品2").waitReplies().pass(2000).waitReplies();
        assertTrue(host.texts().contains("[澄光熙微展品2] [播放] [　　这件展品出自澄光熙微展厅。"));
        assertTrue(((ImageView) host.find("beacon_push_window_image")).getDrawable() instanceof BitmapDrawable);
        CheckBox play = (CheckBox) host.find("beacon_push_window_play_btn");
        // Read through field(), which finds only fields declared on the activity's own class.
        MediaPlayer player = (MediaPlayer) field(host.top(), "mediaPlayer");
        assertTrue(play.isChecked());
        assertTrue(player.isPlaying());
    }

    @Test
    public void vendorKeyCheckIsRefused() throws Exception {
        host.bluetooth().launch(MainActivity.class.getName());
        String answer = null; // the SDK logs the licence server's code, then hands the answer to a handler that ignores it
        // Polls for up to 200 rounds of 50 ms, about 10 s, and stops after the round that finds a
        // checkKey: line. Each round copies the log list first, so a log line added by the SDK
        // thread mid-iteration cannot cause a ConcurrentModificationException.
        for (int i = 0; i < 200 && answer == null; i++, Thread.sleep(50))
            for (ShadowLog.LogItem l : new ArrayList<>(ShadowLog.getLogsForTag("ZalvaNiaSDK")))
                if (l.msg.startsWith("checkKey:")) answer = l.msg;
        // A null answer here means no checkKey: line appeared within the polling window.
        assertEquals("checkKey:Code 401", answer);
    }

    @Test
    public void pushSwitchOffStopsTheServiceAndOnStartsItAgain() throws Exception {
        // main_mine opens the tab holding push_switch_btn; the click on the next line turns pushes
        // off.
        host.bluetooth().launch(MainActivity.class.getName()).waitReplies().pass(600).click("main_mine").waitReplies();
        host.click("push_switch_btn");
        // Turning pushes off drops the shared service reference and leaves no bound service
        // connections on the application.
        assertNull(StaticFieldsAndMethods.searchBeaconsService);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // The same beacon that pushes in the nearest-beacon test now leaves MainActivity on top.
        host.beacon(MUSEUM, 10, 10001, -60).idle(1500);
        assertEquals(MainActivity.class, host.top().getClass());

        // on, off (the manager, kept by the process, stops a second time) and on again
        host.click("push_switch_btn").click("push_switch_btn").click("push_switch_btn");
        // A different third argument from the first half, so the push shows the other hall and its
        // first exhibit.
        host.beacon(MUSEUM, 10, 10002, -60).idle(1500);
        assertEquals(PushByBeaconActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("[争博春秋展品1] [>]"));
    }

    /**
     * Uses getDeclaredField on the runtime class, so an inherited field throws
     * NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
