/*
 * Shows one exhibition hall: a header with the hall's abstract and room map, then a single-column
 * list of its exhibits. The DisplayHallInfo arrives as the "info" extra, and its Guid is sent in
 * the exhibits-by-room request. The matching response is parsed into Exhibit objects that feed a
 * new RecyclerViewAdapter. The adapter keeps position 0 for the header, so list positions are one
 * ahead of exhibitInfos indexes. Tapping an exhibit row goes from the adapter's onClick through
 * onItemClick to ExhibitDetailActivity, with the Exhibit under "info".
 */
package com.dorrotec.suzhou.exhibition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.HttpActivity;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DisplayHallActivity extends HttpActivity implements OnRecyclerViewItemClickListener {
    private DisplayHallInfo info;
    private RecyclerView displayHallRecyclerView;

    /**
     * The ordinals serve as the adapter's view type ints: the header is 0 and normal rows are 1.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADERVIEW,
        ITEM_TYPE_NORMAL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_hall);
        info = (DisplayHallInfo) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.display_hall_actionbar).findViewById(R.id.actionbar_text)).setText(info.ExhibitRoomName);
        displayHallRecyclerView = (RecyclerView) findViewById(R.id.display_hall_recyclerView);
        // A single span makes the staggered grid a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        displayHallRecyclerView.setLayoutManager(layoutManager);
        httpRequest.getDisplayExhibitByRoom(info.Guid);
        findViewById(R.id.display_hall_actionbar).findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayHallActivity.this.finish();
            }
        });
    }

    @Override
    public void onResponse(String url, String data, String message) {
        super.onResponse(url, data, message);
        // Only the exhibits-by-room response builds the list, and responses with other urls are
        // ignored.
        if ("getDisplayExhibitByRoom".equals(url)) {
            ArrayList<Exhibit> exhibitInfos = StaticFieldsAndMethods.parseJson(data, new TypeToken<ArrayList<Exhibit>>() {});
            // Each such response sets a new adapter, which replaces any earlier list.
            RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(exhibitInfos);
            mAdapter.setOnItemClickListener(this);
            displayHallRecyclerView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onItemClick(View view, Exhibit data) {
        Intent intent = new Intent(DisplayHallActivity.this, ExhibitDetailActivity.class);
        intent.putExtra("info", data);
        startActivity(intent);
    }

    /**
     * Because the Adapter type is raw, holders are cast back by position. The adapter is also the
     * click listener of every exhibit row and forwards the Exhibit stored in the row's tag.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * Stays null until setOnItemClickListener is called, and until then onClick does nothing.
         */
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;
        ArrayList<Exhibit> exhibitInfos;

        private RecyclerViewAdapter(ArrayList<Exhibit> exhibitInfos) {
            this.exhibitInfos = exhibitInfos;
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        public class NormalViewHolder extends RecyclerView.ViewHolder {
            TextView introduction;
            TextView name;
            ImageView image;

            public NormalViewHolder(View itemView) {
                super(itemView);
                introduction = (TextView) itemView.findViewById(R.id.display_hall_items_introduction);
                name = (TextView) itemView.findViewById(R.id.display_hall_items_name);
                image = (ImageView) itemView.findViewById(R.id.display_hall_items_image);
            }
        }

        public class HeadViewHolder extends RecyclerView.ViewHolder {
            TextView introduction;
            TextView textView;
            ImageView image;

            public HeadViewHolder(View itemView) {
                super(itemView);
                introduction = (TextView) itemView.findViewById(R.id.display_hall_headerview_text);
                textView = (TextView) itemView.findViewById(R.id.display_hall_headerview_exhibitiontext);
                image = (ImageView) itemView.findViewById(R.id.display_hall_headerview_image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header view gets no click listener, so only exhibit rows report clicks.
            if (viewType == ITEM_TYPE.ITEM_TYPE_HEADERVIEW.ordinal()) {
                // Inflating against the parent without attaching gives the view layout params that
                // suit the RecyclerView, which attaches the view itself.
                View view = LayoutInflater.from(DisplayHallActivity.this).inflate(R.layout.display_hall_headerview, parent, false);
                HeadViewHolder headViewholder = new HeadViewHolder(view);
                return headViewholder;
            } else {
                View view = LayoutInflater.from(DisplayHallActivity.this).inflate(R.layout.display_hall_items, parent, false);
                view.setOnClickListener(this);
                NormalViewHolder normalViewHolder = new NormalViewHolder(view);
                return normalViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.i("zx", position + "");
            // Position 0 binds hall data, not an exhibit. The HeadViewHolder cast relies on
            // getItemViewType giving the header type for exactly this position.
            if (position == 0) {
                ((HeadViewHolder) holder).introduction.setText(getString(R.string.two_text_space) + info.Abstract);
                StaticFieldsAndMethods.showImageByGlide(DisplayHallActivity.this, ((HeadViewHolder) holder).image, info.RoomMapPictureUrl);
            } else {
                // Holders are recycled, so the tag is reset on every bind. For example, position 3
                // shows and tags exhibitInfos.get(2).
                holder.itemView.setTag(exhibitInfos.get(position - 1));
                ((NormalViewHolder) holder).introduction.setText(exhibitInfos.get(position - 1).Description);
                ((NormalViewHolder) holder).name.setText(exhibitInfos.get(position - 1).TemExhibName);
                StaticFieldsAndMethods.showImageByGlide(DisplayHallActivity.this, ((NormalViewHolder) holder).image, exhibitInfos.get(position - 1).PictureUrlThumb300);

            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_TYPE.ITEM_TYPE_HEADERVIEW.ordinal() : ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal();
        }

        @Override
        public int getItemCount() {
            // One extra row holds the header: 4 exhibits give 5 rows, and a null list gives the
            // header alone.
            return exhibitInfos == null ? 1 : exhibitInfos.size() + 1;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, (Exhibit) v.getTag());
            }
        }
    }
}
