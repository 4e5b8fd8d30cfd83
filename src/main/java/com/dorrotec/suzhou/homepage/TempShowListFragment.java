/*
 * Shows a pull-to-refresh, paged list of recommended temporary exhibitions and opens a detail
 * screen for the tapped item. Pull or load-more gestures call the application's HTTP helper, and
 * the reply comes back through onResponse or onErrorResponse. These post a message to a
 * main-thread Handler, which merges the page into the list shared with the adapter and resets the
 * in-flight flags. The action bar opens a menu callback, voice-code search, or a separate AR app,
 * offering a download when it can't be launched. onCreateAnimation plays a card-flip transition
 * when animationState is set to 0 or 1.
 */
package com.dorrotec.suzhou.homepage;

import android.app.AlertDialog;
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.utils.XListView;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.DownLoadService;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.exhibition.TempShowDetailActivity;
import com.dorrotec.suzhou.exhibition.TempShowInfo;
import com.dorrotec.suzhou.exhibition.TempShowListViewAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 推荐展览的界面
 */
public class TempShowListFragment extends CallbackFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments Bundle in onCreate when newInstance was used.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Chooses the next transition: 0 flips the view out, 1 flips it in, and any other value keeps
     * the default. It is reset to -1 when an animation ends.
     */
    public int animationState=-1;
    private View view;
    private XListView recordsListView = null;
    private TempShowListViewAdapter tempShowListViewAdapter;
    /**
     * Marks a page-1 request as in flight so repeated pull gestures send no duplicate request. The
     * handler also uses it to decide whether to clear the old list.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Last page merged into the list. Load-more asks for pageNo + 1 and only advances it when that
     * page comes back non-empty.
     */
    private int pageNo = 1;
    private Handler handler;
    /**
     * The same list instance is given to the adapter, so adding to it and calling
     * notifyDataSetChanged is what updates the screen.
     */
    private List<TempShowInfo> totalTempShowInfos;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TempShowListFragment.
     */
    public static TempShowListFragment newInstance(String param1, String param2) {
        TempShowListFragment fragment = new TempShowListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public TempShowListFragment() {
        // Required empty public constructor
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
        Log.i("zx","onCreateView");
        // The handler must exist before initView runs, because initView starts an automatic
        // refresh whose reply is posted to it.
        init();
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tempshow_list, container, false);
        initView(view);
        return view;
    }

    private void init() {
         // A Handler built with no Looper binds to the calling thread's Looper, so list updates
         // run on the UI thread.
         handler=new Handler()
        {
            @Override
            public void dispatchMessage(Message msg)
            {
                switch (msg.what)
                {
                    //列表
                    case 1:
                    {
                        // Load-more stays off until the first list response arrives, as set in
                        // initView.
                        recordsListView.setPullLoadEnable(true, false);
                        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                        recordsListView.stopRefresh();
                        recordsListView.stopLoadMore();


                        // The list is built in onResponse. An empty list still goes through this
                        // path, so it counts as "no more data" and not as a failure.
                        List<TempShowInfo> beanList = (List<TempShowInfo>) msg.obj;
                        int count = beanList.size();
                        if (count > 0) {
                            if (isRefresh) {
                                //只有手动下拉刷新才清空数据
                                totalTempShowInfos.clear();

                            }

                            // Example: pageNo is 1, load-more asks for page 2, and a non-empty
                            // reply moves pageNo to 2. An empty reply leaves pageNo alone, so the
                            // next load-more asks for page 2 again.
                            if (isLoadMore) {

                                //获取数据，更新页码
                                pageNo = pageNo + 1;
                                recordsListView.setHintView("查看更多");


                            }
                            //重新初始化列表
                            initListData(beanList);

                        } else {
                            //无数据
                            if (isRefresh) {
                                //只有手动下拉刷新才清空数据
                                totalTempShowInfos.clear();
                            }
                            if (isLoadMore) {
                            }
                            // A refresh that returns nothing clears the list and leaves it empty.
                            // A load-more that returns nothing keeps the current rows.
                            recordsListView.setHintView("没有更多数据");
                            //重新初始化列表
                            initListData(beanList);

                        }

                        // Clearing both flags lets the next pull or load-more gesture send a
                        // request.
                        isLoadMore = false;
                        isRefresh = false;
                        break;
                    }
                    // Posted by onErrorResponse. It stops both spinners and resets the flags so
                    // the user can retry, but the current rows stay.
                    case 2:
                    {
                        recordsListView.stopRefresh();
                        recordsListView.stopLoadMore();

                        isRefresh = false;
                        isLoadMore = false;
                        showMsg("获取失败");

                        break;
                    }
                }

            }
        };
    }

    /**
     * 初始化显示列表并且更新
     */
    private void initListData(List<TempShowInfo> beanList) {

        // Appends the page to the list the adapter is showing. A refresh has already cleared the
        // list in the handler, so items are never merged twice for the same refresh.
        totalTempShowInfos.addAll(beanList);
        tempShowListViewAdapter.notifyDataSetChanged();

    }
    private void initView(View view) {

        view.findViewById(R.id.actionbar_menu).setOnClickListener(this);
        view.findViewById(R.id.actionbar_search).setOnClickListener(this);
        view.findViewById(R.id.actionbar_ar).setOnClickListener(this);
        recordsListView = (XListView)view.findViewById(R.id.data_lv);

        recordsListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled at first. The handler turns load-more on after the first
        // reply.
        recordsListView.setPullLoadEnable(false, true);
        totalTempShowInfos=new ArrayList<>();


        tempShowListViewAdapter=new TempShowListViewAdapter(getContext(),totalTempShowInfos);
        recordsListView.setAdapter(tempShowListViewAdapter);
        tempShowListViewAdapter.notifyDataSetChanged();




        recordsListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Page 1 is requested, and pageNo is reset at once so a later load-more asks for
                // page 2.
                if (!isRefresh) {
                    isRefresh = true;
                    pageNo = 1;
                    //下拉更新
                    SuZhouMuseumApplication application = (SuZhouMuseumApplication)  getActivity().getApplication();
                    application.getHttpRequeset().getRecommendTempDisplay(1, StaticFieldsAndMethods.userID);

                }
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after pageNo but does not change pageNo here. The handler
                // advances it only when the page arrives non-empty.
                if (!isLoadMore) {
                    isLoadMore = true;
                    SuZhouMuseumApplication application = (SuZhouMuseumApplication)  getActivity().getApplication();
                    application.getHttpRequeset().getRecommendTempDisplay(pageNo + 1, StaticFieldsAndMethods.userID);

                }

            }
        });

        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one against totalTempShowInfos: position 0 opens nothing
                // and position 1 opens the first item. The item is passed to the detail screen as
                // a Serializable extra.
                if (position>0) {
                    Intent intent = new Intent(getActivity(), TempShowDetailActivity.class);
                    intent.putExtra("info",(Serializable) totalTempShowInfos.get(position-1));
                    startActivity(intent);
                }
            }
        });

        recordsListView.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        // Starts the first load on creation, so the list fills without the user pulling.
        recordsListView.autoRefresh();
    }

    private void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onResponse(String method, String dataSource, String message) {

        super.onResponse(method, dataSource, message);

        // Replies for other request methods are ignored here and left to the superclass.
        if ("getRecommendTempDisplay".equals(method)){
            // An empty body is posted as an empty page and not as an error. The handler then
            // clears the list only if this was a refresh.
            if(dataSource.equals(""))
            {
                Log.e("ActivityListFragment","数据出错了");
                List<TempShowInfo> infoList=new ArrayList<>();
                Message msg=new Message();
                msg.what=1;
                msg.obj=infoList;
                handler.sendMessage(msg);
            }else{
                // The JSON array is parsed into TempShowInfo objects through a Gson TypeToken,
                // then handed to the handler as message 1.
                List<TempShowInfo> infoList = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<TempShowInfo>>() {
                });
                Message msg=new Message();
                msg.what=1;
                msg.obj=infoList;
                handler.sendMessage(msg);
            }

        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        // Message 2 stops the spinners, clears the flags and shows a failure toast.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.actionbar_menu:
                // The menu button is forwarded to the hosting listener, if one is attached, with
                // no extra data.
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            case R.id.actionbar_search:
                //语音码
                Intent intent = new Intent(getActivity(), VoiceCodeSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.actionbar_ar:
                // Any exception thrown while getting or starting the AR app's launch intent falls
                // through to a non-cancelable dialog offering to download it.
                try{
                    Intent arIntent =  getActivity().getPackageManager().getLaunchIntentForPackage("com.dorrotec.suzhoumuseumarar");
                    startActivity(arIntent);
                }catch(Exception e){
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("下载提醒").setMessage("是否进行下载?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Choosing "yes" starts DownLoadService with the APK address in the
                            // downloadURL extra, and the download runs outside this fragment.
                            Intent updateServiceIntent = new Intent(getActivity(), DownLoadService.class);
                            updateServiceIntent.putExtra("downloadURL", "https://file.museum.example:8022/APK/增强现实.apk");
                            getActivity().startService(updateServiceIntent);
                            Toast.makeText(getActivity(),"正在后台下载",Toast.LENGTH_LONG).show();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
                break;

        }

    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation ;
        // State 0 is the exit flip: the Rotate3dAnimation runs from angle 0 to -180 over
        // card_flip_time_full. A 1 ms fade to transparent at card_flip_time_half hides the view
        // from the midpoint on.
        if(animationState==0)
        {

            Log.i("ActivityListFragment","ActivityListFragment离开");
            animation=new AnimationSet(true);
            Rotate3dAnimation rotate3dAnimation=new Rotate3dAnimation(getActivity(),0,  -180,StaticFieldsAndMethods.rotate3DCenterX,StaticFieldsAndMethods.rotate3DCenterY,1,false);
            rotate3dAnimation.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            AlphaAnimation alphaAnimation2=new AlphaAnimation(1,0);
            alphaAnimation2.setStartOffset(getResources().getInteger(R.integer.card_flip_time_half));
            alphaAnimation2.setDuration(1);
            ((AnimationSet) animation).addAnimation(rotate3dAnimation);
            ((AnimationSet) animation).addAnimation(alphaAnimation2);
        }
        else if(animationState==1)
        {
            // State 1 mirrors the exit: the Rotate3dAnimation runs from -180 to 0, and a 2 ms
            // fade-in at card_flip_time_half makes the view appear halfway through the flip.
            Log.i("ActivityListFragment","ActivityListFragment进入");
            animation=new AnimationSet(true);
            Rotate3dAnimation rotate3dAnimation=new Rotate3dAnimation(getActivity(),-180,  0,StaticFieldsAndMethods.rotate3DCenterX,StaticFieldsAndMethods.rotate3DCenterY,1,false);
            rotate3dAnimation.setDuration(getResources().getInteger(R.integer.card_flip_time_full));
            AlphaAnimation alphaAnimation2=new AlphaAnimation(0,1);
            alphaAnimation2.setStartOffset(getResources().getInteger(R.integer.card_flip_time_half));
            alphaAnimation2.setDuration(2);
            ((AnimationSet) animation).addAnimation(rotate3dAnimation);
            ((AnimationSet) animation).addAnimation(alphaAnimation2);
        }
        else {
            // Falls back to the superclass animation. If that gives none, the transaction's
            // nextAnim resource is loaded when one was given.
            animation = super.onCreateAnimation(transit, enter, nextAnim);
            if(animation==null && nextAnim!=0)
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (animation != null) {
            // A hardware layer is used only while an animation runs and is dropped again in
            // onAnimationEnd.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    // Resetting the state means later transitions use the default animation unless
                    // animationState is set again.
                    animationState=-1;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animation;
    }

}
