/*
 * Plays a whole treasure hunt on a fresh device: start from the index screen, get six tiles, enter
 * each tile's own code into the code dialog, then check the win screen, the uploaded game and the
 * local found flags. TreasureHuntRulesTest imports code and freshDevice from here.
 */
package com.dorrotec.suzhou.searchTreasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older treasure hunt, six treasures a day found by scanning their codes. */
@RunWith(MuseumTestRunner.class)
public class TreasureHuntJobsTest {
    private final AppHost host = new AppHost();

    /** A phone (IMEI) that has not played yet, so the server deals it a game of its own. */
    static String freshDevice() {
        // The IMEI is 15 digits: 86 followed by the last 13 digits of the nanosecond clock,
        // zero-padded, so successive calls get different values.
        String imei = String.format("86%013d", System.nanoTime() % 10_000_000_000_000L);
        // Sets the device id that Robolectric's TelephonyManager reports; the test then finds the
        // server's games row by this value in column mac.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        return imei;
    }

    static String code(AppHost host, int tile) throws Exception {
        // A tile's correct code is the guid of its TreasureRandom, read straight from the grid
        // adapter.
        return ((TreasureRandom) ((GridView) host.find("search_fragment_list_gridView1")).getAdapter().getItem(tile)).getGuid();
    }

    @Test
    public void sixTreasuresFoundByScanningTheirCodesAreSentAndWinThePrize() throws Exception {
        String device = freshDevice();
        host.launch(searchTreasureIndex.class.getName()).click("search_treasure_index_start").waitReplies();
        assertEquals(6, ((GridView) host.find("search_fragment_list_gridView1")).getAdapter().getCount());

        // Each tile opens the code dialog; the code is typed into edit and confirmed with 確定.
        for (int tile = 0; tile < 6; tile++) host.item("search_fragment_list_gridView1", tile).type("edit", code(host, tile)).click("确定");
        assertTrue(host.top() instanceof SuccessFindActivity);
        host.waitReplies();
        assertEquals("记录上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject game = ServerState.row("games", "mac", device);
        assertTrue(game.get("Finished").getAsBoolean());
        assertEquals(6, game.getAsJsonArray("Result").size());

        host.click("success_button");
        // The flag is read with default true, so the assertion passes only if false was written
        // after the prize button.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("Treasure5", true));
    }
}
