/*
 * Shows a paged, pull-to-refresh list of activities. A pull-down or the initial autoRefresh
 * fetches page 1 through the application's shared HTTP request object, and a load-more asks for
 * the page after pageNo. Replies reach onResponse or onErrorResponse, which wrap them in a Message
 * for the Handler built in init. That Handler merges results into totalActivityInfos, the same
 * list the inner ListViewAdapter renders. The flags isRefresh and isLoadMore and the counter
 * pageNo are shared by the listeners, backRequestAgain and the Handler, and init must run before
 * initView calls autoRefresh. The class also handles the action-bar buttons and card-flip
 * transition animations.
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
import com.dorrotec.suzhou.activity.ActivityInfo;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.DownLoadService;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动报名
 * Use the {@link ActivityListFragment1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActivityListFragment1 extends CallbackFragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments in onCreate; nothing else shown reads them.
     */
    private String mParam1,mParam2;
    /**
     * Root view inflated in onCreateView. onCreateAnimation reads its width and height as the
     * rotation centre.
     */
    private View view;
    private ListViewAdapter listViewAdapter;
    /**
     * The adapter holds this same list by reference, so adding to or clearing it here changes what
     * the list shows after notifyDataSetChanged.
     */
    private List<ActivityInfo> totalActivityInfos;
    private Handler handler;
    /**
     * Chosen by the caller before a fragment transition: 0 flips out, 1 flips in, 2 fades back,
     * and any other value uses the default animation. Reset to -1 when an animation ends.
     */
    public int animationState = -1;
    private XListView recordsListView = null;
    /**
     * In-flight guards for the two request kinds. The Handler also reads them to choose between
     * replacing and appending, then clears both after every reply.
     */
    private boolean isRefresh = false, isLoadMore = false;
    /**
     * Last page that was shown. A refresh resets it to 1, and only a non-empty load-more reply
     * advances it.
     */
    private int pageNo = 1;

    public ActivityListFragment1() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ActivityListFragment1.
     */
    public static ActivityListFragment1 newInstance(String param1, String param2) {
        // Arguments go in a Bundle so they are restored with the fragment and read back in
        // onCreate.
        ActivityListFragment1 fragment = new ActivityListFragment1();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The Handler must exist before initView triggers autoRefresh, or a quick reply would find
        // handler null.
        init();
        view = inflater.inflate(R.layout.fragment_activity_list, container, false);
        initView(view);
        return view;
    }

    /**
     * Lets a caller re-fetch when the list is still empty. Otherwise it only stops the refresh and
     * load-more indicators and clears both flags, keeping pageNo and the loaded rows.
     */
    public void backRequestAgain() {
        if(totalActivityInfos.size() == 0){
            isRefresh = true;
            pageNo = 1;
            ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getRecommendActivity(pageNo, StaticFieldsAndMethods.userID);
        } else {
            recordsListView.setPullLoadEnable(true,false);
            recordsListView.stopRefresh();
            recordsListView.stopLoadMore();
            isLoadMore = isRefresh =false;
        }
    }

    private void init() {
        // The Handler is created on the thread that runs onCreateView, so the list updates below
        // run there even though replies are posted from the response callbacks.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // What 1 carries is a parsed page in msg.obj; 2 is a request failure.
                switch (msg.what) {
                    case 1:
                        // 完成主界面更新,拿到数据
                        recordsListView.setPullLoadEnable(true,false);
                        // The time shown beside the pull-down header as the last refresh time, for
                        // example "14:05:09".
                        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                        recordsListView.stopRefresh();
                        recordsListView.stopLoadMore();

                        List<ActivityInfo> infoList = (List<ActivityInfo>) msg.obj;
                        // A non-empty page on a refresh replaces the list. On a load-more it is
                        // appended and pageNo advances, for example from 1 to 2 after a reply for
                        // page 2.
                        if (infoList.size() > 0) {
                            if (isRefresh)
                                totalActivityInfos.clear();
                            if(isLoadMore){
                                pageNo++;
                                recordsListView.setHintView("查看更多");
                            }

                            initListData(infoList);
                        }else{
                            // An empty page still clears the list on a refresh. pageNo is not
                            // advanced, so the next load-more asks for the same page number again.
                            if (isRefresh)
                                totalActivityInfos.clear();
                            if(isLoadMore);
                            recordsListView.setHintView("没有更多数据");
                            initListData(infoList);
                        }
                        // Both flags are cleared only after the reply is applied, so onRefresh and
                        // onLoadMore ignore new triggers while a request is pending.
                        isLoadMore = false;
                        isRefresh = false;
                        break;
                    case 2:
                        // On failure the loaded rows and pageNo are kept; only the indicators are
                        // stopped and the user is told with a toast.
                        isRefresh = false;
                        isLoadMore = false;
                        recordsListView.stopRefresh();
                        recordsListView.stopLoadMore();
                        showMsg("获取失败");
                        break;
                }
            }
        };
    }

    //加载数据
    private void initListData(List<ActivityInfo> ls) {
        // Appends to the shared list and then tells the adapter, which reads that same list in
        // getCount and getView.
        totalActivityInfos.addAll(ls);
        listViewAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        view.findViewById(R.id.actionbar_menu).setOnClickListener(this);
        view.findViewById(R.id.actionbar_search).setOnClickListener(this);
        view.findViewById(R.id.actionbar_ar).setOnClickListener(this);

        //新建adapter
        recordsListView = view.findViewById(R.id.data_lv); //用来关联数据视图
        recordsListView.setPullRefreshEnable(true);
        // Load-more starts disabled; the Handler enables it once the first reply arrives.
        recordsListView.setPullLoadEnable(false,true);

        totalActivityInfos = new ArrayList<>();
        // The adapter gets the list object itself, not a copy, which is why initListData only
        // needs notifyDataSetChanged.
        listViewAdapter = new ListViewAdapter(getContext(), totalActivityInfos);
        recordsListView.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();

        recordsListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Skipped while a refresh is pending, so repeated pulls send one request.
                if (!isRefresh) {
                    isRefresh = true;
                    pageNo = 1;
                    ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getRecommendActivity(pageNo, StaticFieldsAndMethods.userID);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isLoadMore) {
                    // Requests pageNo+1 without changing pageNo. If the reply is empty or fails,
                    // pageNo stays and the same page is asked for next time.
                    isLoadMore = true;
                   ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getRecommendActivity((pageNo+1), StaticFieldsAndMethods.userID);
                }
            }
        });
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click at position 0 does nothing; every other row opens the same target
                // through StaticFieldsAndMethods, whatever the row holds.
                if(position > 0) {
                    StaticFieldsAndMethods.openWeChatMiniProgram(ActivityListFragment1.this.getActivity());
                }
            }
        });
        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        // Starts the first load; nothing is fetched until this or a user pull.
        recordsListView.autoRefresh();
    }

    private void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String funcName, String jsonData, String errorCode) {
        // The base class sees every reply first. Only replies named getRecommendActivity are
        // handled here.
        super.onResponse(funcName, jsonData,errorCode);
        if("getRecommendActivity".equals(funcName)){
            // An empty body is treated as a successful but empty page, so it takes the empty
            // branch of the Handler instead of the failure path.
            if (jsonData.equals("")) {
                Log.e("ActivityListFragment", "数据出错了");
                List<ActivityInfo> containerListMap = new ArrayList<>();
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = containerListMap;
                handler.sendMessage(msg1);
            }else{
                // Gson's TypeToken keeps the generic element type so the JSON array becomes a list
                // of ActivityInfo.
                List<ActivityInfo> containerListMap = StaticFieldsAndMethods.parseJson(jsonData, new TypeToken<ArrayList<ActivityInfo>>(){});
                Log.i("zx", "解析完成" + new Date().getTime());
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = containerListMap;
                handler.sendMessage(msg1);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Any network error, for either a refresh or a load-more, goes to the Handler's failure
        // case.
        handler.sendEmptyMessage(2);
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView name;
        TextView starttime;
        Button appointment;
        ImageView image;
    }

    /**
     * Renders totalActivityInfos. getCount and getView read the list at call time, so changes show
     * after notifyDataSetChanged.
     */
    class ListViewAdapter extends BaseAdapter {
        private Context context;
        private List<ActivityInfo> infoList;
        private LayoutInflater layoutInflater = null;

        public ListViewAdapter(Context context, List<ActivityInfo> infoList) {
            this.context = context;
            this.infoList = infoList;
            layoutInflater = LayoutInflater.from(ActivityListFragment1.this.getActivity());
        }

        @Override
        public int getCount() {
            return infoList == null ? 0 : infoList.size();
        }

        /**
         * Appends to the shared list, so the new rows also become part of totalActivityInfos.
         */
        public void addItem(ArrayList<ActivityInfo> infoList) {
            this.infoList.addAll(infoList);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem (int position) {
            if(infoList == null)
                return null;
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View contentView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            View view;
            // A null contentView means no row is available to recycle, so a new row is inflated
            // and its ViewHolder attached. Otherwise the recycled row's holder is reused.
            if(contentView == null){
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.activity_items, null);
                viewHolder.name = view.findViewById(R.id.activity_items_title);
                viewHolder.starttime = view.findViewById(R.id.activity_items_time);
                viewHolder.appointment = view.findViewById(R.id.activity_items_appointment);
                viewHolder.image = view.findViewById(R.id.activity_items_image);

                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) contentView.getTag();
                view = contentView;
            }

            ActivityInfo activityInfo = infoList.get(position);

            viewHolder.name.setText(activityInfo.Name);
            viewHolder.starttime.setText("活动时间：" + activityInfo.StartTime + " 至 " + activityInfo.EndTime);

            // This text is overwritten with a fixed label when the activity belongs to a series.
            viewHolder.appointment.setText(activityInfo.ActStatusName);
            // A non-empty Series makes the button clickable whatever ActStatus is. Otherwise the
            // button is clickable only when ActStatus is 0.
            if(!"".equals(activityInfo.Series) && activityInfo.Series != null){
                viewHolder.appointment.setTag(activityInfo);
                viewHolder.appointment.setOnClickListener(ActivityListFragment1.this);
                viewHolder.appointment.setText("系列活动");
            }else {
                viewHolder.appointment.setText(activityInfo.ActStatusName);
                if(activityInfo.ActStatus == 0) {
                    viewHolder.appointment.setTag(activityInfo);
                    viewHolder.appointment.setOnClickListener(ActivityListFragment1.this);
                } else {
                    // Rows are recycled, so tag and listener must be cleared explicitly or a row
                    // could keep the clickable button of an earlier activity.
                    viewHolder.appointment.setTag(null);
                    viewHolder.appointment.setOnClickListener(null);
                }
            }
            StaticFieldsAndMethods.showImageByGlide(ActivityListFragment1.this.getActivity(), viewHolder.image, activityInfo.AppCoverImg);

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Row buttons have an id not listed here, so their clicks reach the default branch.
        switch (v.getId()){
            case R.id.actionbar_menu:
                // mListener comes from CallbackFragment and may be unset, so the menu click is
                // dropped in that case.
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            case R.id.actionbar_search:
                startActivity(new Intent(getActivity(),VoiceCodeSearchActivity.class));
                break;
            case R.id.actionbar_ar:
                try{
                    // Launches the separate AR package. If the launch throws, the catch offers to
                    // download it instead.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(
                            "com.dorrotec.suzhoumuseumarar");
                    startActivity(intent);
                } catch (Exception e) {
                    // AR app not installed: offer to download it
                    AlertDialog.Builder downLoadBuilder=new AlertDialog.Builder(getActivity());
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    downLoadBuilder.setCancelable(false);
                    downLoadBuilder.setTitle("下载提醒").setMessage("是否进行下载?");
                    downLoadBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mintent = new Intent(getActivity(), DownLoadService.class);
                            mintent.putExtra("downloadURL", "https://download.example:8022/APK/ar.apk");
                            try {
                                // A failure to start the download service is only logged, and the
                                // toast below is still shown.
                                getActivity().startService(mintent);
                            } catch (Throwable t) {
                                Log.e("zx", "启动服务失败" + mintent.getComponent());
                            }
                            Toast mtoast = Toast.makeText(getActivity(), "正在后台下载", Toast.LENGTH_LONG);
                            mtoast.show();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    downLoadBuilder.show();
                }

                break;
            default:
                StaticFieldsAndMethods.openWeChatMiniProgram(getActivity());
                break;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        // Exit flip: rotates 0 to 180 degrees around the view's centre and saves that centre in
        // static fields so later enter animations turn about the same point.
        if(animationState == 0){
            // 添加一个切换动画
            Log.i("TempShowListFragment","TempShowListFragment离开");
            anim = new AnimationSet(true);
            StaticFieldsAndMethods.rotate3DCenterX = view.getWidth() / 2.0f;
            StaticFieldsAndMethods.rotate3DCenterY = view.getHeight() / 2.0f;
            final Rotate3dAnimation rotateAnim = new Rotate3dAnimation(getActivity(),0, 180, StaticFieldsAndMethods.rotate3DCenterX, StaticFieldsAndMethods.rotate3DCenterY, 1.0f, false);
            rotateAnim.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            final AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            // The alpha jump lasts 1 ms and starts at the half-flip time, so the view vanishes
            // when the rotation reaches the half-flip point.
            alphaAnim.setStartOffset(getResources().getInteger(R.integer.card_flip_time_half));
            alphaAnim.setDuration(1);
            ((AnimationSet)anim).addAnimation(rotateAnim);
            ((AnimationSet)anim).addAnimation(alphaAnim);
        } else if(animationState == 1){
            Log.i("TempShowListFragment","TempShowListFragment进入");
            anim = new AnimationSet(true);
            // Enter flip: rotates from 180 back to 0 using the centre saved by the last exit flip,
            // and becomes visible at the half-flip time.
            Rotate3dAnimation rotateAnim = new Rotate3dAnimation(getActivity(),180, 0, StaticFieldsAndMethods.rotate3DCenterX, StaticFieldsAndMethods.rotate3DCenterY, 1.0f, false);
            rotateAnim.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            alphaAnim.setStartOffset(getResources().getInteger(R.integer.card_flip_time_half));
            alphaAnim.setDuration(1);
            ((AnimationSet)anim).addAnimation(rotateAnim);
            ((AnimationSet)anim).addAnimation(alphaAnim);
        } else if(animationState == 2){
            Log.i("TempShowListFragment","TempShowListFragment回旋");
            anim = new AnimationSet(true);
            Rotate3dAnimation rotateAnim = new Rotate3dAnimation(getActivity(),180, 0, StaticFieldsAndMethods.rotate3DCenterX, StaticFieldsAndMethods.rotate3DCenterY, 1.0f, false);
            // Zero duration means no visible rotation; the view just fades from half to full
            // opacity over 300 ms.
            rotateAnim.setDuration(0);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 1);
            alphaAnim.setDuration(300);
            ((AnimationSet)anim).addAnimation(rotateAnim);
            ((AnimationSet)anim).addAnimation(alphaAnim);
        } else {
            // When no custom flip is chosen, the base animation is used, or else the resource id
            // in nextAnim is loaded if it is non-zero.
            anim = super.onCreateAnimation(transit, enter, nextAnim);

            if (anim == null && nextAnim != 0)
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null) {
            // A hardware layer is used only while the animation runs and is dropped again in
            // onAnimationEnd.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    // Resetting the state means the next transition uses the default animation
                    // unless a caller sets animationState again.
                    animationState = -1;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }
}
