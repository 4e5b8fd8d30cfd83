/*
 * Tests the exhibition screens reached from the side menu, and also holds public static helpers
 * that other test classes import. rows, shares and unfavourite read or change MuseumServer's JSON
 * state while holding the lock on SERVER. qqAnswers plays the QQ reply to a share. The tests open
 * screens through AppHost, wait for replies and compare what is shown with state rows. They cover
 * the carousel of base displays, the halls and exhibits, the temporary-show list by year with
 * paging and refresh, and a show's counts, favourite, comment and share. A last test checks a
 * favourite attempted while logged out.
 */
package com.dorrotec.suzhou.exhibition;

import static com.dorrotec.suzhou.museum.MuseumJobsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.CommentListActivity;
import com.dorrotec.suzhou.server.MuseumServer;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Exhibitions (side menu): the carousel, base displays, temporary shows and their detail. */
@RunWith(MuseumTestRunner.class)
public class ExhibitionJobsTest {
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    final AppHost host = new AppHost();

    /** Rows of a table of the stand-in's state that pass the test, copied. */
    public static List<JsonObject> rows(String table, Predicate<JsonObject> test) {
        // Holding the lock keeps the table from changing while it is read, and deep copies let
        // callers keep rows after the state moves on.
        synchronized (SERVER) {
            List<JsonObject> l = new ArrayList<>();
            // The table must exist: for a missing name getAsJsonArray gives null and the loop
            // throws.
            for (JsonElement e : SERVER.state().getAsJsonArray(table)) if (test.test(e.getAsJsonObject())) l.add(e.getAsJsonObject().deepCopy());
            return l;
        }
    }

    public static String s(JsonObject o, String key) {
        // A missing key makes get return null and this throw, so callers rely on every row having
        // the field.
        return o.get(key).getAsString();
    }

    public static int shares(String guid) {
        synchronized (SERVER) {
            // Share counts sit in the counters object under "share:" plus the guid. A missing
            // counters object or a missing key reads as zero.
            JsonElement n = SERVER.state().has("counters") ? SERVER.state().getAsJsonObject("counters").get("share:" + guid) : null;
            return n == null ? 0 : n.getAsInt();
        }
    }

    /** Takes back this user's favourite of this object, so a test starts from "not a favourite". */
    public static void unfavourite(String userGuid, String objGuid) {
        synchronized (SERVER) {
            // asList is a view backed by the JSON array, so removeIf deletes the rows from the
            // state itself.
            SERVER.state().getAsJsonArray("favorites").asList().removeIf(f -> s(f.getAsJsonObject(), "UserGuid").equals(userGuid) && s(f.getAsJsonObject(), "ObjGuid").equals(objGuid));
        }
    }

    /** QQ answering the share the app started (the stand-in has no QQ to answer): completed or cancelled. */
    public static void qqAnswers(Object detail, boolean complete) throws Exception {
        // getDeclaredField looks only at the detail's own class. The field must hold the
        // IUiListener that the share was started with.
        Field f = detail.getClass().getDeclaredField("listener");
        f.setAccessible(true);
        IUiListener listener = (IUiListener) f.get(detail);
        // A ret of 0 is passed as the completed result, while false calls onCancel instead.
        if (complete) listener.onComplete(new JSONObject("{\"ret\":0}"));
        else listener.onCancel();
    }

    AppHost exhibitions() throws Exception {
        return host.launch(MainActivity.class.getName()).waitReplies().click("actionbar_menu").click("menu_exhibtion").waitReplies();
    }

    TempShowListActivity temporaryShows() throws Exception {
        // Carousel item 0 opens the temporary-show list rather than a base display.
        exhibitions().item("exhibition_viewPager", 0).waitReplies();
        return (TempShowListActivity) host.top();
    }

