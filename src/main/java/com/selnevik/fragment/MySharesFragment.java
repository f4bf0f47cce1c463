/*
 * Shows, for the signed-in user, the people they share devices with and which devices each person
 * gets, split by access level. Each resume fetches the share list over HTTPS. getShareList then
 * parses it into the application-wide map of email to AMShareDevice lists and into an ordered list
 * of emails, and myAdapter renders one row per email. Each row embeds two inner ListViews, fed by
 * myShareAdminAdapter for advanced-auth devices and myShareUserAdapter for the rest, and
 * setListViewHeightBasedOnChildren sizes them so every item shows. The fragment registers on the
 * event bus in onCreate and unregisters in onDestroy.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.event.ViewUpdateShareDevice;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.ShareAddSharingActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySharesFragment extends SelnevikBaseFragment implements View.OnClickListener{
	private static final Log LOG = Log.getLog();
    private ListView userShareList_lv;
    private TextView noShare;
    private myAdapter myadapter;
    private View view;
    /**
     * Refers to the application's shared map from user email to that user's shared devices. It is
     * re-read from mApp in onResume and emptied in onCreateView, so entries persist across resumes
     * but not across view recreation.
     */
    private Map<String,List<AMShareDevice>> myShareList;
    /**
     * Emails in the order first seen in responses, which gives myAdapter's row count and order. It
     * is cleared only in initView, so repeated resumes rely on the contains check in getShareList
     * to avoid duplicate rows.
     */
    private List<String> userList = new ArrayList<String>();
    private String email;
    private RelativeLayout noShare_rl;
    private ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	EventBusFactory.getInstance().register(this);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts from an empty application-wide share map; onResume then refills it
        // from the server.
        view = inflater.inflate(R.layout.selnevik_frag_myshares, null);
        mApp.getSareList().clear();
        initActionTitle();
        initView();
        return view;
    }

    private void initView() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(),255255255);
        progressBar = (ProgressBar) view.findViewById(R.id.aw1_share_pbar);
        // The spinner stays visible until getShareList finishes parsing or the request fails.
        progressBar.setVisibility(View.VISIBLE);
        noShare_rl = (RelativeLayout) view.findViewById(R.id.no_share_rl);
        noShare_rl.setVisibility(View.GONE);
        userList.clear();
		email = mApp.getCache().getUsername();
		userShareList_lv = (ListView) view.findViewById(R.id.user_share_lv);
		noShare = (TextView) view.findViewById(R.id.no_share);
		noShare.setVisibility(View.VISIBLE);
		myadapter = new myAdapter();
		userShareList_lv.setAdapter(myadapter);
	}

	@Override
	public boolean onBack() {
	    // Pops this fragment's transaction first, so a row click that added
	    // ShareUserFriendFragment to the back stack can return here the same way.
	    getFragmentManager().popBackStack();
	    return super.onBack();
	}
	
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.titleBack_iv:
			onBack();	
			break;	
		case com.module.cloud.R.id.action_right_right_image:
			accountsList = MainApplication.AccountManager.getAccountList();
			int userListSize = accountsList.size();
			// stays true when no account can share a device
			boolean auth = true;
			// Accounts are checked in order, and a later match overrides an earlier one: auth 0
			// clears the flag, a gid of "noDevices" sets it again. For example, accounts [auth 0,
			// gid noDevices] end true and show the toast, while [gid noDevices, auth 0] end false
			// and open the add screen.
			for(int i=0;i<accountsList.size();i++)
			{
				if(accountsList.get(i).getAuth()==0)
				{
					auth = false;
				}
				if(accountsList.get(i).getGid().equals("noDevices")){
					auth = true;
				}
			}
			if(auth)
			{
				ToastUtil.showToast(getString(com.module.base.R.string.selnevik_toast_meiyoukefenxiangshebei));
				return;
			}
			// SHARE_USER is reset to empty and addShareDeviceList is emptied before launch, so the
			// add screen starts with no chosen user or devices; the row click path sets SHARE_USER
			// to an email instead.
			mApp.SHARE_USER = "";
			mApp.addShareDeviceList.clear();
			Intent intent = new Intent(getActivity(),ShareAddSharingActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}
	private void initActionTitle() {
    	showActionTitle();
		// These title views are looked up on the host activity, not on this fragment's view, so
		// the activity layout must contain them. Both the back and add buttons route to this
		// fragment's onClick.
		RelativeLayout title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
	    title.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

	    ImageView back = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        back.setImageResource(R.drawable.superapp_home_black_back);
		TextView backName = (TextView) getActivity().findViewById(R.id.titleName_tv);
	    backName.setTextColor(getResources().getColor(R.color.color_1C2229));
        backName.setVisibility(View.VISIBLE);
        backName.setText(com.module.base.R.string.selnevik_main_left_myshares);
		back.setOnClickListener(this);

		ImageButton more = (ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		more.setImageResource(R.drawable.ic_new_add);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onResume() {
    	// The map is re-bound before the request, so getShareList writes into the application's
    	// current map. The fetch runs on every resume, so returning from the add screen reloads
    	// the list.
    	myShareList = mApp.getSareList();
    	getShareAlias(email);
    	super.onResume();
    }
    private void getShareAlias(String email) {
    	String url = SystemUtility.getShareList2(email);
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
    	client.get(url, new AsyncHttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    		    // Decodes the body with the platform default charset before JSON parsing.
    		    String res = new String(responseBody);
    		    getShareList(res);
    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    				byte[] responseBody, Throwable error) {
    			// On failure only the spinner is hidden. The empty-state layout stays gone and the
    			// list keeps whatever rows it already had.
    			progressBar.setVisibility(View.GONE);
    		}
    	});
	}
    /**
     * Expects a JSON object whose "list" field is a string holding another JSON object with a
     * "shareDevice" array. Each array element is itself parsed from its string form. A null or
     * empty result returns at once and leaves the spinner visible.
     */
    protected void getShareList(String result) {
    	if(result != null && result.length() != 0){
    		try {
    		JSONObject jsonl = new JSONObject(result);
    		String listStr = jsonl.getString("list");

    		JSONObject jsonList = new JSONObject(listStr);
    		JSONArray jsonShare = jsonList.getJSONArray("shareDevice");
    		int len = jsonShare.length();
    		for (int i = 0; i < len; i++) {
    			String share = jsonShare.getString(i);
    			JSONObject jsonShareDevice = new JSONObject(share);
    			// Each known key is copied to its setter on a fresh AMShareDevice. Unknown keys
    			// are ignored, and absent keys leave the field at the object's default.
    			Iterator<?> it = jsonShareDevice.keys();
    			AMShareDevice shareDevice = new AMShareDevice();
    			while (it.hasNext()) {
    				String keyName = it.next().toString();
    				String keyValue = jsonShareDevice.getString(keyName);
    				if (keyName == null) {
    					keyName = "";
    				}
    				if (keyValue == null) {
    					keyValue = "";
    				}

    				if (keyName.equals("auth")) {
    					shareDevice.setAuth(keyValue);
    				} else if (keyName.equals("day")) {
    					shareDevice.setDay(keyValue);
    				} else if (keyName.equals("deviceAlias")) {
    					shareDevice.setDeviceAlias(keyValue);
    				} else if (keyName.equals("deviceID")) {
    					shareDevice.setDeviceId(keyValue);
    				} else if (keyName.equals("period")) {
    					shareDevice.setPeriod(keyValue);
    				} else if (keyName.equals("shareAlias")) {
    					shareDevice.setShareAlias(keyValue);
    				} else if (keyName.equals("timezone")) {
    					shareDevice.setTimeZone(keyValue);
    				} else if (keyName.equals("userEmail")) {
    					shareDevice.setUsetEmail(keyValue);
    				} else if (keyName.equals("time")) {
    					shareDevice.setTime(keyValue);
    				}else if (keyName.equals("modelID")) {
    					shareDevice.setModeID(keyValue);
    				}
    			}
    			// Only the device models tested here are merged into the map; entries with any
    			// other deviceID are parsed and then dropped.
    			if(SystemUtility.isPT180Device(shareDevice.getDeviceId())||SystemUtility.isK1Device(shareDevice.getDeviceId()) ||
    				SystemUtility.isPT180HDevice(shareDevice.getDeviceId()) || SystemUtility.isDB20Device(shareDevice.getDeviceId()) || 
    				SystemUtility.isK2Device(shareDevice.getDeviceId()) || SystemUtility.isDB30Device(shareDevice.getDeviceId())){
	    			List<AMShareDevice> listShareDevice = myShareList
		    					.get(shareDevice.getUsetEmail());
			    	// A null or empty stored list is replaced by a fresh list, which the put below
			    	// then stores under the email.
			    	if (listShareDevice == null
			    			|| listShareDevice.size() == 0) {

			    		listShareDevice = new ArrayList<AMShareDevice>();
			    	}
	
			    	boolean has_device = false;
		    		String deviceName = shareDevice.getShareAlias();
		    		// An entry with the same deviceID is replaced in place, so a refresh updates
		    		// devices rather than duplicating them. Otherwise the device is appended. For
		    		// example, stored [A, B] with incoming B gives [A, B'], and incoming C gives
		    		// [A, B, C].
		    		for (int j = 0; j < listShareDevice.size(); j++) {
		    			if (listShareDevice.get(j).getDeviceId().equals(shareDevice.getDeviceId())) {
		    			   	listShareDevice.set(j, shareDevice);
		    			   	has_device = true;
		    			}
		    		}
		    		if (!has_device) {
		    			listShareDevice.add(shareDevice);
		    		}

	    			myShareList.put(shareDevice.getUsetEmail(), listShareDevice);
	    			// A photo request for an email is sent only the first time that email enters
	    			// userList.
	    			if (!this.userList.contains(shareDevice.getUsetEmail()) ) {
	    			   this.userList.add(shareDevice.getUsetEmail());
	    			   
							SystemUtility.sendGetUserPhoto(shareDevice.getUsetEmail());
	    			}
							
    			}
				}
    		progressBar.setVisibility(View.GONE);
			// The empty state also shows when the fragment is no longer attached to an activity,
			// even if users were parsed.
			if (userList == null || userList.size() == 0 || getActivity() == null) {
				userShareList_lv.setVisibility(View.GONE);
				noShare_rl.setVisibility(View.VISIBLE);
			} else {
				myadapter.notifyDataSetChanged();
				userShareList_lv.setVisibility(View.VISIBLE);
				noShare_rl.setVisibility(View.GONE);
			}
    		} catch (JSONException e) {
    			// Devices merged before the parse error stay in the map. The rows refresh if any
    			// user exists, otherwise the empty state shows.
    			e.printStackTrace();
    			progressBar.setVisibility(View.GONE);
    			if (userList.isEmpty()) {
    				userShareList_lv.setVisibility(View.GONE);
    				noShare_rl.setVisibility(View.VISIBLE);
    			} else {
    				myadapter.notifyDataSetChanged();
    			}
    		}
    	}
    }
	/**
	 * One row per email in userList, each holding the person's name, icon and two nested device
	 * lists.
	 */
	class myAdapter extends BaseAdapter
    {
		/**
		 * Besides the row views, the holder owns the two device lists and inner adapters, which
		 * are reused each time a recycled row is rebound.
		 */
		class ViewHolder{
    		private RoundedImageView userIcon;
    		private TextView userName;
    		private RelativeLayout access_itme;
    		private ListView shareAdminList;
			private TextView share_userEmail;
			private RelativeLayout shareAdminRlt;
			private RelativeLayout shareUserRlt;
			private ListView shareUserList;
			private myShareAdminAdapter shareAdminAdapter;
			private myShareUserAdapter shareUserAdapter;
			private List<AMShareDevice> shareDeviceAdmin;
			private List<AMShareDevice> shareDeviceUser;
    	}
		@Override
		public int getCount() {
			return userList.size();
		}
		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_share_user_itme, null);
				holder.userIcon = (RoundedImageView) convertView.findViewById(R.id.profile_image);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.access_itme = (RelativeLayout) convertView.findViewById(R.id.access_icon_name_rl);
				holder.share_userEmail = (TextView) convertView.findViewById(R.id.user_email);
				holder.shareAdminRlt = (RelativeLayout) convertView.findViewById(R.id.auth_admin_rlt);
				holder.shareUserRlt = (RelativeLayout) convertView.findViewById(R.id.auth_user_rlt);
				holder.shareAdminList = (ListView) convertView.findViewById(R.id.share_admin_list);
				holder.shareUserList = (ListView) convertView.findViewById(R.id.share_user_list);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String userID = userList.get(position);
			holder.userName.setText(userID);
			// The icon comes from the cached image path for this email, or the default head icon
			// if none is cached. It is read on every bind, so a head-icon event refresh picks up
			// newly cached files.
			String filePath =  mApp.getCache().getAccountImageURI(userID);
			if(filePath != null && !filePath.isEmpty())
			{
				File file = new File(filePath);
				Uri uri = Uri.fromFile(file);
				holder.userIcon.setImageURI(uri);
			}else{
				holder.userIcon.setImageResource(com.module.cloud.R.drawable.selnevik_headicon);
			}
			// A row whose email has no map entry gets only its name and icon set; the email text
			// and inner lists are left as they are.
			if(myShareList ==null || myShareList.size() == 0){
				return convertView ;
			}
			if(myShareList.get(userID)==null){
				return convertView;
			}
			holder.share_userEmail.setText(userID);
			// The holder's lists are created once and cleared on every bind, so a recycled row
			// does not keep the previous user's devices.
			if(holder.shareDeviceAdmin == null){
				holder.shareDeviceAdmin = new ArrayList<AMShareDevice>();
			}
			holder.shareDeviceAdmin.clear();
			if(holder.shareDeviceUser == null){
				holder.shareDeviceUser = new ArrayList<AMShareDevice>();
			}
			holder.shareDeviceUser.clear();
			List<AMShareDevice> shareDevices = myShareList.get(userID);
			// The displayed name becomes the shareAlias of the last device with a non-empty alias,
			// falling back to the email. A device whose auth equals SystemUtility.AM_AUTH_ADVANCE
			// goes in the admin list; any other value, including null, goes in the user list.
			for (int i = 0; i < shareDevices.size(); i++) {
				String nickname = shareDevices.get(i).getShareAlias();

				if(nickname!=null&& nickname.length()!=0)
				{
					holder.userName.setText(nickname);
				}
				String auth = shareDevices.get(i).getAuth();
				if(auth != null && auth.equals(SystemUtility.AM_AUTH_ADVANCE)){
					holder.shareDeviceAdmin.add(shareDevices.get(i));
				}else {
					holder.shareDeviceUser.add(shareDevices.get(i));
				}
			}
			if(holder.shareDeviceAdmin.size()>0){
				holder.shareAdminRlt.setVisibility(View.VISIBLE);
				// A new adapter is built on every bind. The height is recomputed after setAdapter
				// so the nested list, inside an outer list row, is tall enough to show all its
				// items.
				holder.shareAdminAdapter = new myShareAdminAdapter(holder.shareDeviceAdmin);
				holder.shareAdminList.setAdapter(holder.shareAdminAdapter);
				setListViewHeightBasedOnChildren(holder.shareAdminList);
			}else {
				holder.shareAdminRlt.setVisibility(View.GONE);
			}
			
			if(holder.shareDeviceUser.size()>0){
				holder.shareUserRlt.setVisibility(View.VISIBLE);
				holder.shareUserAdapter = new myShareUserAdapter(holder.shareDeviceUser);
				holder.shareUserList.setAdapter(holder.shareUserAdapter);
				setListViewHeightBasedOnChildren(holder.shareUserList);
			}else {
				holder.shareUserRlt.setVisibility(View.GONE);
			}
			// The click stores this row's email in mApp.SHARE_USER and empties addShareDeviceList
			// before swapping content_frame to ShareUserFriendFragment. addToBackStack lets
			// onBack's popBackStack come back here.
			holder.access_itme.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					mApp.SHARE_USER = userID;
					mApp.addShareDeviceList.clear();
					ShareUserFriendFragment shareUserFriendFragment = new ShareUserFriendFragment();
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_frame, shareUserFriendFragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();

				}
			});
			return convertView;
		}

    }
	/**
	 * Renders advanced-auth devices by name only, over the list passed in by myAdapter; the time
	 * and week views are hidden.
	 */
	class myShareAdminAdapter extends BaseAdapter
    {
		private List<AMShareDevice> mShareDeviceList;
		
		public myShareAdminAdapter(List<AMShareDevice> mShareDeviceList){
			this.mShareDeviceList = mShareDeviceList;
		}
		class ViewHolder{
    		private TextView shareDeviceName;
    		private TextView shareDeviceTime;
    		private TextView shareDeviceWeek;
    	}
		
		@Override
		public int getCount() {
			return mShareDeviceList.size();
		}
		@Override
		public Object getItem(int position) {
			return mShareDeviceList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_share_device_item, null);
				holder.shareDeviceName = (TextView) convertView.findViewById(R.id.share_device_name);
				holder.shareDeviceTime = (TextView) convertView.findViewById(R.id.share_device_time);
				holder.shareDeviceWeek = (TextView) convertView.findViewById(R.id.share_device_week);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String deviceID = mShareDeviceList.get(position).getDeviceId();
			holder.shareDeviceWeek.setVisibility(View.GONE);
			holder.shareDeviceTime.setVisibility(View.GONE);
			holder.shareDeviceName.setTextColor(getResources().getColor(R.color.color_1C2229));
			
			// If no local account exists for the deviceID, the row returns with only its
			// visibility and colour set.
			Account account = acMger.getAccount(deviceID);
			if(account == null)
			{
				return convertView;
			}
			// A non-empty account nickname wins. Otherwise a model name is chosen from the
			// deviceID, and PT180 and PT180H share one label.
			String deviceName = account.getNickName();
			if(deviceName!=null && deviceName.length()!=0)
			{
				holder.shareDeviceName.setText(deviceName);
			}else {
				if(SystemUtility.isPT180HDevice(deviceID) || SystemUtility.isPT180Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.pt180_name));
				}else if(SystemUtility.isK1Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.k1_name));
				}else if(SystemUtility.isK2Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.k2_name));
				}else if(SystemUtility.isDB20Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.db20_name));
				}else if(SystemUtility.isDB30Device(deviceID)){
					holder.shareDeviceName.setText(getString(com.module.wdb80.R.string.wdb80_name));
				}
			}
			return convertView;
		}	
    }
	/**
	 * Renders regular-auth devices with their name plus any time range, date range and weekday
	 * schedule.
	 */
	class myShareUserAdapter extends BaseAdapter
    {
		private List<AMShareDevice> mShareDeviceList;
		public myShareUserAdapter(List<AMShareDevice> mShareDeviceList){
			this.mShareDeviceList = mShareDeviceList;
		}
		class ViewHolder{
    		private TextView shareDeviceName;
    		private TextView shareDeviceTime;
    		private TextView shareDeviceWeek;
			
    	}

		@Override
		public int getCount() {
			return mShareDeviceList.size();
		}
		@Override
		public Object getItem(int position) {
			return mShareDeviceList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_share_device_item, null);
				holder.shareDeviceName = (TextView) convertView.findViewById(R.id.share_device_name);
				holder.shareDeviceTime = (TextView) convertView.findViewById(R.id.share_device_time);
				holder.shareDeviceWeek = (TextView) convertView.findViewById(R.id.share_device_week);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String deviceID = mShareDeviceList.get(position).getDeviceId();
			holder.shareDeviceTime.setVisibility(View.VISIBLE);
			holder.shareDeviceName.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_78838F));
			Account account = acMger.getAccount(deviceID);
			if(account == null)
			{
				return convertView;
			}
			String deviceName = account.getNickName();
			if(deviceName != null && deviceName.length() !=0 ){
				holder.shareDeviceName.setText(deviceName);
			}else{
				if(SystemUtility.isPT180HDevice(deviceID) || SystemUtility.isPT180Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.pt180_name));
				}else if(SystemUtility.isK1Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.k1_name));
				}else if(SystemUtility.isK2Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.k2_name));
				}else if(SystemUtility.isDB20Device(deviceID)){
					holder.shareDeviceName.setText(getString(R.string.db20_name));
				}else if(SystemUtility.isDB30Device(deviceID)){
					holder.shareDeviceName.setText(getString(com.module.wdb80.R.string.wdb80_name));
				}
			}
			String time = mShareDeviceList.get(position).getTime();
			String period = mShareDeviceList.get(position).getPeriod();
			String day = mShareDeviceList.get(position).getDay();
			// When both time and period are non-empty, the period's date range overwrites the time
			// range, because both write to shareDeviceTime.
			if(time != null && time.length() != 0){
				holder.shareDeviceTime.setText(getTimeFormat(time));
			}if(period != null && period.length() != 0){
				holder.shareDeviceTime.setText(getDateFormat(period,deviceID));
			}
			if(time != null && time.length() != 0 || day != null && day.length() != 0
					|| period != null && period.length() != 0){
				if(day != null && day.length() != 0) {
					String weekName = "";
					// Each character of day is one weekday: 1 to 6 map to Mon to Sat and 7 to Sun.
					// Other characters add no name but still get a separator. For example, "135"
					// gives "Mon, Wed, Fri" and "17" gives "Mon, Sun".
					for (int i = 0; i < day.length(); i++) {
						char week = day.charAt(i);
						String weekStr = "" + week;

						if ("7".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_sun);
						}
						if ("1".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_mon);
						}
						if ("2".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_Tue);
						}
						if ("3".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_Wed);
						}
						if ("4".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_thu);
						}
						if ("5".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_fri);
						}
						if ("6".equals(weekStr)) {
							weekName = weekName + getString(com.module.base.R.string.selnevik_sat);
						}
						if(i < day.length()-1){
							weekName = weekName +", ";
						}
					}
					holder.shareDeviceWeek.setText(weekName);
					holder.shareDeviceWeek.setVisibility(View.VISIBLE);
				}
			}		
			return convertView;
		}

    }
    public void onEvent(EventMessage msg) {
    }
	 public void onEventMainThread(ViewUpdateShareDevice vusd){
		 
	 }
	 /**
	  * Rebinds every row so getView re-reads cached icon paths. It is skipped while there are no
	  * rows.
	  */
	 public void onEventMainThread(ViewUpdateHeadIconEvent event) {
			if(myadapter != null&&myadapter.getCount() != 0)
			{
				myadapter.notifyDataSetChanged();
			}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no events reach this fragment after it is
		// destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
	/**
	 * Splits at the first '-' and puts ':' after the first two characters of each half; for
	 * example, "0830-1745" becomes "08:30-17:45". A string without '-', or with a half shorter
	 * than two characters, throws StringIndexOutOfBoundsException.
	 */
	private String getTimeFormat(String time){
		if(time == null || time.length() == 0){
			return "";
		}
		int indexTime = time.indexOf("-");
		String startTime = time.substring(0,indexTime);
		String endTime = time.substring(indexTime+1, time.length());
		startTime = startTime.substring(0, 2) +":"+startTime.substring(2, startTime.length());
		endTime = endTime.substring(0, 2)+":"+endTime.substring(2, endTime.length());
		return startTime+"-"+endTime;
	}
	
	/**
	 * Returns "" for null, empty, the literal "null" or a value without '-'. Otherwise each half
	 * is read as four year characters, two month characters and the rest as day. A half shorter
	 * than six characters throws StringIndexOutOfBoundsException.
	 */
	private String getDateFormat(String date,String deviceID){
		if(date == null || date.length() == 0 || "null".equals(date) || !date.contains("-")){
			return "";
		}
		int indexDate = date.indexOf("-");
		String startDate = date.substring(0,indexDate);
		String endDate = date.substring(indexDate+1, date.length());
		String startDateYear = startDate.substring(0, 4);
		String starDateMonth = startDate.substring(4, 6);
		String startDateDay = startDate.substring(6, startDate.length());
		String endDateYear = endDate.substring(0, 4);
		String endDateMonth = endDate.substring(4, 6);
		String endDateDay = endDate.substring(6, endDate.length());
		String finalStartDate = "";
		String finalEndDate="";
		// The order comes from the per-device cached setting: "0" gives year/month/day, "1" gives
		// month/day/year, and anything else gives day/month/year. For example, yyyyMMdd-yyyyMMdd
		// under "1" becomes MM/dd/yyyy-MM/dd/yyyy. The setting must not be null, because equals is
		// called on it.
		String timeType = MainApplication.mApp.getCache().getDeviceTime(
				deviceID);
		if(timeType.equals("0")){
			finalStartDate = startDateYear + "/" +starDateMonth+"/"+startDateDay;
			finalEndDate = endDateYear + "/" +endDateMonth+"/"+endDateDay;
			
		}else if(timeType.equals("1")){
			finalStartDate = starDateMonth + "/" + startDateDay + "/" + startDateYear;
			finalEndDate = endDateMonth + "/" + endDateDay + "/" + endDateYear;

		}else{
			finalStartDate = startDateDay + "/" + starDateMonth + "/" + startDateYear;
			finalEndDate =  endDateDay + "/" + endDateMonth + "/" + endDateYear;
		}
				
		return finalStartDate +"-"+finalEndDate;
	}
	/**
	 * Sets a ListView's height to the sum of each item's natural height plus the dividers between
	 * items, so it can show every item inside a scrolling parent. A null view or adapter leaves
	 * the height unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)  
    {  
        if (listView == null)
        {
            return;
        }
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null)   
        {  
            return;  
        }  
        int totalHeight = 0;  
        // Each item is built from the adapter with no recycled view and measured with spec 0,
        // which is MeasureSpec UNSPECIFIED with size 0, so every row reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)   
        {   
            // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);  
            // 计算子项View 的宽高   
            listItem.measure(0, 0);    
            // 统计所有子项的总高度  
            totalHeight += listItem.getMeasuredHeight();   
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // There are count minus one dividers. For example, three rows of 60 px with 2 px dividers
        // give 180 + 2 × 2 = 184 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);  
    }  
}
