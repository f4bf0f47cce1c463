/*
 * Lets the user write a feedback message with a title, pick one of two topics and attach up to
 * three photos, then posts all of it as one JSON body over HTTPS. An empty photo slot stores its
 * index in count and opens a chooser. The camera route goes through the permission check and
 * takePicture, the gallery route through an image picker, and both come back in onActivityResult
 * and setImagView. setImagView decodes the photo at reduced size, corrects its EXIF rotation and
 * fills the slot's bmp and isHavepic fields. Leaving through onBack saves the unsent draft into
 * the app cache and the shared mfeedBack list, and initView reads both back on the next visit. A
 * successful send clears that draft instead.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.photoview.PhotoView;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the send button, the two topic checkboxes and the title-bar
 * back icon. Each photo slot and the chooser popup have separate listeners.
 */
public class FeedbacksFragment extends SelnevikBaseFragment implements
		OnClickListener {

	private TextView sendText;
	/**
	 * 存放意见反馈内容
	 */
	private EditText et_feedback_input;
	
	/**
	 * 选择图片的弹框
	 */
	private SelectPicPopupWindow menuWindowSelectPic;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * camera result from a gallery result.
	 */
	private static final int RESULT_CAPTURE = 100;// 打开照相机的标识
	private static final int RESULT_PICK = 101;// 打开相册的标识
	
	/**
	 * Path whose EXIF orientation setImagView reads. Before each use it is reassigned: to the
	 * slot's camera file for a capture, or to the file resolved from the gallery URI, which can be
	 * null.
	 */
	private File tempFile;//保存压缩之前的图片
	private EditText titleEt;
	private ImageView picImg1;
	private ImageView picImg2;
	private ImageView picImg3;
	
	/**
	 * Fixed camera output files, one per slot, so a photo taken for one slot is written to its own
	 * file and does not overwrite the others.
	 */
	private File tempFile1;//保存压缩之前的图片
	private File tempFile2;//保存压缩之前的图片
	private File tempFile3;//保存压缩之前的图片

	/**
	 * Bitmap currently shown in each slot; it is only sent or saved while the matching isHavepic
	 * flag is true.
	 */
	private Bitmap bmp1;
	private Bitmap bmp2;
	private Bitmap bmp3;
	
	private ArrayList imageUris = new ArrayList<Uri>();
	
	/**
	 * arraylist:保存反馈图片
	 */
	private ArrayList<Bitmap> mfeedBack;

	/**
	 * Filled slots are kept as a prefix: filling slot N also sets the flags below it, and deleting
	 * a picture shifts later pictures down, so onBack can decide how many bitmaps to save from the
	 * highest flag alone.
	 */
	private boolean isHavepic1 = false;
	private boolean isHavepic2 = false;
	private boolean isHavepic3 = false;
	private CheckBox cloud_service;
	private CheckBox product;
	/**
	 * Set by the HTTP response handler; onBack uses it to choose between clearing the cached draft
	 * and saving it.
	 */
	private boolean isSuccess = false;
	/**
	 * Value sent in the "about" field. The cache stores the cloud topic as "Cloud_Service" while
	 * this field sends "Cloud Service"; initView and onBack convert between the two.
	 */
	private String about="Product_sm";

	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * Slot (1 to 3) being filled. It is set before the chooser opens and read again when the
	 * camera or gallery result returns, so it must not change while another activity is in front.
	 */
	private int count = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// One camera file per slot in the root of external storage; the plain tempFile is only a
		// default until a slot is chosen.
		super.onCreate(savedInstanceState);
		/**
		 * 图片保存在手机sd卡中的路径
		 */
		tempFile = new File(Environment.getExternalStorageDirectory()
				+ "/selnevik homefeedBack.jpg");
		
		tempFile1 = new File(Environment.getExternalStorageDirectory()
				+ "/selnevik homefeedBack1.jpg");
		tempFile2 = new File(Environment.getExternalStorageDirectory()
				+ "/selnevik homefeedBack2.jpg");
		tempFile3 = new File(Environment.getExternalStorageDirectory()
				+ "/selnevik homefeedBack3.jpg");
	
		// Held by reference: onBack and showResultDialog write into this same list object, and
		// initView reads it to restore pictures.
		mfeedBack = acMger.getFeedBacktList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for onBack, which pops this fragment off the back stack.
		fm = getFragmentManager();

		View view = inflater.inflate(R.layout.k1_fragment_setting_feedback,
				null);
		// The title bar belongs to the host activity, so the activity layout must contain these
		// ids.
		initActionTitle();
		initView(view);
		return view;
	}

	/**
	 * 设置标题栏
	 */
	private void initActionTitle() {
		// Styles the activity's shared title bar and routes its back arrow into this fragment's
		// onClick, which calls onBack.
		RelativeLayout rlTitle = (RelativeLayout) getActivity().findViewById(
				R.id.smaons_action_title);
		rlTitle.setBackgroundColor(getResources().getColor(
				R.color.color_1C2229));
		ImageView back = (ImageView) getActivity().findViewById(
				R.id.titleBack_iv);
		back.setImageResource(R.drawable.superapp_sidebar_white_back);

		TextView title = (TextView) getActivity()
				.findViewById(R.id.titleName_tv);
		title.setTextColor(getResources().getColor(R.color.color_ffffff));
		title.setText(com.module.base.R.string.k1_set_others_feedback);
		back.setOnClickListener(this);
	}

	/**
	 * view的按钮监听
	 * 
	 * @param view
	 */
	private void initView(View view) {
		/**
		 * 用户编写反馈内容
		 */
		et_feedback_input = (EditText) view
				.findViewById(R.id.et_feedback_input);

		// Final so the text watchers below can change its background.
		final Button sendBtn = (Button) view.findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);
		titleEt = (EditText) view.findViewById(R.id.title_et);
		picImg1 = (ImageView) view.findViewById(com.module.wdb80.R.id.pic_img1);
		picImg2 = (ImageView) view.findViewById(com.module.wdb80.R.id.pic_img2);
		picImg3 = (ImageView) view.findViewById(com.module.wdb80.R.id.pic_img3);
		product = (CheckBox) view.findViewById(R.id.product);
		
		// The list size decides how many slots are filled and which empty slot is revealed as the
		// next add button. With two saved pictures, slots 1 and 2 get bitmaps and slot 3 becomes
		// visible. Sizes other than 1, 2 or 3 restore nothing.
		if(mfeedBack.size()>0){
			if(mfeedBack.size()==1){
				bmp1 = mfeedBack.get(0);
				picImg1.setImageBitmap(mfeedBack.get(0));
				picImg2.setVisibility(View.VISIBLE);
				isHavepic1 = true;
			}else if(mfeedBack.size()==2){
				bmp1 = mfeedBack.get(0);
				bmp2 = mfeedBack.get(1);
				picImg1.setImageBitmap(mfeedBack.get(0));
				picImg2.setImageBitmap(mfeedBack.get(1));
				picImg2.setVisibility(View.VISIBLE);
				picImg3.setVisibility(View.VISIBLE);
				isHavepic1 = true;
				isHavepic2 = true;
			}else if(mfeedBack.size()==3){
				bmp1 = mfeedBack.get(0);
				bmp2 = mfeedBack.get(1);
				bmp3 = mfeedBack.get(2);
				picImg1.setImageBitmap(mfeedBack.get(0));
				picImg2.setImageBitmap(mfeedBack.get(1));
				picImg3.setImageBitmap(mfeedBack.get(2));
				picImg2.setVisibility(View.VISIBLE);
				picImg3.setVisibility(View.VISIBLE);
				isHavepic1 = true;
				isHavepic2 = true;
				isHavepic3 = true;
			}
		}
		
		// Only changes the button's look: the pressed-style background appears once both title and
		// content are non-empty. The click handler repeats the same check before sending.
		titleEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs in onTextChanged, so the text read here already includes the
				// edit.
				String title = titleEt.getText().toString();
				String content = et_feedback_input.getText().toString();
				if((title!=null && title.length()>0)&& (content!=null &&content.length()>0)){
					sendBtn.setBackground(getResources().getDrawable(R.drawable.pt180_btn_back_press));
				}else{
					sendBtn.setBackground(getResources().getDrawable(R.drawable.pt180_btn_wifi_yellow_selector));
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Same check as on the title field, so the button reacts to edits in either field.
		et_feedback_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String title = titleEt.getText().toString();
				String content = et_feedback_input.getText().toString();
				if((title!=null && title.length()>0)&& (content!=null &&content.length()>0)){
					sendBtn.setBackground(getResources().getDrawable(R.drawable.pt180_btn_back_press));
				}else{
					sendBtn.setBackground(getResources().getDrawable(R.drawable.pt180_btn_wifi_yellow_selector));
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		cloud_service = (CheckBox) view
				.findViewById(R.id.cloud_service);
		// Both topic checkboxes report to onClick, which keeps exactly one of them checked.
		product.setOnClickListener(this);
		cloud_service.setOnClickListener(this);
		
		
		// For all three slots, tapping a filled slot opens the full-screen preview, where the
		// picture can also be deleted. Tapping an empty slot records its number in count and opens
		// the camera or gallery chooser.
		picImg1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isHavepic1){
					showPic(bmp1,1);
				}else{
					count = 1;
					showChooseDialog();
				}
			}
		});
		
		picImg2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isHavepic2){
					showPic(bmp2,2);
				}else{
					count = 2;
					showChooseDialog();
				}
			}
		});
		
		picImg3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isHavepic3){
					showPic(bmp3,3);
				}else{
					count = 3;
					showChooseDialog();
				}
			}
		});
		
			// Draft restore. A null cached topic restores nothing. After a successful send, onBack
			// stores "failed" as the topic along with empty title and content, so the next visit
			// matches neither topic, leaves the checkboxes as the layout sets them, and sets both
			// fields to "".
			String aboutFeedback = mApp.getCache().getAboutFeedback();
			if(aboutFeedback == null){
			}else{
				// Maps the cached token to the value sent to the server; note the underscore in
				// the cached "Cloud_Service" versus the space in the sent "Cloud Service".
				if(aboutFeedback.equals("Product_sm")){
					about="Product_sm";
					product.setChecked(true);
					cloud_service.setChecked(false);
				}else if(aboutFeedback.equals("Cloud_Service")){
					about="Cloud Service";
					cloud_service.setChecked(true);
					product.setChecked(false);
				}
			
				String title = mApp.getCache().getTitleFeedback();
				String content = mApp.getCache().getContentFeedback();
				// Title and content are restored together, and only when both are cached.
				if(title!=null && content!=null){
					titleEt.setText(title);
					et_feedback_input.setText(content);
				}
			}
			
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cloud_service:
			// The tap has already toggled the box. If it is now checked, product is cleared; if
			// the tap unchecked it, it is checked again, so this topic stays selected either way.
			if(cloud_service.isChecked()){
				product.setChecked(false);
			}
			cloud_service.setChecked(true);
			about="Cloud Service";
			break;
		case R.id.product:
			product.setChecked(true);
			cloud_service.setChecked(false);
			about="Product_sm";
			break;
		// Sends only with a non-empty title and message. Otherwise the tap does nothing and shows
		// no message.
		case R.id.btn_send:
			String content = et_feedback_input.getText().toString();
			String title = titleEt.getText().toString();
			
			if((title!=null && title.length()>0)&& (content!=null &&content.length()>0)){
				startSendEmailIntent();
			}	

			break;
		case R.id.titleBack_iv:
			onBack();
			break;
		default:
			break;
		}
	}

	/**
	 * window弹框监听事件
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		// The popup is dismissed before acting. The camera route runs only while external storage
		// is mounted, because the photo is written to a file there; if storage is not mounted,
		// nothing happens. The gallery route starts a pick of images from external media.
		public void onClick(View v) {
			menuWindowSelectPic.dismiss();
			int id = v.getId();
			switch (id) {
			case R.id.btn_take_photo:// 打开照相机
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					autoObtainCameraPermission();
				}

				break;

			case R.id.btn_pick_photo:// 打开相册

				Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);

				galleryIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(galleryIntent, RESULT_PICK);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提交反馈内容及图片
	 */

	private void startSendEmailIntent() {
		// Builds the request body. The username goes in userEmail and the title field in
		// deviceType, followed by the message, a fixed app name, the topic and attachPhotos.
		String userName = mApp.getCache().getUsername();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("userEmail", userName);
			jsonObj.put("deviceType", titleEt.getText().toString());
			// Newlines become spaces, so "a\nb" is sent as "a b".
			String msg = et_feedback_input.getText().toString().replace("\n", " ");
			jsonObj.put("msg", msg);
			jsonObj.put("app", "selnevik home");
			jsonObj.put("about", about);
			
			// Each filled slot is JPEG-encoded at quality 20 and Base64-encoded with flag 0
			// (DEFAULT), which wraps lines. It is sent under a fixed name pic1.jpg to pic3.jpg.
			// With no pictures the array is empty but still sent.
			JSONArray jsonArray = new JSONArray();
			if(isHavepic1){
				int nQuality = 20;
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				bmp1.compress(Bitmap.CompressFormat.JPEG, nQuality,
						byteArrayOutputStream);
				byte[] arrayimg = byteArrayOutputStream.toByteArray();
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String encodeimg = Base64.encodeToString(arrayimg, 0);
				JSONObject imgobjectToUpload = new JSONObject();
				imgobjectToUpload.put("filename", "pic1.jpg");
				imgobjectToUpload.put("content", encodeimg);
				jsonArray.put(imgobjectToUpload);
			}
			
			if(isHavepic2){
				int nQuality = 20;
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				bmp2.compress(Bitmap.CompressFormat.JPEG, nQuality,
						byteArrayOutputStream);
				byte[] arrayimg = byteArrayOutputStream.toByteArray();
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String encodeimg = Base64.encodeToString(arrayimg, 0);
				JSONObject imgobjectToUpload = new JSONObject();
				imgobjectToUpload.put("filename", "pic2.jpg");
				imgobjectToUpload.put("content", encodeimg);
				jsonArray.put(imgobjectToUpload);
			}
			
			if(isHavepic3){
				int nQuality = 20;
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				bmp3.compress(Bitmap.CompressFormat.JPEG, nQuality,
						byteArrayOutputStream);
				byte[] arrayimg = byteArrayOutputStream.toByteArray();
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String encodeimg = Base64.encodeToString(arrayimg, 0);
				JSONObject imgobjectToUpload = new JSONObject();
				imgobjectToUpload.put("filename", "pic3.jpg");
				imgobjectToUpload.put("content", encodeimg);
				jsonArray.put(imgobjectToUpload);
			}
			
			jsonObj.put("attachPhotos", jsonArray);
			Log.e("jsonObj", jsonObj.toString());
			// Sent as UTF-8 bytes; an UnsupportedEncodingException lands in the second catch below
			// and no request is made.
			ByteArrayEntity entity = new ByteArrayEntity(
					jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));

			// The base address comes from the cache at send time, so it follows whatever server
			// the cache currently holds; with none cached, the built-in reach host is used.
			String reachIP = MainApplication.mApp.getCache().getAMReachNewIP();
			String url = (reachIP != null ? reachIP : SystemUtility.AMReachNewIP) + "/uac/feedback";// 动态获取服务器地址
			// A new client for every send, using the SSL socket factory supplied by SystemUtility.
			AsyncHttpClient client = new AsyncHttpClient();

			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			client.post(MainApplication.mApp, url, entity,
					"application/json", new JsonHttpResponseHandler() {
						// Shows the success dialog, then sets isSuccess. Its OK button calls
						// onBack, which reads the flag; the user has to tap first, so the flag is
						// already set by then.
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("onSuccess", "statusCode:" + statusCode);
							showResultDialog(R.string.feedback_succ);
							isSuccess = true;
						}

						// Keeps isSuccess false, so leaving afterwards saves the draft for another
						// try.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable e,
								org.json.JSONObject errorResponse) {
							super.onFailure(statusCode, headers, e,
									errorResponse);
							Log.e("onFailure", "statusCode:" + statusCode);
							Log.e("onFailure", "errorResponse:" + errorResponse);
							ToastUtil.showToast(R.string.feedback_sentfailed);
							
							isSuccess = false;
						};

					});
		} catch (JSONException e) {
			// A JSON error while building the body is only printed: nothing is sent and the user
			// sees no message.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示选中图片的弹框
	 */
	@SuppressLint("NewApi")
	private void showPic(Bitmap bitmap, final int num) {
		// Full-screen black preview of one slot's bitmap, with a close button and a delete button.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.feed_pic_dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		PhotoView photoView = (PhotoView) dialog.findViewById(com.module.wdb80.R.id.photoView);
		dialog.setCanceledOnTouchOutside(false);
		photoView.setImageBitmap(bitmap);

		ImageButton backBtn = (ImageButton) dialog.findViewById(com.module.wdb80.R.id.back);
		ImageButton okBtn = (ImageButton) dialog.findViewById(com.module.wdb80.R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Deleting shifts later pictures down. With three pictures, deleting slot 1 moves
				// bmp2 into slot 1 and bmp3 into slot 2, and slot 3 returns to the add icon. With
				// two, slot 2's picture moves to slot 1 and slot 3 is hidden.
				if (num == 1) {
					if (isHavepic2) {
						if (isHavepic3) {
							isHavepic1 = true;
							isHavepic2 = true;
							isHavepic3 = false;
							bmp1 = bmp2;
							bmp2 = bmp3;
							picImg1.setImageBitmap(bmp1);
							picImg2.setImageBitmap(bmp2);
							picImg3.setImageResource(R.drawable.selnevik_add3);
						} else {
							isHavepic1 = true;
							isHavepic2 = false;
							isHavepic3 = false;
							bmp1 = bmp2;
							picImg1.setImageBitmap(bmp2);
							picImg2.setImageResource(R.drawable.selnevik_add3);
							picImg3.setImageResource(R.drawable.selnevik_add3);
							picImg3.setVisibility(View.GONE);
						}
					} else {
						// Only one picture: every slot returns to the add icon and slots 2 and 3
						// are hidden, leaving slot 1 as the only add button.
						isHavepic1 = false;
						isHavepic2 = false;
						isHavepic3 = false;
						picImg1.setImageResource(R.drawable.selnevik_add3);
						picImg2.setImageResource(R.drawable.selnevik_add3);
						picImg3.setImageResource(R.drawable.selnevik_add3);
						picImg2.setVisibility(View.GONE);
						picImg3.setVisibility(View.GONE);
					}
				} else  if (num == 2){
					// Deleting slot 2 while slot 3 is filled moves bmp3 into slot 2 and resets
					// slot 3 to the add icon.
					if (isHavepic3) {
						isHavepic2 = true;
						isHavepic3 = false;
						bmp2 = bmp3;
						picImg2.setImageBitmap(bmp3);
						picImg3.setImageResource(R.drawable.selnevik_add3);
					} else {
						isHavepic2 = false;
						isHavepic3 = false;
						picImg2.setImageBitmap(bmp3);
						picImg2.setImageResource(R.drawable.selnevik_add3);
						picImg3.setImageResource(R.drawable.selnevik_add3);
						picImg3.setVisibility(View.GONE);
					}
				}else  if (num == 3){
					// Slot 3 returns to the add icon and stays visible as the next add button.
					isHavepic3 = false;
					picImg3.setImageResource(R.drawable.selnevik_add3);
				}
			}
		});
	}

	/**
	 * 发送成功或者失败显示弹框
	 * 
	 * @param text
	 */
	private void showResultDialog(int text) {
		// 使用自定义dialog
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		// Full-screen dialog. Its OK button empties the shared picture list before onBack, so
		// after a successful send no pictures are restored on the next visit.
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.w120s_dialog_shared_setting);
		dialog.setCanceledOnTouchOutside(false);

		TextView txt_content = (TextView) dialog
				.findViewById(R.id.text_content);
		txt_content.setText(text);

		Button ok = (Button) dialog.findViewById(R.id.btn);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The isShowing check makes a second tap after dismissal do nothing, so onBack
				// runs once.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					mfeedBack.clear();
					onBack();
				}

			}
		});
	}

	/**
	 * 选择图片的弹框
	 */
	private void showChooseDialog() {
		// 实例化SelectPicPopupWindow
		menuWindowSelectPic = new SelectPicPopupWindow(getActivity(),
				itemsOnClick);
		// Anchors the popup at the bottom centre of a view found in the activity layout, which
		// must therefore contain that id.
		menuWindowSelectPic.showAtLocation((View) getActivity()
				.findViewById(com.module.cloud.R.id.RelativeLayout01),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 选择图片后回调，获得路径，压缩图片
	 */

	@Override
	public void onActivityResult(int requestCode, final int resultCode,
			final Intent intent) {
		// Camera result: tempFile is pointed back at the slot's file from count. The URI is
		// rebuilt the same way takePicture built it, so it names the file the camera wrote. A
		// non-OK result leaves the slot unchanged.
		switch (requestCode) {
		case RESULT_CAPTURE:// 照相返回
			if (Activity.RESULT_OK == resultCode) {
				if(count == 1){
					tempFile = tempFile1;
				}else if(count == 2){
					tempFile = tempFile2;
					
				}else if(count == 3){
					tempFile = tempFile3;
				}
				Uri mPhotoUri=null;
                if (Build.VERSION.SDK_INT >= 24) {
                    mPhotoUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider",
                            tempFile);
                } else {
                    mPhotoUri = Uri.fromFile(tempFile);
                }

				if (mPhotoUri == null) {
					return;
				}
				
				setImagView(mPhotoUri);
				
				// This break ends an OK capture; the outer break covers a cancelled one.
				break;
			}
			break;
		case RESULT_PICK:// 相册选取返回
			if (Activity.RESULT_OK == resultCode) {
				// Gallery result: the picture is decoded from the returned URI. The resolved file
				// is used only for reading EXIF rotation, so if it is null the picture stays
				// unrotated.
				Uri mPhotoUri = intent.getData();
				if (mPhotoUri == null) {
					return;
				}
				tempFile = getFileFromMediaUri(getActivity(), mPhotoUri);
			
				setImagView(mPhotoUri);
				
			}

			break;

		default:
			break;
		}
		// The two early returns above skip this super call.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 给布局文件加载图片并赋值以及设置是否有图片标志位
	 * 
	 * @param mPhotoUri
	 */
	public void setImagView(Uri mPhotoUri) {

		// Decodes the photo at reduced size, applies its EXIF rotation and places it in slot
		// count. Filling slot 2 also sets the flag for slot 1 and reveals slot 3. Filling slot 3
		// reveals nothing further. If decoding fails, the slot is left as it was.
		Bitmap bitmap = null;
		try {
			bitmap = getBitmapFormUri(getActivity(), mPhotoUri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return;
		}
		int degree = tempFile != null ? getBitmapDegree(tempFile.getAbsolutePath()) : 0;
		bitmap = rotateBitmapByDegree(bitmap, degree);
		
		if(count ==1){
			isHavepic1 = true;
			bmp1 = bitmap;
			picImg1.setImageBitmap(bitmap);
			picImg2.setVisibility(View.VISIBLE);
		}else if(count ==2){
			bmp2 = bitmap;
			isHavepic1 = true;
			isHavepic2 = true;
			picImg2.setImageBitmap(bitmap);
			picImg3.setVisibility(View.VISIBLE);
		}else if(count ==3){
			isHavepic1 = true;
			isHavepic2 = true;
			isHavepic3 = true;
			picImg3.setImageBitmap(bitmap);
			bmp3 = bitmap;
		}

	}

	/**
	 * 权限问题
	 */

	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;

	/**
	 * 权限
	 */
	private void autoObtainCameraPermission() {

		// From Android 6 both camera and read-storage permission must be granted at run time. If
		// either is missing, a hint toast appears when the camera was denied before, and the
		// answer arrives in onRequestPermissionsResult. On older versions the install-time grant
		// is enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(
							getActivity(),
							Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				takePicture();
			} else {

				if (ActivityCompat.shouldShowRequestPermissionRationale(
						getActivity(), Manifest.permission.CAMERA)) {
					ToastUtil.showToast(com.module.wdb80.R.string.permission_camera3);
				}
				requestPermissions(new String[] {
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE },
						CAMERA_PERMISSIONS_REQUEST_CODE);
			}

		} else {
			takePicture();
		}
	}

	/**
	 * 判断是否有 Sd 卡
	 *
	 * @return has sdCard will return true other false
	 */
	public static boolean hasSdcard() {
		// True only when external storage is mounted for reading and writing.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case CAMERA_PERMISSIONS_REQUEST_CODE: {
			// Only grantResults[0] decides, which is CAMERA in the request order above; on a grant
			// the photo is taken directly.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();

			} else {

				ToastUtil.showToast(com.module.wdb80.R.string.permission_camera1);
			}
			break;
		}
		}
	}

	/**
	 * 调用相机功能
	 */
	private void takePicture() {
		// The full-size photo is written to the slot's file through EXTRA_OUTPUT. onActivityResult
		// rebuilds the same URI from count, so count must still name this slot when the result
		// returns.
		if (hasSdcard()) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			 if(count == 1){
					tempFile = tempFile1;
				}else if(count == 2){
					tempFile = tempFile2;
					
				}else if(count == 3){
					tempFile = tempFile3;
				}
			Uri mPhotoUri=null;
            if (Build.VERSION.SDK_INT >= 24) {
                mPhotoUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider",
                        tempFile);
            } else {
                mPhotoUri = Uri.fromFile(tempFile);
            }
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(intent, RESULT_CAPTURE);
		} else {
			ToastUtil.showToast(com.module.wdb80.R.string.permission_camera2);
		}
	}

	/**
	 * 根据Uri加载bitmap
	 * 
	 * @param activity
	 * @param uri
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getBitmapFormUri(Activity activity, Uri uri)
			throws FileNotFoundException, IOException {
		// Two passes: the first reads only the image bounds, and the second decodes pixels. The
		// stream is opened again because the first pass consumed it. A width or height of -1 means
		// the header could not be decoded, so null is returned.
		InputStream input = activity.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;

		// Target box of 480 by 800. A 3000 by 4000 portrait uses the height branch: 4000 / 800 =
		// 5, which decodes at a quarter size, 750 by 1000.
		final float hh = 800f;// 这里设置高度为800f
		final float ww = 480f;// 这里设置宽度为480f
		// 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: a 4000×3000 image gives 4000 / 480 = 8.33, so be = 8. BitmapFactory rounds
		// inSampleSize down to a power of two, so be = 6 would decode at 1/4. A square image
		// takes the width branch.
		if (originalWidth >= originalHeight && originalWidth > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (originalWidth / ww);
		} else if (originalWidth < originalHeight && originalHeight > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (originalHeight / hh);
		}
		if (be <= 0)
			be = 1;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = be;// 设置缩放比例
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		input = activity.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		// The sampled bitmap then passes through quality compression, which re-decodes it from
		// JPEG.
		return compressImage(bitmap);// 再进行质量压缩
	}

	/**
	 * 压缩图片
	 * 
	 */
	public static Bitmap compressImage(Bitmap image) {
		// Lowers JPEG quality until the encoded size is at most 100 KB. The first loop pass
		// encodes at 100 again before the decrements start, so the qualities tried run 100, 100,
		// 90, 80 and so on. Integer division means 103423 bytes (101 * 1024 - 1) still counts as
		// 100 KB and stops the loop.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Returns a new bitmap decoded from the final JPEG bytes, with the same dimensions but the
		// compression loss baked in.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	@SuppressLint("NewApi")
	public static File getFileFromMediaUri(Context context, Uri uri) {
		// Content URIs are resolved through the media DATA column, and the result is null when the
		// column or row is missing. File URIs have their prefix stripped. Any other scheme gives
		// null.
		if (uri.getScheme().toString().compareTo("content") == 0) {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor != null) {
				String filePath = null;
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (cursor.moveToFirst() && index >= 0) {
					filePath = cursor.getString(index);
				}
				cursor.close();

				if (filePath != null) {
					return new File(filePath);
				}
			}
		} else if (uri.getScheme().toString().compareTo("file") == 0) {

			return new File(uri.toString().replace("file://", ""));
		}
		return null;
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270. Mirrored
	 * orientations, a missing tag and read errors all give 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片纠正到正确方向
	 *
	 * @param degree
	 *            ： 图片被系统旋转的角度
	 * @param bitmap
	 *            ： 需纠正方向的图片
	 * @return 纠向后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// A rotate of 0 degrees is still passed through createBitmap, which can hand back the same
		// bitmap object.
		matrix.postRotate(degree);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		Bitmap newBitmap = null;
		try{
			// If there is not enough memory for the rotated copy, the original is returned
			// unrotated.
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}catch(OutOfMemoryError oe){
		}

		if (newBitmap != null) {
		} else {
			newBitmap = bitmap;
		}
		// The source is recycled only when a separate bitmap was produced; recycling the returned
		// object would leave the caller with an unusable bitmap.
		if (bitmap != newBitmap) {
			bitmap.recycle();
		}
		return newBitmap;
	}
	@Override
	public boolean onBack() {
		// After a successful send the cached draft is reset, with "failed" as a topic token that
		// initView does not match. Otherwise the current topic, title and message are cached for
		// the next visit.
		if(isSuccess){
			mApp.getCache().setTitleFeedback("");
			mApp.getCache().setContentFeedback("");
			mApp.getCache().setAboutFeedback("failed");
		}else{
			String title = titleEt.getText().toString();
			String content = et_feedback_input.getText().toString();
	
			mApp.getCache().getAboutFeedback();
	
			if(product.isChecked()){
				mApp.getCache().setAboutFeedback("Product_sm");
			}else if(cloud_service.isChecked()){
				mApp.getCache().setAboutFeedback("Cloud_Service");
			}
			
			mApp.getCache().setTitleFeedback(title);
			mApp.getCache().setContentFeedback(content);
		}
		
		if(isSuccess){
			
		}else{
			// Rebuilds the shared list from the highest filled flag, relying on filled slots
			// forming a prefix. With no picture the list stays empty. After a success it is left
			// as showResultDialog emptied it.
			mfeedBack.clear();
			if(isHavepic3){
				mfeedBack.clear();
				mfeedBack.add(bmp1);
				mfeedBack.add(bmp2);
				mfeedBack.add(bmp3);
			}else if(isHavepic2){
				mfeedBack.clear();
				mfeedBack.add(bmp1);
				mfeedBack.add(bmp2);
			}else if(isHavepic1){
				mfeedBack.clear();
				mfeedBack.add(bmp1);
			}
		}

		// Returns to the previous fragment; returning true reports the back press as handled.
		fm.popBackStack();
		return true;
	}
}
