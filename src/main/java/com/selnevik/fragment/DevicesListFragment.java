/*
 * Shows the signed-in user's devices in a header-plus-list screen with swipe-to-delete rows and
 * pull-to-refresh, or an empty-state panel of add-device shortcuts when there are none. Device
 * data comes from the shared account manager. onResume and the DeviceListEvent handler call
 * updateView, which reloads accountsList, switches between the list and the empty panel, and
 * pushes the list into the adapter. Event handlers act only while isAppStop is false, which is the
 * window between onResume and onStop. Deleting a device, refreshing and the SOS scene path reach
 * devices through NativeAgent, SystemUtility and doSendChat.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.AlarmManager;
import com.base.database.SelnevikManager;
import com.base.event.DeviceListEvent;
import com.base.event.GetDeviceList;
import com.base.event.NetworkChangeEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;
import com.base.utils.StatusBarUtils;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.k1.fragment.K1DistributionNetworkFragment;
import com.selnevik.pt180.DevicesAdapter;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.belrazo.activity.AddDeviceActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class DevicesListFragment extends SelnevikBaseFragment {
    private static final Log LOG = Log.getLog();
    private View view;
    private SqqPullToRefreshView mPullToRefreshView;
    private SwipeMenuListView mSwipeMenuListView;
    private DevicesAdapter adapter;
    private AccountManager acMger;

    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;

    private ImageView addBtn;
    private FrameLayout content_frame;

    private LinearLayout noDevAddnamelt;
    private TextView noDeviceWelcomeTv;
    private TextView noDeviceAddTitleTv;
    private ScrollView noDeviceAddSv;

    private RoundedImageView devicesRiv;
    private TextView devicesName;
    private TextView devicesEmail;
    private FragmentManager fragmentManager;

    /**
     * Starts true so that events arriving before the first onResume are ignored. onResume clears
     * it and onStop sets it again, and notifyDataAdapter and every handler except the head-icon
     * one return early while it is true.
     */
    private boolean isAppStop = true;
    /**
     * Size of accountsList as last read in onResume or updateView. While it is zero, the header
     * right-image click does nothing.
     */
    private int length;
    private ProgressBar deviceList_pb;
    /**
     * Hub picker opened by K1SOSDialog. It is kept in a field so that a row click in
     * K1SOSMyAdapter can dismiss it after sending the scene.
     */
    private Dialog buildalarm;

    private int minutes;
    private String hour = "0";
    private String minute = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy bound event delivery to the fragment's
        // whole lifetime. isAppStop then narrows which of those events are acted on.
        EventBusFactory.getInstance().register(this);
        // Shared account manager from MainApplication. Every reload of accountsList in this
        // fragment reads from it.
        acMger = MainApplication.AccountManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here and its XML layout params
        // are not resolved against container.
        view = inflater.inflate(R.layout.new_frag_devices, null);
        fragmentManager = getFragmentManager();
        // initView must run after view and fragmentManager are set, because it looks up children
        // of view and its click listeners use fragmentManager.
        initView();

        hideActionTitle();
        String userAccount = mApp.getCache().getUsername();
        if (userAccount != null) {
            devicesEmail.setText(userAccount);
        }
        // The avatar lookup is keyed by the cached account name. The image is replaced only when a
        // non-empty path comes back; otherwise the layout's default picture stays.
        String path = mApp.getCache().getAccountImageURI(userAccount);
        if (path != null && !path.isEmpty()) {
          Uri imageUri = Uri.fromFile(new File(path));
            devicesRiv.setImageURI(imageUri);
        }
        String nickName = mApp.getCache().getUserNickname();
        if (nickName != null) {
            devicesName.setText(nickName);
        }
        return view;
    }

    /**
     * Repeats the header refresh from onCreateView for nickname and avatar but not the email line.
     * Unlike the other handlers, it does not check isAppStop.
     */
    public void onEventMainThread(ViewUpdateHeadIconEvent event) {
        String nickName = mApp.getCache().getUserNickname();
        if (nickName != null) {
            devicesName.setText(nickName);
        }
        String userAccount = mApp.getCache().getUsername();
        String path = mApp.getCache().getAccountImageURI(userAccount);
        if (path != null && !path.isEmpty()) {
            Uri imageUri = Uri.fromFile(new File(path));
            devicesRiv.setImageURI(imageUri);
        }
    }

    /**
     * Returns the live on-screen child for a visible position, or asks the adapter for a new
     * detached view when the position is off screen. For example, with the first visible position
     * 5 and 4 children, the visible range is 5..8. Position 7 maps to child index 2, while
     * position 10 gets a fresh view from getView with no recycled view.
     */
    private View getViewByPosition(int pos, SwipeMenuListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void initView() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        noDevAddnamelt = (LinearLayout) view.findViewById(R.id.addname_llt);

        noDeviceWelcomeTv = (TextView) view.findViewById(R.id.add_no_device_tv);
        noDeviceAddTitleTv = (TextView) view.findViewById(R.id.add_add_title_tv);
        noDeviceAddSv = (ScrollView) view.findViewById(R.id.add_no_device_sv);
        LinearLayout pt180RotationRl = (LinearLayout) view.findViewById(R.id.add_pt180_device_rl);
        LinearLayout pt179RotationRl = (LinearLayout) view.findViewById(R.id.add_db20_device_rl);
        LinearLayout k1RotationRl = (LinearLayout) view.findViewById(R.id.add_k1_device_rl);
        LinearLayout k2RotationRl = (LinearLayout) view.findViewById(R.id.add_k2_device_rl);
        LinearLayout db30RotationRl = (LinearLayout) view.findViewById(R.id.add_db30_device_rl);

        deviceList_pb = (ProgressBar) view.findViewById(R.id.deviceList_pb);

        // The five add-device rows in the empty panel all use this fragment as their listener, and
        // onClick dispatches on their ids.
        k2RotationRl.setOnClickListener(this);
        k1RotationRl.setOnClickListener(this);
        pt180RotationRl.setOnClickListener(this);
        pt179RotationRl.setOnClickListener(this);
        db30RotationRl.setOnClickListener(this);

        devicesRiv = (RoundedImageView) view.findViewById(R.id.devicesHead_riv);
        // Swaps LeftFragment into content_frame and adds the transaction to the back stack, so
        // Back returns to this list.
        devicesRiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftFragment leftFragment = new LeftFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, leftFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        devicesName = (TextView) view.findViewById(R.id.devicesName_tv);
        devicesEmail = (TextView) view.findViewById(R.id.devicesEmail_tv);

        addBtn = (ImageView) view.findViewById(R.id.addBtn_iv);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the FGI ap-wifi flag to false before the device-type chooser replaces
                // this screen.
                FGI.INSTANCE.setApWifi(false);
                AddDevicesTypeFragment addDevicesTypeFragment = new AddDevicesTypeFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, addDevicesTypeFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // Looked up in the activity rather than in view, because it is the container that the
        // transactions here replace. onResume and the back-menu click clear its background.
        content_frame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
        accountsList = acMger.getAccountList();
        // The adapter starts with the list read from the account manager. updateView later reads a
        // fresh list and passes it on through setDataAndNotifyChanged.
        adapter = new DevicesAdapter(getActivity(), accountsList, mApp, this);
        mSwipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.devices_ptflv);
        mSwipeMenuListView.setAdapter(adapter);
        // The menu holds a single item, so index 0 in the click listener below is the delete
        // action. Its width is 68dp, converted to pixels by dp2px.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setWidth(dp2px(68));
                deleteItem.setIcon(R.drawable.ic_new_del);
                menu.addMenuItem(deleteItem);
            }
        };
        mSwipeMenuListView.setMenuCreator(creator);
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        try {
                            // The position comes from the swipe list and indexes accountsList
                            // directly. A position past the end of the list is logged instead of
                            // crashing.
                            Account ac = accountsList.get(position);
                            String device = ac.getGid();
                            deleteDevice(device, ac);
                        } catch (IndexOutOfBoundsException e) {
                            Log.e("DevicesList", " IndexOutOfBoundsException accountsList " + position);
                        }
                        break;
                }
            }
        });
        mSwipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:

                        break;
                    case SCROLL_STATE_IDLE:

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // Only a touch scroll notifies the adapter through setOnScroll; fling and
                        // idle states do nothing.
                        if (adapter != null) {
                            adapter.setOnScroll();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        mPullToRefreshView = (SqqPullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView
                .setOnRefreshListener(new SqqPullToRefreshView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        int devSize = accountsList.size();
                        if (isNetworkAvailable()) {
                            // With a network available, each account that has a gid and a model
                            // but is not marked online (online != 1) has its MQTT session torn
                            // down. Accounts without a gid are skipped.
                            for (int i = 0; i < devSize; i++) {
                                Account account1 = accountsList.get(i);
                                String gid1 = account1.getGid();
                                if (gid1 == null) {
                                    continue;
                                }
                                String model1 = account1.getModel();
                                if (model1 != null && account1.getOnline() != 1) {
                                    NativeAgent.destroyMqtt(gid1);
                                }
                            }
                            String username = mApp.getCache().getUsername();
                            String password = mApp.getCache().getPassword();
                            // A device-list request with the cached credentials is posted 100 ms
                            // later, and a local-network scan starts at once.
                            EventBusFactory.getInstance().postDelayed(new GetDeviceList(getActivity(), username, password), 100);
                            NativeAgent.getInstance().ScanLocalDevice();
                        }

                        // The spinner is stopped after one second whether or not a network was
                        // available or a reply has arrived.
                        mPullToRefreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefreshView.setRefreshing(false);
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    public void onClick(final View v) {
        // A transaction is begun on every click but is committed only in the two hub branches
        // below.
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            // The back/menu action only clears the container background.
            case com.module.cloud.R.id.action_menuAndback: {
                content_frame.setBackgroundResource(0);
                break;
            }

            case com.module.cloud.R.id.action_right_right_image:
            {
                // While the list is empty this does nothing. Otherwise it leaves edit mode,
                // requests a fresh list and redraws from the current data.
                if (length == 0) {
                    break;
                }
                adapter.onEdit(false);
                String username = mApp.getCache().getUsername();
                String password = mApp.getCache().getPassword();
                EventBusFactory.postEvent(new GetDeviceList(getActivity(), username, password));
                notifyDataAdapter();
                break;
            }
            case R.id.add_pt180_device_rl: {
                // The PT180, K1 and K2 paths clear mApp.isSetWifiFromSetting before starting. The
                // DB20 and DB30 paths leave it unchanged.
                mApp.isSetWifiFromSetting = false;
                Intent intent = new Intent(getActivity(), PT180APWifiActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.add_db20_device_rl: {
                Intent intentdb20 = new Intent(getActivity(), DB20APWifiActivity.class);
                startActivity(intentdb20);
                break;
            }

            case R.id.add_db30_device_rl: {
                Intent intentdb30 = new Intent(getActivity(), AddDeviceActivity.class);
                startActivity(intentdb30);
                break;
            }
            case R.id.add_k1_device_rl: {
                hideActionTitle();
                mApp.isSetWifiFromSetting = false;
                // The K1 and K2 branches use the same fragment class. The only difference between
                // them is the deviceMode argument, "k1" or "k2".
                K1DistributionNetworkFragment k1DeviceNetworkFragment = new K1DistributionNetworkFragment();
                Bundle bundle = new Bundle();
                bundle.putString("deviceMode", "k1");
                k1DeviceNetworkFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, k1DeviceNetworkFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case R.id.add_k2_device_rl: {
                hideActionTitle();
                mApp.isSetWifiFromSetting = false;
                K1DistributionNetworkFragment k2DeviceNetworkFragment = new K1DistributionNetworkFragment();
                Bundle bundle = new Bundle();
                bundle.putString("deviceMode", "k2");
                k2DeviceNetworkFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, k2DeviceNetworkFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Passes the current account list to psbUserListSub. A JSONException is printed and the screen
     * is still updated, with the spinner hidden.
     */
    public void onEventMainThread(DeviceListEvent event) {
        if (isAppStop) {
            return;
        }
        try {
            SystemUtility.psbUserListSub(acMger.getAccountList(), this.getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deviceList_pb.setVisibility(View.GONE);
        updateView();
    }

    /**
     * 网络连接监听
     *
     * @param event
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        if (isAppStop) {
            return;
        }
        // Only a disconnect is handled. Each account with a gid that is not already offline is set
        // to 0 and saved by gid, and then the list is redrawn. A reconnect changes nothing here.
        if (!event.isConnected()) {
            String sn;
            int devSize = accountsList.size();
            for (int i = 0; i < devSize; i++) {
                Account account = accountsList.get(i);
                sn = account.getGid();
                if (sn == null) {
                    continue;
                }
                if (account.getOnline() != 0) {
                    account.setOnline(0);
                    acMger.updateAccount(sn, account);
                }
            }
            notifyDataAdapter();
        }
    }

    /**
     * Description: Notify list refresh data
     */
    private void notifyDataAdapter() {
        // Called from many paths. It does nothing while stopped or before the adapter exists, and
        // otherwise hands the adapter the current accountsList.
        if (isAppStop) {
            return;
        }
        if (adapter != null) {
            adapter.setDataAndNotifyChanged(accountsList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceList_pb.setVisibility(View.VISIBLE);
        // Cleared before updateView so that notifyDataAdapter at its end is not skipped.
        isAppStop = false;
        //cleanAlarmTime
        AlarmManager alarmManager = SelnevikManager.getAlarmManager(getActivity());
        // On each resume, the alarm manager's file-info map and info list are cleared and its
        // count is reset to 0.
        alarmManager.clearAlarmFileInfoMap();
        alarmManager.clearAlarmInfoList();
        alarmManager.setCount(0);
        content_frame.setBackgroundResource(0);
        // length is read before updateView reloads the list. If it is zero, a device-list request
        // is posted after 1000 ms to fill the empty screen.
        length = accountsList.size();
        if (length == 0) {
            String username = mApp.getCache().getUsername();
            String password = mApp.getCache().getPassword();
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(getActivity(), username, password), 1000);
        }
        updateView();
    }

    private void updateView() {
        // Reloads from the account manager and picks a layout by size. With 0 accounts, the
        // welcome texts and shortcut panel are shown, while the list (INVISIBLE, keeping its
        // space), the name row and the add button are hidden. With 1 or more, the visibilities are
        // reversed and the PSB info request goes out only when getK1andk1Size is positive. The
        // spinner is hidden in both cases.
        accountsList = acMger.getAccountList();
        length = accountsList.size();
        if (length < 1) {
            noDeviceWelcomeTv.setVisibility(View.VISIBLE);
            noDeviceAddTitleTv.setVisibility(View.VISIBLE);
            noDeviceAddSv.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.INVISIBLE);
            noDevAddnamelt.setVisibility(View.INVISIBLE);
            addBtn.setVisibility(View.INVISIBLE);
            deviceList_pb.setVisibility(View.GONE);
        } else {
            if (acMger.getK1andk1Size() > 0) {
                SystemUtility.sendGetPsbInfo(mApp.getCache().getUsername());
        }

            noDeviceWelcomeTv.setVisibility(View.GONE);
            noDeviceAddTitleTv.setVisibility(View.GONE);
            noDeviceAddSv.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            noDevAddnamelt.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.VISIBLE);
            deviceList_pb.setVisibility(View.GONE);
    }
        notifyDataAdapter();
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        if (isAppStop) {
            return;
        }
        // Only responses whose text contains "CurrentSceneId" trigger a redraw.
        if (event.getMsg().contains("CurrentSceneId")) {
            notifyDataAdapter();
        }
    }

    public void onEventMainThread(ViewUpdatePageEvent event) {
        if (isAppStop) {
            return;
        }
        notifyDataAdapter();
    }

    /**
     * Opens a full-screen confirmation built from the pt180_formatsd_dialog layout, hiding
     * prv_background and showing dialog_back. The message is chosen by testing gId against the
     * camera, doorbell and hub checks in that order. If none match, the layout's own text stays.
     */
    private void deleteDevice(final String gId, final Account ac) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        LinearLayout rr = (LinearLayout) dialog.findViewById(R.id.prv_background);
        rr.setVisibility(View.GONE);
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.dialog_back);
        ll.setVisibility(View.VISIBLE);
        Button dialogCancelbtn = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button dialogOkbtn = (Button) dialog.findViewById(R.id.dialog_ok);
        TextView dialogTitle = (TextView) dialog.findViewById(com.module.base.R.id.dialog_title);
        TextView dialogcontent = (TextView) dialog.findViewById(R.id.dialog_content);
        dialogOkbtn.setText(com.module.base.R.string.selnevik_yes2);
        dialogCancelbtn.setText(com.module.base.R.string.selnevik_no2);
        dialogTitle.setText(com.module.base.R.string.selnevik_main_left_log_out_notice);
        if (SystemUtility.isPT180HDevice(gId) || SystemUtility.isPT180Device(gId)) {
            dialogcontent.setText(R.string.selnevik_delete_camera_tisp);
        } else if (SystemUtility.isDB20Device(gId) || SystemUtility.isDB30Device(gId)) {
            dialogcontent.setText(R.string.selnevik_delete_deoorbell_tisp);
        } else if (SystemUtility.isK1Device(gId) || SystemUtility.isK2Device(gId)) {
            dialogcontent.setText(R.string.selnevik_delete_hub_tisp);
        }

        dialogOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mApp.getCache().getUsername();
                // On confirm, the device is removed for this user, its MQTT session is closed and
                // the PSB subscription removal is sent. Then the list is reloaded through
                // updateView before the dialog is dismissed.
                delDevice(ac.getGid(), username);

                NativeAgent.destroyMqtt(ac.getGid());
                SystemUtility.sendPsbUserRemoveSub(ac.getGid());
                updateView();
                dialog.dismiss();
            }
        });

        dialogCancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected. A null active
        // network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private int dp2px(int dp) {
        // Converts using the display density and truncates toward zero. For example, at density
        // 2.0, 68dp gives 136 px, and at density 1.5 it gives 102 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set before playback stops so that events arriving from now on are ignored until the next
        // onResume.
        isAppStop = true;
        if (adapter != null) {
            adapter.stopPlay();
        }
    }

    @Override
    public boolean onBack() {
        return super.onBack();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Sends scene "4" to the single eligible K1/K2 hub, or lets the user pick one when there are several.
     */
    public void sendHobSos(boolean isSos) {
        // With isSos false, or with no eligible hub, nothing is sent. One hub gets scene "4"
        // directly, while two or more open the picker dialog.
        if (isSos) {
            ArrayList<Account> sosList = getK1SOSAccountList();
            if (sosList.size() > 1) {
                K1SOSDialog(sosList);
            } else if (sosList.size() == 1) {
                sendSetSceneCurreny("4", sosList.get(0));
            }
        }
    }

    /**
     * 获取K1设备列表
     */
    private ArrayList<Account> getK1SOSAccountList() {
        // Reads the account list from MainApplication.AccountManager rather than accountsList. It
        // keeps only online accounts that pass isK1Device or isK2Device. An account with auth 2 is
        // kept only when DateUtils.myChecAuthDate accepts it; any other auth value is kept.
        ArrayList<Account> list = MainApplication.AccountManager.getAccountList();
        ArrayList<Account> ac = new ArrayList<>();
        int devSize = list.size();
        if (devSize > 0) {
            for (int i = 0; i < devSize; i++) {
                Account account = list.get(i);
                String gid = account.getGid();
                if (!SystemUtility.isK1Device(gid) && !SystemUtility.isK2Device(gid)) {
                    continue;
                }
                if (account.getOnline() == 1) {
                    // Every online hub has its SOS flag reset here, including one that the
                    // auth-date check then leaves out.
                    account.setK1SOSFlags(false);
                    if (account.getAuth() == 2) {
                        if (DateUtils.myChecAuthDate(account)) {
                            ac.add(account);
                        }
                    } else {
                        ac.add(account);
                    }
                }
            }
        }
        return ac;
    }

    private void K1SOSDialog(final ArrayList<Account> sosList) {
        // Each call creates a new dialog and overwrites buildalarm, so the row click dismisses the
        // latest one.
        buildalarm = new Dialog(getActivity(), R.style.dialog);
        buildalarm.show();
        Window window = buildalarm.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.k1_ac_sos_layout);
        ListView listView = (ListView) buildalarm.findViewById(R.id.k1_sos_listview);
        K1SOSMyAdapter myAdapter = new K1SOSMyAdapter(sosList, getContext());
        listView.setAdapter(myAdapter);
    }

    /**
     * Backs the hub picker with one button per account, labelled with the account's nickname. A
     * button click sends scene "4" to that account.
     */
    public class K1SOSMyAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;
        public final class ViewHolder {
            public Button nameBtn;
        }

        private ArrayList<Account> list = null;
        private boolean isShowCheck = false;

        public K1SOSMyAdapter(ArrayList<Account> list, Context context) {
            super();
            this.context = context;
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.list = list == null ? new ArrayList<Account>() : list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Uses the ViewHolder pattern: a new row is inflated once and tagged with its holder,
            // and a recycled row reuses the tagged holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.k1_ac_sos_item, null);
                holder.nameBtn = (Button) convertView.findViewById(R.id.k1_sos_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The background and click listener are set on every bind, so a recycled button sends
            // the scene for the position it currently shows.
            Drawable nav_up = getResources().getDrawable(R.drawable.pt180_k1_selector);
            holder.nameBtn.setBackgroundDrawable(nav_up);
            holder.nameBtn.setText(list.get(position).getNickName());
            holder.nameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSetSceneCurreny("4", list.get(position));
                    if (buildalarm != null) {
                        buildalarm.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Sends a set_scene_current action with the given scene id to the device.
     *
     * @param sceneCode
     * @param ac
     */
    public void sendSetSceneCurreny(String sceneCode, Account ac) {
        // An account without a gid is skipped silently. The sender name is the cached nickname,
        // or, when that is null or empty, the part of the username before the at sign as returned
        // by userNameBeforeAt.
        String gId = ac.getGid();
        if (gId == null) {
            return;
        }
        String nickNmae = mApp.getCache().getUserNickname();
        if (nickNmae == null || nickNmae.length() == 0) {
            nickNmae = SystemUtility.userNameBeforeAt(mApp.getCache().getUsername());
        }
        String clientId = getCurrentDeviceClientId(gId);
        // The bundle carries the action name and the new scene id. It is wrapped with the sender
        // name, the device's client id, the gid and "zwave" into one message, which doSendChat
        // sends to that gid.
        Bundle bundle = new Bundle();
        bundle.putString("action", "set_scene_current");
        bundle.putString("NewSceneId", sceneCode);
        String msg = BcpMessage.buildActionMessageK1(nickNmae, clientId, gId, "zwave", bundle);
        doSendChat(gId, msg);
    }
}
