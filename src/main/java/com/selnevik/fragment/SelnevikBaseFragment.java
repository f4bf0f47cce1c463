package com.selnevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Base of the app's screens outside the device areas (device list, side menu, account, sharing,
 * setup wizards). It can be hosted by MainActivity, ShareAddSharingActivity or K1MainActivity.
 */
public class SelnevikBaseFragment extends Fragment implements View.OnClickListener {

	private static final Log LOG = Log.getLog();

	protected MainApplication mApp;
	public Context mContext;
	public AccountManager acMger;
	public ArrayList<Account> accountsList = new ArrayList<Account>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApp == null)
			mApp = (MainApplication) getActivity().getApplication();
		mContext = getActivity();
		acMger = MainApplication.AccountManager;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Back hook; subclasses pop their own screen first and then call this.
	 */
	public boolean onBack() {
		return true;
	}

	public void showActionTitle() {
		setActionTitleVisibility(View.VISIBLE);
	}

	public void hideActionTitle() {
		setActionTitleVisibility(View.GONE);
	}

	private void setActionTitleVisibility(int visibility) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (activity instanceof K1MainActivity) {
			if (visibility == View.VISIBLE)
				((K1MainActivity) activity).showActionTitle();
			else
				((K1MainActivity) activity).hideActionTitle();
			return;
		}
		View title = activity.findViewById(R.id.smaons_action_title);
		if (title != null)
			title.setVisibility(visibility);
	}

	/**
	 * Back to the device list: in MainActivity the list fragment is shown again; any other host
	 * (a device screen) is closed, which uncovers the list.
	 */
	public void startDevicesListFragment() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (activity instanceof MainActivity) {
			((MainActivity) activity).startDevicesListFragment();
		} else {
			activity.finish();
		}
	}

	protected void doSendChat(String gid, String msg) {
		if (gid == null || msg == null)
			return;
		EventBusFactory.getInstance().postDelayed(new SendMessage(gid, msg), 100);
	}

	/**
	 * The account's client id, or "android_" + gid when there is none.
	 */
	public String getCurrentDeviceClientId(String gid) {
		Account account = acMger == null ? null : acMger.getAccount(gid);
		String clientId = "android_" + gid;
		if (account != null && account.getClientId() != null) {
			clientId = account.getClientId();
		}
		return clientId;
	}

	/**
	 * Removes the device gid from the account email on the server. For the signed-in user's own
	 * account the device also leaves the local list at once.
	 */
	public void delDevice(String gid, String email) {
		String url = SystemUtility.delteDevice2(email, gid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LOG.i("delDevice response:" + (responseBody == null ? "" : new String(responseBody)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LOG.e("delDevice failed:" + statusCode);
			}
		});
		if (email != null && mApp != null && email.equals(mApp.getCache().getUsername()) && acMger != null) {
			acMger.removeAccount(gid);
		}
	}

	/**
	 * Sets the name the sharee whom sees for the shared device gid.
	 */
	public void setShareAlias(String gid, String nickName, String whom) {
		try {
			nickName = SystemUtility.getCheckType(nickName);
			nickName = URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = SystemUtility.setShareAlias2(whom, gid, nickName);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LOG.e("setShareAlias failed:" + statusCode);
			}
		});
	}

	/**
	 * Asks the hub gid for its current scene (home, disarm, arm, SOS).
	 */
	public void sendGetSceneCurreny(String gid) {
		if (gid == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_scene_current");
		doSendChat(gid, BcpMessage.buildActionMessageK1(getUserName(), getCurrentDeviceClientId(gid), gid,
				"zwave", bundle));
	}

	/**
	 * Switches the hub gid to scene "1" home, "2" disarm, "3" arm or "4" SOS.
	 */
	public void sendSetSceneCurreny(String newScene, String gid) {
		if (gid == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_scene_current");
		bundle.putString("NewSceneId", newScene);
		doSendChat(gid, BcpMessage.buildActionMessageK1(getUserName(), getCurrentDeviceClientId(gid), gid,
				"zwave", bundle));
	}

	/**
	 * The nickname, or the part of the username before '@'.
	 */
	private String getUserName() {
		String name = mApp.getCache().getUserNickname();
		if (name == null || name.length() == 0) {
			name = SystemUtility.userNameBeforeAt(mApp.getCache().getUsername());
		}
		return name;
	}
}
