/*
 * Side menu for the signed-in account: it shows the cached email, nickname and profile picture,
 * and turns each row tap into an action. Most rows replace the activity's content frame with a new
 * fragment on the back stack; others open the cloud screen, a web page or a logout confirmation
 * dialog. The name and picture are read from the application cache in findViews, again in
 * onResume, and whenever a ViewUpdateHeadIconEvent arrives through the event bus, which the
 * fragment joins in onCreate and leaves in onDestroy. Cloud access depends on the "Cloud_isLogin"
 * flag in the memory cache, which the asynchronous login callback sets.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.cloud.activity.CloudActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends AccountBaseFragment implements View.OnClickListener {
    private View view;
	private View About;
	private View Help;
	private View Rules;
	private View MyShares;
	private View CloudPlan;
	private View WorkwithNest;
	private View Logout;
	/**
	 * Captured in onCreateView and used by switchFragment for every in-menu navigation.
	 */
	private FragmentManager ftm;
	private ImageView profileImage;
	private RelativeLayout profile_image_rl;
	private MemoryCache mMemoryCache;
	private MainApplication mApp;
	private TextView email;
	private TextView name_tv;
	/**
	 * Username read once in findViews; it keys the account image lookup in every later refresh, so
	 * it stays as read when the view was built.
	 */
	private String mEmail;

	private TextView AmazonAlexa;
	private TextView SelnevikCloud;
	private TextView nest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application is looked up only when not yet set, so onCreate needs the host activity;
		// every later cache read goes through mApp.
		if(mApp == null){
			mApp = (MainApplication) getActivity().getApplication();
		}
		mMemoryCache = mApp.getMemoryCache();
		// Registration lets onEventMainThread receive profile updates; the matching unregister is
		// in onDestroy.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_left_menu, null);
		ftm = getFragmentManager();
		hideActionTitle();
		// findViews must run after inflation because every row lookup reads from view.
		findViews();
		return view;
	}

	public void findViews() {
		// The status bar is adjusted on the host activity each time the menu view is built, before
		// any row lookup.
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_ffffff);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        profile_image_rl = (RelativeLayout) view.findViewById(R.id.left_menu_title);
		SelnevikCloud = view.findViewById(R.id.tvSelnevikCloud);
		AmazonAlexa = view.findViewById(R.id.tvAmazonAlexa);
		nest = view.findViewById(R.id.tvNest);
		TextView paypal = view.findViewById(R.id.tvPayPal);
		paypal.setOnClickListener(this);
		ImageView left = view.findViewById(R.id.black_left);
		left.setOnClickListener(this);
		Rules = view.findViewById(R.id.tvRules);
		MyShares = view.findViewById(R.id.tvMyShares);
		CloudPlan = view.findViewById(R.id.tvCloudPlan);
		WorkwithNest = view.findViewById(R.id.tvWorkwithNest);
		Help = view.findViewById(R.id.tvHelp);
		About = view.findViewById(R.id.tvAbout);
        Logout = view.findViewById(R.id.tvLogout);
		email = view.findViewById(R.id.user_email);
        // All rows share this fragment as their click listener; onClick tells them apart by view
        // id.
        profile_image_rl.setOnClickListener(this);
        SelnevikCloud.setOnClickListener(this);
        AmazonAlexa.setOnClickListener(this);
        Rules.setOnClickListener(this);
        MyShares.setOnClickListener(this);
        CloudPlan.setOnClickListener(this);
        WorkwithNest.setOnClickListener(this);
		Help.setOnClickListener(this);
		About.setOnClickListener(this);
		Logout.setOnClickListener(this);
		nest.setOnClickListener(this);

        // A null username leaves the layout's default email text in place; mEmail is still passed
        // to the image lookup below.
        mEmail = mApp.getCache().getUsername();
        if (mEmail != null) {
        	email.setText(mEmail);
		}

		// The cached value is a local file path, wrapped as a file Uri; a null or empty path keeps
		// whatever image the layout already shows.
		String accountImage = mApp.getCache().getAccountImageURI(mEmail);
		if (accountImage != null && !accountImage.isEmpty()) {
			Uri uri = Uri.fromFile(new File(accountImage));
			profileImage.setImageURI(uri);
		}

		name_tv = (TextView) view.findViewById(R.id.userName);
		String userName = mApp.getCache().getUserNickname();
		if (userName != null)
			name_tv.setText(userName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads picture and nickname so values cached while another screen was on top show when
		// the menu returns.
		String accountImage = mApp.getCache().getAccountImageURI(mEmail);
		if (accountImage != null && !accountImage.isEmpty()) {
			Uri uri = Uri.fromFile(new File(accountImage));
			profileImage.setImageURI(uri);
		}
		String userName = mApp.getCache().getUserNickname();
		if (userName != null)
			name_tv.setText(userName);
	}

	/**
	 * Called by the event bus on the main thread for each ViewUpdateHeadIconEvent; the event's
	 * contents are not read, it only triggers the same refresh as onResume.
	 */
	public void onEventMainThread(ViewUpdateHeadIconEvent headIconEvent){
		String userName = mApp.getCache().getUserNickname();
		if (userName != null)
			name_tv.setText(userName);
		String accountImage = mApp.getCache().getAccountImageURI(mEmail);
		if (accountImage != null && !accountImage.isEmpty()) {
			Uri uri = Uri.fromFile(new File(accountImage));
			profileImage.setImageURI(uri);
		}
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
	public void onClick(View target) {
		// frag stays null for rows that don't navigate inside the menu (back, the payment row,
		// logout, cloud, the external site), so only the other rows reach switchFragment below.
		SelnevikBaseFragment frag = null;
		String title = null;
		switch (target.getId()) {
			case R.id.black_left:
				// The back arrow pops the last back-stack entry instead of adding one.
				this.getFragmentManager().popBackStack();
				break;
			case R.id.left_menu_title:
				frag = new EditeAccountFragment();
				title = "Edite";
				break;
			case R.id.tvPayPal:
				break;
			case R.id.tvRules:
				frag = new RulesFragment();
				title = getString(com.module.base.R.string.selnevik_main_left_rules);
				break;

			case R.id.tvMyShares:
				frag = new MySharesFragment();
				title = getString(com.module.base.R.string.selnevik_main_left_myshares);
				break;

			case R.id.tvCloudPlan:
				frag = new CloudPlanFragment();
				title = getString(com.module.base.R.string.selnevik_main_left_cloud_plan);
				break;

			case R.id.tvWorkwithNest:
				frag = new WorkwithNestFragment();
				title = getString(com.module.base.R.string.selnevik_main_left_work_with_nest);
				break;

			case R.id.tvHelp:
				frag = new HelpFragment();
				title = getString(com.module.base.R.string.selnevik_main_left_help);
				break;

			case R.id.tvAbout:
				frag = new AboutFragment();
				title = getString(com.module.base.R.string.selnevik_main_left_about);
				break;

			case R.id.tvLogout:
				// This only shows the confirmation dialog; the actual sign-out runs from its OK
				// button.
				logOut();
				title = getString(com.module.base.R.string.selnevik_main_left_log_out);
				break;

			case R.id.tvSelnevikCloud:
				// A stored "1" opens the cloud screen at once; any other value, including null
				// when no login was tried, starts a new login. The toast is shown right away,
				// before the request returns, and a later success still opens the cloud screen
				// from the callback.
				String logs = mApp.getMemoryCache().get("Cloud_isLogin");
				if("1".equals(logs)){
					Intent intent = new Intent(getActivity(),CloudActivity.class);
					startActivity(intent);
				}else{
					SelnevikCloudLogin();
					ToastUtil.showToast("Cloud service login failed!");
				}

				break;

			case R.id.tvAmazonAlexa:
				frag = new AmazonAlexaFragment();
				title = getString(com.module.base.R.string.selnevik_amazonAlexa);
				break;

			case R.id.tvNest:
				// Opens a fixed web address through the system ACTION_VIEW handler, outside this
				// app's fragment back stack.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://home.nest.com/");
				intent.setData(content_url);
				startActivity(intent);
				break;
		}
		if (frag != null) {
			switchFragment(frag, title);
		}
	}

	private void switchFragment(Fragment f, String title) {
		// A detached fragment can't run a transaction, so a tap arriving after detachment is
		// ignored.
		if (getActivity() == null) {
			return;
		}

		FragmentTransaction ft = ftm.beginTransaction();
		// replace removes whatever sits in content_frame, and addToBackStack(null) records the
		// change so a later popBackStack, like the back arrows in the child screens, restores it.
		ft.replace(R.id.content_frame, f);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Builds a full-screen confirmation dialog from a shared layout, hiding its prv_background
	 * section and showing dialog_back.
	 */
	private void logOut(){
		// The dialog and its backdrop colour fill the window in width and height.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		LinearLayout linearLayoutProversion = dialog.findViewById(R.id.prv_background);
		linearLayoutProversion.setVisibility(View.GONE);
		LinearLayout linearLayoutDialogBack = dialog.findViewById(R.id.dialog_back);
		linearLayoutDialogBack.setVisibility(View.VISIBLE);
		Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView dialog_title = dialog.findViewById(com.module.base.R.id.dialog_title);
		TextView dialog_content = dialog.findViewById(R.id.dialog_content);
		dialog_ok.setText(com.module.base.R.string.selnevik_yes2);
		dialog_cancel.setText(com.module.base.R.string.selnevik_no2);
		dialog_title.setText(com.module.base.R.string.selnevik_main_left_log_out_notice);
		dialog_content.setText(com.module.base.R.string.selnevik_main_left_log_out_content);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Called with an empty list; a JSONException here is only printed, so logout
					// goes on regardless.
					SystemUtility.psbUserListSub(new ArrayList<>(), getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The server logout request is fire-and-forget; the cache is cleared right after,
				// without waiting for a reply.
				sendLogout();
				// Clears the cached session fields; the username is not cleared here.
				mApp.getCache().setGid(null);
				mApp.getCache().setExit("0");
				mApp.getCache().setUserNickname(null);
				mApp.getCache().setDeviceTime(null);
				mApp.getCache().setPassword(null);
				// Empties the two static maps held by PushMsgService.
				PushMsgService.DialogHashMap.clear();
				PushMsgService.ButtonHashMap.clear();
				// destroyAllMqtt runs on its own thread so the click handler returns without
				// waiting for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						NativeAgent.destroyAllMqtt();
					}
				}).start();
				SystemUy.isSendGCMNotifiaction = null;
				dialog.dismiss();
				// The dialog is dismissed before the host activity finishes, so it isn't left
				// showing on a finishing window.
				getActivity().finish();
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private void sendLogout() {
		// The GET URL is built from the username alone; both handlers ignore the result, so a
		// failed logout request is not reported.
		String username = mApp.getCache().getUsername();
		mApp.getCache().getPassword();
		String loginUrl = SystemUtility.userLogout2(username);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(loginUrl, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						//do nothing
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] bytes, Throwable arg3) {
						//do nothing
					}
		});
	}

	/**
	 * Posts the cached email and password as a JSON body. When "isLogin" is true, it stores the
	 * token and sets Cloud_isLogin to "1". It then copies each field of "user" into the memory
	 * cache with a "Cloud_" prefix, e.g. field "name" becomes key "Cloud_name", and opens the
	 * cloud screen if this menu is still attached.
	 */
	private void SelnevikCloudLogin(){
		String username = mApp.getCache().getUsername();
		String userpwd = mApp.getCache().getPassword();
		String selnevikCloudUrl = SystemUtility.getSelnevikCloudLoginURL();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email",username);
			jsonObject.put("password",userpwd);
			// On UnsupportedEncodingException the exception is printed, entity stays null, and the
			// post still goes ahead.
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type","application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
			// The reply can arrive after the menu is gone, which is why onSuccess checks isAdded
			// before using getActivity.
			client.post(MainApplication.mApp, selnevikCloudUrl ,entity,"application/json",new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// getBoolean throws if "isLogin" is missing, so such a reply only prints
						// the exception and leaves Cloud_isLogin unchanged.
						boolean isLogin = response.getBoolean("isLogin");
						if(isLogin){
							String token = response.getString("token");
							mApp.getMemoryCache().set("Cloud_token",token);
							mApp.getMemoryCache().set("Cloud_isLogin","1");

							// Token and flag are stored before "user" is read, so a reply without
							// "user" still leaves Cloud_isLogin at "1" but copies no fields and
							// opens no screen.
							JSONObject user = response.getJSONObject("user");
							Iterator iterator = user.keys();
							while (iterator.hasNext()){
								String s = iterator.next().toString();
								// getString returns each value as text, e.g. a numeric value 5 is
								// stored as "5".
								String s1 = user.getString(s);
								String key = "Cloud_"+s;
								mApp.getMemoryCache().set(key,s1);
							}
							if (isAdded()) {
								Intent intent = new Intent(getActivity(),CloudActivity.class);
								startActivity(intent);
							}
						} else {
							ToastUtil.showToast("Cloud service login failed!");
							mApp.getMemoryCache().set("Cloud_isLogin","0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// A failure with no JSON body, such as a network error, shows no toast.
					if(errorResponse != null){
						ToastUtil.showToast("Cloud service login failed!");
					}
				}
				});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
