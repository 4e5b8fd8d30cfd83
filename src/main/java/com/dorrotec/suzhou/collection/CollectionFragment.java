/*
 * Presents six collection categories as swipeable pages, each showing a background image and a
 * name image taken by page index from parallel arrays. A tap on any page opens
 * CollectionListActivity with the title and channel code of the pager's current item, while taps
 * on the title bar menu button are passed to mListener. After the adapter is set, ViewPager's
 * private scroller is replaced through reflection with a FixedSpeedScroller using a viscous-fluid
 * interpolator and a duration of 1000.
 */
package com.dorrotec.suzhou.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.FixedSpeedScroller;
import com.dorrotec.suzhou.common.ViscousFluidInterpolator;

import java.lang.reflect.Field;

public class CollectionFragment extends CallbackFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int ID = 0;
    /**
     * Page count returned by the adapter; it must not exceed the lengths of backgroundImages,
     * nameImages and channelStrings, which are all indexed by page position.
     */
    private static final int TOTAL = 6;// ViewPager页面总数

    private int[] backgroundImages = new int[]{R.drawable.ltgb, R.drawable.mqsh,
            R.drawable.tc, R.drawable.gyp, R.drawable.tq, R.drawable.zwfch};
    private int[] nameImages = new int[]{R.drawable.ltgb_wz, R.drawable.mqsh_wz,
            R.drawable.tc_wz, R.drawable.gyp_wz, R.drawable.tq_wz, R.drawable.zwfch_wz};
    /**
     * Channel codes sent to the list screen, in the same order as the image arrays, so page 2
     * sends "cq".
     */
    private String[] channelStrings = new String[]{"ltgb", "mqsh", "cq", "gyp", "xy", "zwfch"};

    private ViewPager viewPager;
    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CollectionFragment.
     */
    public static CollectionFragment newInstance(String param1, String param2) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Parameters travel in the arguments bundle rather than in constructor fields, so the
        // framework can recreate the fragment with the no-argument constructor and onCreate can
        // still read them.
        fragment.setArguments(args);
        return fragment;
    }

    public CollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // 自定义标题栏
        View customTitlebar = view.findViewById(R.id.collection_actionbar);
        // Menu taps arrive in onClick under R.id.actionbar_menu.
        customTitlebar.findViewById(R.id.actionbar_menu).setOnClickListener(this);
        TextView textView = (TextView) customTitlebar.findViewById(R.id.actionbar_text);
        textView.setText(getString(R.string.meun_collection)); // 标题栏文字

        viewPager = (ViewPager) view.findViewById(R.id.collection_viewpager);
        viewPager.setAdapter(new CollectionPagerAdapter());

        // 修改ViewPager的滚动速度
        Field mScroller;
        try {
            // The scroller is swapped after setAdapter. If the field lookup or assignment throws,
            // the exception is dropped and the pager keeps its default scroll speed.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new ViscousFluidInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
            scroller.setDuration(1000);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    class CollectionPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater = null;

        public CollectionPagerAdapter() {
            // getActivity is read only once, here. The adapter is created only from initView
            // during onCreateView, when the fragment is attached.
            layoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return TOTAL;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("zx", "创建一个");
            RelativeLayout relativeLayout = (RelativeLayout) layoutInflater
                    .inflate(R.layout.collection_viewpager_items, null);
            ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.collection_viewpager_items_image);
            imageView.setImageResource(backgroundImages[position]);
            ImageView nameImg = (ImageView) relativeLayout.findViewById(R.id.collection_viewpager_items_name);
            nameImg.setImageResource(nameImages[position]);

            container.addView(relativeLayout);
            // Every page gets the same id, ID. onClick therefore handles a tap on any page in one
            // branch and picks the category from getCurrentItem, not from the tapped view.
            relativeLayout.setId(ID);
            relativeLayout.setOnClickListener(CollectionFragment.this);

            return relativeLayout;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_menu:
                if (mListener != null) {
                    mListener.onFragmentInteraction(this, null);
                }
                break;
            case ID:
                // Stays empty if the current item is outside 0 to 5.
                String title = "";
                if (viewPager.getCurrentItem() == 0) {
                    title = "两塔瑰宝";
                } else if (viewPager.getCurrentItem() == 1) {
                    title = "书画";
                } else if (viewPager.getCurrentItem() == 2) {
                    title = "陶瓷";
                } else if (viewPager.getCurrentItem() == 3) {
                    title = "工艺品";
                } else if (viewPager.getCurrentItem() == 4) {
                    title = "铜器";
                } else if (viewPager.getCurrentItem() == 5) {
                    title = "忠王府彩画";
                }
                Intent intent = new Intent(getActivity(), CollectionListActivity.class);
                intent.putExtra("title", title);
                // For current item 3 this sends "gyp" along with that page's title.
                intent.putExtra("channelNo", channelStrings[viewPager.getCurrentItem()]);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
