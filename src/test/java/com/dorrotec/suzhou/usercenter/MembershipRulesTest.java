/*
 * Checks the rules that bound the membership jobs. The application form refuses each bad field in
 * turn, and a family card accepts only one document type. An unpaid application pays its existing
 * order, and the card screen changes with state and expiry. A renewal cut off by a server outage
 * still closes its dialog, and family binding stops at a bad ID or a full family. Each test seeds
 * rows with MembershipJobsTest's static helpers and then calls profile(), and one test turns the
 * shared server off and restores it in a finally block.
 */
package com.dorrotec.suzhou.usercenter;

import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.SERVER;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.TODAY;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.add;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.choose;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.member;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.profile;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.rows;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.str;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.text;
import static com.dorrotec.suzhou.usercenter.MembershipJobsTest.visitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Membership: the application form's checks, an unpaid application, the card's states and expiry, a failed renewal, family limits. */
@RunWith(MuseumTestRunner.class)
public class MembershipRulesTest {
    /**
     * A new host for each test; the card-state test makes its own host per card instead.
     */
    final AppHost host = new AppHost();

    /**
     * Clicks commit without waiting for replies and reads the latest toast, so it only suits
     * refusals raised on the form before any request.
     */
    void commitSays(String toast) throws Exception {
        host.click("commit");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theApplicationFormChecksEachField() throws Exception {
        visitor("j7form", "蒋一", "320508198804054565", "13800000074");
        profile(host, "j7form");
        host.click("profile_vip").waitReplies();
        // The checks run in a fixed order: birthday, ID, phone, email presence, email format,
        // address, zip code. Each step fixes one field and provokes the next refusal.
        commitSays("请选择出生日期");
        host.click("birthday_textView").click("确定");
        // Only the last character differs from the number accepted in the next step.
        host.type("id_card_editText", "320508198804054566");
        commitSays("身份证号不正确，请重新输入");
        // Seven digits are refused; the next step types eleven.
        host.type("id_card_editText", "320508198804054565").type("telephone_editText", "1380000");
        commitSays("手机号不正确，请输入11位有效的手机号");
        host.type("telephone_editText", "13800000074").type("email_editText", "");
        commitSays("邮箱不能为空");
        host.type("email_editText", "j7form");
        commitSays("邮箱格式不正确，请重新输入");
        host.type("email_editText", "j7form@example.com");
        commitSays("邮寄地址不能为空");
        host.type("address_editText", "示例路7号");
        commitSays("邮编不能为空");
        // No vips row, because every refusal above happened before anything was submitted.
        assertTrue(rows("vips", "UserGuid", "u-j7form").isEmpty());
    }

    @Test
    public void aFamilyMembershipTakesOnlyAnIdCard() throws Exception {
        visitor("j7famform", "沈一", "320508198804054565", "13800000075");
        profile(host, "j7famform");
        host.click("profile_vip").waitReplies();
        // With the family level chosen, picking a passport is refused with a toast and the card
        // type snaps back to 身份证.
        choose(host, "vip_level_spinner", "家庭会员");
        choose(host, "card_type_spinner", "护照");
        assertEquals("家庭会员仅支持使用大陆居民身份证进行注册", ShadowToast.getTextOfLatestToast());
        assertEquals("身份证", String.valueOf(((android.widget.Spinner) host.find("card_type_spinner")).getSelectedItem()));
        // Choosing a passport under the ordinary level and then switching to family also forces
        // the card type back.
        choose(host, "vip_level_spinner", "普通会员");
        choose(host, "card_type_spinner", "护照");
        choose(host, "vip_level_spinner", "家庭会员");
        assertEquals("身份证", String.valueOf(((android.widget.Spinner) host.find("card_type_spinner")).getSelectedItem()));
        host.click("birthday_textView").click("确定");
        choose(host, "get_book_way_spinner", "现场领取");
        host.type("address_editText", "示例路6号").type("zip_code_editText", "215001").click("commit").waitReplies();
        assertEquals("DAM01001", str(rows("vips", "UserGuid", "u-j7famform").get(0), "DocumentType")); // the type shown is the type sent
    }

    @Test
    public void anUnpaidApplicationReopensLockedAndPaysTheSameOrder() throws Exception {
        // The card is 待支付 with an expiry already past, yet the profile shows 待支付 rather than a
        // renewal.
        member("j7unpaid", "韩一", "320508198804054565", "SZ70000003", "VIP", "待支付", TODAY.minusDays(1));
        // A join order for 200 at PayState 3 already exists; the test checks that paying reuses
        // it.
        JsonObject order = add("payOrders", "{\"OrderGuid\":\"ord-j7unpaid\",\"Kind\":\"join\",\"VipGuid\":\"vip-j7unpaid\",\"VipLevel\":\"VIP\",\"Amount\":\"200\",\"PayState\":3}");
        profile(host, "j7unpaid");
        assertTrue(host.texts().contains("[会员] [待支付]"));
        host.click("profile_vip").waitReplies();
        assertEquals("支付", text(host, "commit"));
        assertEquals("示例路9号", text(host, "address_editText"));
        // The level code VIP shows as 普通会员, and both the level spinner and the ID field are
        // locked.
        assertEquals("普通会员", String.valueOf(((android.widget.Spinner) host.find("vip_level_spinner")).getSelectedItem()));
        assertFalse(host.find("vip_level_spinner").isEnabled());
        assertFalse(host.find("id_card_editText").isEnabled());

        // Paying sends one prepay for ord-j7unpaid and creates neither a second order nor a second
        // card.
        host.click("commit").waitReplies();
        assertEquals(1, rows("prepays", "OrderGuid", "ord-j7unpaid").size());
        assertEquals("3", str(order, "PayState"));
        assertEquals(1, rows("payOrders", "VipGuid", "vip-j7unpaid").size());
        assertEquals(1, rows("vips", "UserGuid", "u-j7unpaid").size());
    }

    @Test
    public void theCardShowsItsStateAndHidesNumberAndQrOnceExpired() throws Exception {
        member("j7valid", "钱一", "320508198804054565", "SZ70000004", "VIP", "正常", TODAY.plusDays(200));
        member("j7frozen", "钱二", "320508198804054565", "SZ70000005", "SVIP", "冻结", TODAY.plusDays(100));
        member("j7expired", "钱三", "320508198804054565", "SZ70000006", "IcbcVIP", "正常", TODAY.minusDays(1));
        // Each row holds the user, the expected state text, the expected pay-button text (empty
        // when the button is hidden) and the expected number text.
        String[][] cards = {
                {"j7valid", "会员状态：正常", "", "卡号：SZ70000004"},
                {"j7frozen", "会员状态：冻结", "激活", "卡号：SZ70000005"},
                {"j7expired", "会员状态：待续费", "续费", "卡号：**********"}};
        for (String[] card : cards) {
            // A new host per card, since profile() relaunches the app and logs in as a different
            // user each time.
            AppHost h = new AppHost();
            profile(h, card[0]);
            h.click("profile_vip").waitReplies();
            Activity shown = h.top();
            assertEquals(VipInfoActivity.class, shown.getClass());
            // Passing the user name as the assertion message shows which card failed.
            assertEquals(card[0], card[1], ((TextView) shown.findViewById(R.id.vipState)).getText().toString());
            TextView pay = shown.findViewById(R.id.payButton);
            // A hidden button reads as an empty string, so the valid card expects no button.
            assertEquals(card[0], card[2], pay.isShown() ? pay.getText().toString() : "");
            assertEquals(card[0], card[3], ((TextView) shown.findViewById(R.id.vip_num_textView)).getText().toString());
            // The QR image is present exactly when the number is not masked; the expired IcbcVIP
            // card shows stars and no drawable.
            assertEquals(card[0], !card[3].contains("*"), ((ImageView) shown.findViewById(R.id.vipQRCode)).getDrawable() != null);
            // None of these VIP, SVIP or IcbcVIP cards offers family binding.
            assertEquals(card[0], View.GONE, shown.findViewById(R.id.bindFamilyButton).getVisibility());
        }
    }

    /** VipInfoActivity.java:161,203-205: a renewal that fails on the network must not leave the progress dialog up. */
    @Test
    public void aRenewalThatFailsOnTheNetworkClosesTheProgressDialog() throws Exception {
        // Five days left, so the card offers 续费.
        member("j7offline", "孙一", "320508198804054565", "SZ70000007", "VIP", "正常", TODAY.plusDays(5));
        profile(host, "j7offline");
        host.click("profile_vip").waitReplies();
        // The server is down only around the click. finally restores it even if the click throws,
        // because SERVER is static and later tests share it.
        SERVER.setDown(true);
        try {
            host.click("续费").waitReplies();
        } finally {
            SERVER.setDown(false);
        }
        // The latest dialog is the renewal's progress dialog, and it is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed renewal made no order row.
        assertTrue(rows("payOrders", "VipGuid", "vip-j7offline").isEmpty());
    }

    @Test
    public void familyBindingRefusesABadIdCardAndAFullFamily() throws Exception {
        member("j7full", "周一", "320508198804054565", "SZ70000008", "FamilyVIP", "正常", TODAY.plusDays(300));
        // Seeds three bound members whose ID cards are 32050820100910 plus i plus 000
        // (320508201009101000 for i equal to 1), filling the family before the screen opens.
        for (int i = 1; i <= 3; i++)
            add("families", "{\"Guid\":\"fam-j7-" + i + "\",\"Id\":" + i + ",\"VipGuid\":\"vip-j7full\",\"Name\":\"周小" + i + "\",\"Sex\":1,\"SexName\":\"男\","
                    + "\"IDCard\":\"32050820100910" + i + "000\",\"Phone\":\"1380000008" + i + "\",\"DocumentType\":\"DAM01001\"}");
        profile(host, "j7full");
        host.click("profile_vip").waitReplies().click("bindFamilyButton").waitReplies();
        // The first ID typed is refused on the form, with no wait for replies.
        host.click("add_family_member_btn").type("add_user_username", "周小四").type("add_user_idcard", "320508201009102236")
                .type("add_user_tel", "13800000084").click("add_user_save_btn");
        assertEquals("身份证号格式不正确 ", ShadowToast.getTextOfLatestToast());
        // The add form stays open after the format refusal.
        assertNotNull(host.find("add_user_save_btn"));

        // A valid ID gets past the form check and is then refused because the family is full. The
        // add form closes, so find returns null.
        host.type("add_user_idcard", "320508201009102235").click("add_user_save_btn").waitReplies();
        assertEquals("家庭成员已满，无法继续绑定", ShadowToast.getTextOfLatestToast());
        assertNull(host.find("add_user_save_btn"));
        // Still three bound members.
        assertEquals(3, rows("families", "VipGuid", "vip-j7full").size());
    }

    @Test
    public void aMemberWithoutHireRecordsIsToldSo() throws Exception {
        member("j7nohire", "吴一", "320508198804054565", "SZ70000009", "VIP", "正常", TODAY.plusDays(300));
        profile(host, "j7nohire");
        host.click("profile_hire_audio_guide").waitReplies();
        // A valid member with no leases rows gets this toast on opening the hire history.
        assertEquals("没有导览租赁记录", ShadowToast.getTextOfLatestToast());
    }
}
