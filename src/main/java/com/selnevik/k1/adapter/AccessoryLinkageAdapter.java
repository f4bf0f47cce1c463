/*
 * Backs a list of K1Assoc links. Each row shows a trigger icon, a responder icon, a status text
 * and, when present, a time condition, and has a delete button revealed by swiping the row
 * sideways. Each row sits in a HorizontalScrollView whose content is stretched to the screen
 * width, so the delete area starts off-screen. Touch listeners snap a row open or shut on release
 * and close any open row on the next press, tracked through the shared view field. Tapping a
 * closed row asks K1AccessoryLinkageFragment to open the link, and the delete button removes the
 * link and notifies the fragment.
 */
package com.selnevik.k1.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.database.K1Assoc;
import com.base.database.K1Sensor;
import com.selnevik.k1.fragment.K1AccessoryLinkageFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.List;

public class AccessoryLinkageAdapter extends BaseAdapter {
	private static final Log LOG = Log.getLog();

	private List<K1Assoc> list;
	private Context context;
	private K1AccessoryLinkageFragment mk1AccessoryLinkageFt;
	private int mScreentWidth;

	public AccessoryLinkageAdapter(FragmentActivity ctx, K1AccessoryLinkageFragment k1AccessoryLinkageFragment, int screentWidth,List<K1Assoc> list) {
		this.list = list;
		this.context = ctx;
		this.mk1AccessoryLinkageFt = k1AccessoryLinkageFragment;
		this.mScreentWidth=screentWidth;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The last scroll view released by a touch, shared by all rows; the listeners reset it to
	 * scroll 0 so only one row stays open. It is null until the first release.
	 */
	private View view;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.k1_accessory_linkage_item, parent, false);// 创建视图并传入布局
			viewHolder.tv_accessory_description = (TextView) convertView.findViewById(R.id.tv_accessory_description);
			viewHolder.tv_accessory_condition = (TextView) convertView.findViewById(R.id.tv_accessory_condition);
			viewHolder.iv_accessory_if = (ImageView) convertView.findViewById(R.id.iv_accessory_if);
			viewHolder.iv_accessory_then = (ImageView) convertView.findViewById(R.id.iv_accessory_then);
			viewHolder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.k1_acceslinkage_hsv);
			viewHolder.delBtn = (ImageButton) convertView.findViewById(R.id.k1_acceslinkage_del);
			viewHolder.del_liner = convertView.findViewById(R.id.k1_acceslinkage_del_liner);
			viewHolder.tv_accessory_if_liner =  convertView.findViewById(R.id.tv_accessory_if_liner);
			// Content as wide as the screen pushes del_liner past the right edge, so it is seen
			// only after scrolling.
			viewHolder.tv_accessory_if_liner.getLayoutParams().width= mScreentWidth;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because recycled rows change position; the delete handler reads it
		// back.
		viewHolder.delBtn.setTag(Integer.valueOf(position));
		final K1Assoc mAssoc = list.get(position);
		K1Sensor trigger = mAssoc.getTrigger();
		K1Sensor responder = mAssoc.getResponder();

		viewHolder.iv_accessory_if.setBackgroundResource(trigger.getIcon());
		viewHolder.iv_accessory_then.setBackgroundResource(responder.getIcon());
		viewHolder.tv_accessory_description.setText(mAssoc.getViewStatus());
		// The condition line appears only when the text holds a colon; for "07:30" it reads
		// "Condition: At 07:30", and otherwise it is hidden.
		if (responder.getAssocCondition().contains(":")) {
			viewHolder.tv_accessory_condition.setText("Condition: At " + responder.getAssocCondition());
			viewHolder.tv_accessory_condition.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_accessory_condition.setVisibility(View.GONE);
		}
		viewHolder.tv_accessory_if_liner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an open row, either this one or the last released one, only closes it;
				// the editor opens only when both are fully closed.
				if (viewHolder.hSView.getScrollX() > 0 || (view!=null&&view.getScrollX() > 0)) {
					viewHolder.hSView.smoothScrollTo(0, 0);
				}else {
					mk1AccessoryLinkageFt.startK1AddAccessoryFragment(mAssoc);
				}
				if(view!=null){
					view.scrollTo(0, 0);
				}

			}
		});
		viewHolder.hSView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						viewHolder.hSView.smoothScrollTo(0, 0);
						if(view!=null){
							view.scrollTo(0, 0);
						}

						break;
					case MotionEvent.ACTION_UP:
						view=touchedView;
						int scrollX = viewHolder.hSView.getScrollX();
						// Snap on release: with a delete area 200 wide, scrollX 90 is under half
						// (100) and closes the row, while scrollX 130 opens it fully to 200.
						int mScrollLength = viewHolder.del_liner.getWidth();

						if (scrollX < (mScrollLength / 2)) {
							touchedView.scrollTo(0, 0);
						} else {
							touchedView.scrollTo(mScrollLength, 0);
						}
						break;
				}
				// Returning false leaves the event to the scroll view itself, so it still scrolls.
				return false;
			}
		});
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					viewHolder.hSView.smoothScrollTo(0, 0);
					if(view!=null){
						view.scrollTo(0, 0);
					}

					break;
				}
				return false;
			}
		});
		// A recycled view may still be scrolled open from its previous item, so it is reset before
		// reuse.
		if(viewHolder.hSView.getScrollX()!=0){
			viewHolder.hSView.scrollTo(0 ,0);
		}
		viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除列表特定条目
				int position = (Integer) v.getTag();
				list.remove(position);
				mk1AccessoryLinkageFt.delAccessoryLinkage(mAssoc);
				notifyDataSetChanged();// 刷新列表
			}
		});
		return convertView;
	}

	public void updateData(List<K1Assoc> k1Assoc) {
		// This only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		list = k1Assoc;
	}

	class ViewHolder {
		TextView tv_accessory_description;
		ImageView iv_accessory_if;
		ImageView iv_accessory_then;
		TextView tv_accessory_condition;
		HorizontalScrollView hSView;
		ImageButton delBtn;
		View del_liner;
		View tv_accessory_if_liner;
	}
}
