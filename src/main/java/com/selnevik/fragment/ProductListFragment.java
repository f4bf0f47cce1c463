/*
 * Shows a two-column grid of product cards inside the host activity's content area, with the
 * activity's shared title bar restyled for this screen. onCreateView first sets up the title bar,
 * then fills list with ten placeholder strings "0" to "9" and attaches the adapter, which reads
 * that same list for its item count and card names. Back, from the title arrow or onBack, pops
 * this screen off the fragment back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends SelnevikBaseFragment {
    private RecyclerView RecyclerviewProductList;
    /**
     * Backing data for the adapter; it is cleared before refilling so rebuilding the view doesn't
     * append a second set of ten.
     */
    private List<String> list = new ArrayList<>();
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_list_fragment,null);
        initActionTitle();
        initRes();
        return view;
    }

    /*初始化组件*/
    private void initRes() {
        list.clear();
        // Ten entries give positions 0 to 9, that is five rows of two cards.
        for(int i=0 ;i<10;i++){
            list.add(""+i);
        }
        RecyclerviewProductList = view.findViewById(com.module.cloud.R.id.RecyclerviewProductList);
        // Span count 2 places position 0 left and 1 right, so position parity matches the column
        // used in onBindViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        RecyclerviewProductList.setLayoutManager(gridLayoutManager);
        RecyclerviewProductList.setAdapter(new ProductListAdapter());
    }

    private void initActionTitle(){
        // These views belong to the host activity, not this fragment's layout, so each lookup
        // depends on the activity's layout having these ids.
        RelativeLayout title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        title.setBackgroundColor(getResources().getColor(R.color.titleBack));
        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(com.module.base.R.string.product_list);
        titleBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        titleName_tv.setVisibility(View.VISIBLE);
        ImageView action_right_right_image = (ImageView) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        // The right-hand action image is hidden on this screen.
        action_right_right_image.setVisibility(View.GONE);
    }

    @Override
    public boolean onBack() {
        // Pops this screen first, then lets the base class decide the return value.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Inner, non-static class, so it reads the fragment's list directly.
     */
    public class ProductListAdapter extends RecyclerView.Adapter{
        class ViewHolder extends RecyclerView.ViewHolder{

            ImageView ivProductImg;
            TextView tvProductName;
            TextView tvProductPrice;
            RelativeLayout rlProductListItem;

            /**
             * Looks up the card's views once per inflated item so each bind doesn't search the
             * view tree again.
             */
            ViewHolder(View itemView) {
                super(itemView);
                ivProductImg = (ImageView) itemView.findViewById(com.module.cloud.R.id.ivProductImg);
                tvProductName = (TextView) itemView.findViewById(com.module.cloud.R.id.tvProductName);
                tvProductPrice = (TextView) itemView.findViewById(com.module.cloud.R.id.tvProductPrice);
                rlProductListItem = (RelativeLayout) itemView.findViewById(com.module.cloud.R.id.rlProductListItem);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tvProductName.setText(list.get(position));
            // Fresh params are set on every bind because holders are recycled; a card reused at
            // another position must lose its old margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Even positions are the left column and get a 50 px outer left margin, odd ones a 50
            // px outer right margin; e.g. position 3 gets 25, 25, 50, 25 (left, top, right,
            // bottom).
            if(position%2==0){
                layoutParams.setMargins(50,25,25,25);
                viewHolder.rlProductListItem.setLayoutParams(layoutParams);
            }else{
                layoutParams.setMargins(25,25,50,25);
                viewHolder.rlProductListItem.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getItemCount() {
            // Matches the list filled in initRes, so ten items.
            return list.size();
        }
    }
}
