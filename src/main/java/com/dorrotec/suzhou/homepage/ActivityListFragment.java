/*
 * Shows a pull-to-refresh, paged list of recommended activities and sends taps to the detail,
 * appointment, login, search or external AR screens. Requests go through the application's HTTP
 * helper, and replies named getRecommendActivity arrive in onResponse or onErrorResponse. Those
 * replies are posted to a Handler that runs on the UI thread, which merges each page into
 * totalActivityInfos and notifies the adapter. isRefresh and isLoadMore mark requests in flight,
 * and pageNo holds the last page that returned rows. onCreateAnimation picks a 3D flip or fade
 * from the public animationState, which goes back to -1 after each animation ends.
 */
package com.dorrotec.suzhou.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.MakeAppointmentActivity;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.DownLoadService;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动列表
 */
public class ActivityListFragment extends CallbackFragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Created in init on the thread that runs onCreateView, so dispatchMessage runs on the UI
     * thread whichever thread delivered the network reply.
     */
    private Handler handler;
    //服务器返回的数据的缓存
    private List<ActivityInfo> totalActivityInfos;
    /**
     * Wraps the same list object as totalActivityInfos, so changing that list and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private ListViewAdapter listViewAdapter;
    /**
     * 注意：0表示离开时的动画，1表示进入时的动画，2表示回旋动画
     */
    public int animationState=-1;
    //fragment的外框
    private View view;
    //列表视图
    private XListView recordsListView=null;
    //是否是刷新
    private boolean isRefresh=false;
    //是否是加载更多
    private boolean isLoadMore=false;
    //页面号
    private int pageNo=1;

    /**
     * Stores the parameters in the arguments Bundle rather than in fields, so they are read again
     * in onCreate when the system recreates the fragment.
     */
    public static ActivityListFragment newInstance(String param1, String param2) {
        ActivityListFragment fragment = new ActivityListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * init runs before the layout is inflated so the handler exists before initView can start a
     * request whose reply posts to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化消息处理
        init();
        view = inflater.inflate(R.layout.fragment_activity_list, container, false);
        //视图加载完成后，进行布局更新内容
        initView(view);
        return view;
    }

    private void init(){
        // Message codes: 1 carries a List of ActivityInfo, which may be empty, for one page; 2
        // signals a failed request and carries no data.
        handler = new Handler(){
            /**
             * 处理其他的工作者线程传过来的消息和数据，在主线程里面将数据显示
             * @param msg
             */
            @Override
            public void dispatchMessage(Message msg) {
                // Both cases end the refresh and load-more indicators and clear both in-flight
                // flags, so a new pull can start after any reply.
                switch (msg.what){
                    //获取到活动列表
                    case 1:
                        ActivityListFragment.this.recordsListView.setPullLoadEnable(true,false);
                        ActivityListFragment.this.recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                        ActivityListFragment.this.recordsListView.stopRefresh();
                        ActivityListFragment.this.recordsListView.stopLoadMore();
                        // The cast relies on onResponse always putting a List of ActivityInfo in
                        // obj for code 1.
                        List<ActivityInfo> beanList = (List<ActivityInfo>) msg.obj;
                        int count=beanList.size();
                        if(count>0){
                            // On refresh the old rows are cleared only once the reply arrives, so
                            // the list keeps its content while the request is running.
                            if(ActivityListFragment.this.isRefresh)
                                ActivityListFragment.this.totalActivityInfos.clear();
                            // pageNo is advanced only when a load-more reply holds rows. Example:
                            // after refresh pageNo is 1, load-more asks for page 2, three rows
                            // arrive, pageNo becomes 2, and the next load-more asks for page 3. An
                            // empty page leaves pageNo at 1, so the next pull asks for page 2
                            // again.
                            if(ActivityListFragment.this.isLoadMore){
                                ActivityListFragment.this.pageNo++;
                                ActivityListFragment.this.recordsListView.setHintView("查看更多");
                            }
                            ActivityListFragment.this.initListData(beanList);
                        }else {
                            if(ActivityListFragment.this.isRefresh)
                                ActivityListFragment.this.totalActivityInfos.clear();
                            if(ActivityListFragment.this.isLoadMore){
                            }
                            // An empty reply, including the empty list sent for a blank response
                            // body, shows the no-more-data hint; a refresh that returns nothing
                            // leaves the list empty.
                            ActivityListFragment.this.recordsListView.setHintView("没有更多数据");
                            ActivityListFragment.this.initListData(beanList);
                        }
                        // Both flags are cleared here even when only one was set, so a refresh and
                        // a load-more in flight together are both treated as finished by the first
                        // reply.
                        ActivityListFragment.this.isLoadMore=false;
                        ActivityListFragment.this.isRefresh=false;
                        break;
                    // Failure leaves totalActivityInfos and pageNo unchanged, so the rows already
                    // shown stay and the next pull repeats the same page request.
                    case 2:
                        ActivityListFragment.this.recordsListView.stopRefresh();
                        ActivityListFragment.this.recordsListView.stopLoadMore();
                        ActivityListFragment.this.isRefresh=false;
                        ActivityListFragment.this.isLoadMore=false;
                        ActivityListFragment.this.showMsg("获取失败");
                        break;
                }
            }
        };
    }

    /**
     * Appends rather than replaces; the caller clears the list first when the reply answers a
     * refresh.
     */
    private void initListData(List<ActivityInfo> beanList) {
        this.totalActivityInfos.addAll(beanList);
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the three action-bar buttons to onClick, builds the adapter over a new empty
     * totalActivityInfos, and installs the pull and item-click listeners before autoRefresh is
     * called.
     */
    private void initView(View view){
        view.findViewById(R.id.actionbar_menu).setOnClickListener(this);
        view.findViewById(R.id.actionbar_search).setOnClickListener(this);
        view.findViewById(R.id.actionbar_ar).setOnClickListener(this);
        recordsListView =(XListView) view.findViewById(R.id.data_lv);
        recordsListView.setPullRefreshEnable(true);
        recordsListView.setPullLoadEnable(false,true);

        // The list must exist before the adapter is built, because the adapter keeps this same
        // reference instead of a copy.
        totalActivityInfos =new ArrayList<ActivityInfo>();
        listViewAdapter =new ListViewAdapter(getContext(),totalActivityInfos);
        recordsListView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();

        recordsListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The flag drops a second refresh while one is in flight; it is cleared in
                // dispatchMessage on success or failure.
                if(!isRefresh){
                    isRefresh=true;
                    // A refresh always restarts from page 1 and discards any pages loaded with
                    // load-more.
                    pageNo=1;
                    ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getRecommendActivity(pageNo, StaticFieldsAndMethods.userID);
                }
            }
            @Override
            public void onLoadMore() {
                //避免重复加载
                if(!isLoadMore){
                    // Requests pageNo+1 without changing pageNo; dispatchMessage advances pageNo
                    // only if that page returns rows.
                    isLoadMore=true;
                    ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getRecommendActivity(pageNo+1, StaticFieldsAndMethods.userID);
                }
            }
        });
        //实现数据项的点击事件
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens nothing and the data index is position - 1, so list positions
                // run one ahead of totalActivityInfos.
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    // The extra is read back under the key info and depends on ActivityInfo being
                    // Serializable.
                    intent.putExtra("info", (Serializable) ActivityListFragment.this.totalActivityInfos.get(position -1));
                    ActivityListFragment.this.startActivity(intent);
                }
            }
        });
        //XListView上次刷新时间
        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        // Called last so that any refresh it triggers finds the listener, adapter and list already
        // set up.
        recordsListView.autoRefresh();
    }

    /**
     * 显示一个字符串
     * @param msg 要显示的提示信息
     */
    private void showMsg(String msg){
        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }


    /**
     * May be called on a non-UI thread; it only parses and posts to the handler, which does all
     * view and list changes.
     */
    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if("getRecommendActivity".equals(method)){
            // A blank body is not reported as an error; it becomes an empty page, which
            // dispatchMessage shows as no more data.
            if(dataSource.equals("")){
                //数据出错了
                Log.e("ActivityListFragment", "数据出错了");
                List<ActivityInfo> infoList = new ArrayList<ActivityInfo>();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = infoList;
                handler.sendMessage(msg);
            }else{
                // TypeToken keeps the generic element type so the JSON array is parsed into
                // ActivityInfo objects rather than untyped maps.
                List<ActivityInfo> infoList = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<ActivityInfo>>(){});
                Log.i("zx", "解析完成" + new Date().getTime());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = infoList;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Any network error is turned into message 2 so the UI-thread handler stops the indicators and
     * shows the failure toast.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        handler.sendEmptyMessage(2);
    }

    /**
     * 处理标题栏按钮和预约按钮的点击
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Apart from the three action-bar ids, clicks come from row buttons that the adapter
        // tagged with their ActivityInfo; those fall into the default branch.
        switch (v.getId()){

            case R.id.actionbar_menu:
                // The menu button hands control to the host through mListener with no data;
                // nothing happens if no listener is attached.
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;

            case R.id.actionbar_search:
                Intent intent = new Intent(getActivity(), VoiceCodeSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_ar:
                //AR程序的跳转，未安装时提示下载
                try{
                    // Any exception while getting or starting the AR app's launch intent leads to
                    // the download prompt below.
                    Intent arIntent=getActivity().getPackageManager().getLaunchIntentForPackage("com.dorrotec.suzhoumuseumarar");
                    startActivity(arIntent);
                }catch (Exception e){
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                    // The dialog cannot be dismissed by back or outside touch, so the user must
                    // choose yes or no.
                    builder.setCancelable(false);
                    builder.setTitle("下载提醒").setMessage("是否进行下载?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts DownLoadService with the APK address under the downloadURL
                            // extra; the download then runs in that service.
                            Intent updateServiceIntent = new Intent(getActivity(), DownLoadService.class);
                            updateServiceIntent.putExtra("downloadURL", "https://files.example:8022/APK/增强现实.apk");
                            getActivity().startService(updateServiceIntent);
                            Toast.makeText(getActivity(),"正在后台下载",Toast.LENGTH_LONG).show();
                        }
                    })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                break;
            default:
                //此处先判断是否登录，如果没有登录，则直接跳到登录页面，如果已经登录的话，再看看该活动是否设置了用户专属
                //如果设置了用户专属，那么判断活动类型与用户类型是否相同，结果要么提示，要么进入预约
                ActivityInfo info = (ActivityInfo) v.getTag();
                // Without a logged-in user the row goes straight to login, whatever the activity's
                // series or user type.
                if(StaticFieldsAndMethods.userInformation != null){
                    //已经登录了
                    //活动的Series字段如果为""，则说明该活动不属于任何系列活动
                    if("".equals(info.Series) || info.Series==null){
                        // Example: with a user of type A, an activity of type A opens the
                        // appointment form, an activity of type B shows the exclusive-to toast,
                        // and an empty or null UserType opens the form for anyone logged in.
                        if(info.UserType!=null&&!info.UserType.equals("")){
                            //先判断当前活动是否为对应的用户专属
                            if(info.UserType.equals(StaticFieldsAndMethods.userInformation.type)){
                                Intent makeAppointmentIntent=new Intent(getActivity(), MakeAppointmentActivity.class);
                                makeAppointmentIntent.putExtra("info",info);
                                startActivity(makeAppointmentIntent);
                            }else{
                                Toast.makeText(getActivity(), "当前活动为"+info.UserTypeName+"专属，您不是"+info.UserTypeName, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Intent makeAppointmentIntent=new Intent(getActivity(), MakeAppointmentActivity.class);
                            makeAppointmentIntent.putExtra("info",info);
                            startActivity(makeAppointmentIntent);
                        }
                    }else{
                        //此时当前活动，属于系列活动，进入活动详情页
                        Intent intent1 = new Intent(getActivity(),ActivityDetailActivity.class);
                        // Series activities open the detail screen instead of the form; the
                        // adapter keeps their button clickable whatever ActStatus holds.
                        intent1.putExtra("info",info);
                        startActivity(intent1);
                    }
                }else{
                    //还未完成登录，则进入登录页面
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * State 0 plays the leave flip, state 1 the enter flip and state 2 a quick fade-in; any other
     * value uses the default transition animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        //要返回的动画
        Animation animation;

        if(animationState == 0){
            Log.i("TempShowListFragment", "TempShowListFragment离开");
            animation = new AnimationSet(true);

            // The leave flip stores the rotation centre in static fields so a later enter or
            // return flip, which reads them and does not measure its own view, turns about the
            // same point.
            StaticFieldsAndMethods.rotate3DCenterX = view.getWidth() / 2.0f;
            StaticFieldsAndMethods.rotate3DCenterY = view.getHeight() / 2.0f;
            // Turns from 0 to 180 degrees over the full flip time set in resources.
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(getActivity(), 0, 180, StaticFieldsAndMethods.rotate3DCenterX, StaticFieldsAndMethods.rotate3DCenterY, 1.0f, false);
            rotate3dAnimation.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            // A 1 ms fade starting at the half-flip time hides the view at once halfway through
            // the turn, so its reversed back is never shown.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setStartOffset(getResources().getInteger(R.integer.card_flip_time_half));
            alphaAnimation.setDuration(1);
            ((AnimationSet)animation).addAnimation(rotate3dAnimation);
            ((AnimationSet)animation).addAnimation(alphaAnimation);


        }
        else if(animationState == 1){
            Log.i("TempShowListFragment", "TempShowListFragment进入");
            animation = new AnimationSet(true);

            // Mirror of the leave flip: turns from 180 back to 0 and becomes visible at the
            // halfway point through the same 1 ms fade.
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(getActivity(), 180, 0, StaticFieldsAndMethods.rotate3DCenterX, StaticFieldsAndMethods.rotate3DCenterY, 1.0f, false);
            rotate3dAnimation.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setStartOffset(getResources().getInteger(R.integer.card_flip_time_half));
            alphaAnimation.setDuration(1);
            ((AnimationSet)animation).addAnimation(rotate3dAnimation);
            ((AnimationSet)animation).addAnimation(alphaAnimation);
        }
        else if(animationState == 2){
            Log.i("TempShowListFragment", "TempShowListFragment回旋");
            animation = new AnimationSet(true);
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(getActivity(), 180, 0, StaticFieldsAndMethods.rotate3DCenterX, StaticFieldsAndMethods.rotate3DCenterY, 1.0f, false);
            // A zero duration puts the view at the end of the turn at once, so only the fade from
            // half to full opacity over 300 ms is visible.
            rotate3dAnimation.setDuration(0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
            alphaAnimation.setDuration(300);
            ((AnimationSet)animation).addAnimation(rotate3dAnimation);
            ((AnimationSet)animation).addAnimation(alphaAnimation);
        }
        else{
            // Falls back to the animation resource id from the transaction when the superclass
            // supplies none.
            animation = super.onCreateAnimation(transit, enter, nextAnim);

            if(animation == null && nextAnim != 0){
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
        }

        if(animation != null){
            // The view draws on a hardware layer while animating and is set back to no layer when
            // the animation ends.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    ActivityListFragment.this.getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    // Resetting the state means each custom animation applies to one transition
                    // only; a caller must set animationState again before the next one.
                    animationState = -1;
                }
            });
        }
        return animation;
    }





    /**
     * Binds one row per entry of the shared list; the row's button is clickable only when the row
     * has an activity to book or is a series.
     */
    class ListViewAdapter extends BaseAdapter {
        private Context context;
        private List<ActivityInfo> infoList=null;
        private LayoutInflater layoutInflater=null;

        public ListViewAdapter(Context context, List<ActivityInfo> infoList){
            super();
            this.context=context;
            this.infoList =infoList;
            layoutInflater= LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the list view shows no rows instead of failing.
            return infoList==null?0: infoList.size();
        }

        /**
         * Adds to the same list the fragment holds, so the rows also become part of
         * totalActivityInfos.
         */
        public void addItem(ArrayList<ActivityInfo> list){
            infoList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return infoList==null?null: infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id is not kept for an activity once rows move.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_items, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.activity_items_title);
                viewHolder.starttime = (TextView) convertView.findViewById(R.id.activity_items_time);
                viewHolder.appointment = (Button) convertView.findViewById(R.id.activity_items_appointment);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.activity_items_image);
                convertView.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field, tag and listener is set on each bind, because a recycled row still
            // holds the values of the activity it showed before.
            ActivityInfo info = infoList.get(position);
            viewHolder.name.setText(info.Name);
            viewHolder.starttime.setText("活动时间："+info.StartTime+" 至 "+info.EndTime);
            viewHolder.appointment.setText(info.ActStatusName);
            // Null and empty Series are handled the same way, as an activity not in any series.
            if("".equals(info.Series) || info.Series==null){
                //当前活动并不属于任何系列活动下面
                viewHolder.appointment.setText(info.ActStatusName);
                // Only status 0 gets a tag and this fragment as click listener; any other status
                // clears both, so a recycled button never books the activity it showed before.
                if(info.ActStatus == 0){
                    //正在预约，允许预约
                    viewHolder.appointment.setTag(info);
                    viewHolder.appointment.setOnClickListener(ActivityListFragment.this);
                }else{
                    //不允许预约
                    viewHolder.appointment.setTag(null);
                    viewHolder.appointment.setOnClickListener(null);
                }

            }else{
                //当前活动属于某个系列活动下面，则设置为系列活动
                viewHolder.appointment.setTag(info);
                // Series rows route through onClick, which sends a logged-in user to the detail
                // screen instead of the appointment form.
                viewHolder.appointment.setOnClickListener(ActivityListFragment.this);
                viewHolder.appointment.setText("系列活动");
            }
            //此处使用Glide库来加载图片
            StaticFieldsAndMethods.showImageByGlide(getActivity(),viewHolder.image,info.AppCoverImg);

            return convertView;
        }
        /**
         * Holds the row's four views so binding skips repeated lookups.
         */
        class ViewHolder{
            TextView name;
            TextView starttime;
            Button appointment;
            ImageView image;
        }
    }



}