    String text(String id) throws Exception {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void carouselShowsTheBaseDisplaysAndOpensTemporaryShowsOrTheBaseDisplayOfEachPage() throws Exception {
        exhibitions();
        List<JsonObject> displays = rows("baseDisplays", d -> true);
        // The first four displays in state order fill exhibition_text2 to exhibition_text5. For
        // example, i=1 puts display 0 in exhibition_text2.
        for (int i = 1; i <= 4; i++) assertEquals(s(displays.get(i - 1), "DispName"), text("exhibition_text" + (i + 1)));

        host.item("exhibition_viewPager", 0);
        assertEquals(TempShowListActivity.class, host.top().getClass());
        // Item 3 opens display index 2: each display page sits one behind its index, because page
        // 0 is the temporary shows.
        host.back().item("exhibition_viewPager", 3);
        assertEquals(BaseDisplayDetailActivity.class, host.top().getClass());
        assertEquals(s(displays.get(2), "Guid"), ((BaseDisplayInfo) host.top().getIntent().getSerializableExtra("info")).Guid);
    }

    @Test
    public void aBaseDisplayListsItsHallsAHallItsExhibitsAndAnExhibitItsDetail() throws Exception {
        exhibitions().item("exhibition_viewPager", 1).waitReplies();
        JsonObject display = rows("baseDisplays", d -> true).get(0);
        // A display's halls are the rooms sharing its DispPlaceNo, each with one child view, in
        // state order.
        List<JsonObject> halls = rows("rooms", r -> s(r, "DispPlaceNo").equals(s(display, "DispPlaceNo")));
        ViewGroup shown = (ViewGroup) host.find("display_hall_container");
        assertEquals(halls.size(), shown.getChildCount());
        for (int i = 0; i < halls.size(); i++)
            assertEquals(s(halls.get(i), "ExhibitRoomName"), ((TextView) shown.getChildAt(i).findViewById(R.id.display_hall_items_name)).getText().toString());

        host.click(s(halls.get(0), "ExhibitRoomName")).waitReplies();
        assertEquals(DisplayHallActivity.class, host.top().getClass());
        List<JsonObject> exhibits = rows("exhibits", e -> s(e, "RoomGuid").equals(s(halls.get(0), "Guid")));
        // The adapter holds one item beyond the room's exhibits.
        assertEquals(1 + exhibits.size(), ((android.support.v7.widget.RecyclerView) host.find("display_hall_recyclerView")).getAdapter().getItemCount());

        JsonObject exhibit = exhibits.get(0);
        host.click(s(exhibit, "TemExhibName"));
        assertEquals(ExhibitDetailActivity.class, host.top().getClass());
        assertEquals(s(exhibit, "TemExhibName"), text("exhibit_detail_name"));
        assertEquals(s(exhibit, "Description"), text("exhibit_detail_description"));
    }

    @Test
    public void temporaryShowsGoByYearPageOnAndRefreshAndTheListReloadsAfterAChangeInADetail() throws Exception {
        login("u-zhaoliu");
        TempShowListActivity list = temporaryShows();
        // Distinct start years, from the first four characters of strStartDate, newest first. A
        // string compare orders four-digit years correctly, and the radio buttons must follow the
        // same order.
        List<String> years = rows("tempShows", t -> true).stream().map(t -> s(t, "strStartDate").substring(0, 4)).distinct()
                .sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList());
        RadioGroup buttons = (RadioGroup) host.find("radio_group");
        List<String> shownYears = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) shownYears.add(((RadioButton) buttons.getChildAt(i)).getText().toString());
        assertEquals(years, shownYears);

        // Picks the first year with more than ten shows, so one page of ten cannot hold it; get
        // throws if no year qualifies.
        String busy = years.stream().filter(y -> rows("tempShows", t -> s(t, "strStartDate").startsWith(y)).size() > 10).findFirst().get();
        List<JsonObject> shows = rows("tempShows", t -> s(t, "strStartDate").startsWith(busy));
        host.click(busy).waitReplies();
        assertEquals(10, list.adapter.getCount());
        // The upward swipe loads the rest of the year, so the adapter then holds every show of it.
        host.swipe("tempshow_list_listview", 0, -3000).waitReplies();
        assertEquals(shows.size(), list.adapter.getCount());
        android.widget.ListView shown = (android.widget.ListView) host.find("tempshow_list_listview");
        // The ListView's own adapter counts the footer as its last item and returns the footer
        // view itself for that position. Its first child is the text that changes.
        TextView footer = (TextView) ((ViewGroup) shown.getAdapter().getView(shown.getAdapter().getCount() - 1, null, shown)).getChildAt(0);
        footer.performClick(); // the year has run out
        // With the year already fully loaded, the click finds nothing more and the footer text
        // says so.
        host.waitReplies();
        assertEquals("没有更多数据", footer.getText().toString());
        // A long downward swipe then a short one pulls to refresh, which reloads page 1 and resets
        // the footer.
        host.swipe("tempshow_list_listview", 0, 4000).swipe("tempshow_list_listview", 0, 600).waitReplies();
        assertEquals(10, list.adapter.getCount());
        assertEquals("查看更多", footer.getText().toString()); // a refreshed page 1 loads more again

