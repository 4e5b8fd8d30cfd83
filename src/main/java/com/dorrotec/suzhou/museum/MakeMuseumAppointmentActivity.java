/*
 * Lets the user pick a visit date and time slot, list visitors and submit the appointment.
 * onCreate builds the views, adds the logged-in user as a visitor when their profile passes
 * checks, and requests the open times; onResponse fills the date spinner from the reply and only
 * then wires the add and commit buttons. Three parallel lists hold each visitor's data, delete
 * button and row view at the same index, so every add, edit and delete must change them together.
 * One dialog serves both adding and editing, with currentEditIndex choosing the mode, and commit
 * serializes the visitors and sends them with the chosen date and slot.
 */
package com.dorrotec.suzhou.museum;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.IDCardUtil;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.dorrotec.suzhou.usercenter.UserInformation;
import com.dorrotec.suzhou.usercenter.personal.order.OrderVisitBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MakeMuseumAppointmentActivity extends HttpActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{

    private AlertDialog myDialog = null;
    private Spinner dateSpinner;
    private Spinner timeSpinner;
    private TextView commitButton;
    /**
     * Holds one "date day" label per open time, inserted in the same order as openTimes, so a date
     * spinner position is also an index into openTimes.
     */
    private ArrayList<String> dateList = new ArrayList();

    private ArrayList<UserInfo> userInfoArray = new ArrayList<UserInfo>();//参观者信息
    private ArrayList<ImageView> deleteBtnArray = new ArrayList<ImageView>();//删除按钮
    private ArrayList<LinearLayout> userViewArray = new ArrayList<LinearLayout>();//参观者信息view
    /**
     * Stays null until the open-time reply is parsed; commit and onItemSelected index it by the
     * date spinner's position.
     */
    private ArrayList<OpenTime> openTimes;
    /**
     * Holds the edited visitor's index while the edit dialog is open; it is set back to -1 after
     * a successful save or a Cancel, so the next dialog opened by the add button adds.
     */
    private int currentEditIndex = -1;//当前正在编辑的用户索引，用于给用户信息编辑窗口重新赋值，如果-1就是添加

    //弹出窗口的组件
    private EditText userName;
    /**
     * These fields are rebound to the new dialog's inputs each time the dialog opens, so they
     * always refer to the latest dialog.
     */
    private EditText idCard;
    private EditText tel;
    private EditText email;

    private ImageView addButton;
    private LinearLayout userContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_museum_appointment);
        initView();
        addSelfToView();
        // Until the open-time reply arrives and holds at least one entry, the commit and add
        // buttons have no click listener and do nothing.
        httpRequest.getMuseumOpenTime();
    }

    private void initView() {
        RelativeLayout makeMuseumAppointmentActionbar = (RelativeLayout)findViewById(R.id.make_museum_appointment_actionbar);
        makeMuseumAppointmentActionbar.findViewById(R.id.actionbar_back).setOnClickListener(this);
        ((TextView)makeMuseumAppointmentActionbar.findViewById(R.id.actionbar_text)).setText(getString(R.string.make_appointment));
        dateSpinner = (Spinner)findViewById(R.id.spinner_date);
        timeSpinner = (Spinner)findViewById(R.id.spinner_time);
        commitButton = (TextView)findViewById(R.id.commit);
        addButton = (ImageView)findViewById(R.id.add_user);
        userContainer = (LinearLayout)findViewById(R.id.user_container);
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);

        if(method.equals("GetSelectDate")){
            // A reply whose message contains the fully-booked text closes the screen before any
            // parsing is tried.
            if(message.contains("预约已满")){
                Toast.makeText(this, "预约已满", Toast.LENGTH_LONG).show();
                finish();
            }else {
                openTimes = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<OpenTime>>() {
                });
                for (int i = 0; i < openTimes.size(); i++) {
                    OpenTime openTime = openTimes.get(i);
                    // The comma-separated slot string is split into spinner entries, e.g.
                    // "9:00-11:00,13:00-15:00" gives two slots.
                    openTime.timeArray = openTime.time.split(",");
                    dateList.add(i, openTime.date + " " + openTime.day);
                }
                dateSpinner.setAdapter(new ArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, dateList));
                // The listener is attached after the adapter so later date changes swap the time
                // slots through onItemSelected.
                dateSpinner.setOnItemSelectedListener(this);
                // With no open time the buttons stay inactive and the time spinner stays empty.
                if (openTimes.size() > 0) {
                    timeSpinner.setAdapter(new ArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, openTimes.get(0).timeArray));
                    commitButton.setOnClickListener(this);
                    addButton.setOnClickListener(this);
                }
            }
        }else if(method.equals("makePersonAppointment")){
            // An empty data string counts as failure and the server's message is shown instead.
            if(!dataSource.equals("")) {
                Toast.makeText(this, "预约成功", Toast.LENGTH_SHORT).show();
                //跳转到预约结果界面
                ArrayList<OrderVisitBean> visitBeanArray = StaticFieldsAndMethods.parseJson(dataSource,
                        new TypeToken<ArrayList<OrderVisitBean>>() {});
                // The result screen opens only when at least one order parses; this screen stays
                // open underneath.
                if(visitBeanArray!=null&&visitBeanArray.size()>0) {
                    Intent visitIntent = new Intent(this, OrderVisitResultActivity.class);
                    visitIntent.putExtra("bean", visitBeanArray);
                    startActivity(visitIntent);
                }
            }else{
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addSelfToView() {//把登录者自己添加到参观者里面
        UserInformation userInfo = StaticFieldsAndMethods.userInformation;
        // The logged-in user is added only when name, ID number and phone are non-empty, the ID
        // passes IDCardUtil and the phone has exactly 11 characters; unlike the dialog, the email
        // is not checked here.
        if (!"".equals(userInfo.realName) && !"".equals(userInfo.IDCardNum) && !"".equals(userInfo.tel) && IDCardUtil.isIDCard(userInfo.IDCardNum) && userInfo.tel.length() == 11) {
            userInfoArray.add(new UserInfo(userInfo.realName, userInfo.IDCardNum, userInfo.email, userInfo.tel));
            LinearLayout userView = (LinearLayout) getLayoutInflater().inflate(R.layout.make_museum_appointment_user, null);
            ((TextView) userView.findViewById(R.id.name)).setText(userInfo.realName);
            ((TextView) userView.findViewById(R.id.id_card)).setText(userInfo.IDCardNum);
            ((TextView) userView.findViewById(R.id.tel_textView)).setText(userInfo.tel);
            ImageView deleteBtn = (ImageView) userView.findViewById(R.id.delete);
            userContainer.addView(userView);
            deleteBtnArray.add(deleteBtn);
            userViewArray.add(userView);
            // Both the row and its delete button report to this activity's onClick, which tells
            // them apart by view id.
            deleteBtn.setOnClickListener(this);
            userView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.commit:
                commit();
                break;
            case R.id.add_user:
                showAddUserWindow();
                break;
            case R.id.user_view:
                // The row's position in userViewArray is also the visitor's position in
                // userInfoArray, and it is kept until Save succeeds or Cancel is pressed.
                currentEditIndex = userViewArray.indexOf(v);
                showAddUserWindow(userInfoArray.get(currentEditIndex));
                break;
            case R.id.delete:
                // The same index is removed from the container and all three lists, which keeps
                // them aligned; the add button reappears because the count has dropped.
                int index = deleteBtnArray.indexOf(v);
                userContainer.removeView(userViewArray.get(index));
                userInfoArray.remove(index);
                deleteBtnArray.remove(index);
                userViewArray.remove(index);
                addButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showAddUserWindow() {
        myDialog = new AlertDialog.Builder(this).create();
        // With the dialog not cancelable, only Save or Cancel closes it, so currentEditIndex is
        // not left stale by a back press or an outside tap.
        myDialog.setCancelable(false);
        myDialog.show();
        // The content view is replaced after show(), and the lookups below must come after this
        // step to find the dialog's buttons and inputs.
        myDialog.getWindow().setContentView(R.layout.add_user_window);
        myDialog.getWindow().findViewById(R.id.add_user_cancel_btn).setOnClickListener(
                new AddUserWindowBtnClickListener());
        myDialog.getWindow().findViewById(R.id.add_user_save_btn).setOnClickListener(
                new AddUserWindowBtnClickListener());
        //让对话框里的输入框能获得焦点并弹出软键盘
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        userName = (EditText) myDialog.getWindow().findViewById(R.id.add_user_username);
        idCard = (EditText) myDialog.getWindow().findViewById(R.id.add_user_idcard);
        tel = (EditText) myDialog.getWindow().findViewById(R.id.add_user_tel);
        email = (EditText) myDialog.getWindow().findViewById(R.id.add_user_email);
    }

    private void showAddUserWindow(UserInfo userInfo) {
        // Editing reuses the add dialog and then fills its inputs from the chosen visitor.
        showAddUserWindow();
        userName.setText(userInfo.Name);
        idCard.setText(userInfo.DocumentNumber);
        tel.setText(userInfo.PhoneNumber);
        email.setText(userInfo.Email);
    }

    class AddUserWindowBtnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.add_user_save_btn:
                    // The checks run in order: name, ID, phone, ID format, phone length 11, email
                    // present, email format. The first failure shows a toast and breaks out with
                    // the dialog still open.
                    String emailStr = email.getText().toString();
                    if(userName.getText().toString().equals("")){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(idCard.getText().toString().equals("")){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(tel.getText().toString().equals("")){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(!IDCardUtil.isIDCard(idCard.getText().toString())){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "身份证号码不能为空或格式不正确 ", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(tel.getText().toString().length()!=11){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "手机号码不能为空或格式不正确", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if("".equals(emailStr)){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(!StaticFieldsAndMethods.isEmail(emailStr)){
                        Toast.makeText(MakeMuseumAppointmentActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The dialog is dismissed only after every check has passed.
                    myDialog.dismiss();
                    if(currentEditIndex==-1){//没有正在编辑的用户，此时是添加
                        // Spaces are stripped from the name when adding; the edit branch below
                        // stores the name as typed.
                        UserInfo userInfo = new UserInfo(userName.getText().toString().replace(" ", ""),
                                idCard.getText().toString(), emailStr, tel.getText().toString());
                        userInfoArray.add(userInfo);
                        //add view
                        LinearLayout userView = (LinearLayout) getLayoutInflater().inflate(R.layout.make_museum_appointment_user, null);
                        ((TextView)userView.findViewById(R.id.name)).setText(userInfo.Name);
                        ((TextView)userView.findViewById(R.id.id_card)).setText(userInfo.DocumentNumber);
                        ((TextView)userView.findViewById(R.id.tel_textView)).setText(userInfo.PhoneNumber);
                        ImageView deleteBtn = (ImageView)userView.findViewById(R.id.delete);
                        userContainer.addView(userView);
                        deleteBtnArray.add(deleteBtn);
                        userViewArray.add(userView);
                        deleteBtn.setOnClickListener(MakeMuseumAppointmentActivity.this);
                        userView.setOnClickListener(MakeMuseumAppointmentActivity.this);
                        // The add button hides when the count reaches exactly three, e.g. the
                        // logged-in user plus two dialog additions.
                        if(userInfoArray.size()==3){
                            addButton.setVisibility(View.GONE);
                        }
                    }else{
                        // Editing overwrites the existing object in place; the row view shows
                        // name, ID and phone but not the email.
                        userInfoArray.get(currentEditIndex).Name = userName.getText().toString();
                        userInfoArray.get(currentEditIndex).DocumentNumber = idCard.getText().toString();
                        userInfoArray.get(currentEditIndex).PhoneNumber = tel.getText().toString();
                        userInfoArray.get(currentEditIndex).Email = email.getText().toString();
                        LinearLayout userView = userViewArray.get(currentEditIndex);
                        ((TextView) userView.findViewById(R.id.name)).setText(userName.getText().toString());
                        ((TextView) userView.findViewById(R.id.id_card)).setText(idCard.getText().toString());
                        ((TextView) userView.findViewById(R.id.tel_textView)).setText(tel.getText().toString());
                        // Resetting to -1 makes the next dialog opened by the add button add a
                        // visitor instead of editing.
                        currentEditIndex = -1;
                    }
                    break;
                case R.id.add_user_cancel_btn:
                    myDialog.dismiss();
                    currentEditIndex = -1;
                    break;
            }
        }
    }

    private void commit() { //参观者预约
        // A null or empty user id sends the user to login with request code 1007 instead of
        // submitting.
        if(StaticFieldsAndMethods.userID==null||StaticFieldsAndMethods.userID.equals("")){
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this,LoginActivity.class), 1007);
        }else{
            if(userInfoArray.size()==0){
                Toast.makeText(this, "请添加参观者信息", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, "正在预约...", Toast.LENGTH_SHORT).show();
                // Gson writes the UserInfo field names (Name, DocumentNumber, Email, PhoneNumber)
                // as the JSON keys.
                String jsonStr = new Gson().toJson(userInfoArray, new TypeToken<ArrayList<UserInfo>>() {
                }.getType());
                // The date comes from openTimes at the date spinner's position and the slot from
                // the time spinner's selected text; "DAM05002" is passed unchanged.
                httpRequest.makePersonAppointment(StaticFieldsAndMethods.userID, StaticFieldsAndMethods.userInformation.userName,
                        openTimes.get(dateSpinner.getSelectedItemPosition()).date,
                        timeSpinner.getSelectedItem().toString(), "DAM05002", jsonStr);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a date replaces the time spinner's entries with that date's slots, so the slot
        // list always matches the chosen date.
        timeSpinner.setAdapter(new ArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item, openTimes.get(position).timeArray));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Filled by Gson from the open-time reply; timeArray is set afterwards in onResponse by
     * splitting time.
     */
    class OpenTime{
        public String date;
        public String dateNumber;
        public String day;
        public String time;
        public String timeNumber;
        public String[] timeArray;
    }

    /**
     * Its field names become the JSON keys sent in commit, so renaming them changes the request.
     */
    class UserInfo{
        public UserInfo(String name, String documentNumber, String email, String phoneNumber) {
            Name = name;
            DocumentNumber = documentNumber;
            Email = email;
            PhoneNumber = phoneNumber;
        }

        String Name;
        String DocumentNumber;
        String Email;
        String PhoneNumber;
    }
}
