/*
 * Drives the collection screens end to end through AppHost against MuseumServer, comparing what is
 * shown with rows read from the server state by the helpers of ExhibitionJobsTest. category opens
 * the main screen, goes through the side menu to collections and taps one page of the pager,
 * returning the list activity; shown counts what the grid holds. The first test walks through
 * paging, returning from a detail, a favourite toggled on and off, a comment, a cancelled and a
 * completed QQ share, and the 3D page. The second checks that a blank comment is refused and
 * stores nothing.
 */
package com.dorrotec.suzhou.collection;

import static com.dorrotec.suzhou.exhibition.ExhibitionJobsTest.qqAnswers;
import static com.dorrotec.suzhou.exhibition.ExhibitionJobsTest.rows;
import static com.dorrotec.suzhou.exhibition.ExhibitionJobsTest.s;
import static com.dorrotec.suzhou.exhibition.ExhibitionJobsTest.shares;
import static com.dorrotec.suzhou.exhibition.ExhibitionJobsTest.unfavourite;
import static com.dorrotec.suzhou.museum.MuseumJobsTest.login;
import static com.dorrotec.suzhou.museum.MuseumJobsTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.activity.CommentListActivity;
import com.dorrotec.suzhou.museum.WebViewActivity;
import com.dorrotec.suzhou.server.MuseumServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Collections (side menu): six categories, a paged list, and a collection's detail. */
@RunWith(MuseumTestRunner.class)
public class CollectionJobsTest {
    /**
     * The same server the runner starts, so rows and shares read the state that the app's requests
     * change.
     */
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    final AppHost host = new AppHost();

    CollectionListActivity category(int page) throws Exception {
        host.launch(MainActivity.class.getName()).waitReplies().click("actionbar_menu").click("menu_collection").waitReplies();
        // page is the pager index tapped; 0 opens the first category.
        host.item("collection_viewpager", page).waitReplies();
        return (CollectionListActivity) host.top();
    }

    int shown() throws Exception {
        // The adapter count is the number of collections loaded so far, not the total the channel
        // has.
        return ((AdapterView<?>) host.find("exhibit_list_gridView")).getAdapter().getCount();
    }

    @Test
    public void aCategoryListsItsCollectionsPageByPageAndOneOpensWithFavouriteCommentShareAnd3D() throws Exception {
        login("u-wujiu");
        CollectionListActivity list = category(0);
        assertEquals("两塔瑰宝", ((TextView) host.find("actionbar_text")).getText().toString());
        // Every collection of channel ltgb, in server order; the first category shows this
        // channel.
        List<JsonObject> all = rows("collections", c -> s(c, "channelNo").equals("ltgb"));
        // Only the first ten are loaded until the grid is swiped.
        assertEquals(10, shown());
        host.item("exhibit_list_gridView", 0).waitReplies();
        assertEquals(s(all.get(0), "Guid"), ((Collection) host.top().getIntent().getSerializableExtra("bean")).Guid);
        host.back().waitReplies();
        // Returning from a detail gives back the same list instance, and it still holds ten items.
        assertEquals(list, host.top());
        assertEquals(10, shown());
        // An upward fling of 3000 pixels loads further pages, after which the grid must hold every
        // collection of the channel.
        host.swipe("exhibit_list_gridView", 0, -3000).waitReplies();
        assertEquals(all.size(), shown());

        JsonObject item = all.get(0);
        String guid = s(item, "Guid");
        // Drops any earlier favourite, so the first tap below adds one row and the second removes
        // it.
        unfavourite("u-wujiu", guid);
        host.item("exhibit_list_gridView", 0).waitReplies();
        CollectionDetailActivity detail = (CollectionDetailActivity) host.top();
        assertEquals(s(item, "Title"), ((TextView) host.find("item_tv")).getText().toString());
        // The body text is found by its content: the first listContents value with two ideographic
        // spaces in front.
        assertNotNull(host.find("　　" + item.getAsJsonArray("listContents").get(0).getAsJsonObject().get("Value").getAsString()));

        // The favourite button is reached after clicking menu_checkbox; each tap toggles this
        // user's favourite row for the object.
        host.click("menu_checkbox").click("favorite_img").waitReplies();
        assertEquals(1, rows("favorites", f -> s(f, "ObjGuid").equals(guid) && s(f, "UserGuid").equals("u-wujiu")).size());
        host.click("favorite_img").waitReplies();
        assertEquals(0, rows("favorites", f -> s(f, "ObjGuid").equals(guid) && s(f, "UserGuid").equals("u-wujiu")).size());

        // nanoTime makes the text unique, so the count below can only match this comment.
        String comment = "釉色温润 " + System.nanoTime();
        host.click("comment_btn").waitReplies().type("comment_list_input", comment).click("comment_list_send").waitReplies();
        assertEquals(1, rows("comments", c -> s(c, "CommentID").equals(guid) && s(c, "Comment").equals(comment)).size());
        host.back();

        // A cancelled QQ answer must leave the share counter unchanged; only a completed one adds
        // one.
        int shares = shares(guid);
        host.click("share_btn");
        qqAnswers(detail, false);
        host.waitReplies();
        assertEquals(shares, shares(guid));
        host.click("share_btn");
        qqAnswers(detail, true);
        host.waitReplies();
        assertEquals(shares + 1, shares(guid));

        host.click("three_d_btn");
        assertEquals(WebViewActivity.class, host.top().getClass());
        String url = shadowOf((WebView) host.find("webView")).getLastLoadedUrl();
        assertEquals(s(item, "App3D").replace("http://seed.host", SERVER.baseUrl()), url);
        assertEquals(200, status(url));
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        login("u-wujiu");
        category(1);
        host.item("exhibit_list_gridView", 0).waitReplies().click("menu_checkbox").click("comment_btn").waitReplies();
        // Counts comments on every object, so a stored row for any object would be caught.
        int comments = rows("comments", c -> true).size();
        // Three spaces count as empty: the comment screen stays, the toast appears and the count
        // is unchanged.
        host.type("comment_list_input", "   ").click("comment_list_send").waitReplies();
        assertEquals(CommentListActivity.class, host.top().getClass());
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, rows("comments", c -> true).size());
    }
}