        TempShowInfo first = list.adapter.getInfoList().get(0);
        // Cleared so that the favourite made in the detail is this user's only favourite of the
        // show.
        unfavourite("u-zhaoliu", first.Guid);
        // ListView position 1 is the first show; position 0 holds no show.
        host.item("tempshow_list_listview", 1).waitReplies();
        assertEquals(first.Guid, ((TempShowInfo) host.top().getIntent().getSerializableExtra("info")).Guid);
        host.click("tempshow_detail_add_favorite_view").waitReplies().back().waitReplies();
        assertEquals(TempShowListActivity.class, host.top().getClass());
        // reloaded from the stand-in: a new row, with the favourite made in the detail
        TempShowInfo reloaded = list.adapter.getInfoList().get(0);
        assertNotSame(first, reloaded);
        assertEquals(first.Guid, reloaded.Guid);
        // FavoriteCount counts favourites by any user, while FavoriteGuid is the Guid of this
        // user's own row.
        assertEquals(rows("favorites", f -> s(f, "ObjGuid").equals(first.Guid)).size(), reloaded.FavoriteCount);
        assertEquals(s(rows("favorites", f -> s(f, "ObjGuid").equals(first.Guid) && s(f, "UserGuid").equals("u-zhaoliu")).get(0), "Guid"), reloaded.FavoriteGuid);
    }

    @Test
    public void temporaryShowDetailShowsCountsAndTakesAFavouriteACommentAndACountedShare() throws Exception {
        login("u-lisi");
        TempShowListActivity list = temporaryShows();
        String guid = list.adapter.getInfoList().get(0).Guid;
        unfavourite("u-lisi", guid);
        host.item("tempshow_list_listview", 1).waitReplies();
        TempShowDetailActivity detail = (TempShowDetailActivity) host.top();
        // Taken before any action: all favourites and comments on the show and its share counter,
        // which the detail shows as three texts.
        int favourites = rows("favorites", f -> s(f, "ObjGuid").equals(guid)).size(), comments = rows("comments", c -> s(c, "CommentID").equals(guid)).size();
        int shares = shares(guid);
        assertEquals(List.of("" + favourites, "" + comments, "" + shares),
                List.of(text("tempshow_detail_add_favorite"), text("tempshow_detail_leave_message"), text("tempshow_detail_share")));

        // Each tap toggles this user's favourite row, and the shown count follows by one.
        host.click("tempshow_detail_add_favorite_view").waitReplies();
        assertEquals(1, rows("favorites", f -> s(f, "ObjGuid").equals(guid) && s(f, "UserGuid").equals("u-lisi")).size());
        assertEquals("" + (favourites + 1), text("tempshow_detail_add_favorite"));
        host.click("tempshow_detail_add_favorite_view").waitReplies();
        assertEquals(0, rows("favorites", f -> s(f, "ObjGuid").equals(guid) && s(f, "UserGuid").equals("u-lisi")).size());
        assertEquals("" + favourites, text("tempshow_detail_add_favorite"));

        // nanoTime keeps the text unique, so the lookup by text and the row count match only this
        // comment.
        String comment = "展陈讲究 " + System.nanoTime();
        host.click("tempshow_detail_leave_message_view").waitReplies();
        assertEquals(CommentListActivity.class, host.top().getClass());
        host.type("comment_list_input", comment).click("comment_list_send").waitReplies();
        assertNotNull(host.find(comment));
        assertEquals(1, rows("comments", c -> s(c, "CommentID").equals(guid) && s(c, "Comment").equals(comment) && s(c, "UserGuid").equals("u-lisi")).size());
        host.back().waitReplies();
        // Back on the detail, the comment count shown has grown by one.
        assertEquals("" + (comments + 1), text("tempshow_detail_leave_message"));

        // A cancelled QQ answer leaves the counter unchanged; a completed one adds one, both in
        // state and on screen.
        host.click("tempshow_detail_share_view");
        qqAnswers(detail, false);
        host.waitReplies();
        assertEquals(shares, shares(guid));
        host.click("tempshow_detail_share_view");
        qqAnswers(detail, true);
        host.waitReplies();
        assertEquals(shares + 1, shares(guid));
        assertEquals("" + (shares + 1), text("tempshow_detail_share"));
    }

    @Test
    public void aLoggedOutFavouriteIsSentToLogIn() throws Exception {
        // login with null leaves no user logged in.
        login(null);
        temporaryShows();
        host.item("tempshow_list_listview", 1).waitReplies();
        int favourites = rows("favorites", f -> true).size();
        // Without a user, the favourite button opens the login screen with a toast, and no
        // favourite row is added.
        host.click("tempshow_detail_add_favorite_view");
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(favourites, rows("favorites", f -> true).size());
    }
}
