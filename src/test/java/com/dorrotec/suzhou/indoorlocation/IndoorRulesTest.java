/*
 * Checks the rules of indoor location: the floor buttons follow the map, failed route requests are
 * reported by toasts, beacons push exhibits, beacons expire, a pushed exhibit's audio starts only
 * when prepared, and ranging survives a second start. Setup and teardown go to IndoorJobsTest, so
 * each test starts in a fresh process and ends with beacons stopped. Beacon tests turn Bluetooth
 * on, launch MainActivity and pass 600 ms before they inject beacons through host.beacon. Each
 * test then asserts which activity is on top.
 */
package com.dorrotec.suzhou.indoorlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The floor buttons, the nearest beacon, its expiry, a pushed exhibit's audio, a second start of ranging, route failures. */
@RunWith(MuseumTestRunner.class)
public class IndoorRulesTest {
    /**
     * The UUID of the museum's own beacons, passed as the first argument of host.beacon.
     */
    static final String MUSEUM = IndoorJobsTest.MUSEUM;
    final AppHost host = new AppHost();

    @Before
    public void newProcess() throws Exception {
        // Runs before each test, so state from an earlier test does not carry over.
        IndoorJobsTest.newProcess();
    }

    @After
    public void stopBeacons() throws Exception {
        // Runs after each test, even one that failed, so no ranging is left for the next test.
        IndoorJobsTest.stopBeacons(host);
    }

    @Test
    public void floorButtonsFollowTheMapsFloor() throws Exception {
        IndoorLocationFragment tab = IndoorJobsTest.indoorTab(host);
        // Calls the map listener directly, the way the map would report a floor change. Floor -1
        // checks the basement button, 2 checks the second floor and 3 checks the first floor.
        tab.mapListener.onFloorChange(-1);
        assertEquals(R.id.basement, tab.floorsRadioGroup.getCheckedRadioButtonId());
        tab.mapListener.onFloorChange(2);
        assertEquals(R.id.the_second_floor, tab.floorsRadioGroup.getCheckedRadioButtonId());
        tab.mapListener.onFloorChange(3);
        assertEquals(R.id.the_first_floor, tab.floorsRadioGroup.getCheckedRadioButtonId());
    }

    @Test
    public void unreachablePointIsReported() throws Exception {
        IndoorLocationFragment tab = IndoorJobsTest.indoorTab(host);
        // Picks the first entry of the route list before a target is chosen.
        host.item("indoor_route_list", 0);
        tab.mapListener.onSelectedPoi("TY0012200210100099"); // a tap on the closed restoration room
        // The route service refuses the target. The fragment toasts this, and no route data is
        // kept.
        host.click("indoor_route_to").waitReplies();
        assertEquals("目标点无法到达", ShadowToast.getTextOfLatestToast());
        assertNull(tab.mIndoorMapFragment.getRouteData());
    }

    @Test
    public void unreachableRouteServiceIsANetworkError() throws Exception {
        IndoorLocationFragment tab = IndoorJobsTest.indoorTab(host);
        // Reads the configured route service URL, which is restored in the finally block below.
        String amap = System.getProperty("suzhou.amap.url");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("suzhou.amap.url", amap.replaceFirst(":\\d+$", ":" + closed.getLocalPort()));
        }
        try {
            // Picking a hall asks for a route. The refused connection must be reported as a
            // network error, with no route kept.
            host.click("indoor_display_hall").click("北厅").waitReplies();
        } finally {
            System.setProperty("suzhou.amap.url", amap);
        }
        assertEquals("网络错误,路径规划失败", ShadowToast.getTextOfLatestToast());
        assertNull(tab.mIndoorMapFragment.getRouteData());
    }

    @Test
    public void theStrongestBeaconOfTheMuseumIsPushed() throws Exception {
        host.bluetooth().launch(MainActivity.class.getName()).waitReplies().pass(600);
        // Of the three beacons, one has a UUID other than MUSEUM. The push is expected to come
        // from a beacon of the museum.
        host.beacon(MUSEUM, 10, 10001, -75).beacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 10, 10002, -40)
                .beacon(MUSEUM, 10, 10003, -50).idle(1500);
        assertEquals(PushByBeaconActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("[宝藏虎丘展品1] [>]"));
    }

    @Test
    public void aBeaconUnheardPastTheExpiryIsDroppedAndPushesAgain() throws Exception {
        host.bluetooth().launch(MainActivity.class.getName()).waitReplies().pass(600);
        // The first beacon pushes, and back returns to the main screen. The same beacon heard
        // again within the expiry does not push a second time.
        host.beacon(MUSEUM, 10, 10001, -60).idle(1500).back();
        host.beacon(MUSEUM, 10, 10001, -60).idle(1500);
        assertEquals(MainActivity.class, host.top().getClass());
        // Staying silent for longer than EXPIRATION_MILLIS drops the beacon, so the next time it
        // is heard it pushes again.
        host.idle(MyZalvaNiaManager.EXPIRATION_MILLIS + 1000).beacon(MUSEUM, 10, 10001, -60).idle(1500);
        assertEquals(PushByBeaconActivity.class, host.top().getClass());
    }

    @Test
    public void aPushedExhibitsAudioStartsOnlyOnceItsNewSourceIsPrepared() throws Exception {
        host.bluetooth().launch(MainActivity.class.getName()).waitReplies().pass(600);
        host.beacon(MUSEUM, 10, 10001, -60).idle(1500);
        List<ShadowMediaPlayer.State> starts = new ArrayList<>();
        // Replaces the activity's private player by reflection with a subclass. Each start() call
        // records the shadow's state at that moment.
        Field player = PushByBeaconActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(host.top(), new MediaPlayer() {
            @Override
            public void start() {
                starts.add(shadowOf(this).getState());
                super.start();
            }
        });
        // Picking another exhibit gives the player a new source. Exactly one start must follow,
        // and it must happen in the PREPARED state.
        host.click("澄光熙微展品2").waitReplies().pass(2000).waitReplies();
        assertEquals(List.of(ShadowMediaPlayer.State.PREPARED), starts);
    }

    @Test
    public void aSecondStartOfTheRunningServiceKeepsRanging() throws Exception {
        host.bluetooth().launch(MainActivity.class.getName()).waitReplies().pass(600);
        host.launch(MainActivity.class.getName()).waitReplies(); // the app opened again while the service runs
        // A beacon not heard before must still push after the second launch.
        host.beacon(MUSEUM, 10, 10002, -60).idle(1500);
        assertEquals(PushByBeaconActivity.class, host.top().getClass());
    }
}
