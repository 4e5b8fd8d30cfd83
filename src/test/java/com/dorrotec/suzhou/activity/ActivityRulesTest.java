/*
 * Tests the booking form's field checks and the refusals a booking can meet, driving screens
 * through AppHost and reading results from toasts, the top activity and the user's orders. The
 * helpers call, freshVisitor, login, open and orders come from ActivityJobsTest. Most tests make a
 * new visitor, open the form with form, submit, wait for replies and check that a refused booking
 * leaves no order. The remaining tests log in a named user and work on the detail or result screen
 * instead.
 */
package com.dorrotec.suzhou.activity;

import static com.dorrotec.suzhou.activity.ActivityJobsTest.call;
import static com.dorrotec.suzhou.activity.ActivityJobsTest.freshVisitor;
import static com.dorrotec.suzhou.activity.ActivityJobsTest.login;
import static com.dorrotec.suzhou.activity.ActivityJobsTest.open;
import static com.dorrotec.suzhou.activity.ActivityJobsTest.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.dorrotec.suzhou.usercenter.personal.order.OrderActivityBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules the activity jobs rest on: the form's checks and the refusals of a booking. */
@RunWith(MuseumTestRunner.class)
public class ActivityRulesTest {

    /** The booking form opened as the detail opens it, with the activity as the list had it. */
    private static AppHost form(String guid, UserInformation user) throws Exception {
        // Parses the reply of getActivityByGuid, queried with both the activity guid and the
        // user's id, into the ActivityInfo that the form receives under the "info" extra.
        ActivityInfo info = new Gson().fromJson(call("getActivityByGuid", "guid=" + guid + "&userGuid=" + user.userID), ActivityInfo.class);
        // The name field gets one fixed character followed by characters 3 to 5 of the user name,
        // so the user name must be at least six characters long. The email is derived from the
        // user name.
        return open(MakeAppointmentActivity.class, "info", info).type("make_appointment_username", "赵" + user.userName.substring(3, 6))
                .type("make_appointment_email", user.userName + "@example.com");
    }

    @Test
    public void formChecksPhoneThenIdCardThenEmail() throws Exception {
        UserInformation user = freshVisitor();
        AppHost host = form("act-12", user);
        // A seven-digit phone number is refused first, before the other fields are looked at.
        host.type("make_appointment_tel", "1380000").click("make_appointment_submit");
        assertEquals("电话号码不正确", ShadowToast.getTextOfLatestToast());
        // With the user's own phone the check moves on to the ID card field, which refuses this
        // value.
        host.type("make_appointment_tel", user.tel).type("make_appointment_idcard", "320508199001151234").click("make_appointment_submit");
        assertEquals("身份证不正确", ShadowToast.getTextOfLatestToast());
        // With the user's own ID card number the check reaches the email, and an address without
        // an @ is refused.
        host.type("make_appointment_idcard", user.IDCardNum).type("make_appointment_email", "zhao.example.com").click("make_appointment_submit");
        assertEquals("邮箱不正确", ShadowToast.getTextOfLatestToast());
        // Waits out any pending reply, so the checks below prove that no order was made and the
        // form stayed on top.
        host.waitReplies();
        assertEquals(MakeAppointmentActivity.class, host.top().getClass());
        assertEquals(0, orders(user.userID).size());
    }

    @Test
    public void fullActivityIsRefused() throws Exception {
        UserInformation user = freshVisitor();
        // Submitting the otherwise valid form for act-04 is refused with the toast below, and the
        // form stays on top.
        AppHost host = form("act-04", user).click("make_appointment_submit").waitReplies();
        assertEquals("该预约已满", ShadowToast.getTextOfLatestToast());
        assertEquals(MakeAppointmentActivity.class, host.top().getClass());
        assertEquals(0, orders(user.userID).size());
    }

    @Test
    public void secondBookingBySameUserIsRefused() throws Exception {
        UserInformation user = freshVisitor();
        // The first booking must succeed and reach the result screen, which makes the next one a
        // duplicate.
        assertEquals(MakeAppointResultActivity.class, form("act-09", user).click("make_appointment_submit").waitReplies().top().getClass());
        // A fresh form for the same activity and user is refused, and the order count stays at
        // one.
        AppHost host = form("act-09", user).click("make_appointment_submit").waitReplies();
        assertEquals("您已预约该活动", ShadowToast.getTextOfLatestToast());
        assertEquals(MakeAppointmentActivity.class, host.top().getClass());
        assertEquals(1, orders(user.userID).size());
    }

    @Test
    public void memberOnlyActivityIsRefusedToAVisitor() throws Exception {
        login("zhangsan");
        // The refusal comes from the detail screen when the book button is pressed, before any
        // form opens.
        AppHost host = open(ActivityDetailActivity.class, "Guid", "act-03").click("activity_detail_book_btn");
        assertEquals("当前活动为会员专属，您不是会员", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityDetailActivity.class, host.top().getClass());
    }

    @Test
    public void closedBookingWindowLeavesTheButtonDisabled() throws Exception {
        login("zhangsan");
        AppHost host = open(ActivityDetailActivity.class, "Guid", "act-11");
        // For act-11 the button shows the closed-window text and is disabled, so the click below
        // leaves the detail screen on top.
        assertEquals("预约已结束", ((TextView) host.find("activity_detail_book_btn")).getText().toString());
        assertFalse(host.find("activity_detail_book_btn").isEnabled());
        assertEquals(ActivityDetailActivity.class, host.click("activity_detail_book_btn").top().getClass());
    }

    @Test
    public void resultScreenClosesItsProgressDialogWhenTheActivityIsGone() throws Exception {
        login("zhangsan");
        // The reservation of order aog-1 is fetched, and its activity guid act-04 is rewritten to
        // act-gone, so the result screen's activity lookup fails.
        ArrayList<OrderActivityBean> beans = new Gson().fromJson(call("getActivityReservationByOrderGuid", "guid=aog-1").replace("act-04", "act-gone"),
                new TypeToken<ArrayList<OrderActivityBean>>() { }.getType());
        // Clicking the name starts the lookup. After the replies, the latest dialog must be that
        // lookup's progress dialog, already dismissed, with the failure toast shown.
        AppHost host = open(MakeAppointResultActivity.class, "bean", beans).click("name_tv").waitReplies();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在查询,请稍候...", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        assertEquals("活动获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(MakeAppointResultActivity.class, host.top().getClass());
    }
}
