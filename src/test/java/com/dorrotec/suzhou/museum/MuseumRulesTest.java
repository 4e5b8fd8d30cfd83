/*
 * Checks the rules the booking screen enforces: visitor field checks, a limit of three visitors,
 * editing versus adding, login before booking, a full museum, and a second booking for the same
 * day. bookingScreen is the usual entry: it signs in a seeded user, opens the museum tab and
 * presses the booking button. Tests that change server state (the capacity or the tour address)
 * save the old value under the server lock and restore it in finally, so a failing launch still
 * leaves the shared server unchanged for other tests. Refusals are read from the latest toast.
 */
package com.dorrotec.suzhou.museum;

import static com.dorrotec.suzhou.museum.MuseumJobsTest.SERVER;
import static com.dorrotec.suzhou.museum.MuseumJobsTest.freshId;
import static com.dorrotec.suzhou.museum.MuseumJobsTest.login;
import static com.dorrotec.suzhou.museum.MuseumJobsTest.visitor;
import static com.dorrotec.suzhou.museum.MuseumJobsTest.visitorNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.dorrotec.suzhou.usercenter.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules the museum tab's jobs rest on: visitor checks, login first, a full museum, a duplicate booking. */
@RunWith(MuseumTestRunner.class)
public class MuseumRulesTest {
    final AppHost host = new AppHost();

    /**
     * With a null guid nobody is signed in, and the booking button leads to LoginActivity instead.
     */
    AppHost bookingScreen(String userGuid) throws Exception {
        login(userGuid);
        host.launch(MainActivity.class.getName()).waitReplies().click("main_museum").waitReplies();
        return host.click("museum_appointment_button").waitReplies();
    }

    /**
     * Presses save and expects the given toast; the save button must still be found, meaning the
     * dialog stayed open and the visitor was not added.
     */
    void refused(String toast) throws Exception {
        host.click("add_user_save_btn");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNotNull(host.find("add_user_save_btn"));
    }

    @Test
    public void eachVisitorFieldIsCheckedBeforeTheVisitorIsAdded() throws Exception {
        // Fields are filled one at a time, and each refusal shows which check comes next: name, ID
        // present, phone present, ID format, phone format, email present, email format.
        bookingScreen("u-zhaoliu").click("add_user");
        refused("用户名不能为空");
        host.type("add_user_username", "周一");
        refused("身份证号不能为空");
        // This ID passes the presence check but later fails the format check; the 10-digit phone
        // on the next lines likewise passes presence and then fails format.
        host.type("add_user_idcard", "320508199001151234");
        refused("电话号码不能为空");
        host.type("add_user_tel", "1390000003");
        // The expected message ends with a space, so it matches the toast text exactly.
        refused("身份证号码不能为空或格式不正确 ");
        host.type("add_user_idcard", freshId());
        refused("手机号码不能为空或格式不正确");
        host.type("add_user_tel", "13900000031");
        refused("邮箱不能为空");
        host.type("add_user_email", "zhou1.example.com");
        refused("邮箱格式不正确");
        host.type("add_user_email", "zhou1@example.com").click("add_user_save_btn");
        // The signed-in user's own row stays first and the new visitor follows it.
        assertEquals(List.of("赵六", "周一"), visitorNames(host));
    }

    @Test
    public void atMostThreeVisitorsCanBeAdded() throws Exception {
        bookingScreen("u-sunqi");
        visitor(host.click("add_user"), "吴一", freshId(), "13900000041", "wu1@example.com");
        // With two rows the add button is still visible.
        assertEquals(View.VISIBLE, host.find("add_user").getVisibility());
        visitor(host.click("add_user"), "吴二", freshId(), "13900000042", "wu2@example.com");
        // Once a third visitor is listed, host.find no longer returns add_user.
        assertNull(host.find("add_user"));
        // delete removes the starting row, leaving the two added visitors and bringing the add
        // button back.
        host.click("delete");
        assertEquals(List.of("吴一", "吴二"), visitorNames(host));
        assertEquals(View.VISIBLE, host.find("add_user").getVisibility());
    }

