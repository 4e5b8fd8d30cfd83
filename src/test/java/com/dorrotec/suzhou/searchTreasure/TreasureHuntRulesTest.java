/*
 * Checks the treasure list's rules: a code belonging to another tile, a tile already found, and
 * how a stored game from an earlier day or from today is handled. Game state sits in two
 * preference files that the helpers write directly: the suzhou file holds the day, the state and
 * six guids, titles and image URLs, and the default file holds the Treasure0..5 found flags. Each
 * test first calls freshDevice, so server-side games are keyed to a new IMEI.
 */
package com.dorrotec.suzhou.searchTreasure;

import static com.dorrotec.suzhou.searchTreasure.TreasureHuntJobsTest.code;
import static com.dorrotec.suzhou.searchTreasure.TreasureHuntJobsTest.freshDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A wrong code, a treasure already found, and the six treasures kept for one day. */
@RunWith(MuseumTestRunner.class)
public class TreasureHuntRulesTest {
    private final AppHost host = new AppHost();

    private static SharedPreferences flags() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Yesterday's or today's game as a previous visit left it: six treasures stored, all found. */
    private static void playedOn(String day) {
        // dateState 1 and MyDate mark a stored game for that day.
        SharedPreferences.Editor game = RuntimeEnvironment.getApplication().getSharedPreferences("suzhou", Context.MODE_PRIVATE).edit()
                .putInt("dateState", 1).putString("MyDate", day);
        for (int i = 0; i < 6; i++) {
            // Keys Guid0..5, Title0..5 and ImgUrl0..5 hold the six treasures; only the guids are
            // asserted later.
            game.putString("Guid" + i, "old-" + i).putString("Title" + i, "旧宝物" + i).putString("ImgUrl" + i, "http://127.0.0.1:9/img/old.png");
            // Flags go to the default preferences and are committed one by one, while the game
            // keys are committed once after the loop.
            flags().edit().putBoolean("Treasure" + i, true).commit();
        }
        game.commit();
    }

    @Test
    public void aWrongCodeIsNotAFind() throws Exception {
        freshDevice();
        host.launch(TreasureListActivity.class.getName()).waitReplies();
        // Tile 0 gets tile 1's code, so the entry is refused and Treasure0 stays unset (it is read
        // with default false).
        host.item("search_fragment_list_gridView1", 0).type("edit", code(host, 1)).click("确定");
        assertEquals("寻找错误,请继续寻找", ShadowToast.getTextOfLatestToast());
        assertFalse(flags().getBoolean("Treasure0", false));
    }

    @Test
    public void aFoundTreasureIsNotScannedAgain() throws Exception {
        freshDevice();
        host.launch(TreasureListActivity.class.getName()).waitReplies();
        host.item("search_fragment_list_gridView1", 2).type("edit", code(host, 2)).click("确定");
        // Tapping the found tile again only shows a toast; CaptureActivity does not open.
        host.item("search_fragment_list_gridView1", 2);
        assertEquals("您已经找到该宝物了！", ShadowToast.getTextOfLatestToast());
        assertFalse(host.top() instanceof CaptureActivity);
    }

    @Test
    public void onANewDayTheFoundFlagsAreClearedAndSixNewTreasuresAreDealt() throws Exception {
        String device = freshDevice();
        // A long-past day makes the stored game stale.
        playedOn("2000-01-01");
        host.launch(TreasureListActivity.class.getName()).waitReplies();
        assertTrue(host.top() instanceof TreasureListActivity);
        // The product equals 6 only when exactly one treasures row has the first tile's guid, so
        // the tile comes from a newly dealt game and not from the old- entries.
        assertEquals(6, ServerState.rows("treasures", "Guid", code(host, 0)).size() * 6);
        // Read with default true, so only a stored false passes.
        for (int i = 0; i < 6; i++) assertFalse(flags().getBoolean("Treasure" + i, true));
        // Exactly one new game was dealt for this IMEI.
        assertEquals(1, ServerState.rows("games", "mac", device).size());
    }

    @Test
    public void onTheSameDayTheStoredTreasuresAreShownWithoutAskingTheServer() throws Exception {
        String device = freshDevice();
        // Today's date in the same yyyy-MM-dd form, so the stored game counts as current.
        playedOn(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        for (int i = 0; i < 6; i++) flags().edit().putBoolean("Treasure" + i, false).commit();
        host.launch(TreasureListActivity.class.getName()).waitReplies();
        assertEquals("old-0", code(host, 0));
        assertEquals("old-5", code(host, 5));
        // No games row exists for this IMEI: the tiles came from preferences alone.
        assertNull(ServerState.row("games", "mac", device));
    }
}
