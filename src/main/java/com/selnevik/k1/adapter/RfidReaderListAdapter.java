/*
 * Backs a list of editable RFID name fields, one EditText per AccessoryLinkageBean, each showing
 * the bean's content. A touch on a field records that row's position in mTouchItemPosition. Each
 * later bind gives focus to the field at that position, with the cursor at the end, and clears
 * focus on every other row.
 */
package com.selnevik.k1.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.selnevik.k1.bean.AccessoryLinkageBean;
import com.selnevik.selnevik.R;

import java.util.List;

public class RfidReaderListAdapter extends BaseAdapter {

	private List<AccessoryLinkageBean> list;
	private Context context;

	public RfidReaderListAdapter(FragmentActivity ctx, List<AccessoryLinkageBean> list) {
		this.list = list;
		this.context = ctx;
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
	 * Position of the last touched field, read from the field's tag; -1 means no field has been
	 * touched.
	 */
	int mTouchItemPosition = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so layout parameters on the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.k1_accessory_rfid_tag_item, null);// 创建视图并传入布局
			viewHolder.tv_accessory_rfid_name = (EditText) convertView.findViewById(R.id.tv_accessory_rfid_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_accessory_rfid_name.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The tag is the position set at the end of getView, so it names the row that this
				// recycled view currently shows.
				mTouchItemPosition = Integer.parseInt(v.getTag().toString());
				viewHolder.tv_accessory_rfid_name.requestFocus();
				return false;
			}
		});


		System.out.println("mTouchItemPosition" + mTouchItemPosition + "position" + position + String.valueOf(mTouchItemPosition == position));
		if (mTouchItemPosition == position) {
			viewHolder.tv_accessory_rfid_name.requestFocus();
			// Puts the cursor after the last character: for the text "abc" the selection is 3.
			viewHolder.tv_accessory_rfid_name.setSelection(viewHolder.tv_accessory_rfid_name.getText().length());
			System.out.println("mTouchItemPosition" + viewHolder.tv_accessory_rfid_name.isFocused());
		} else if(mTouchItemPosition != position) {
			viewHolder.tv_accessory_rfid_name.clearFocus();
			System.out.println("mTouchItemPosition22" + viewHolder.tv_accessory_rfid_name.isFocused());
		}
		viewHolder.tv_accessory_rfid_name.setTag(Integer.valueOf(position));
		if (getCount() != 0) viewHolder.tv_accessory_rfid_name.setText(list.get(position).getContent());
		return convertView;
	}


	class ViewHolder {
		EditText tv_accessory_rfid_name;
	}
}
