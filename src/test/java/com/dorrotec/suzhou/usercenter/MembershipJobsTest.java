/*
 * Drives the membership screens end to end under Robolectric. Each test seeds rows into the
 * server's tables through ServerState, logs in through the UI, clicks and types its way through
 * the app with AppHost, then checks both the screen text and the rows the app wrote. Seeding has
 * to come before profile(), because login and the profile read those rows. MembershipRulesTest
 * reuses these static helpers through static imports, so it also relies on their signatures and
 * seeded defaults (password 123456, phone 13800000070, address 示例路9号). Native graphics mode gives
 * bitmaps real pixels, which qr() needs to decode the card's code.
 */
package com.dorrotec.suzhou.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.AppHost;
import com.dorrotec.suzhou.MainActivity;
import com.dorrotec.suzhou.MuseumTestRunner;
import com.dorrotec.suzhou.ServerState;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.server.MuseumServer;
import com.dorrotec.suzhou.usercenter.hireaudioguidehistroy.HireAudioGuideActivity;
import com.dorrotec.suzhou.usercenter.personal.profile.MyProfileActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Membership: applying (payment left unpaid), the card with its QR, renewal and family, the audio-guide hire history. */
@RunWith(MuseumTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembershipJobsTest {
    /**
     * The runner's single server instance. str() locks on it, and MembershipRulesTest switches it
     * down and back up with setDown.
     */
    static final MuseumServer SERVER = MuseumTestRunner.SERVER;
    /**
     * Read once when the class loads. Every expiry and visit date in these tests is an offset from
     * it, so soon, past and expired are tested relative to today rather than against fixed dates.
     */
    static final LocalDate TODAY = LocalDate.now();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host.
     */
    final AppHost host = new AppHost();

    /**
     * Parses the text, stores the object in the named table and returns that parsed object, so a
     * test can read fields from it later, as the hire test does with booked.
     */
    static JsonObject add(String table, String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        ServerState.add(table, o);
        return o;
    }

    /**
     * Callers index get(0) on the result, so an empty match fails with an index exception rather
     * than an assertion message.
     */
    static List<JsonObject> rows(String table, String key, String value) {
        return ServerState.rows(table, key, value);
    }

    static String str(JsonObject o, String key) {
        synchronized (SERVER) {
            // Reads under the SERVER lock. A missing key and a JSON null both come back as an
            // empty string, so an assertion joining several fields shows a gap instead of
            // throwing.
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
        }
    }

    /** A visitor account (password 123456); its guid is "u-" + name. */
    static void visitor(String name, String realName, String idCard, String tel) {
        // Builds the row by string concatenation, so the arguments must not contain quotes or
        // backslashes or the JSON will not parse. userID and userGuid are both u- plus the name,
        // which member() and the tests rely on.
        add("users", "{\"userID\":\"u-" + name + "\",\"userGuid\":\"u-" + name + "\",\"userName\":\"" + name + "\",\"password\":\"123456\",\"realName\":\""
                + realName + "\",\"sex\":\"女\",\"tel\":\"" + tel + "\",\"email\":\"" + name + "@example.com\",\"occupation\":\"工程师\",\"IDCardNum\":\""
                + idCard + "\",\"DocumentType\":\"DAM01001\",\"userType\":1,\"VolRole\":\"\"}");
    }

    /** A visitor with a membership card "vip-" + name of this level, state and expiry. */
    static void member(String name, String realName, String idCard, String card, String level, String status, LocalDate expiry) {
        // Every member gets the phone 13800000070, which is why the family and hire screens show
        // that number for the cardholder.
        visitor(name, realName, idCard, "13800000070");
        // The card links to its user through UserGuid u-name and is keyed vip-name. Birthday,
        // Address and Phone are fixed, and the unpaid test reads the address 示例路9号 back from the
        // reopened form.
        add("vips", "{\"VipGuid\":\"vip-" + name + "\",\"UserGuid\":\"u-" + name + "\",\"CardNumber\":\"" + card + "\",\"Name\":\"" + realName
                + "\",\"Sex\":0,\"Birthday\":\"1988-04-05\",\"IDCard\":\"" + idCard + "\",\"Address\":\"示例路9号\",\"Occupation\":\"工程师\",\"Phone\":\"13800000070\","
                + "\"Email\":\"" + name + "@example.com\",\"ZIPCode\":\"215000\",\"ExpiryDate\":\"" + expiry + "\",\"GetWay\":\"DAM20002\",\"VipLevel\":\"" + level
                + "\",\"Status\":\"" + status + "\",\"DocumentType\":\"DAM01001\"}");
    }

    /** Starts the app, logs in from the "mine" tab and opens the profile. */
    static void profile(AppHost host, String name) throws Exception {
        // Deleting the saved config, and clearing userID and userInformation before the launch,
        // makes the main screen start logged out even after an earlier test logged someone in,
        // because those statics outlive a single test.
        new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config/config.json").delete(); // no login kept
        StaticFieldsAndMethods.userID = "";
        StaticFieldsAndMethods.userInformation = null;
        host.launch(MainActivity.class.getName()).waitReplies().click("main_mine");
        signIn(host, name);
        // signIn clicks usercenter_name itself, so it expects the logged-out mine tab. This second
        // click then opens the profile as the logged-in user.
        host.click("usercenter_name");
    }

    static void signIn(AppHost host, String name) throws Exception {
        // Every seeded account uses password 123456. The fields are filled before the button is
        // clicked, and only then does the chain wait for replies.
        host.click("usercenter_name").type("login_user_name", name).type("login_user_password", "123456").click("signup_button").waitReplies();
    }

    static void choose(AppHost host, String spinner, String text) throws Exception {
        AdapterView<?> s = (AdapterView<?>) host.find(spinner);
        // Compares each item's String.valueOf with text and selects the first match by position.
        // Items are labels such as 高级会员, not the codes the server stores.
        for (int i = 0; i < s.getCount(); i++)
            if (text.equals(String.valueOf(s.getItemAtPosition(i)))) {
                host.item(spinner, i);
                return;
            }
        // Naming the spinner and the text makes a renamed or removed option fail here, instead of
        // silently selecting something else.
        throw new AssertionError(spinner + " does not offer " + text);
    }

    static String text(AppHost host, String id) throws Exception {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** What the QR image shown in this view reads. */
    static String qr(ImageView view) throws Exception {
        // Requires a BitmapDrawable; the expired card in MembershipRulesTest has no drawable at
        // all, so calling this on it would throw.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One int per pixel in row-major order, the ARGB layout RGBLuminanceSource takes; a 300 by
        // 300 image gives 90000 entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes. decode
        // throws when it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** WXPay was asked to pay, and logged that no WeChat client took the request. */
    static boolean payRequestHandedToAbsentWeChat() {
        // Matches a message substring under log tag zx, so the check passes if any such line was
        // logged at any point earlier in this test, not only by the latest request.
        return ShadowLog.getLogsForTag("zx").stream().anyMatch(l -> l.msg.contains("微信支付请求未发出"));
    }

    @Test
    public void applyingForMembershipLeavesThePaymentUnpaidAndTheProfileSaysSo() throws Exception {
        visitor("j7apply", "陈一", "320508198804054565", "13800000071");
        profile(host, "j7apply");
        // Labels come out as bracketed neighbours, so this checks the membership row and its apply
        // entry side by side for a visitor without a card.
        assertTrue(host.texts().contains("[会员] [申请会员]"));
        host.click("profile_vip").waitReplies();
        // Without a card, the membership row opens the application form, prefilled from the
        // account, as the real name 陈一 shows.
        assertEquals(ApplyVipActivity.class, host.top().getClass());
        assertEquals("陈一", text(host, "user_name_editText"));
        // Confirming the date picker accepts its default date. The test then reads the chosen date
        // back instead of predicting it.
        host.click("birthday_textView").click("确定");
        String birthday = text(host, "birthday_textView");
        // The labels reach the server as codes: 高级会员 is stored as SVIP and 现场领取 as DAM20002, as
        // the row check below shows.
        choose(host, "vip_level_spinner", "高级会员");
        choose(host, "get_book_way_spinner", "现场领取");
        host.type("address_editText", "示例路8号").type("zip_code_editText", "215001").click("commit").waitReplies();

        List<JsonObject> applied = rows("vips", "UserGuid", "u-j7apply");
        // Exactly one vips row for the user, so the submit made a single card, left at Status 待支付.
        assertEquals(1, applied.size());
        JsonObject vip = applied.get(0);
        // Joining six fields with spaces compares them in one assertion; a missing field would
        // appear as an empty gap.
        assertEquals("待支付 SVIP DAM20002 示例路8号 " + birthday + " DAM01001", str(vip, "Status") + " " + str(vip, "VipLevel") + " " + str(vip, "GetWay")
                + " " + str(vip, "Address") + " " + str(vip, "Birthday") + " " + str(vip, "DocumentType"));
        JsonObject order = rows("payOrders", "VipGuid", str(vip, "VipGuid")).get(0);
        // An SVIP join makes a payOrders row of kind join for 500 with PayState 3, and one prepay
        // row follows for that OrderGuid.
        assertEquals("join 500 3", str(order, "Kind") + " " + str(order, "Amount") + " " + str(order, "PayState"));
        assertEquals(1, rows("prepays", "OrderGuid", str(order, "OrderGuid")).size());
        assertTrue(payRequestHandedToAbsentWeChat());
        // The form is still on top after the request, since no payment reply has come back yet.
        assertEquals(ApplyVipActivity.class, host.top().getClass());

        host.wechatPayReply(-2); // the visitor leaves WeChat without paying
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        // After the cancel reply the profile is on top again and shows the card as awaiting
        // payment.
        assertEquals(MyProfileActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("[会员] [待支付]"));
        host.click("profile_vip").waitReplies();
        // Reopening the form for an unpaid card relabels commit to 支付, keeps the saved address and
        // locks the identity fields.
        assertEquals("支付", text(host, "commit"));
        assertEquals("示例路8号", text(host, "address_editText"));
        assertFalse(host.find("user_name_editText").isEnabled());
        // PayState is still 3, so a cancel in WeChat leaves the order in place and unpaid.
        assertEquals("3", str(rows("payOrders", "VipGuid", str(vip, "VipGuid")).get(0), "PayState"));
    }

    @Test
    public void theCardShowsItsQrRenewsUnpaidAndBindsAFamilyMember() throws Exception {
        // Ten days left: the status 正常 shows as 待续费 on both the profile and the card screen, so an
        // expiry this close counts as due for renewal.
        LocalDate expiry = TODAY.plusDays(10);
        member("j7card", "褚一", "320508198804054565", "SZ70000001", "FamilyVIP", "正常", expiry);
        profile(host, "j7card");
        assertTrue(host.texts().contains("[会员] [家庭会员（待续费）]"));
        host.click("profile_vip").waitReplies();
        assertEquals(VipInfoActivity.class, host.top().getClass());
        // FamilyVIP reads as 家庭会员 with four free guide uses, and both the renew and bind-family
        // buttons show.
        assertTrue(host.texts().endsWith("[会员信息] [会员等级：家庭会员] [会员状态：待续费] [有效期：" + expiry + "] [卡号：SZ70000001] [免费导览次数：4] [续费] [绑定家庭成员]"));
        // The QR encodes exactly the card number.
        assertEquals("SZ70000001", qr((ImageView) host.find("vipQRCode")));

        host.click("payButton").waitReplies();
        JsonObject renewal = rows("payOrders", "VipGuid", "vip-j7card").get(0);
        // Renewal makes a payOrders row of kind renew at the card's own level, FamilyVIP for 600,
        // still at PayState 3 because no payment completed.
        assertEquals("renew FamilyVIP 600 3", str(renewal, "Kind") + " " + str(renewal, "VipLevel") + " " + str(renewal, "Amount") + " " + str(renewal, "PayState"));
        assertEquals(1, rows("prepays", "OrderGuid", str(renewal, "OrderGuid")).size());
        assertTrue(payRequestHandedToAbsentWeChat());
        // The progress dialog opened for the renewal is closed once the pay request has gone out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.click("bindFamilyButton").waitReplies();
        assertEquals(VipBindFamilyActivity.class, host.top().getClass());
        // The family list starts with the cardholder, built from the seeded member data.
        assertTrue(host.texts().endsWith("[增加家庭成员] [褚一] [女] [持卡人] [320508198804054565] [13800000070] [增加家庭成员]"));
        host.click("add_family_member_btn").type("add_user_username", "褚小一").type("add_user_idcard", "320508201009102235")
                .type("add_user_tel", "13800000072").click("add_user_save_btn").waitReplies();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // No sex was entered for 褚小一, yet the list shows 男 and the stored row has Sex 1 for this
        // ID number.
        assertTrue(host.texts().endsWith("[持卡人] [320508198804054565] [13800000070] [褚小一] [男] [320508201009102235] [13800000072] [增加家庭成员]"));
        JsonObject bound = rows("families", "VipGuid", "vip-j7card").get(0);
        assertEquals("褚小一 1 320508201009102235 13800000072", str(bound, "Name") + " " + str(bound, "Sex") + " " + str(bound, "IDCard") + " " + str(bound, "Phone"));
    }

    @Test
    public void hireHistoryGroupsByVisitDateExpandsCollapsesAndCancels() throws Exception {
        // A VIP card valid for 200 days, so the hire history is reachable from the profile.
        member("j7hire", "卫一", "320508198804054565", "SZ70000002", "VIP", "正常", TODAY.plusDays(200));
        // One booking two days ahead and one ten days back, giving two distinct group dates in a
        // known order.
        LocalDate soon = TODAY.plusDays(2), past = TODAY.minusDays(10);
        // Per-person fields shared by both leases' lists; each entry puts them after its own name,
        // ID and visit date.
        String person = "\"Phone\":\"13800000070\",\"StartTime\":\"\",\"EndTime\":\"\",\"Payable\":\"0\",\"PayAmount\":\"0\",\"Type\":\"会员免费\",\"BorrowCount\":1";
        // Status 0 with two people is the booking the test cancels. add returns it so its Status
        // can be read at the end.
        JsonObject booked = add("leases", "{\"Guid\":\"lease-j7-1\",\"UserGuid\":\"u-j7hire\",\"Name\":\"卫一\",\"IdCard\":\"320508198804054565\",\"VisitDate\":\"" + soon
                + "\",\"Phone\":\"13800000070\",\"Status\":0,\"LeaseNum\":2,\"list\":[{\"Name\":\"卫一\",\"IdCard\":\"320508198804054565\",\"VisitDate\":\"" + soon + "\"," + person
                + "},{\"Name\":\"卫小一\",\"IdCard\":\"320508201009102235\",\"VisitDate\":\"" + soon + "\"," + person + "}]}");
        // Status 3 in the past; this group is never expanded and stays last.
        add("leases", "{\"Guid\":\"lease-j7-2\",\"UserGuid\":\"u-j7hire\",\"Name\":\"卫一\",\"IdCard\":\"320508198804054565\",\"VisitDate\":\"" + past
                + "\",\"Phone\":\"13800000070\",\"Status\":3,\"LeaseNum\":1,\"list\":[{\"Name\":\"卫一\",\"IdCard\":\"320508198804054565\",\"VisitDate\":\"" + past + "\"," + person + "}]}");
        profile(host, "j7hire");
        host.click("profile_hire_audio_guide").waitReplies();
        assertEquals(HireAudioGuideActivity.class, host.top().getClass());
        // While collapsed only the date headers show, the upcoming date first.
        String groups = "[导览租赁记录] [" + soon + "] [" + past + "]";
        assertTrue(host.texts().endsWith(groups));

        // Tapping group 0 expands it. Each 18-digit ID is masked to its first four and last four
        // digits with ten stars between, so 320508198804054565 becomes 3205**********4565, and the
        // 已预约 booking offers 取消预约.
        host.item("hire_audio_guide_listView", 0);
        assertTrue(host.texts().endsWith("[导览租赁记录] [" + soon + "] [卫一] [3205**********4565] [13800000070] [已预约]"
                + " [卫小一] [3205**********2235] [13800000070] [已预约] [取消预约] [" + past + "]"));
        // A second tap on the same group collapses it back to the headers.
        host.item("hire_audio_guide_listView", 0);
        assertTrue(host.texts().endsWith(groups));

        // Expand again and cancel. After the reply both people read 已取消 and the cancel button is
        // gone.
        host.item("hire_audio_guide_listView", 0).click("取消预约").waitReplies();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().endsWith("[卫一] [3205**********4565] [13800000070] [已取消] [卫小一] [3205**********2235] [13800000070] [已取消] [" + past + "]"));
        // The booking seeded with Status 0 now reads 1.
        assertEquals("1", str(booked, "Status"));
    }
}
