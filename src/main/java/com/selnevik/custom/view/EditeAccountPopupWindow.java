/*
 * Shows a confirmation popup for deleting an account and sends the delete request when the user
 * agrees. The constructor shows the underlined account and connects cancel (dismiss only) and
 * delete. Delete starts an asynchronous GET whose URL is built by SystemUtility.delAcc2 and whose
 * "dcsn" header holds the URL-encoded password. Success and failure bodies both go through
 * responseMsg. It reads the JSON status, and on 200 it tells the EditeAccountFragment through
 * onPickCallBack(true). For any other status it shows a mapped failure message.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditeAccountPopupWindow extends PopupWindow {
	private Context context;
	private EditeAccountFragment mediteAccountFragment;
	private View mMenuView;
	private TextView email_textView;
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	boolean mStart = false;
	/**
	 * Becomes true only when the server answers status 200, just before it is handed to the
	 * fragment.
	 */
	private boolean isDel=false;
	private View delete;
	private View cancel;
	private LinearLayout del_tips;
	/**
	 * account is displayed and sent as the email, and pwd goes into both the URL and a request
	 * header.
	 */
	public EditeAccountPopupWindow(Context context,EditeAccountFragment meditefragment,final String account,final String pwd) {
		super(context);
		this.mediteAccountFragment = meditefragment;
		this.context = context;
		this.isDel=false;
		// 初始化布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_dialog_delaccount, null);
		delete = mMenuView.findViewById(R.id.delete);
		cancel = mMenuView.findViewById(com.module.wdb80.R.id.cancel);
		email_textView = (TextView) mMenuView.findViewById(R.id.email_textView);
		del_tips = (LinearLayout) mMenuView.findViewById(R.id.del_tips);
		
		email_textView.setText(account);
		
		// setFlags replaces the paint's flags, leaving only the underline flag set.
		email_textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		del_tips.setVisibility(View.VISIBLE);
		
		
		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditeAccountPopupWindow.this.dismiss();
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is asynchronous, so this reset runs before any response arrives.
				sendDelAccount(account,pwd);
				isDel=false;
			}
		});

		// 设置视图
		this.setContentView(mMenuView);
		// 设置PopupWindow的宽度
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopupWindow的高度
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopupWindow可获得焦点
		this.setFocusable(true);
		// 设置PopupWindow的弹出和消失效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，消费所有触屏事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true marks every touch that reaches the content view as handled.
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
				event.getY();
				event.getAction();
				return true;
			}
		});

	}

	/**
	 * Closes the uploading dialog first, then parses the body. The popup is dismissed after a
	 * status is found, whether or not it is 200, but it stays open when the body is not valid
	 * JSON.
	 */
	private void responseMsg(String res) {
		SelnevikDialog.showUploading.close();
		try {
			JSONObject jn = new JSONObject(res);
			// Keys are scanned for an exact "status" match. If none is found, the fallback
			// getString throws JSONException, which ends in the generic message below.
			Iterator<?> itt = jn.keys();
			String status = null;
			while (itt.hasNext()) {
				String key = itt.next().toString();
				if (key.equals("status")) {
					status = jn.getString(key);
				}
			}
			if (status == null) {
				status = new JSONObject(res).getString("status");
			}

			if (status.equals("200")) {
				isDel=true;
				mediteAccountFragment.onPickCallBack(isDel);
			} else {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
			
			dismiss();

		} catch (JSONException e) {
			// An empty status asks getFailType for its generic message.
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}

	private void sendDelAccount(final String email, String key) {
		// 删除账号
		String url = SystemUtility.delAcc2(email, key);
		AsyncHttpClient client = new AsyncHttpClient();
		// 进行转换;
		try {
			// If encoding throws, key keeps its raw value and is still sent in the header.
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.addHeader("dcsn", key);
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String res = new String(responseBody);
				responseMsg(res);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure without a body closes the uploading dialog and shows the generic
				// failure message.
				if (responseBody != null) {
					String res = new String(responseBody);
					responseMsg(res);
				} else {
					SelnevikDialog.showUploading.close();
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
				}
			}
		});
	}
}
