/*
 * Covers the refusals and error paths behind the mine tab. These are login and sign-up refusals,
 * wrong SMS codes for sign-up and password reset, a wrong old password, and the profile field
 * editor's format checks. It also covers a second comment delete and a favourites reply for a tab
 * already left. Helpers, and the logged-out setup run before each test, come from
 * UserCentreJobsTest. Where data could change, the tests also read the server's rows to show that
 * the refusal left them as they were.
 */
package com.dorrotec.suzhou.usercenter;

import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.SERVER;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.call;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.fresh;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.login;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.mine;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.newUser;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.row;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.rows;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.text;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.tick;
import static com.dorrotec.suzhou.usercenter.UserCentreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.personal.profile.ModifyInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths the "mine" tab's jobs rest on. */
@RunWith(MuseumTestRunner.class)
public class UserCentreRulesTest {
    /**
     * A new host per test; edit() launches the field editor on it directly.
     */
    final AppHost host = new AppHost();

    @Before
    public void loggedOut() throws Exception {
        // Reuses UserCentreJobsTest's logged-out setup through a throwaway instance, so both
        // classes start from the same state.
        new UserCentreJobsTest().loggedOut();
    }

    @Test
    public void login_wrongPassword_showsTheServersMessage_andNobodyIsLoggedIn() throws Exception {
        login(mine(host), "zhangsan", "1234567");
        assertEquals("用户名或密码错误！", toast());
        assertEquals(LoginActivity.class, host.top().getClass());
        // userID stays empty, so the failed login left no one signed in.
        assertEquals("", StaticFieldsAndMethods.userID);
    }

    @Test
    public void login_emptyName_isRefusedBeforeAsking() throws Exception {
        // The toast names the empty field, and the login screen stays on top.
        login(mine(host), "", "123456");
        assertEquals("用户名不能为空", toast());
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void login_emptyPassword_isRefusedBeforeAsking() throws Exception {
        login(mine(host), "zhangsan", "");
        assertEquals("密码不能为空", toast());
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void login_aSignUpResultWithoutAUser_isNoLogin() throws Exception {
        mine(host).click("usercenter_name").click("actionbar_right_button");
        // Taken before finishing so that a result can be set on it.
        Activity signUp = host.top();
        signUp.setResult(1002, new Intent()); // a sign-up whose user could not be read
        signUp.finish();
        host.settle();
        assertEquals(LoginActivity.class, host.top().getClass());
        // LoginActivity is not finishing, which shows that a result without a user was not treated
        // as a login.
        assertFalse(host.top().isFinishing());
        assertEquals("", StaticFieldsAndMethods.userID);
    }

    @Test
    public void signUp_aTakenName_isRefused() throws Exception {
        // The name lisi is fixed while the phone varies with fresh(), so the name is what gets
        // refused.
        mine(host).click("usercenter_name").click("actionbar_right_button").type("signup_user_name", "lisi").type("signup_tel", "139" + fresh())
                .type("signup_user_password", "123456").type("signup_confirm_password", "123456").click("signup_button").waitReplies();
        assertEquals("该用户名已注册！", toast());
        assertEquals(SignUpActivity.class, host.top().getClass());
    }

    @Test
    public void smsSignUp_aWrongCode_isRefused_andNoUserIsMade() throws Exception {
        String name = "wc" + fresh(), phone = "137" + fresh();
        // Asks the server for a code so that lastCode returns the one the typed code must differ
        // from.
        call("getRegisterCode", "phone", phone);
        // Adds one and wraps within six digits, so the typed code always differs from the real
        // one: 123456 gives 123457, and 999999 gives 000000.
        String wrong = String.format("%06d", (Integer.parseInt(SERVER.lastCode(phone)) + 1) % 1000000);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SignUpWithSMSActivity.class).putExtra("phone", phone));
        host.type("sms_cod_editText", wrong).type("username_editText", name).type("password_editText", "123456")
                .type("confirm_password_editText", "123456").click("commit_button").waitReplies();
        assertEquals("验证码错误", toast());
        // No users row with that name means no account was made.
        assertEquals(null, row("users", "userName", name));
    }

