/*
 * Lists the family members bound to a VIP card and lets the user add one through a dialog.
 * onCreate reads the card number from the intent and requests the member list, and each
 * getFamilyInfo reply rebuilds the list from scratch. The add dialog stores its three inputs in
 * activity fields that its click listener reads. A valid save dismisses the dialog, shows a
 * progress dialog and sends the new member. The saveFamilyInfo reply closes that progress dialog
 * and, when its message reports success, fetches the list again so the new member appears.
 */
package com.dorrotec.suzhou.usercenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.IDCardUtil;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

//用户中心->vip卡绑定->增加家庭成员的页面
public class VipBindFamilyActivity extends HttpActivity {

    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    @BindView(R.id.family_member_container)
    LinearLayout familyMemberContainer;

    /**
     * Replaced by a new dialog each time addFamilyMember runs; the button listener always acts on
     * the latest one.
     */
    private AlertDialog myDialog = null;
    /**
     * Set by a valid save and set back to null when the saveFamilyInfo reply arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Sent with getFamilyInfo both at start-up and after a successful add.
     */
    private String vipNumber;//vip卡号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_bind_family);
        ButterKnife.bind(this);
        actionbarText.setText("增加家庭成员");
        vipNumber = getIntent().getStringExtra("vipNumber");
        httpRequest.getFamilyInfo(vipNumber);//获取vip卡绑定的家庭成员信息
    }

    @OnClick({R.id.actionbar_back, R.id.add_family_member_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.add_family_member_btn:
                addFamilyMember();//点击增加家庭成员
                break;
        }
    }

    @Override
    public void onResponse(String method, String responseResult, String msg) {
        super.onResponse(method, responseResult, msg);
        if ("getFamilyInfo".equals(method)) {//获取vip卡绑定的家庭成员信息
            // Clearing first makes a refresh replace the rows instead of appending duplicates.
            familyMemberContainer.removeAllViews();

            ArrayList<GetFamilyInfoResult> arrayList = StaticFieldsAndMethods.parseJson(responseResult,
                    new TypeToken<ArrayList<GetFamilyInfoResult>>() {
                    });

            // Inflates one family_member_item row per member, in the order of the parsed list.
            for (GetFamilyInfoResult result : arrayList) {
                //显示家庭成员：姓名、身份证号 性别 手机号
                ConstraintLayout item = (ConstraintLayout) getLayoutInflater().inflate(
                        R.layout.family_member_item, null);

                TextView nameTextView = item.findViewById(R.id.family_item_name);
                TextView idCardTextView = item.findViewById(R.id.family_item_id_card);
                TextView sexTextView = item.findViewById(R.id.family_item_sex);
                TextView telTextView = item.findViewById(R.id.family_item_tel);
                // The tag shows only on a row whose IDCard equals the signed-in user's IDCardNum;
                // a null IDCard never matches.
                TextView tagTextView = item.findViewById(R.id.family_item_tag_textView);

                //若vip卡使用者在家庭成员列表中，则显示使用者标记
                if (result.IDCard != null && result.IDCard.equals(StaticFieldsAndMethods.userInformation.IDCardNum)) {
                    tagTextView.setVisibility(View.VISIBLE);
                } else {
                    tagTextView.setVisibility(View.GONE);
                }

                //填充家庭成员资料
                nameTextView.setText(result.Name);
                idCardTextView.setText(result.IDCard);
                sexTextView.setText(result.SexName);
                telTextView.setText(result.Phone);

                //显示家庭成员
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Top and bottom margins of margin_8_dp separate the rows; the parameters are set
                // here because the row was inflated without a parent.
                layoutParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.margin_8_dp),
                        0,getResources().getDimensionPixelSize(R.dimen.margin_8_dp));
                item.setLayoutParams(layoutParams);
                familyMemberContainer.addView(item);
            }
        } else if ("saveFamilyInfo".equals(method)) {//添加家庭成员时，提交的资料
            // The save click opened this progress dialog just before sending the request.
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            //添加成功后，重新显示vip卡包含的家庭成员信息
            if (msg.contains("成功")) {
                // Success is recognised only by the reply text containing 成功; on any other reply
                // the list is left as it is.
                httpRequest.getFamilyInfo(vipNumber);
            }
        }
    }

    //增加家庭成员窗口中的输入框
    private EditText userName;//姓名
    /**
     * These inputs belong to the most recent dialog and are reassigned each time addFamilyMember
     * opens one.
     */
    private EditText idCard;//身份证
    private EditText tel;//手机号

    /**
     * The dialog is shown before its window content is set, since showing an AlertDialog installs
     * its own layout, which would otherwise replace the custom one. setCancelable(false) leaves
     * the two buttons as the only way to close it.
     */
    private void addFamilyMember() {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.setCancelable(false);

        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.add_family_member_window);
        myDialog.getWindow().findViewById(R.id.add_user_cancel_btn).setOnClickListener(
                new AddFamilyMemberWindowBtnClickListener());
        myDialog.getWindow().findViewById(R.id.add_user_save_btn).setOnClickListener(
                new AddFamilyMemberWindowBtnClickListener());

        // An AlertDialog built without an input field keeps the soft keyboard away through these
        // flags; clearing them and requesting a visible input state lets the keyboard open for the
        // custom fields.
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Looked up only after setContentView, because before that the window holds no such views.
        userName = myDialog.getWindow().findViewById(R.id.add_user_username);
        idCard = myDialog.getWindow().findViewById(R.id.add_user_idcard);
        tel = myDialog.getWindow().findViewById(R.id.add_user_tel);
    }

    //添加家庭成员窗口的点击事件
    class AddFamilyMemberWindowBtnClickListener implements View.OnClickListener {
        /**
         * Both dialog buttons share this listener class and are told apart by id.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_user_cancel_btn://取消添加
                    myDialog.dismiss();
                    break;
                // The checks stop at the first failure: name empty, ID card empty, ID card
                // rejected by IDCardUtil.isIDCard, phone empty, phone not exactly 11 characters.
                // The dialog is dismissed only after all of them pass, so a failed check keeps the
                // entered values on screen.
                case R.id.add_user_save_btn://保存按钮
                    //校验提交的资料
                    if (userName.getText().toString().equals("")) {//姓名
                        Toast.makeText(VipBindFamilyActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (idCard.getText().toString().equals("")) {//身份证
                        Toast.makeText(VipBindFamilyActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if(!IDCardUtil.isIDCard(idCard.getText().toString())){//身份证格式校验
                        Toast.makeText(VipBindFamilyActivity.this, "身份证号格式不正确 ",Toast.LENGTH_SHORT).show();
                        return;
                    }else if (tel.getText().toString().equals("")) {//电话号码
                        Toast.makeText(VipBindFamilyActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }else if(tel.getText().toString().length() != 11){//手机号格式校验
                        Toast.makeText(VipBindFamilyActivity.this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    myDialog.dismiss();
                    // The progress dialog stays up until the saveFamilyInfo reply dismisses it.
                    progressDialog = ProgressDialog.show(VipBindFamilyActivity.this, "", "请稍后...");

                    //获取性别
                    String sex = "1";//男
                    // Sex is taken from the ID card's 17th character (index 16): an odd digit
                    // keeps "1" and an even one gives "0", so a 3 yields "1" and a 4 yields "0".
                    if (Integer.parseInt(idCard.getText().toString().charAt(16) + "") % 2 == 0) {
                        sex = "0";//女性
                    }
                    // The card is identified by the signed-in user's VipGuid, and the last
                    // argument is the fixed string DAM01001.
                    httpRequest.saveFamilyInfo(userName.getText().toString(), sex, idCard.getText().toString(), tel.getText().toString()
                            , StaticFieldsAndMethods.userInformation.VipGuid, "DAM01001");//vip卡的GUID
                    break;
            }

        }
    }

    /**
     * 查询vip卡绑定的家庭成员的实体类
     */
    class GetFamilyInfoResult{
        /**
         * Each element of the getFamilyInfo reply list is parsed into one of these through a Gson
         * TypeToken; the rows show Name, IDCard, SexName and Phone, and IDCard also decides the
         * user tag.
         */
        public String Guid;
        public String Name;
        public String IDCard;
        public int Sex;
        public String SexName;
        public String Phone;
    }
}
