/*
 * Shows a scrolling list of Shop records, one inflated item_store row each, with a rounded remote
 * photo, five text fields and a row of service tags. RecyclerView calls onCreateViewHolder to
 * inflate a row and cache its views in a ViewHolder, then onBindViewHolder to fill that row for a
 * position. Row taps go to the single listener set through setOnItemClickListener, which receives
 * the Shop of that row.
 */
package com.evralio.uniplugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evralio.uniplugin.bean.Shop;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    /**
     * Held by reference as passed in, so changes to its contents show only after the adapter is
     * notified.
     */
    private List<Shop> dataList;
    private Context mContext;
    private IStoreAdapter.OnItemClickListener onItemClickListener;

    StoreAdapter(Context context, List<Shop> data){
        this.mContext = context;
        this.dataList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Shop item = dataList.get(position);

        // A null pic becomes an empty string here, and a relative path gets the base URL in front.
        String photoUrl = Utils.getCompleteUrl(item.getPic());
        // Radius 16 is in pixels and the margin is 0, so all four corners of the loaded image are
        // clipped to the same arc.
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(16, 0,
                RoundedCornersTransformation.CornerType.ALL);
        Glide.with(mContext)
                .load(photoUrl)
                .apply(RequestOptions.bitmapTransform(roundedCornersTransformation))
                .into(holder.imageView);

        holder.tv_title.setText(item.getName());
        holder.tv_score.setText(item.getScore_desc());
        holder.tv_cost.setText(item.getAvg_cost());
        holder.tv_distance.setText(item.getDistance());
        holder.tv_subsidy.setText(item.getSubsidy());
        holder.tagContainerLayout.setTags(item.getServices());

        // Each bind sets a new listener that captures this position's item, so a recycled row
        // never reports the Shop it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a listener set after binding still gets
                // taps; with none set, taps are ignored.
                if(onItemClickListener != null) {
                    onItemClickListener.onClick(item);
                }
            }
        });
    }

    public void setOnItemClickListener(IStoreAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called.
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_title, tv_score, tv_cost, tv_distance, tv_subsidy;
        private ImageView imageView;
        private TagContainerLayout tagContainerLayout;

        /**
         * Looks each view up once per inflated row, so rebinding a recycled row does no view
         * search.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_cost = itemView.findViewById(R.id.tv_cost);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_subsidy = itemView.findViewById(R.id.tv_subsidy);
            imageView = itemView.findViewById(R.id.imageView);
            tagContainerLayout = itemView.findViewById(R.id.tagLayout);

        }
    }
}
