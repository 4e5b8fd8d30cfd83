/*
 * Pins down the map's choice between beacon and Wi-Fi drawing and the notification cutoff by
 * feeding beacons at chosen signal strengths and comparing the web view's last script with the
 * helpers of MapActivityJobsTest. Each map test gives the phone a new Wi-Fi address first and
 * backs out of the map at the end.
 */
package com.dorrotec.suzhou;

import static com.dorrotec.suzhou.MapActivityJobsTest.REGION;
import static com.dorrotec.suzhou.MapActivityJobsTest.note;
import static com.dorrotec.suzhou.MapActivityJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrotec.suzhou.push.BluetoothPushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Which beacon the map draws, and when it hands back to Wi-Fi; which beacons are notified. */
@RunWith(MuseumTestRunner.class)
public class MapActivityRulesTest {
    private final AppHost host = new AppHost();

    @Test
    public void theNearestBeaconIsRedrawnFromTheCacheEvenWhenItWasCachedLast() throws Exception {
        MapActivityJobsTest.freshWifiMac();
        host.bluetooth().launch(MapActivity.class.getName()).waitReplies();
        host.beacon(REGION, 10, 10001, -62).waitReplies();
        // At -61 this beacon is stronger than 10001 at -62, so it is the one drawn.
        host.beacon(REGION, 10, 10002, -61).waitReplies();
        assertEquals(note(10002), page(host));
        // These rangings are asserted without waitReplies, so the redraw must come from what the
        // map already holds; the stronger beacon wins each time.
        host.beacon(REGION, 10, 10001, -60);
        assertEquals(note(10001), page(host));
        host.beacon(REGION, 10, 10002, -59);
        assertEquals(note(10002), page(host));
        host.back();
    }

    @Test
    public void aBeaconThreeToFiveMetresAwayGetsAPlainMarker() throws Exception {
        MapActivityJobsTest.freshWifiMac();
        host.bluetooth().launch(MapActivity.class.getName()).waitReplies();
        host.beacon(REGION, 10, 10003, -71).waitReplies();
        // The plain marker uses the same script function as a Wi-Fi position, here with fixed
        // coordinates.
        assertEquals("javascript:CreateImage2('410,150')", page(host));
        host.back();
    }

    @Test
    public void afterThreeRangingsFartherThanFiveMetresWifiPositioningResumes() throws Exception {
        String mac = MapActivityJobsTest.freshWifiMac();
        host.bluetooth().launch(MapActivity.class.getName()).waitReplies();
        host.beacon(REGION, 10, 10001, -60).waitReplies();
        assertEquals(note(10001), page(host));
        host.beacon(REGION, 10, 10001, -80).pass(2000);
        // Polls up to 40 rounds while the page still shows the beacon's note.
        for (int i = 0; i < 40 && page(host).equals(note(10001)); i++) host.waitReplies();
        String drawn = page(host);
        assertTrue(drawn, ServerState.rows("positions", "mac", mac).stream()
                .anyMatch(p -> drawn.equals("javascript:CreateImage2('" + p.get("point_x") + "," + p.get("point_y") + "')")));
        host.back();
    }

    @Test
    public void aBeaconFartherThanTwoMetresIsNotNotified() throws Exception {
        host.bluetooth().launch(BluetoothPushActivity.class.getName());
        // At -66 nothing is notified, while -62 in MapActivityJobsTest is.
        host.beacon(REGION, 10, 10003, -66);
        assertEquals(0, AppHost.notifications().size());
    }
}
