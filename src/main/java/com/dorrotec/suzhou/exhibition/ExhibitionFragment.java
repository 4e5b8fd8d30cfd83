/*
 * Shows a five-page exhibition carousel with a row of five labels and five dots kept in step with
 * the pager. Page 0 is a fixed temporary-show page, and pages 1 to 4 come from the base display
 * list that the application's HTTP request returns to onResponse. The pager is built only after a
 * reply with at least four entries. Label taps, dot taps and swipes all update the shared
 * currentIndex and go through setSelectedEffect, which restyles the labels and slides the
 * highlight. Tapping a page opens an activity chosen by currentIndex.
 */
package com.dorrotec.suzhou.exhibition;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.FixedSpeedScroller;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.dorrotec.suzhou.common.ViscousFluidInterpolator;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ExhibitionFragment extends CallbackFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager=null;
    /**
     * Dots in position order, so a dot's list index equals its page number; findView fills both
     * lists, always in order 1 to 5.
     */
    private ArrayList<ImageView> roundArrayList=new ArrayList<ImageView>();
    private ArrayList<TextView> textViewArrayList=new ArrayList<TextView>();
    private ImageView lightRound=null;

    /**
     * Number of pages, labels and dots; it must match the five ids looked up in findView and the
     * page count in MyPagerAdapter.
     */
    private static final int TOTAL=5;
    /**
     * Page shown and highlighted; onClick, onPageSelected and page taps all read or write it.
     */
    private int currentIndex=0;

    /**
     * Null until a successful getBaseDisplay reply; entry i backs page i + 1.
     */
    private ArrayList<BaseDisplayInfo> baseDisplayInfos=null;

    /**
     * Id given to every page view so that onClick's first case recognises a tap on a page.
     */
    static final private int ID=0;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExhibitionFragment.
     */
    public static ExhibitionFragment newInstance(String param1, String param2) {
        ExhibitionFragment fragment = new ExhibitionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ExhibitionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_exhibition, container, false);
        findView(view);
        // The cast requires the host activity's application to be SuZhouMuseumApplication.
        SuZhouMuseumApplication application=(SuZhouMuseumApplication)getActivity().getApplication();
        // The reply is handled in onResponse under the type getBaseDisplay, and the pager is
        // filled only then.
        application.getHttpRequeset().getBaseDisplay();
        return view ;
    }
    private void findView(View view){
        View view_actionbar=view.findViewById(R.id.exhibition_actionbar);
        view_actionbar.findViewById(R.id.actionbar_menu).setOnClickListener(this);
        TextView textView=(TextView)view_actionbar.findViewById(R.id.actionbar_text);
        textView.setText(getString(R.string.meun_exhibtion));
        roundArrayList.add((ImageView)view.findViewById(R.id.exhibition_round1));
        roundArrayList.add((ImageView)view.findViewById(R.id.exhibition_round2));
        roundArrayList.add((ImageView)view.findViewById(R.id.exhibition_round3));
        roundArrayList.add((ImageView)view.findViewById(R.id.exhibition_round4));
        roundArrayList.add((ImageView)view.findViewById(R.id.exhibition_round5));
        // Runs after the five adds above, because it indexes 0 to TOTAL - 1.
        for(int index=0;index<TOTAL;index++){
            roundArrayList.get(index).setOnClickListener(this);
        }

        textViewArrayList.add((TextView)view.findViewById(R.id.exhibition_text1));
        textViewArrayList.add((TextView)view.findViewById(R.id.exhibition_text2));
        textViewArrayList.add((TextView)view.findViewById(R.id.exhibition_text3));
        textViewArrayList.add((TextView)view.findViewById(R.id.exhibition_text4));
        textViewArrayList.add((TextView)view.findViewById(R.id.exhibition_text5));
        for(int index=0;index<TOTAL;index++) {
            textViewArrayList.get(index).setOnClickListener(this);
        }
        lightRound=(ImageView)view.findViewById(R.id.exhibition_light_round);
        viewPager=(ViewPager)view.findViewById(R.id.exhibition_viewPager);
    }

    @Override
    public void onResponse(String type, String data, String message) {
        super.onResponse(type,data,message);
        if("getBaseDisplay".equals(type)){
            baseDisplayInfos= StaticFieldsAndMethods.parseJson(data,new TypeToken<ArrayList<BaseDisplayInfo>>(){});
            // Pages 1 to 4 read entries 0 to 3, so fewer than four entries would overflow the
            // list; for example, a reply with three entries shows the toast and leaves the pager
            // empty.
            if(baseDisplayInfos!=null&&baseDisplayInfos.size()>=4){
                // Label 0 keeps its layout text for the temporary show, and labels 1 to 4 take
                // entries 0 to 3.
                for(int index=1;index<5;index++){
                    textViewArrayList.get(index).setText(baseDisplayInfos.get(index-1).DispName);
                }
                initViewPager();
            }else{
                Toast.makeText(getActivity(),"系统错误，获取展览数据失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initViewPager(){
        // A new adapter is set on every successful reply, so pages are rebuilt from the latest
        // list.
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);

        // Reflection replaces ViewPager's private mScroller so that page changes last the
        // configured time; if any step fails, the stack trace is printed and the default scroller
        // stays.
        try{
                    // 通过class文件获取mScroller属性
                    Class viewpager = ViewPager.class;
                    Field scroller = viewpager.getDeclaredField("mScroller");
                    scroller.setAccessible(true);

                    Interpolator sInterpolator = new ViscousFluidInterpolator();
                    // 自定义Scroller，替换ViewPager中的mScroller
                    FixedSpeedScroller customScroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
                    // 根据实际需要设置动画时间即可
                    int time=getActivity().getResources().getInteger(R.integer.exhibition_viewpager_scroll_time);
                    Log.i("zx","time="+time);
                    customScroller.setDuration(time);
                    // Runs after setCurrentItem above, so the initial positioning uses the default
                    // scroller.
                    scroller.set(viewPager, customScroller);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID:
                // currentIndex 0 opens the temporary-show list; any other page passes entry
                // currentIndex - 1, so page 2 sends entry 1.
                if (currentIndex == 0) {
                    startActivity(new Intent(getActivity(), TempShowListActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), BaseDisplayDetailActivity.class);
                    intent.putExtra("info", baseDisplayInfos.get(currentIndex - 1));
                    startActivity(intent);
                }
                break;
            case R.id.actionbar_menu:
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            default:
                // A label or dot maps to the page with its own list index, and a tap on the
                // already-selected one does nothing.
                if (v instanceof TextView && textViewArrayList.indexOf(v) != -1 && textViewArrayList.indexOf(v) != currentIndex) {
                    currentIndex = textViewArrayList.indexOf(v);
                    setSelectedEffect(currentIndex, true);
                } else if (v instanceof ImageView && roundArrayList.indexOf(v) != -1 && roundArrayList.indexOf(v) != currentIndex) {
                    currentIndex = roundArrayList.indexOf(v);
                    setSelectedEffect(currentIndex, true);
                }
                break;
        }
    }

    /**
     * isClick is true for label and dot taps, which must also move the pager, and false from
     * onPageSelected, where the pager has already moved.
     */
    private void setSelectedEffect(int index, boolean isClick){
        for(int i=0;i<TOTAL;i++){
            if(index==i){
                // Sizes are read as pixels, so COMPLEX_UNIT_PX keeps the dimension from being
                // scaled a second time.
                textViewArrayList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.exhibition_text_size_selected));
                textViewArrayList.get(i).setTextColor(Color.WHITE);
            }else{
                textViewArrayList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.exhibition_text_size));
                textViewArrayList.get(i).setTextColor(getResources().getColor(R.color.exhibition_textcolor));
            }
        }
        float fromX=lightRound.getX();
        // Target X is the dot's X plus half the radius dimension minus half the highlight's width,
        // with that half width using integer division; for dot X 100, radius 20 and width 31 this
        // gives 100 + 10 - 15 = 95.
        float ToX=roundArrayList.get(index).getX()+getResources().getDimension(R.dimen.exhibition_round_radius)/2-lightRound.getWidth()/2;
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("X", fromX, ToX);
        // The highlight slides from its current X, so a second call during a running animation
        // starts from wherever it is.
        ObjectAnimator objectAnimator =  ObjectAnimator.ofPropertyValuesHolder(lightRound,x).setDuration(getActivity().getResources().getInteger(R.integer.exhibition_viewpager_scroll_time)/2);
        objectAnimator.start();
        if(isClick){
            // Changing the item makes ViewPager call onPageSelected, which comes back here with
            // isClick false and restyles once more without moving the pager.
            viewPager.setCurrentItem(index,true);
        }
    }
    /**
     * Always shows TOTAL pages; each page's object is its own inflated view, which
     * isViewFromObject checks by identity.
     */
    class MyPagerAdapter extends PagerAdapter{
        private LayoutInflater layoutInflater=null;
        public MyPagerAdapter(){
            layoutInflater=LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            return TOTAL;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            // Removes the view that instantiateItem added, so the container holds only the pages
            // ViewPager keeps alive.
            container.removeView((View)o);
            Log.i("zx","移除一个");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("zx","创建一个"+position);
            // Inflated without a parent because the container adds it below.
            LinearLayout linearLayout=(LinearLayout)layoutInflater.inflate(R.layout.exhibition_viewpager_items, null);
            // Page 0 uses fixed resources; other pages read baseDisplayInfos, which must hold
            // position - 1 entries; an entry without listAbstract items gets an empty introduction.
            if(position==0){
                ((TextView)linearLayout.findViewById(R.id.viewpager_name)).setText(getString(R.string.temp_show));
                ((TextView)linearLayout.findViewById(R.id.viewpager_introduction)).setText(getString(R.string.two_text_space)+getString(R.string.temp_show_discription));
                ((SelectableRoundedImageView)linearLayout.findViewById(R.id.viewpager_image)).setImageDrawable(getResources().getDrawable(R.drawable.exbition_tempshow));
            }else {
                ((TextView) linearLayout.findViewById(R.id.viewpager_name)).setText(baseDisplayInfos.get(position - 1).DispName);
                ((TextView) linearLayout.findViewById(R.id.viewpager_introduction)).setText(getString(R.string.two_text_space) + (baseDisplayInfos.get(position - 1).listAbstract != null && !baseDisplayInfos.get(position - 1).listAbstract.isEmpty() ? baseDisplayInfos.get(position - 1).listAbstract.get(0).Value : ""));
                ImageView imageView=(SelectableRoundedImageView)linearLayout.findViewById(R.id.viewpager_image);
                if(!"".equals(baseDisplayInfos.get(position - 1).AppCoverImg)){
                }
                // The image loads as a bitmap, shows pre_load_bg while loading and load_error_bg
                // on failure.
                Glide.with(getActivity()).load(baseDisplayInfos.get(position-1).AppCoverImg).
                        asBitmap().placeholder(R.drawable.pre_load_bg).error(R.drawable.load_error_bg).into(imageView);

            }
            // All pages share this id, so onClick tells them apart by currentIndex and not by the
            // view.
            linearLayout.setId(ID);
            // The page reports taps to the fragment's onClick, and it must be added to the
            // container and returned for isViewFromObject to match it.
            linearLayout.setOnClickListener(ExhibitionFragment.this);
            container.addView(linearLayout);
            return linearLayout;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step after swipes, so later page taps open the right entry.
        currentIndex=position;
        setSelectedEffect(currentIndex,false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
