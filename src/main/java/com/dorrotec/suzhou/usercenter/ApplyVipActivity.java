/*
 * Membership application screen that ends in a WXPay payment. On creation it requests the
 * membership levels, the delivery-way dictionary "DAM20" and the document types. Each response
 * arrives separately, in any order, through onResponse, which fills one spinner. When the shared
 * user record has IsVip 3, it also fetches the earlier application. It then fills and locks the
 * form, and commit reuses that application's order. Otherwise commit validates the form and calls
 * saveVipInfo, and that response starts UnifiedOrderForMember, whose prepay data goes to
 * WXPay.pay. onResume reads WXPayEntryActivity.PAY_STATE after payment to report cancel or
 * success, then resets it to 1.
 */
package com.dorrotec.suzhou.usercenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.IDCardUtil;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.museum.GetDocumentTypeResult;
import com.dorrotec.suzhou.usercenter.bean.GetDictionaryResult;
import com.dorrotec.suzhou.usercenter.bean.GetVipInfoByGuidResult;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.dorrotec.suzhou.wxapi.PrePayResult;
import com.dorrotec.suzhou.wxapi.WXPay;
import com.dorrotec.suzhou.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ApplyVipActivity extends HttpActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.actionbar_text)
    TextView actionbarText;
    @BindView(R.id.user_name_editText)
    EditText userNameEditText;
    @BindView(R.id.birthday_textView)
    TextView birthdayTextView;
    @BindView(R.id.sex_textView)
    TextView sexTextView;
    @BindView(R.id.id_card_editText)
    EditText idCardEditText;
    @BindView(R.id.job_editText)
    EditText jobEditText;
    @BindView(R.id.vip_level_spinner)
    Spinner vipLevelSpinner;
    @BindView(R.id.telephone_editText)
    EditText telephoneEditText;
    @BindView(R.id.get_book_way_spinner)
    Spinner getBookWaySpinner;
    @BindView(R.id.email_editText)
    EditText emailEditText;
    @BindView(R.id.address_editText)
    EditText addressEditText;
    @BindView(R.id.zip_code_editText)
    EditText zipCodeEditText;
    @BindView(R.id.commit)
    TextView commitButton;
    @BindView(R.id.card_type_spinner)
    Spinner cardTypeSpinner;
    private ProgressDialog progressDialog;
    /**
     * Parsed saveVipInfo response; its OrderGuid starts the payment order.
     */
    private SaveVipInfoResult result;
    /**
     * Null until the getVipLevel response; positions match vipLevelSpinner positions one to one.
     */
    private ArrayList<GetVipLevelResult> getVipLevelResultArrayList = null;

    /**
     * 0 means female and 1 means male, the same as the item index in choiceSex's option array, so
     * it is also used as the dialog's checked item.
     */
    private int sex = 0;
    /**
     * Code of the chosen level; set to the first entry when the levels arrive, before any
     * selection.
     */
    private String vipLevel;
    /**
     * DicValue of the chosen delivery way. Email is required only while this equals "DAM20001",
     * the starting value.
     */
    private String getBookWay = "DAM20001";

    /**
     * Null until the getDictionary response; positions match getBookWaySpinner positions.
     */
    private ArrayList<GetDictionaryResult> getBookWayList = null;
    /**
     * Null until getVipInfoByGuid returns a record that has an IDCard; commit checks it before
     * paying.
     */
    private GetVipInfoByGuidResult getVipInfoByGuidResult = null;
    /**
     * Null until the GetDocumentType response; positions match cardTypeSpinner positions.
     */
    private ArrayList<GetDocumentTypeResult> getDocumentTypeResults;
    /**
     * Document-type id sent with saveVipInfo; stays null until the card-type spinner reports a
     * selection.
     */
    private String cardType;
    /**
     * 身份证在证件类型列表中的位置
     */
    private int idCardTypeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_vip);
        ButterKnife.bind(this);
        actionbarText.setText("申请会员");
        // Both spinners stay disabled until their list arrives; for a new application their
        // responses then enable them and attach the listener.
        vipLevelSpinner.setEnabled(false);
        getBookWaySpinner.setEnabled(false);
        httpRequest.getVipLevel();
        httpRequest.getDictionary("DAM20");
        httpRequest.GetDocumentType();  //获取证件类型
        // The progress dialog shown here is dismissed by the getVipInfoByGuid response or by
        // onErrorResponse.
        if (StaticFieldsAndMethods.userInformation.IsVip == 3) {//未支付，可继续支付
            progressDialog = ProgressDialog.show(ApplyVipActivity.this, "", "正在获取支付信息，请稍后...");
            httpRequest.getVipInfoByGuid(StaticFieldsAndMethods.userInformation.VipGuid);
        } else {
            setDefaultInfo(StaticFieldsAndMethods.userInformation);
        }
    }

    /**
     * Prefills the form from the logged-in user. Any sex value other than "男" is treated as
     * female, so sex becomes 0; a null sex leaves the default 0 and an empty label.
     */
    private void setDefaultInfo(UserInformation userInformation) {
        userNameEditText.setText(userInformation.realName);
        if (userInformation.sex != null) {
            String sexStr = userInformation.sex.equals("男") ? "男" : "女";
            sexTextView.setText(sexStr);
            sex = userInformation.sex.equals("男") ? 1 : 0;
        }
        idCardEditText.setText(userInformation.IDCardNum);
        jobEditText.setText(userInformation.occupation);

        telephoneEditText.setText(userInformation.tel);
        emailEditText.setText(userInformation.email);
    }

    @OnClick({R.id.actionbar_back, R.id.birthday_textView, R.id.sex_textView, R.id.commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.birthday_textView:
                choiceDate(birthdayTextView.getText().toString());
                break;
            case R.id.sex_textView:
                choiceSex(sex);
                break;
            case R.id.commit:
                commit();
                break;
        }
    }

    private void choiceSex(final int sex) {
        String[] sexStr = {"女", "男"};
        // The current sex, 0 or 1, is passed as the checked position. Picking an item stores its
        // index, updates the label and closes the dialog.
        new AlertDialog.Builder(ApplyVipActivity.this).setTitle("请选择性别:").setSingleChoiceItems(sexStr, sex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ApplyVipActivity.this.sex = i;
                if (i == 0) {
                    sexTextView.setText("女");
                } else if (i == 1) {
                    sexTextView.setText("男");
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 日期选择器
     *
     * @param birthdayStr
     */
    private void choiceDate(String birthdayStr) {
        AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);
        final DatePicker datePicker = (DatePicker) View.inflate(this,
                R.layout.choice_date, null);
        // Expects the "yyyy-MM-dd" form written by the OK handler below. The stored month is
        // 1-based, so it is reduced by one for the picker: "1990-05-07" gives init(1990, 4, 7).
        if (birthdayStr != null && !birthdayStr.equals("")) {
            String[] strings = birthdayStr.split("-");
            datePicker.init(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]) - 1, Integer.parseInt(strings[2]), null);
        }
        dateDialog.setView(datePicker);
        dateDialog.setTitle("请选择出生日期：");
        dateDialog.setNegativeButton("取消", null);
        dateDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //DatePicker的月份从0-11，所以加1
                        String month;
                        // Pads month and day to two digits: picker month 4 becomes "05" and day 7
                        // becomes "07", so the label reads "1990-05-07".
                        if (datePicker.getMonth() + 1 < 10) {
                            month = "0" + (datePicker.getMonth() + 1);
                        } else {
                            month = (datePicker.getMonth() + 1) + "";
                        }

                        String day;
                        if (datePicker.getDayOfMonth() < 10) {
                            day = "0" + datePicker.getDayOfMonth();
                        } else {
                            day = "" + datePicker.getDayOfMonth();
                        }
                        birthdayTextView.setText(datePicker.getYear() + "-" + month + "-" + day);
                    }
                });
        dateDialog.show();
    }

    /**
     * Checks run top to bottom. The first one that fails shows a toast and nothing is sent;
     * saveVipInfo is called only when all of them pass.
     */
    private void commit() {
        //未支付的订单  使用原订单重新支付
        if (StaticFieldsAndMethods.userInformation.IsVip == 3) {
            // getVipInfoByGuidResult is null until getVipInfoByGuid has returned; if it has not,
            // it is asked for again and the next tap pays.
            if (getVipInfoByGuidResult == null) {
                progressDialog = ProgressDialog.show(ApplyVipActivity.this, "", "正在获取支付信息，请稍后...");
                httpRequest.getVipInfoByGuid(StaticFieldsAndMethods.userInformation.VipGuid);
                return;
            }
            // Pays the order of the earlier application instead of saving a new one, so the locked
            // form fields are not read again.
            httpRequest.UnifiedOrderForMember(getVipInfoByGuidResult.OrderGuid);
            return;
        }
        //判断空信息
        if (userNameEditText.getText().toString().equals("")) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
        } else if (birthdayTextView.getText().toString().equals("")) {
            Toast.makeText(this, "请选择出生日期", Toast.LENGTH_LONG).show();
        } else if (cardTypeSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "请选择证件类型", Toast.LENGTH_LONG).show();
        }
        //判断非身份证 证件号不为空
        else if (!cardTypeSpinner.getSelectedItem().toString().equals("身份证") && idCardEditText.getText().toString().equals("")) {
            Toast.makeText(this, "证件号不能为空", Toast.LENGTH_LONG).show();
        }
        //判断身份证号不为空
        else if (cardTypeSpinner.getSelectedItem().toString().equals("身份证") && idCardEditText.getText().toString().equals("")) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_LONG).show();
        }
        //验证身份证号
        else if (cardTypeSpinner.getSelectedItem().toString().equals("身份证") && !IDCardUtil.isIDCard(idCardEditText.getText().toString())) {
            Toast.makeText(this, "身份证号不正确，请重新输入", Toast.LENGTH_LONG).show();
        }
        else if (jobEditText.getText().toString().equals("")) {
            Toast.makeText(this, "职业不能为空", Toast.LENGTH_LONG).show();
        }
        //判断手机号
        else if (telephoneEditText.getText().toString().equals("")) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
        } else if (telephoneEditText.getText().toString().length() != 11) {
            Toast.makeText(this, "手机号不正确，请输入11位有效的手机号", Toast.LENGTH_LONG).show();
        }
        //判断邮箱为空 以及邮件格式是否正确
        else if (getBookWay.equals("DAM20001") && emailEditText.getText().toString().equals("")) {
            Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_LONG).show();
        } else if (getBookWay.equals("DAM20001") && !StaticFieldsAndMethods.isEmail(emailEditText.getText().toString())) {
            Toast.makeText(this, "邮箱格式不正确，请重新输入", Toast.LENGTH_LONG).show();
        }
        //判断邮寄地址
        else if (addressEditText.getText().toString().equals("")) {
            Toast.makeText(this, "邮寄地址不能为空", Toast.LENGTH_LONG).show();
        }
        //判断邮编
        else if (zipCodeEditText.getText().toString().equals("")) {
            Toast.makeText(this, "邮编不能为空", Toast.LENGTH_LONG).show();
        } else {
            // Name, job and address are URL-encoded as UTF-8, while the other fields are sent as
            // typed. If encoding throws, those three stay null.
            String name = null;
            String job = null;
            String address = null;
            try {
                name = URLEncoder.encode(userNameEditText.getText().toString(), "utf-8");
                job = URLEncoder.encode(jobEditText.getText().toString(), "utf-8");
                address = URLEncoder.encode(addressEditText.getText().toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Dismissed by the UnifiedOrderForMember response, by a failed saveVipInfo parse, or
            // by onErrorResponse; a successful save keeps it up while the order request runs.
            progressDialog = ProgressDialog.show(ApplyVipActivity.this, "", "请稍后...");
            httpRequest.saveVipInfo(name, birthdayTextView.getText().toString(), sex, telephoneEditText.getText().toString(),
                    emailEditText.getText().toString(),
                    address, zipCodeEditText.getText().toString(), getBookWay, vipLevel, job, idCardEditText.getText().toString(), StaticFieldsAndMethods.userID, cardType);
        }

    }

    /**
     * One listener serves all three spinners and is told apart by view id. The position indexes
     * the list that filled that spinner's adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.get_book_way_spinner) {
            // Any way other than "DAM20001" makes the email field optional.
            getBookWay = getBookWayList.get(position).DicValue;
            if (!getBookWay.equals("DAM20001"))
                emailEditText.setHint("选填");
            else
                emailEditText.setHint("");
        } else if (parent.getId() == R.id.vip_level_spinner) {
            vipLevel = getVipLevelResultArrayList.get(position).Code;
            // Picking the family level moves the card-type spinner to the ID card. That selection
            // then goes through the card_type_spinner branch, which sets cardType.
            if ("FamilyVIP".equals(vipLevel) && getDocumentTypeResults != null && idCardTypeIndex < getDocumentTypeResults.size()) {
                cardTypeSpinner.setSelection(idCardTypeIndex);
            }
        } else if (parent.getId() == R.id.card_type_spinner) {//证件类型
            // At the family level, cardType is always the ID-card id. Any other choice is reverted
            // with a toast, and the revert re-enters here at the ID-card position.
            if ("FamilyVIP".equals(vipLevel) && idCardTypeIndex < getDocumentTypeResults.size()) {//家庭会员只能使用身份证
                cardType = getDocumentTypeResults.get(idCardTypeIndex).id;
                if (cardTypeSpinner.getSelectedItemPosition() != idCardTypeIndex) {
                    cardTypeSpinner.setSelection(idCardTypeIndex);
                    Toast.makeText(this, "家庭会员仅支持使用大陆居民身份证进行注册", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other level takes the id at the chosen position.
                cardType = getDocumentTypeResults.get(position).id;
            }
        }
    }

    @Override
    public void onResponse(String tag, String response, String errorMsg) {
        // The super call runs first for every tag; each tag names the request that produced the
        // response.
        super.onResponse(tag, response, errorMsg);

        if ("getVipLevel".equals(tag)) {
            getVipLevelResultArrayList = StaticFieldsAndMethods.parseJson(response, new TypeToken<ArrayList<GetVipLevelResult>>() {
            });
            // A null or empty list leaves the level spinner disabled and vipLevel null.
            if (getVipLevelResultArrayList == null || getVipLevelResultArrayList.size() == 0) {
                Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
                return;
            }
            vipLevel = getVipLevelResultArrayList.get(0).Code;
            String[] getVipLevel = new String[getVipLevelResultArrayList.size()];
            for (int i = 0; i < getVipLevelResultArrayList.size(); i++) {
                getVipLevel[i] = getVipLevelResultArrayList.get(i).Name;
            }
            ArrayAdapter spinnerAdapter;
            spinnerAdapter = new ArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, getVipLevel);
            vipLevelSpinner.setAdapter(spinnerAdapter);
            // For an unpaid application the spinner stays disabled and shows the stored level. If
            // getVipInfoByGuid has not returned yet, setVipLevelSpinner does nothing here and
            // setVipInfo selects the level later.
            if (StaticFieldsAndMethods.userInformation.IsVip == 3) {
                setVipLevelSpinner(getVipInfoByGuidResult, getVipLevelResultArrayList);
            } else {
                vipLevelSpinner.setEnabled(true);
                vipLevelSpinner.setOnItemSelectedListener(this);
            }

        } else if ("getDictionary".equals(tag)) {
            getBookWayList = StaticFieldsAndMethods.parseJson(response, new TypeToken<ArrayList<GetDictionaryResult>>() {
            });
            // A null or empty list leaves the delivery spinner disabled and getBookWay at
            // "DAM20001".
            if (getBookWayList == null || getBookWayList.size() == 0) {
                Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] getBookWayArray = new String[getBookWayList.size()];
            for (int i = 0; i < getBookWayList.size(); i++) {
                getBookWayArray[i] = getBookWayList.get(i).DicName;
            }
            ArrayAdapter spinnerAdapter;
            spinnerAdapter = new ArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, getBookWayArray);
            getBookWaySpinner.setAdapter(spinnerAdapter);
            // Same ordering rule as for the levels: whichever of this response and
            // getVipInfoByGuid arrives second selects the stored delivery way.
            if (StaticFieldsAndMethods.userInformation.IsVip == 3) {
                setBookWaySpinner(getVipInfoByGuidResult, getBookWayList);
            } else {
                getBookWaySpinner.setEnabled(true);
                getBookWaySpinner.setOnItemSelectedListener(this);
            }

        } else if ("saveVipInfo".equals(tag)) {
            result = StaticFieldsAndMethods.parseJson(response, new TypeToken<SaveVipInfoResult>() {
            });
            // On success the progress dialog stays up while the order request runs. The new
            // VipGuid is stored in the shared user record.
            if (result != null) {
                httpRequest.UnifiedOrderForMember(result.OrderGuid);
                StaticFieldsAndMethods.userInformation.VipGuid = result.VipGuid;
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ApplyVipActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        } else if ("UnifiedOrderForMember".equals(tag)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Parsed prepay data; prepay_id and mch_id go to WXPay.pay.
            PrePayResult result = StaticFieldsAndMethods.parseJson(response, new TypeToken<PrePayResult>() {
            });
            if (result != null) {
                WXPay wxPay = new WXPay();
                wxPay.pay(this, result.prepay_id, result.mch_id, 2);//2表示购买会员
            } else {
                Toast.makeText(ApplyVipActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if ("login".equals(tag)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An empty login response closes the screen with an expiry message. A parsed user is
            // saved, and the screen closes with result 3.
            if (response.equals("")) {
                Toast.makeText(ApplyVipActivity.this, "登录信息已过期,请重新登录", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                UserInformation userInformation = StaticFieldsAndMethods.parseJson(response, new TypeToken<UserInformation>() {
                });
                if (userInformation != null) {
                    StaticFieldsAndMethods.saveUserInfo(this, userInformation);
                    setResult(3);
                    finish();
                }
            }
        } else if ("getVipInfoByGuid".equals(tag)) {//获取到未支付的会员信息后进行填值  点击支付时使用原来的订单号
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getVipInfoByGuidResult = StaticFieldsAndMethods.parseJson(response, new TypeToken<GetVipInfoByGuidResult>() {
            });
            // Without a record or its IDCard, this is treated as a new application: IsVip is reset
            // to 0, and whichever spinners already have adapters are enabled. A spinner whose list
            // arrives later is enabled by its own response, because IsVip is no longer 3.
            if (getVipInfoByGuidResult == null || getVipInfoByGuidResult.IDCard == null) {//关键信息为空 不赋值
                StaticFieldsAndMethods.userInformation.IsVip = 0;
                if (vipLevelSpinner.getAdapter() != null) {
                    vipLevelSpinner.setEnabled(true);
                    vipLevelSpinner.setOnItemSelectedListener(this);
                }
                if (getBookWaySpinner.getAdapter() != null) {
                    getBookWaySpinner.setEnabled(true);
                    getBookWaySpinner.setOnItemSelectedListener(this);
                }
                return;
            }
            setVipInfo(getVipInfoByGuidResult);
        } else if ("GetDocumentType".equals(tag)) {//获取证件类型
            getDocumentTypeResults = StaticFieldsAndMethods.parseJson(response, new TypeToken<ArrayList<GetDocumentTypeResult>>() {
            });
            // Only null stops here. An empty list still builds an empty spinner, and
            // idCardTypeIndex stays 0, which equals the size, so the family rule is skipped.
            if (getDocumentTypeResults == null) {
                Toast.makeText(this, "系统异常", Toast.LENGTH_SHORT).show();
                return;
            }
            //查找身份证在列表中的位置
            idCardTypeIndex = 0;
            // Finds the first entry whose text contains "身份证". If none matches, the index ends
            // equal to the list size, and the family-member rule is then skipped.
            while (idCardTypeIndex < getDocumentTypeResults.size()) {
                if (!getDocumentTypeResults.get(idCardTypeIndex).text.contains("身份证")) {
                    idCardTypeIndex++;
                } else {
                    break;
                }
            }
            // Spinner labels are the entry texts in list order, so positions line up with
            // getDocumentTypeResults.
            List<String> cardTypes = new ArrayList<>();
            for (GetDocumentTypeResult documentTypeResult : getDocumentTypeResults) {
                cardTypes.add(documentTypeResult.text);
            }
            cardTypeSpinner.setAdapter(new ArrayAdapter<>(ApplyVipActivity.this,
                    R.layout.my_simple_spinner_dropdown_item, cardTypes));
            cardTypeSpinner.setOnItemSelectedListener(ApplyVipActivity.this);
        }


    }

    /**
     * 设置支付信息 setVipInfo
     *
     * @param getVipInfoByGuidResult
     */
    private void setVipInfo(GetVipInfoByGuidResult getVipInfoByGuidResult) {
        // Fills the form from the earlier application and locks its fields and both spinners.
        // Commit then takes the payment path.
        if (getVipInfoByGuidResult == null) return;
        userNameEditText.setText(getVipInfoByGuidResult.Name);
        birthdayTextView.setText(getVipInfoByGuidResult.Birthday);
        // Any Sex value other than 1 shows "女", but the raw value is stored in sex.
        String sexStr = getVipInfoByGuidResult.Sex == 1 ? "男" : "女";
        sexTextView.setText(sexStr);
        sex = getVipInfoByGuidResult.Sex;
        idCardEditText.setText(getVipInfoByGuidResult.IDCard);
        jobEditText.setText(getVipInfoByGuidResult.Occupation);
        telephoneEditText.setText(getVipInfoByGuidResult.Phone);
        emailEditText.setText(getVipInfoByGuidResult.Email);
        addressEditText.setText(getVipInfoByGuidResult.Address);
        zipCodeEditText.setText(getVipInfoByGuidResult.ZIPCode);
        // Either call does nothing if its list has not arrived; that list's own response then
        // selects the stored value.
        setBookWaySpinner(getVipInfoByGuidResult, getBookWayList);
        setVipLevelSpinner(getVipInfoByGuidResult, getVipLevelResultArrayList);

        //维护输入框状态
        userNameEditText.setEnabled(false);
        birthdayTextView.setEnabled(false);
        sexTextView.setEnabled(false);
        idCardEditText.setEnabled(false);
        jobEditText.setEnabled(false);
        getBookWaySpinner.setEnabled(false);
        vipLevelSpinner.setEnabled(false);
        telephoneEditText.setEnabled(false);
        emailEditText.setEnabled(false);
        addressEditText.setEnabled(false);
        zipCodeEditText.setEnabled(false);
        // The commit button now reads "支付" and, with IsVip still 3, commit pays the stored
        // OrderGuid.
        commitButton.setText("支付");
        //隐藏键盘
        InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        systemService.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);


    }

    /**
     * Selects the first level whose Code equals the stored VipLevel. If nothing matches, the
     * selection is left as it is; if either argument is null, nothing happens.
     */
    private void setVipLevelSpinner(GetVipInfoByGuidResult getVipInfoByGuidResult, ArrayList<GetVipLevelResult> getVipLevelResultArrayList) {
        if (getVipInfoByGuidResult == null || getVipLevelResultArrayList == null)
            return;
        for (int i = 0; i < getVipLevelResultArrayList.size(); i++) {
            if (getVipLevelResultArrayList.get(i).Code.equals(getVipInfoByGuidResult.VipLevel)) {
                vipLevelSpinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Selects the first delivery way whose DicValue equals the stored GetWay, under the same null
     * and no-match rules as setVipLevelSpinner.
     */
    private void setBookWaySpinner(GetVipInfoByGuidResult getVipInfoByGuidResult, ArrayList<GetDictionaryResult> getBookWayList) {
        if (getVipInfoByGuidResult == null || getBookWayList == null)
            return;

        for (int i = 0; i < getBookWayList.size(); i++) {
            if (getBookWayList.get(i).DicValue.equals(getVipInfoByGuidResult.GetWay)) {
                getBookWaySpinner.setSelection(i);
                break;
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs on every return to the screen, including after the payment screen. PAY_STATE -2 means
     * cancelled and 0 means paid; the final reset to 1 makes each result handled only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WXPayEntryActivity.PAY_STATE == -2) {
            Toast.makeText(ApplyVipActivity.this, "您已取消支付", Toast.LENGTH_SHORT).show();
            // On cancel IsVip is set to 3, so reopening the screen resumes payment of the same
            // order.
            StaticFieldsAndMethods.userInformation.IsVip = 3;
            setResult(3);
            finish();
        } else if (WXPayEntryActivity.PAY_STATE == 0) {
            // After payment IsVip becomes 2, and the screen closes with result 3 once the dialog
            // is confirmed.
            StaticFieldsAndMethods.userInformation.IsVip = 2;//支付完 变2

            AlertDialog.Builder builder = new AlertDialog.Builder(ApplyVipActivity.this);
            builder.setTitle("提示");
            builder.setMessage("支付成功，您的会员权益将在次日7点生效");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(3);
                    finish();
                }
            });
            builder.show();

        }
        WXPayEntryActivity.PAY_STATE = 1;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Any failed request closes the progress dialog, so the screen is not left blocked.
        super.onErrorResponse(volleyError);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //申请会员响应
    class SaveVipInfoResult {
        /**
         * Parsed from the saveVipInfo response: OrderGuid starts the payment, and VipGuid is
         * stored in the shared user record.
         */
        public String VipGuid;
        public String OrderGuid;
    }

    //获取会员级别
    class GetVipLevelResult {
        /**
         * Name labels the level spinner; Code becomes vipLevel and is compared with the stored
         * VipLevel.
         */
        public String Guid;
        public String Name;
        public String Code;
        public String Remark;
    }


}
