/*
 * Museum tab showing the introduction text from the museum-info reply. It shrinks a blank header
 * and fades a down arrow as the content scrolls, and slides the action bar out on downward scrolls
 * and back on upward ones. Button taps lead to the appointment screen after login, the panorama
 * screen, or the host's listener. The museum info is requested when the view is created and
 * handled in onResponse, and the animationEnd flag keeps a new slide from starting while one is
 * running.
 */
package com.dorrotec.suzhou.museum;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.MyScrollView;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.usercenter.LoginActivity;
import com.google.gson.reflect.TypeToken;

public class MuseumFragment extends CallbackFragment implements MyScrollView.ScrollViewListener ,View.OnClickListener{
    private RelativeLayout actionbar;
    private ImageView downArrow;
    private TextView museumIntroduction;
    private Button appointmentButton;
    private MuseumInfo museumInfo;

    private MyScrollView scrollView = null;
    private View blankView = null;
    /**
     * Cleared when a slide animation starts and set when it ends; onScrollChanged starts a new
     * slide only while it is true.
     */
    private boolean animationEnd=true;
    /**
     * The header limits are computed on the first scroll from SCREEN_DENSITY: 50 and 330 density
     * units, e.g. density 2 gives 100 and 660 pixels.
     */
    private boolean firstDown = true;
    private float mimimumHeight = 0f;
    private float maxHeight = 0f;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * The two strings are stored in the fragment's arguments and read back in onCreate.
     */
    public static MuseumFragment newInstance(String param1, String param2) {
        MuseumFragment fragment = new MuseumFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_museum, container, false);
        initView(view);
        ((SuZhouMuseumApplication)getActivity().getApplication()).getHttpRequeset().getMuseumInfo();
        return view;
    }

    private void initView(View view) {
        scrollView = (MyScrollView) view.findViewById(R.id.museum_scrollview);
        scrollView.setScrollViewListener(this);
        downArrow = (ImageView)view.findViewById(R.id.musuem_down_arrow);
        museumIntroduction = (TextView)view.findViewById(R.id.museum_text);
        appointmentButton = (Button)view.findViewById(R.id.museum_appointment_button);
        appointmentButton.setOnClickListener(this);
        blankView = view.findViewById(R.id.musuem_blank_view);
        actionbar = (RelativeLayout)view.findViewById(R.id.musuem_actionbar);
        view.findViewById(R.id.museum_actionbar_menu).setOnClickListener(this);
        view.findViewById(R.id.actionbar_pano).setOnClickListener(this);
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        super.onResponse(method, dataSource, message);
        if("getMuseumInfo".equals(method)){
            museumInfo = StaticFieldsAndMethods.parseJson(dataSource,new TypeToken<MuseumInfo>(){});
            String introduction = "";
            // Each non-blank "txt" entry's Value is appended, each on a new line after a
            // two-space indent string.
            for (int i = 0; i < museumInfo.Contents.size(); i++) {
                // An entry is added only if its type is "txt" and its value is not made only of
                // spaces, e.g. "   " is skipped.
                if(museumInfo.Contents.get(i).Type.equals("txt")&&!museumInfo.Contents.get(i).Value.replace(" ","").equals("")){
                introduction += "\n"+getString(R.string.two_text_space)+museumInfo.Contents.get(i).Value;
                }
            }
            museumIntroduction.setText(introduction);
        }
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        if(firstDown){
            firstDown = false;
            mimimumHeight = 50* StaticFieldsAndMethods.SCREEN_DENSITY;
            maxHeight = 330* StaticFieldsAndMethods.SCREEN_DENSITY;
            Log.i("zx","StaticFieldsAndMethods.SCREEN_DENSITY = " +StaticFieldsAndMethods.SCREEN_DENSITY);
        }
        // The header loses the scroll delta: at height 400, scrolling down 20 gives 380. A step
        // that would leave the range from minimum to maximum height is dropped whole rather than
        // clamped.
        int tempHeight = blankView.getHeight() - (y - oldy);
        if(tempHeight<=maxHeight&&tempHeight>=mimimumHeight){
            ViewGroup.LayoutParams lp = blankView.getLayoutParams();
            lp.height =  tempHeight;
            blankView.setLayoutParams(lp);
        }
        // The arrow fades linearly with y: at 150 alpha is about 0.5 and at 300 about 0.001; past
        // 300 it keeps its last value.
        if(y<=300) {
            downArrow.setAlpha(1.0f - y * 0.00333f);
        }

        // Moves of 3 pixels or less are ignored; the bar hides only when it sits exactly at 0 and
        // shows only when it sits exactly at minus the action bar height.
        if(y-oldy>3){//向下滑动
            if(animationEnd&&actionbar.getY()==0){
                hideActionbar();
            }
        }else if(oldy-y>3){//向上滑动
            if(animationEnd&&actionbar.getY()==-getResources().getDimension(R.dimen.actionbar_height)){
                showActionbar();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.museum_appointment_button:
                // With no user id the login screen opens with request code 1007; onActivityResult
                // then opens the appointment screen if login set an id.
                if(StaticFieldsAndMethods.userID.equals("")){
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),1007);
                }else{
                    startActivity(new Intent(getActivity(),MakeMuseumAppointmentActivity.class));
                }
                break;
            case R.id.museum_actionbar_menu:
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            case R.id.actionbar_pano:
                Intent intent = new Intent(getActivity(),PanoActivity.class);
                // Without a usable Href, a fallback URL is built from the suzhou.pano.url system
                // property or its default and stored in museumInfo, so later taps reuse it.
                if(museumInfo==null||museumInfo.Href==null||"".equals(museumInfo.Href)){
                    if(museumInfo==null){
                        museumInfo = new MuseumInfo();
                    }
                    museumInfo.Href = System.getProperty("suzhou.pano.url", "http://pano.example/") + "vtour/tour.aspx";
                }
                intent.putExtra("url", museumInfo.Href);
                intent.putExtra("Name", getString(R.string.pano));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void hideActionbar() {
        // Slides the bar's y from 0 to minus the action bar height over 200 ms.
        PropertyValuesHolder yPV = PropertyValuesHolder.ofFloat("y",0f, -getResources().getDimension(R.dimen.actionbar_height));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(actionbar,yPV).setDuration(200);
        objectAnimator.start();
        // Only start and end change the flag; cancel and repeat do nothing.
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animationEnd=false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationEnd=true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request or result code leads here; the appointment screen opens only when the user
        // id is non-empty.
        if(!StaticFieldsAndMethods.userID.equals("")){
            startActivity(new Intent(getActivity(),MakeMuseumAppointmentActivity.class));
        }
    }

    private void showActionbar() {
        // The reverse of hideActionbar: y goes from minus the action bar height back to 0 over 200
        // ms.
        PropertyValuesHolder yPV = PropertyValuesHolder.ofFloat("y", -getResources().getDimension(R.dimen.actionbar_height), 0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(actionbar,yPV).setDuration(200);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animationEnd=false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationEnd=true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
