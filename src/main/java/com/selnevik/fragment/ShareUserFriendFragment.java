/*
 * Shows one share recipient, taken from mApp.SHARE_USER, with that person's name or alias, icon
 * and a list of the owner's devices. Each device row marks whether it is shared with this
 * recipient and shows the access level and schedule. onCreateView builds the views first, then
 * onResume loads the device list and this user's share entries from mApp and calls
 * updateAccessList to rebuild userList and refresh the adapter; a ViewUpdateShareDevice event
 * repeats that refresh. Tapping a row opens AcessSettingFragment for that device. Going back sends
 * the edited alias for every shared device, and the remove button, after confirmation, deletes
 * every share for the user and pops the fragment.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.ViewUpdateShareDevice;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ShareUserFriendFragment extends SelnevikBaseFragment implements
		View.OnClickListener {
	private final static Log LOG = Log.getLog();
	
	private View view;

	private ListView shares_listView;

	/**
	 * Recipient id, read once per view creation; it is the key into the share map, the text of
	 * userEmail_tv and the "whom" argument of every request sent from here.
	 */
	private String user;
	private ArrayList<Account> accountsList = new ArrayList<Account>();
	/**
	 * Rows of the adapter, rebuilt on each onResume from accounts with auth 0 whose gid is not
	 * "noDevices".
	 */
	private ArrayList<Account> MyList = new ArrayList<Account>();
	private ArrayList<Account> MySharesList = new ArrayList<Account>();
	/**
	 * Share map from mApp keyed by user; lShareDevices holds this user's entry, or a fresh empty
	 * list when there is none, so the adapter loops never see null.
	 */
	private Map<String, List<AMShareDevice>> myShareList;
	/**
	 * Device ids copied from lShareDevices by updateAccessList; they drive the row checkmark, the
	 * delete loop and the alias loop in onBack.
	 */
	private List<String> userList = new ArrayList<String>();
	private TextView userEmail_tv;
	private RoundedImageView userIcon;
	private FragmentManager ftm;
	private myAdapter myAdapter_2;
	private EditText userName_ed;
	private ImageView userName_iv;
	private Button remove_user_btn;
	/**
	 * Confirmation dialog, kept in a field so the button listeners created in delShareUser can
	 * dismiss it.
	 */
	private Dialog build;
	private List<AMShareDevice> lShareDevices = new ArrayList<AMShareDevice>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; while registered the bus delivers
		// ViewUpdateShareDevice to onEvent.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initView looks up children in it and the keyboard code uses its
		// window token.
		view = inflater.inflate(R.layout.selnevik_frag_sharefriend, null);
		ftm = getActivity().getSupportFragmentManager();
		user = mApp.SHARE_USER;
		// Both must run before onResume, which writes into the views that initView assigns.
		initActionTitle();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Cleared first so repeated resumes do not add rows twice. For example, an account with
		// auth 0 and gid "abc" is kept, while an account with auth 1, or one whose gid is
		// "noDevices", is skipped.
		MyList.clear();
		accountsList = mApp.AccountManager.getAccountList();
		for (int i = 0; i < accountsList.size(); i++) {
			int auth = accountsList.get(i).getAuth();
			if (auth == 0 && !accountsList.get(i).getGid().equals("noDevices")) {
				MyList.add(accountsList.get(i));
			}
		}
		myShareList = mApp.getSareList();
		lShareDevices = myShareList.get(user);
		if (lShareDevices == null) {
			lShareDevices = new ArrayList<AMShareDevice>();
		}
		// An adapter is created only when at least one device qualifies; otherwise
		// updateAccessList skips the notify and the height calculation returns early if the list
		// has no adapter.
		if (MyList != null && MyList.size() != 0) {
			myAdapter_2 = new myAdapter();
			shares_listView.setAdapter(myAdapter_2);
		}
		
		// Starts with the raw user id; every non-empty alias overwrites it, so the last one wins.
		// For aliases "", "Ann", "Bob" the field shows "Bob".
		userName_ed.setText(user);
		for (int i = 0; i < lShareDevices.size(); i++) {
			String myAlias = lShareDevices.get(i).getShareAlias();
			if (myAlias != null && myAlias.length() != 0) {
				userName_ed.setText(myAlias);
			}
		}
		// Publishes the shown name in mApp.SHARE_NAME.
		mApp.SHARE_NAME = userName_ed.getText().toString();
		// The icon changes only when the cache holds a non-empty path for this user.
		String fileUri = mApp.getCache().getAccountImageURI(user);
		if (fileUri != null && !fileUri.isEmpty()) {
			Uri uri = Uri.fromFile(new File(fileUri));
			userIcon.setImageURI(uri);
		}

		// Runs last so userList matches the lShareDevices list just loaded.
		updateAccessList();
	}

	public void onEvent(ViewUpdateShareDevice event){
		// Rebuilds from the current lShareDevices field; it does not read mApp's share map again.
		updateAccessList();		
	}

	/**
	 * Copies each share entry's device id into userList, then redraws the rows and resizes the
	 * list to fit them.
	 */
	private void updateAccessList() {
		if (lShareDevices == null)
			return;
		userList.clear();
		for (int i = 0; i < lShareDevices.size(); i++) {
			String dd = lShareDevices.get(i).getDeviceId();
			userList.add(dd);
		}
		if (myAdapter_2 != null)
			myAdapter_2.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(shares_listView);
	}

	/**
	 * Caches the row's child views in the convertView tag; isChecked is set again on every bind.
	 */
	class ViewHolder {
		ImageView dev_iv;
		LinearLayout acess_itme_rl;
		TextView ac_tv;
		ImageView videosCheckbox;
		private boolean isChecked;
		TextView access_admin;
		TextView week_tv;
		TextView time_tv;
		RelativeLayout setShareitme_rl;
	}

	/**
	 * Binds MyList rows and reads lShareDevices and userList at bind time, so notifyDataSetChanged
	 * is enough to show new share state.
	 */
	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MyList.size();
		}

		@Override
		public Object getItem(int position) {
			return MyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and looks up the children only for a new row; a recycled row takes them
			// from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.selnevik_addfriend_itme, null);

				holder.dev_iv = (ImageView) convertView
						.findViewById(R.id.selnevik_icon_iv);
				holder.videosCheckbox = (ImageView) convertView
						.findViewById(R.id.videosCheckbox2);
				holder.week_tv = (TextView) convertView.findViewById(R.id.device_week);
				holder.time_tv = (TextView) convertView.findViewById(R.id.device_time);
				holder.acess_itme_rl = (LinearLayout) convertView
						.findViewById(R.id.itme_ly);
				holder.setShareitme_rl = (RelativeLayout) convertView
						.findViewById(R.id.access_itme_set);
				holder.access_admin = (TextView) convertView.findViewById(R.id.device_admin);							
				holder.ac_tv = (TextView) convertView.findViewById(R.id.device_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Account info = MyList.get(position);
			final String gid = info.getGid();
			String alias = info.getNickName();
			info.getModel();

			// The first matching gid check chooses the device icon and default name.
			if (SystemUtility.isPT180HDevice(gid) || SystemUtility.isPT180Device(gid)) {
				holder.dev_iv.setImageResource(R.drawable.superapp_share_pt180);
				holder.ac_tv.setText(getString(R.string.pt180_name));
			} else if (SystemUtility.isK1Device(gid)) {
				holder.dev_iv.setImageResource(R.drawable.superapp_share_k1);
				holder.ac_tv.setText(getString(R.string.k1_name));
			}
			else if (SystemUtility.isK2Device(gid)) {
				holder.dev_iv.setImageResource(R.drawable.superapp_share_k1);
				holder.ac_tv.setText(getString(R.string.k2_name));
			}
			else if (SystemUtility.isDB20Device(gid)) {
				holder.dev_iv.setImageResource(R.drawable.superapp_share_db20);
				holder.ac_tv.setText(getString(R.string.db20_name));
			}
			else if (SystemUtility.isDB30Device(gid)) {
				holder.dev_iv.setImageResource(R.drawable.superapp_share_db30);
				holder.ac_tv.setText(getString(com.module.wdb80.R.string.wdb80_name));
			}

			// A nickname replaces the default device name
			if (alias != null && alias.length() != 0) {
				holder.ac_tv.setText(alias);
			}
			// Hides the share widgets first because rows are recycled; the loop below shows only
			// what a matching share entry needs.
			holder.videosCheckbox.setVisibility(View.INVISIBLE);
			holder.week_tv.setVisibility(View.GONE);
			holder.time_tv.setVisibility(View.GONE);
			holder.access_admin.setVisibility(View.GONE);
			// Every share entry whose device id equals this row's gid sets the access label, and
			// general access also fills in the schedule.
			for (int j = 0; j < lShareDevices.size(); j++) {
				String devid = lShareDevices.get(j).getDeviceId();
				if (devid.equals(gid)) {
					holder.videosCheckbox.setVisibility(View.VISIBLE);
					holder.access_admin.setVisibility(View.VISIBLE);
					String auth = lShareDevices.get(j).getAuth();
					if (auth.equals(SystemUtility.AM_AUTH_ADVANCE)) { // 创始人
						holder.access_admin
								.setText(getString(com.module.base.R.string.selnevik_left_share_access_set_admin));
					} else if (auth.equals(SystemUtility.AM_AUTH_GENERAL)) {// 分享用户
						holder.time_tv.setVisibility(View.VISIBLE);
						holder.time_tv.setText("");
						holder.access_admin
								.setText(getString(com.module.base.R.string.selnevik_left_share_access_set_admin_user));
						String day = lShareDevices.get(j).getDay();
						String time = lShareDevices.get(j).getTime();
						String period = lShareDevices.get(j).getPeriod();
						// A time such as "0800-1730" is shown as "08:00-17:30".
						if (time != null && time.length() != 0) {
							holder.time_tv.setText(getTimeFormat(time));
							holder.time_tv.setVisibility(View.VISIBLE);
						}
						// A non-empty period replaces the time text in time_tv with the formatted
						// date range and hides week_tv. week_tv can still be shown again below if
						// day is set.
						if (period != null && period.length() != 0) {
							holder.time_tv.setVisibility(View.VISIBLE);
							holder.week_tv.setVisibility(View.GONE);
							holder.time_tv
									.setText(getDateFormat(period, devid));
						}

						if ((time != null && time.length() != 0)
								|| (day != null && day.length() != 0)
								|| (period != null && period.length() != 0)) {
							// Each digit maps to a weekday string, so "135" gives the Mon, Wed and
							// Fri strings joined by ", ". A character outside 1–7 adds no name but
							// still adds the separator.
							if (day != null && day.length() != 0) {
								String sDay = "";
								for (int i = 0; i < day.length(); i++) {
									char c = day.charAt(i);
									if ("7".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_sun);
									}
									if ("1".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_mon);
									}
									if ("2".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_Tue);
									}
									if ("3".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_Wed);
									}
									if ("4".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_thu);
									}
									if ("5".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_fri);
									}
									if ("6".equals(c + "")) {
										sDay += getString(com.module.base.R.string.selnevik_sat);
									}
									if (i < day.length() - 1) {
										sDay += ", ";
									}
								}
								holder.week_tv.setText(sDay);
								holder.week_tv.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}


			// userList holds the same ids as lShareDevices, so a row is checked exactly when this
			// device is shared with the user.
			if (userList.contains(gid)) {
				holder.isChecked = true;
			} else {
				holder.isChecked = false;
			}
			if (holder.isChecked) {
				holder.videosCheckbox
						.setImageResource(R.drawable.superapp_share_black_shareto);
				holder.videosCheckbox.setVisibility(View.VISIBLE);
			}
			// The listener captures this row's gid. It stores the gid in mApp.SHARE_GID and then
			// replaces content_frame. The back stack entry lets the user return here, which runs
			// this fragment's view setup and onResume again.
			holder.setShareitme_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mApp.SHARE_GID = gid;
					AcessSettingFragment itme = new AcessSettingFragment();
					FragmentTransaction fragmentTransaction = ftm
							.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, itme);
					fragmentTransaction
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			});
			return convertView;
		}

	}

	/**
	 * Assigns the view fields, wires the name editor and buttons, and shows the user id in the
	 * email line.
	 */
	private void initView() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_ffffff);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);//白色
		MySharesList.clear();
		shares_listView = (ListView) view
				.findViewById(R.id.selnevik_shares_listView);

		userEmail_tv = (TextView) view.findViewById(com.module.wdb80.R.id.userEmail_tv);
		userIcon = (RoundedImageView) view.findViewById(R.id.profile_image);
		userName_ed = (EditText) view.findViewById(R.id.user_name);
		ByteLimitWatcher tWatcher = new ByteLimitWatcher(userName_ed);
		userName_ed.addTextChangedListener(tWatcher);
		// On Done, focus moves to the pencil image so the editor loses focus, and the keyboard is
		// hidden. Returning false lets the default editor handling continue.
		userName_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					userName_iv.setFocusable(true);
					userName_iv.setFocusableInTouchMode(true);
					userName_iv.requestFocus();
					userName_iv.findFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		// Assigned after the editor listener is registered, which is fine because that listener
		// reads the field only when the action fires.
		userName_iv = (ImageView) view.findViewById(R.id.userName_iv);

		userName_iv
				.setColorFilter(getResources().getColor(R.color.SharesBack));
		userName_iv.setOnClickListener(this);
		remove_user_btn = (Button) view
				.findViewById(R.id.remove_user);
		remove_user_btn.setOnClickListener(this);
		userEmail_tv.setText(user);
	}

	/**
	 * Restyles the activity's shared title bar: white background, black back arrow, hidden title
	 * and right button. The back arrow is routed to this fragment's onClick.
	 */
	private void initActionTitle() {
		RelativeLayout action = (RelativeLayout) getActivity()
				.findViewById(R.id.smaons_action_title);
		action.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
		ImageView back = (ImageView) getActivity().findViewById(
				R.id.titleBack_iv);
		back.setImageResource(R.drawable.superapp_home_black_back);
		TextView titleName = (TextView) getActivity().findViewById(
				R.id.titleName_tv);
		titleName.setVisibility(View.GONE);
		back.setOnClickListener(this);
		ImageButton right_btn = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		right_btn.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBack_iv:
			onBack();
			break;
		case R.id.userName_iv:
			// Gives the editor focus, puts the cursor after the existing text and opens the
			// keyboard.
			userName_ed.setFocusable(true);
			userName_ed.setFocusableInTouchMode(true);
			userName_ed.requestFocus();
			userName_ed.findFocus();
			userName_ed.setSelection(userName_ed.getText().length());
			InputMethodManager imm = (InputMethodManager) userName_ed
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(userName_ed, 0);
			break;
		case R.id.access_icon_name_ly:
			userName_iv.setFocusable(true);
			userName_iv.setFocusableInTouchMode(true);
			userName_iv.requestFocus();
			userName_iv.findFocus();
			InputMethodManager imm1 = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		// Opens the confirmation dialog; nothing is deleted until the user confirms there.
		case R.id.remove_user:
			 delShareUser();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen confirmation dialog. The button named btn_canceled is labelled "yes"
	 * and performs the deletion, while btn_sure is labelled "no" and only dismisses.
	 */
	private void delShareUser() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();

		Window dialogWindow = build.getWindow();
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(R.layout.pt180_dialog_custom);
		TextView contentText = (TextView) build
				.findViewById(R.id.content_text);
		TextView remind_text = (TextView) build.findViewById(R.id.remind_text);
		contentText.setText(com.module.base.R.string.selnevik_left_del_share_user_title);
		remind_text.setText(getString(R.string.selnevik_reminder));
		Button btn_canceled = (Button) build
				.findViewById(R.id.custom_dialog_cancel);
		Button btn_sure = (Button) build.findViewById(R.id.custom_dialog_ok);
		btn_canceled.setTextColor(getResources().getColor(
				R.color.toggle_offColor));
		btn_canceled.setBackground(getResources().getDrawable(
				com.module.cloud.R.drawable.pt180_btn_share_white_selector));
		btn_sure.setTextColor(getResources().getColor(com.module.base.R.color.white));
		btn_sure.setBackground(getResources().getDrawable(
				R.drawable.pt180_btn_wifi_blue_selector));
		btn_sure.setText(getString(com.module.base.R.string.selnevik_no));
		btn_canceled.setText(getString(com.module.base.R.string.selnevik_yes));
		
		btn_canceled.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty user id skips all removal, yet the dialog still closes and the fragment
				// still pops after the delay.
				if (!user.equals("") && user.length() != 0) {
					// Sends one delDevice call for each device id shared with this user.
					for (int i = 0; i < userList.size(); i++) {
						String item = userList.get(i);
						delDevice(item, user);
					}
					mApp.getSareUserList().remove(user);	
					// Clears the cached icon path so the recipient's picture is not reused.
					mApp.getCache().setAccountImageURI(user, "");
				}				
				build.dismiss();
				SelnevikDialog.showUploading.selnevik_cloud_show();				
				// The requests are not awaited: the uploading indicator shows, and message 3
				// closes it and pops the fragment after 1500 ms.
				handler.sendEmptyMessageDelayed(3, 1500);
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();

			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	@Override
	public boolean onBack() {
		// Sends the editor's current text as the alias for each shared device, even if it is
		// unchanged, as one request per device id.
		if (!user.equals("") && user.length() != 0) {
			String name = userName_ed.getText().toString();
			for (int i = 0; i < userList.size(); i++) {
				setShareAlias(userList.get(i), name, user);
			}
		}
		try {
			// Blocks the calling thread for 200 ms before popping.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ftm.popBackStack();		
		return super.onBack();
	}

	@Override
	public void setShareAlias(String gid, String nickName, String whom) {

		try {
			// The nickname goes through getCheckType and is then URL-encoded as UTF-8, which Java
			// always supports, so the catch is not expected to run.
			nickName = SystemUtility.getCheckType(nickName);
			nickName = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Builds the request URL from recipient, device id and encoded alias and sends it as a GET
		// with the custom SSL socket factory. Both the success and failure callbacks do nothing.
		String sharAlias = SystemUtility.setShareAlias2(whom, gid, nickName);
		AsyncHttpClient get = new AsyncHttpClient();
		get.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		get.get(sharAlias, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});

	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
	 * handles only message 3, sent by the delete confirmation.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {	
			case 3:
				SelnevikDialog.showUploading.close() ;
				ftm.popBackStack();	
				break;
			}
		}
	};

	/**
	 * Expects "HHMM-HHMM" and puts a colon after the first two characters of each half. The input
	 * must contain "-" and each half must have at least two characters, or substring throws.
	 */
	private String getTimeFormat(String timeString) {
		String week = "";
		if (timeString == null || timeString.length() == 0)
			return week;
		String starTime = timeString.substring(0,
				timeString.indexOf("-"));
		String endTime = timeString.substring(
				timeString.indexOf("-") + 1, timeString.length());

		String newStar = starTime.substring(0, 2)
				+ ":" + starTime.substring(2, starTime.length());
		String newEnd = endTime.substring(0, 2) + ":"
				+ endTime.substring(2, endTime.length());
		timeString = newStar + "-" + newEnd;
		return timeString;
	}

	/**
	 * Splits "YYYYMMDD-YYYYMMDD" into year (4), month (2) and day (the rest) for each side. Empty
	 * input, the string "null" or text without "-" returns "".
	 */
	private String getDateFormat(String timeString, String gid) {
		String yymdd = "/";
		if (timeString == null || timeString.length() == 0
				|| timeString.equals("null"))
			return "";
		if (!timeString.contains("-"))
			return "";
		String starDate = timeString.substring(0,
				timeString.indexOf("-"));
		String endDate = timeString.substring(
				timeString.indexOf("-") + 1, timeString.length());

		String starY = starDate.substring(0, 4);
		String starM = starDate.substring(4, 6);
		String starD = starDate.substring(6, starDate.length());
		String endY = endDate.substring(0, 4);
		String endM = endDate.substring(4, 6);
		String endD = endDate.substring(6, starDate.length());

		String starFormat = "";
		String endFormat = "";
		String tiemFormat = MainApplication.mApp.getCache()
				.getDeviceTime(gid);
		// The cached time setting for the device picks the order: "0" gives Y/M/D, "1" gives
		// M/D/Y, and any other value gives D/M/Y, all joined with "/".
		if (tiemFormat.equals("0")) {
			starFormat = starY + yymdd + starM + yymdd + starD;
			endFormat = endY + yymdd + endM + yymdd + endD;

		} else if (tiemFormat.equals("1")) {
			starFormat = starM + yymdd + starD + yymdd + starY;
			endFormat = endM + yymdd + endD + yymdd + endY;
		} else {
			starFormat = starD + yymdd + starM + yymdd + starY;
			endFormat = endD + yymdd + endM + yymdd + endY;
		}
		timeString = starFormat + "-" + endFormat;
		return timeString;
	}

	/**
	 * Gives the ListView an explicit height that fits all rows. Each row is measured by the
	 * adapter, 15 is added to its height, and the divider height is added between rows. For 3 rows
	 * of 100 with divider 2: 3*115 + 2*2 = 349.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight() + 15; // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}
