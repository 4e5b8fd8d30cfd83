/*
 * Checks what the older user centre refuses: a wrong password, a name already taken, a wrong old
 * password, a profile save the service rejects, a route list with no positions and a sign-in
 * outside the service window. Users, logins, schedules and the server clock are set up with
 * OlderUserCentreJobsTest's helpers, and server rows are read through ServerState. Each test
 * asserts the toast shown and, where there is one, that the server row stayed as it was.
 */
package com.dorrotec.suzhou.user;

import static com.dorrotec.suzhou.user.OlderUserCentreJobsTest.logIn;
import static com.dorrotec.suzhou.user.OlderUserCentreJobsTest.newUser;
import static com.dorrotec.suzhou.user.OlderUserCentreJobsTest.schedule;
import static com.dorrotec.suzhou.user.OlderUserCentreJobsTest.serverClockAt;
import static com.dorrotec.suzhou.user.OlderUserCentreJobsTest.signScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MapActivityJobsTest;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;

/** What the older user centre refuses. */
@RunWith(MuseumTestRunner.class)
public class OlderUserCentreRulesTest {
    private final AppHost host = new AppHost();

    @Before
    public void loggedOut() {
        // In this centre a null userID is the logged-out state, and the test below checks that it
        // stays null.
        Tools_Information.userID = null;
    }

    @Test
    public void aWrongPasswordDoesNotSignIn() throws Exception {
        JsonObject user = newUser("zhangsan", null);
        host.launch(UserCenterActivity.class.getName()).type("fragment_login_username", user.get("userName").getAsString())
                .type("fragment_login_pw", "654321").click("fragment_login_login").waitReplies();
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        assertNull(Tools_Information.userID);
        // The login button is still found, so the screen stays on the login form.
        assertNotNull(host.find("fragment_login_login"));
    }

    @Test
    public void aNameAlreadyTakenCannotSignUp() throws Exception {
        JsonObject user = newUser("zhangsan", null);
        host.launch(UserCenterActivity.class.getName()).click("fragment_login_signup").type("fragment_signup_username", user.get("userName").getAsString())
                .type("fragment_signup_pw", "abc123").type("fragment_signup_confirmpw", "abc123").click("fragment_signup_login").waitReplies();
        assertEquals("该用户名已注册", ShadowToast.getTextOfLatestToast());
        // Still exactly one row with that name, so the refused sign-up added no duplicate.
        assertEquals(1, ServerState.rows("users", "userName", user.get("userName").getAsString()).size());
    }

    @Test
    public void aWrongOldPasswordLeavesThePasswordAsItWas() throws Exception {
        JsonObject user = newUser("zhangsan", null);
        logIn(host, user).click("user_center_modify_pw").type("fragment_modifypw_oldpw", "000000").type("fragment_modifypw_newpw", "abc456")
                .type("fragment_modifypw_confirmpw", "abc456").click("fragment_modifypw_commit").waitReplies();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The stored password is unchanged after the refused change.
        assertEquals("123456", ServerState.row("users", "userName", user.get("userName").getAsString()).get("password").getAsString());
    }

    @Test
    public void aProfileSaveTheServiceRefusesStaysInEditing() throws Exception {
        JsonObject user = newUser("zhangsan", null);
        logIn(host, user).click("user_center_myinfo").waitReplies().click("fragment_myinfo_editinfo")
                .type("fragment_myinfo_realname", "钱十").type("fragment_myinfo_idcardnum", "320508199001151235");
        synchronized (MuseumTestRunner.SERVER) {
            user.addProperty("userGuid", "closed-" + user.get("userGuid").getAsString()); // the account closes meanwhile
        }
        // The second click on the edit button is the save. The button still reads "保存" after the
        // failure, so the fragment stays in editing.
        host.click("fragment_myinfo_editinfo").waitReplies();
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals("保存", ((TextView) host.find("fragment_myinfo_editinfo")).getText().toString());
    }

    @Test
    public void myRouteWithoutPositionsSaysSo() throws Exception {
        MapActivityJobsTest.freshWifiMac();
        logIn(host, newUser("zhangsan", null)).click("user_center_myroute").waitReplies();
        assertEquals("没有路线记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInBeforeTheServiceWindowIsRefused() throws Exception {
        // schedule() returns the new schedule's Guid, which is used as the key of the row checked
        // at the end.
        String schedule = schedule(newUser("wangwu", "DAM13004"));
        try {
            // Sets the server clock to 7:00 before signing in. The finally block puts back the
            // system clock, or later tests would run on the fixed time.
            serverClockAt(7, 0);
            signScreen(host, schedule, 1).click("sign_in_or_out_button").waitReplies();
        } finally {
            MuseumTestRunner.SERVER.setClock(Clock.systemDefaultZone());
        }
        assertEquals("当前不在签到时间内", ShadowToast.getTextOfLatestToast());
        // SignIn stays an empty string, so no sign-in time was stored.
        assertEquals("", ServerState.row("schedules", "Guid", schedule).get("SignIn").getAsString());
    }
}