    @Test
    public void cancellingAnEditLeavesTheNextSaveAnAdd() throws Exception {
        // Cancelling an edit must leave the dialog in add mode, so the next save adds 郑一 next to
        // 周八 instead of replacing 周八.
        bookingScreen("u-zhouba").click("周八").click("add_user_cancel_btn");
        visitor(host.click("add_user"), "郑一", freshId(), "13900000051", "zheng1@example.com");
        assertEquals(List.of("周八", "郑一"), visitorNames(host));
    }

    @Test
    public void aLoggedOutVisitorIsSentToLogInAndThenToTheBooking() throws Exception {
        // Nobody is signed in, so the booking button leads to LoginActivity; logging in there goes
        // straight to the booking screen for that user.
        bookingScreen(null);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        host.type("login_user_name", "wujiu").type("login_user_password", "123456").click("signup_button").waitReplies();
        assertEquals(MakeMuseumAppointmentActivity.class, host.top().getClass());
        assertEquals(List.of("吴九"), visitorNames(host));
    }

    @Test
    public void aFullMuseumClosesTheBookingScreenWithTheServersMessage() throws Exception {
        int capacity;
        // The server's capacity is zero only while the screen is launched. The assertions after
        // the finally block read only the screen and the toast.
        synchronized (SERVER) {
            capacity = SERVER.state().getAsJsonObject("visit").get("capacity").getAsInt();
            SERVER.state().getAsJsonObject("visit").addProperty("capacity", 0);
        }
        try {
            bookingScreen("u-lisi");
        } finally {
            synchronized (SERVER) {
                SERVER.state().getAsJsonObject("visit").addProperty("capacity", capacity);
            }
        }
        // The booking screen closes itself, leaving MainActivity on top.
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("预约已满", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVisitorBookedForADayIsRefusedASecondBookingWithTheServersMessage() throws Exception {
        String id = freshId();
        // After delete, 冯一 is the only visitor, so the commit creates one order.
        bookingScreen("u-wangwu").click("delete");
        visitor(host.click("add_user"), "冯一", id, "13900000061", "feng1@example.com").click("commit").waitReplies();
        assertEquals(OrderVisitResultActivity.class, host.top().getClass());
        // back returns to the booking screen still open underneath, and a second commit for the
        // same visitor and day keeps that screen on top.
        host.back().click("commit").waitReplies();
        assertEquals(MakeMuseumAppointmentActivity.class, host.top().getClass());
        // The toast names the visitor and the first 10 characters of the selected date item.
        String day = ((android.widget.Spinner) host.find("spinner_date")).getSelectedItem().toString().substring(0, 10);
        assertEquals("冯一已预约" + day + "的参观", ShadowToast.getTextOfLatestToast());
        // Only the first booking was stored for this ID.
        assertEquals(1, ServerState.rows("visitOrders", "DocumentNumber", id).size());
    }

    @Test
    public void withoutATourAddressThePanoramaOpensTheDefaultTourOnTheStandIn() throws Exception {
        String href;
        synchronized (SERVER) {
            href = SERVER.state().getAsJsonObject("museum").get("Href").getAsString();
            // With an empty Href, the app loads the default tour path on the server's base URL.
            SERVER.state().getAsJsonObject("museum").addProperty("Href", "");
        }
        try {
            host.launch(MainActivity.class.getName()).waitReplies().click("main_museum").waitReplies().click("actionbar_pano");
        } finally {
            synchronized (SERVER) {
                SERVER.state().getAsJsonObject("museum").addProperty("Href", href);
            }
        }
        String url = shadowOf((WebView) host.find("webView")).getLastLoadedUrl();
        assertEquals(SERVER.baseUrl() + "/pano/vtour/tour.aspx", url);
        assertEquals(200, MuseumJobsTest.status(url));
    }
}
