/*
 * Drives the indoor map and the beacon notification screen through whole journeys, with the
 * expected drawings built from the server's positions and beacons tables rather than from fixed
 * literals. The static helpers are shared with MapActivityRulesTest: freshWifiMac gives the phone
 * a new Wi-Fi address before the map starts, page reads the last script the map's web view loaded,
 * note builds the script expected for a beacon, and waitFor polls until a text appears.
 */
package com.dorrotec.suzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.dorrotec.suzhou.basicshow.CollectiopnDetailActivity;
import com.dorrotec.suzhou.push.BluetoothPushActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The older indoor map (Wi-Fi and beacon positioning, exhibit from the map) and beacon notifications. */
@RunWith(MuseumTestRunner.class)
public class MapActivityJobsTest {
    static final String REGION = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    private final AppHost host = new AppHost();

    /** A Wi-Fi MAC address of this phone that no other test has walked the museum with. */
    public static String freshWifiMac() {
        // The four octets are the ASCII codes of the UUID string's first four hex characters, so
        // only 65536 addresses are possible.
        byte[] b = UUID.randomUUID().toString().getBytes();
        String mac = String.format("02:1a:%02x:%02x:%02x:%02x", b[0], b[1], b[2], b[3]);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress(mac);
        // The shadowed info is set back on the manager so that later getConnectionInfo calls
        // report this address.
        shadowOf(wifi).setConnectionInfo(info);
        return mac;
    }

    static String page(AppHost host) throws Exception {
        return shadowOf((WebView) host.find("webView1")).getLastLoadedUrl();
    }

    static String note(int minor) throws Exception {
        // The last beacons row with this minor; with none, row returns null and the next line
        // throws NullPointerException.
        JsonObject b = ServerState.row("beacons", "minor", String.valueOf(minor));
        return "javascript:CreateImageForBluetooth('" + b.get("x").getAsString() + "," + b.get("y").getAsString() + "," + b.get("McrName").getAsString() + "')";
    }

    static AppHost waitFor(AppHost host, String text) throws Exception {
        // Up to 50 rounds; the host is returned even when the text never shows, leaving the
        // failure to the caller's assertion.
        for (int i = 0; i < 50 && !host.texts().contains(text); i++) host.waitReplies();
        return host;
    }

    @Test
    public void mapDrawsTheWifiPositionThenTheNearBeaconAndOpensItsExhibit() throws Exception {
        String mac = freshWifiMac();
        host.bluetooth().launch(MapActivity.class.getName()).waitReplies();
        String drawn = page(host);
        // The map must have drawn one of the positions stored on the server for this address.
        assertTrue(drawn, ServerState.rows("positions", "mac", mac).stream()
                .anyMatch(p -> drawn.equals("javascript:CreateImage2('" + p.get("point_x") + "," + p.get("point_y") + "')")));

        host.beacon(REGION, 10, 10001, -60).waitReplies();
        assertEquals(note(10001), page(host));

        // The page's script calls openExhibitDetail on the object the app exposes to it as java.
        host.page("webView1", "java.openExhibitDetail");
        assertTrue(host.top() instanceof CollectiopnDetailActivity);
        String exhibit = ServerState.row("exhibits", "Guid", ServerState.row("beacons", "minor", "10001").get("ExhibitGuid").getAsString())
                .get("TemExhibName").getAsString();
        assertTrue(waitFor(host, exhibit).texts().contains(exhibit));
        host.back().back();
    }

    @Test
    public void aBeaconWithinTwoMetresIsNotifiedOnceAndItsNotificationOpensTheExhibit() throws Exception {
        host.bluetooth().launch(BluetoothPushActivity.class.getName());
        // The same beacon heard twice at -62 must give exactly one notification.
        host.beacon(REGION, 10, 10002, -62).beacon(REGION, 10, 10002, -62);
        assertEquals(1, AppHost.notifications().size());
        assertTrue(host.texts().contains("10002"));

        host.notification(0);
        assertTrue(host.top() instanceof CollectiopnDetailActivity);
        // The expected exhibit name is found through the beacon row's ExhibitGuid.
        String exhibit = ServerState.row("exhibits", "Guid", ServerState.row("beacons", "minor", "10002").get("ExhibitGuid").getAsString())
                .get("TemExhibName").getAsString();
        assertTrue(waitFor(host, exhibit).texts().contains(exhibit));
    }
}