    @Test
    public void findPassword_aWrongCode_keepsTheOldPassword() throws Exception {
        String name = "wf" + fresh(), phone = "136" + fresh();
        newUser(name, phone);
        call("GetVerificationCode", "phone", phone);
        // Same off-by-one code as the sign-up test, against the reset code for this phone.
        String wrong = String.format("%06d", (Integer.parseInt(SERVER.lastCode(phone)) + 1) % 1000000);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), FindPassWordActivity.class).putExtra("phone", phone));
        host.type("sms_cod_editText", wrong).type("password_editText", "654321").type("confirm_password_editText", "654321")
                .click("commit_button").waitReplies();
        assertEquals("设置新密码失败", toast());
        // The stored password is still the one newUser set, which this test's login-free flow
        // never changed.
        assertEquals("123456", row("users", "userName", name).get("password").getAsString());
    }

    @Test
    public void changePassword_aWrongOldPassword_isRefused() throws Exception {
        String name = "wp" + fresh();
        newUser(name, "135" + fresh());
        // Logs in as the new user, opens the password screen from the profile and gives 000000 as
        // the old password.
        login(mine(host), name, "123456").click("usercenter_name").click("profile_password").type("lastPassword_tv", "000000")
                .type("newPassword_tv", "abcdef").type("newPasswordTwo_tv", "abcdef").click("save_btn").waitReplies();
        assertEquals("原密码错误", toast());
        assertEquals("123456", row("users", "userName", name).get("password").getAsString());
        // The password screen stays open after the refusal.
        assertFalse(host.top().isFinishing());
    }

    /** Starts the field editor as the profile does, types the value and saves; answers the editor. */
    private Activity edit(int code, String title, String value) throws Exception {
        // An empty current value starts the editor blank. The code picks the check, and these
        // tests use 2 for the ID card, 3 for the phone and 4 for the email.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), ModifyInformationActivity.class)
                .putExtra("code", code).putExtra("value", "").putExtra("title", title));
        // Captured before saving, because a successful save finishes the editor and another screen
        // may then be on top; the tests read the result from this reference.
        Activity editor = host.top();
        host.type("value_et", value).click("save_btn");
        return editor;
    }

    @Test
    public void editIdCard_onlyAValidNumberIsSaved() throws Exception {
        // Only the last character differs between this number and the one saved next; this one is
        // refused.
        Activity editor = edit(2, "修改身份证号", "320508199001151234");
        assertEquals("身份证号码格式不正确 ", toast());
        assertFalse(editor.isFinishing());
        host.type("value_et", "320508199001151235").click("save_btn");
        // The result code echoes the request code, and the saved text comes back as the value
        // extra.
        assertEquals(2, shadowOf(editor).getResultCode());
        assertEquals("320508199001151235", shadowOf(editor).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void editEmail_onlyAnAddressIsSaved() throws Exception {
        Activity editor = edit(4, "修改邮箱", "zhangsan.example.com");
        assertEquals("邮箱格式不正确 ", toast());
        assertFalse(editor.isFinishing());
        host.type("value_et", "zhangsan@example.com").click("save_btn");
        assertEquals(4, shadowOf(editor).getResultCode());
    }

    @Test
    public void editPhone_onlyElevenDigitsAreSaved() throws Exception {
        // Ten digits are refused; the next step's eleven are accepted.
        Activity editor = edit(3, "修改手机号", "1380000000");
        assertEquals("手机格式不正确 ", toast());
        assertFalse(editor.isFinishing());
        host.type("value_et", "13800000000").click("save_btn");
        assertEquals(3, shadowOf(editor).getResultCode());
    }

    @Test
    public void comments_aSecondDeleteDeletesOnlyTheNewSelection() throws Exception {
        String name = "cd" + fresh();
        String guid = newUser(name, "132" + fresh());
        // Saves three comments of Type 4 on ts-01 for the user through the server.
        for (String c : new String[]{"第一条", "第二条", "第三条"}) call("SaveComment", "Comment", c, "ActivityGuid", "ts-01", "VisitorGuid", guid, "Type", "4");
        login(mine(host), name, "123456").click("my_comment").waitReplies().click("edit_btn");
        tick(host, "第一条");
        // Deletes the first comment, confirms, then enters edit mode again for a second round.
        host.click("删除").click("确认").waitReplies().click("edit_btn");
        // Only 第三条 is ticked the second time. A single 第二条 row at the end shows exactly the two
        // chosen comments were removed.
        tick(host, "第三条");
        host.click("删除").click("确认").waitReplies();
        assertEquals(1, rows("comments", "UserGuid", guid).size());
        assertEquals("第二条", rows("comments", "UserGuid", guid).get(0).get("Comment").getAsString());
    }

    @Test
    public void favourites_aReplyForATabLeftMeanwhile_isNotShownInTheTabChosen() throws Exception {
        String name = "ft" + fresh();
        String guid = newUser(name, "131" + fresh());
        // One favourite of type 2 and one of type 3, so each tab has exactly one item to show.
        call("addFav", "objGuid", "ts-01", "userGuid", guid, "type", "2");
        call("addFav", "objGuid", "act-01", "userGuid", guid, "type", "3");
        // Switches to the exhibition tab and straight on to the activity tab before waiting, so
        // the exhibition reply arrives while the activity tab is chosen.
        login(mine(host), name, "123456").click("my_favorite").click("exhibition_rb").click("activity_rb").waitReplies();
        assertTrue(host.texts().contains("吴门画派与明代苏州讲座"));
        // The exhibition's title must not appear in the activity tab.
        assertFalse(host.texts().contains("吴门四家——明代苏州绘画特展"));
        assertEquals("活动", text(host, "activity_rb"));
    }
}
