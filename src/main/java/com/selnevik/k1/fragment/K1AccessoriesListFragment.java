/*
 * Shows the current gateway's accessories as a pull-to-refresh expandable list grouped by group
 * id. It keeps that list in step with device-list, delete and manager-password replies that arrive
 * as ResponseMessageEvent on the event bus. DevicesList replies are parsed into K1DeviceListCache
 * items carrying K1Sensor nodes, merged into the map and group list shared through SystemUy, and
 * pushed into the adapter through the Handler. Tapping a row opens a settings fragment chosen by
 * RF type, node count or the first node's FuncType. Deleting runs through confirmation dialogs,
 * and Z-Wave items (RF "0") also need the manager password once its 300-second window has lapsed.
 * onResume clears isfragmentStop and onStopData sets it, and the handler and event paths do
 * nothing while it is set.
 */
package com.selnevik.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.database.SelnevikManager;
import com.base.event.K1AccessDeviceEvent;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.K1HsensorEvent;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.mqttServer.k1AnalyzeMsg;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.custom.pulltorefresh.MyAdapter;
import com.selnevik.custom.pulltorefresh.PullToRefreshBase;
import com.selnevik.custom.pulltorefresh.PullToRefreshExpandableListView;
import com.selnevik.k1.zwave.K1ZwaveSettingFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with the event bus in onCreate and unregisters in both onBack and onDestroy. onEvent
 * is the subscriber method; it receives replies for every device but acts only on those whose id
 * equals deviceID.
 */
public class K1AccessoriesListFragment extends K1BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, set in onCreateView before itinView runs, because itinView
     * finds the pull-to-refresh list inside it.
     */
    private View view;
    /**
     * The activity's support FragmentManager, used for every screen change from this list; it is
     * null until onCreateView runs, so taps and title clicks depend on the view having been
     * created.
     */
    private FragmentManager ftm;

    private ExpandableListView mExpandableListView;
    private PullToRefreshExpandableListView mPullRefreshListView;

    private MyAdapter adapter;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;

    /**
     * Gateway id taken from the app cache; onEvent drops any reply whose device id differs from
     * it.
     */
    private String deviceID;
    private static final Log LOG = Log.getLog();

    /**
     * Time in seconds since the epoch when the typed manager password last matched the server's,
     * or 0 to force re-entry. With firstTime 1000, a Z-Wave delete at 1200 gives 200, which is
     * within 300, so no password is asked; at 1301 the gap is 301 and the password dialog appears.
     */
    private long firstTime = 0;
    /**
     * String form of firstTime, read from the memory cache under "K2_Manger_Time" + email + dev,
     * so each account and gateway pair keeps its own window.
     */
    private String time;
    private String email;
    private String dev;
    /**
     * Last manager password the user typed correctly; onEvent compares it with the server's
     * password and zeroes firstTime when they differ.
     */
    private String mOldPwd;
    /**
     * Latest manager password from a get_zwave_manager_passwd reply; it is also stored in the
     * memory cache under "K2_Manger_pwd_new" + email + dev, where showBuildPwd reads it.
     */
    private String passwd;
    /**
     * Set just around a delete request sent from this screen; parseDevicesDeleteMsg runs
     * removePosition and the delayed DEL_SUCC only while it is true, then clears it, so delete
     * replies caused elsewhere only refresh the data.
     */
    private boolean isDelFlag = false;
    /**
     * Starts true so that events and handler messages are ignored until onResume clears it;
     * onStopData sets it again before the fragment leaves the screen.
     */
    private boolean isfragmentStop = true;

    /**
     * Group and child index saved by onDeleteCallBack for removePosition; -1 marks that nothing is
     * pending.
     */
    int mgroupPosition = -1;
    int mchildPosition = -1;
    /**
     * Z-Wave delete dialog from showBuild2, kept in a field so that DEL_SUCC and onStopData can
     * dismiss it while it is still showing.
     */
    private Dialog build2 = null;

    /**
     * Adapter data mapping each group id to its devices. The parse methods replace it with the map
     * they publish to SystemUy; the keys must match the entries of groupList.
     */
    private Map<String, List<K1DeviceListCache>> lDeviceListCaches;
    /**
     * Group ids in display order; positions here are the adapter's group positions, so
     * onPickCallBack and onDeleteCallBack index it with the adapter's numbers.
     */
    private List<String> groupList;

    /**
     * Handler message codes. UPDATE_LIST and UPDATE_ACCESSLIST both just redraw; DEL_SUCC also
     * requests a new list and closes the delete progress UI.
     */
    private static final int UPDATE_LIST = 1;
    private static final int DEL_SUCC = 2;
    private static final int UPDATE_ACCESSLIST = 3;
    /**
     * One reused info dialog for a wrong password or a successful delete; showBuild dismisses the
     * previous one before it opens a new one.
     */
    private Dialog deleteBuild;

    /**
     * Bound to the looper of the thread that builds this fragment; parse methods and GetDataTask
     * post here so that adapter updates run on that thread. Each case returns at once after
     * onStopData, which also removes queued messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    if (isfragmentStop) {
                        return;
                    }
                    updateListView();
                    break;
                // Posted one second after a delete reply that this screen caused. It asks the
                // gateway for a fresh full list, closes the uploading indicator shown for
                // non-Z-Wave deletes, closes the Z-Wave dialog if it is open, and redraws.
                case DEL_SUCC:
                    if (isfragmentStop) {
                        return;
                    }
                    sendGetAllDevices();
                    SelnevikDialog.showUploading.close();
                    if (build2 != null && build2.isShowing()) {
                        build2.dismiss();
                    }
                    updateListView();
                    break;
                case UPDATE_ACCESSLIST:
                    if (isfragmentStop) {
                        return;
                    }
                    updateListView();
                    break;
            }
        }
    };

    /**
     * Orders group ids by plain String.compareTo, so ids sort as text: "1", "10", "2" stay in that
     * order rather than numeric order.
     */
    Comparator<String> comparator = new Comparator<String>() {

        public int compare(String s1, String s2) {
            // 按升序排列
            return s1.compareTo(s2);
        }
    };
    /**
     * Orders devices in a group by their RF type string, so for example items with RF "0" come
     * before items with RF "1". Collections.sort is stable, so devices of the same type keep their
     * merge order.
     */
    Comparator<K1DeviceListCache> comparator2 = new Comparator<K1DeviceListCache>() {

        public int compare(K1DeviceListCache s1, K1DeviceListCache s2) {
            // 按设备类型升序排列
            return s1.getmDevType().compareTo(s2.getmDevType());
        }
    };
    /**
     * Registers before any view exists, so replies can arrive early; onEvent's isfragmentStop
     * check (true until onResume) drops them until the screen is live.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends the get-all request before the views exist; a reply that lands before onResume is
     * dropped, and onResume then reads whatever SystemUy already holds. itinView must run before
     * onResume, which uses the adapter and list it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.k1_fragemt_accessory_list, null);
        sendGetAllDevices();
        itinView();
        initActionTitle();
        ftm = getActivity().getSupportFragmentManager();
        // deviceID and dev hold the same gateway id; dev is used only to build memory-cache keys.
        deviceID = mApp.getCache().getGid();
        email = mApp.getCache().getUsername();
        dev = mApp.getCache().getGid();
        // Restores the password window and the last accepted password for this account and
        // gateway, so the 300-second window survives leaving and reopening the screen.
        time = mMemoryCache.get("K2_Manger_Time" + email + dev);
        mOldPwd = mMemoryCache.get("K2_Manger_pwd_old" + email + dev);
        // A missing or empty stored time leaves firstTime at 0, so the first Z-Wave delete always
        // asks for the password.
        if (time != null && !time.isEmpty()) {
            firstTime = Long.valueOf(time);
        }

        return view;
    }

    /**
     * Sets up the activity's shared title bar: the views come from the activity, not this
     * fragment's layout. It routes the back and add buttons to this fragment's onClick.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        // The title background id comes from another module's R class, so this lookup depends on
        // the host activity's layout containing that view.
        RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView title = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(com.module.base.R.string.k1_accessories));
        title.setTextColor(getResources().getColor(R.color.color_1C2229));
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setImageDrawable(getResources().getDrawable(R.drawable.k1_accessories_black_back));
        actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setImageResource(R.drawable.k1_accessories_add_accessory);
        actionRightEdit.setOnClickListener(this);
    }

    /**
     * Builds the expandable list over SystemUy's shared data and wires group toggling, child taps
     * and pull-to-refresh.
     */
    private void itinView() {

        mPullRefreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
        // Pulling down disables the list and starts GetDataTask; its onPostExecute, updateListView
        // or onResume ends the refresh and re-enables the list.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                mPullRefreshListView.setEnabled(false);
                new GetDataTask().execute();
            }
        });

        mExpandableListView = mPullRefreshListView.getRefreshableView();
        // Starts from the last data published to SystemUy, so a returning user sees the previous
        // list at once; null values become empty containers so the adapter never gets null.
        lDeviceListCaches = SystemUy.getK1DeviceList();
        groupList = SystemUy.getGroupList();
        if (lDeviceListCaches == null) {
            lDeviceListCaches = new HashMap<String, List<K1DeviceListCache>>();
        }

        if (groupList == null) {
            groupList = new ArrayList<String>();
        }
        // The adapter is built with this fragment, which it can call back, and the two data
        // containers; later changes go through updateMyAdapter.
        adapter = new MyAdapter(getActivity(), groupList, this, lDeviceListCaches);
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setSelection(0);// 设置默认选中项

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Toggles the group by hand and keeps the adapter's open-group list, which stores
            // positions as strings such as "3", in step with the list's own expanded state.
            // Returning true stops the list's default toggle, which would otherwise flip the group
            // a second time.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)){
                    if (adapter.getGroupOpenList().contains("" + groupPosition)){
                        adapter.getGroupOpenList().remove("" + groupPosition);
                    }
                    parent.collapseGroup(groupPosition);
                }
                else{
                    parent.expandGroup(groupPosition);
                    if (!adapter.getGroupOpenList().contains("" + groupPosition)){
                        adapter.getGroupOpenList().add("" + groupPosition);
                    }
                }
                return true;
            }
        });

        // A child tap goes to onPickCallBack with the adapter's group and child positions; a long
        // press is consumed and does nothing.
        adapter.setOnSwipeChildClickListener(new MyAdapter.OnSwipeChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onPickCallBack(groupPosition, childPosition);
                return true;
            }

            @Override
            public boolean onChildLongClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });

    }

    /**
     * Order matters: the stop flag is cleared first so that the password reply and later list
     * replies are handled. The data is then reloaded from SystemUy, every group is expanded, and
     * any pull-to-refresh left running is ended.
     */
    @Override
    public void onResume() {
        super.onResume();
        isfragmentStop = false;
        // Asks the gateway for the Z-Wave manager password; onEvent stores the reply and resets
        // the password window if it changed.
        sendZwaveGetManagerPwd();
        lDeviceListCaches = SystemUy.getK1DeviceList();
        if (lDeviceListCaches == null) {
            lDeviceListCaches = new HashMap<String, List<K1DeviceListCache>>();
        }
        groupList = SystemUy.getGroupList();
        if (groupList == null) {
            groupList = new ArrayList<String>();
        }
        // Replaces the adapter data with the shared containers directly, without the
        // isfragmentStop check that updateListView makes.
        adapter.updateMyAdapter(lDeviceListCaches, groupList);
        for (int i = 0; i < groupList.size(); i++){
            mExpandableListView.expandGroup(i);
        }
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.setEnabled(true);

        // Set here and cleared in onStopData, so the flag in k1AnalyzeMsg is true only while this
        // list is on screen.
        k1AnalyzeMsg.K1AccessoriesListFragment_flags = true;
    }


    /**
     * Public entry point for deleting the device at a group and child position. An empty map stops
     * it at once. A Z-Wave item (RF "0") needs account auth 0, otherwise only the no-permission
     * dialog appears. Other cases save the position and open the confirmation.
     */
    public void onDeleteCallBack(int groupPosition, int childPosition) {

        if (lDeviceListCaches.size() == 0 || lDeviceListCaches.get(groupList.get(groupPosition)).size() == 0) {
            return;
        }
        final K1DeviceListCache gItme = lDeviceListCaches.get(groupList.get(groupPosition)).get(childPosition);

        // Only Z-Wave items check permission here; other RF types go straight to the confirmation
        // dialog.
        if (gItme.getmDevType().equals("0")) {
            if (mApp.getAccount().getAuth() != 0) {
                showAuthDelete();
                return;
            }
        }
        // Saved before the dialog opens, so removePosition can find the row when the delete reply
        // comes back.
        mchildPosition = childPosition;
        mgroupPosition = groupPosition;
        delSDVideo(gItme);
    }

    /**
     * 删除记录位置上的设备
     */
    public void removePosition() {
        // Removes the saved row from the fragment's own map when the delete reply comes back, then
        // resets both indexes to -1 so a repeated reply removes nothing more. The map may be
        // replaced by the parse code, so the indexes refer to the list as it was when the delete
        // started.
        if (groupList.size() > 0 && lDeviceListCaches.size() > 0 && mgroupPosition > 0 && mchildPosition > 0) {
            lDeviceListCaches.get(groupList.get(mgroupPosition)).remove(mchildPosition);
            mgroupPosition = -1;
            mchildPosition = -1;
        }
    }


    /**
     * 显示提示用户无删除权限
     */
    private void showAuthDelete() {
        // Information-only dialog for accounts not allowed to delete Z-Wave devices; an outside
        // touch does not close it, and its single OK button dismisses it.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1_dialog_delhint);
        LinearLayout dialog_back = (LinearLayout) dialog.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.VISIBLE);
        TextView dialog_title = (TextView) dialog.findViewById(com.module.base.R.id.dialog_title);
        dialog_title.setText(getString(R.string.selnevik_reminder));
        TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
        dialog_content.setText(getString(com.module.base.R.string.selnevik_zwave_delete));
        Button pdialog_only_ok = (Button) dialog.findViewById(R.id.dialog_only_ok);
        pdialog_only_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示用户是否删除的提示框
     *
     * @param gItem
     */
    private void delSDVideo(final K1DeviceListCache gItem) {

        // Asks the user to confirm deleting gItem. The dialog only decides which delete path runs:
        // Z-Wave items pass through the password or showBuild2 dialogs, and other items are
        // deleted at once.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        // The button found by custom_dialog_cancel_1 gets the "no" text and only closes the
        // dialog; the one found by custom_dialog_ok_1 gets "yes" and starts the delete.
        final Button btOk = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        final Button btCancel = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView titke = (TextView) dialog.findViewById(R.id.prv_warning);
        final TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);

        btCancel.setText(com.module.base.R.string.selnevik_yes);
        btOk.setText(com.module.base.R.string.selnevik_no);
        titke.setText(com.module.base.R.string.k1_reminder);

        // Builds the question from the k1_group_delete text plus the device name in curly quotes;
        // with no name the quotes surround a single space, giving text ending in “ ”?.
        String pText = getResources().getString(com.module.base.R.string.k1_group_delete);
        final String mDevName = gItem.getmDevName();
        if (mDevName != null && !mDevName.isEmpty()) {
            dialog_tv.setText(pText + "“" + mDevName + "”?");
        } else {
            dialog_tv.setText(pText + "“ ”?");
        }

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs the delete path that fits the device type, then closes this dialog in every case.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Z-Wave items, seconds since the last password match pick the next dialog.
                // With firstTime 0 any current time exceeds 300, so the password prompt appears;
                // after a match 120 seconds ago the gap is 120 and showBuild2 opens directly.
                if (gItem.getmDevType().equals("0")) {
                    long time = System.currentTimeMillis() / 1000;
                    if (time - firstTime > 300) {
                        showBuildPwd(mDevName, gItem);
                    } else {
                        showBuild2(mDevName, gItem.getmDeviceId());
                    }
                } else {
                    // Non-Z-Wave devices are deleted with RF tag "eseRF". isDelFlag is set before
                    // sending so that the reply triggers removePosition and DEL_SUCC.
                    isDelFlag = true;
                    sendDeleteDevice("eseRF", gItem.getmDeviceId());
                    // The uploading indicator gets 40 * 1000 as its argument; DEL_SUCC closes it
                    // when the reply comes.
                    SelnevikDialog.showUploading.show(40 * 1000);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 输入管理密码
     */
    private void showBuildPwd(final String name, final K1DeviceListCache gItme) {
        // Prompts for the Z-Wave manager password and checks it against the latest server value
        // from the memory cache. A match restarts the 300-second window and opens the delete
        // dialog; a mismatch or no server value shows the wrong-password notice.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView title = (TextView) dialog.findViewById(R.id.title_name_tv);
        TextView msg = (TextView) dialog.findViewById(R.id.title_msg_tv);
        TextView msg2 = (TextView) dialog.findViewById(R.id.title_msg_tv2);
        LinearLayout bt_ll = (LinearLayout) dialog.findViewById(R.id.btn_tow_llt);
        final Button btn_all = (Button) dialog.findViewById(R.id.btn_all);
        final Button btn_cancle = (Button) dialog.findViewById(com.module.base.R.id.btn_cancel);
        final Button btn_ok = (Button) dialog.findViewById(com.module.base.R.id.btn_ok);
        final EditText pwd_ent_edt = (EditText) dialog.findViewById(R.id.pwd_ent_edt);
        bt_ll.setVisibility(View.VISIBLE);
        btn_all.setVisibility(View.GONE);
        pwd_ent_edt.setVisibility(View.VISIBLE);
        title.setText(R.string.selnevik_reminder);
        msg.setText(com.module.base.R.string.k1_setting_z_wave_manag_ent_pwd_msg);
        msg2.setVisibility(View.GONE);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the check, so a wrong entry means reopening the
                // flow from the list.
                String ppsw = pwd_ent_edt.getText().toString();
                // Filled only by a get_zwave_manager_passwd reply in onEvent; if no reply has
                // arrived yet, this is null and every entry is treated as wrong.
                String pPwd = mMemoryCache.get("K2_Manger_pwd_new" + email + dev);
                if (ppsw != null && pPwd != null) {
                    if (pPwd.equals(ppsw)) {
                        // Saves the match time in the field and the memory cache, and the password
                        // as the accepted one, so later deletes within 300 seconds skip this
                        // prompt and onEvent can spot a server-side change.
                        firstTime = System.currentTimeMillis() / 1000;
                        mMemoryCache.set("K2_Manger_Time" + email + dev, "" + firstTime);
                        mOldPwd = pPwd;
                        mMemoryCache.set("K2_Manger_pwd_old" + email + dev, mOldPwd);
                        gItme.getmStatus();
                        showBuild2(name, gItme.getmDeviceId());
                    } else {
                        showBuild(1);
                    }
                } else {
                    showBuild(1);
                }
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * 密码错误或删除成功提示
     */
    private void showBuild(int type) {
        // Shows a one-button notice: type 1 is the wrong-password text and type 2 the
        // delete-success text; any other value keeps the layout's default message.
        if (deleteBuild != null) {
            deleteBuild.dismiss();
        }
        // The same zwave_dialog_tips layout as the password prompt, with the two-button row and
        // text field hidden and only the single button shown.
        deleteBuild = new Dialog(getActivity(), R.style.dialog);
        deleteBuild.show();
        Window window = deleteBuild.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);
        TextView title = (TextView) deleteBuild.findViewById(R.id.title_name_tv);
        TextView msg = (TextView) deleteBuild.findViewById(R.id.title_msg_tv);
        TextView msg2 = (TextView) deleteBuild.findViewById(R.id.title_msg_tv2);
        LinearLayout bt_ll = (LinearLayout) deleteBuild.findViewById(R.id.btn_tow_llt);
        final Button btn_all = (Button) deleteBuild.findViewById(R.id.btn_all);
        EditText pwd_ent_edt = (EditText) deleteBuild.findViewById(R.id.pwd_ent_edt);
        bt_ll.setVisibility(View.GONE);
        pwd_ent_edt.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);
        title.setText(R.string.selnevik_reminder);
        if (type == 1) {
            msg.setText(com.module.base.R.string.k1_setting_z_wave_manag_pwd_error);
        } else if (type == 2) {
            msg.setText(com.module.base.R.string.k2_setting_z_wave_del_succ);
        }
        msg2.setVisibility(View.GONE);
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBuild.dismiss();
            }
        });
    }

    /**
     * 删除Zwave设备提示
     */
    private void showBuild2(String name, final String pDevId) {

        // Shows the final Z-Wave delete dialog for the named device. Its button hides itself,
        // shows a spinner and sends the delete. The dialog stays open until DEL_SUCC or onStopData
        // dismisses it, or the user touches outside it.
        build2 = new Dialog(getActivity(), R.style.dialog);
        build2.show();
        Window window = build2.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        // Touching outside dismisses the dialog, but a delete already sent still completes and
        // still triggers DEL_SUCC.
        build2.setCanceledOnTouchOutside(true);
        TextView login_wifi_others = (TextView) build2.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView login_center = (TextView) build2.findViewById(com.module.wdb80.R.id.login_center);
        login_wifi_others.setText(R.string.selnevik_reminder);
        login_center.setVisibility(View.VISIBLE);

        final ProgressBar step3_progressBar = (ProgressBar) build2.findViewById(com.module.base.R.id.step3_progressBar);
        final ProgressBar progressBar_conn = (ProgressBar) build2.findViewById(R.id.progressBar_conn);
        step3_progressBar.setVisibility(View.GONE);
        progressBar_conn.setVisibility(View.GONE);
        final Button wifi_other_dialog_CANCEL = (Button) build2.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        login_wifi_others.setVisibility(View.VISIBLE);
        wifi_other_dialog_CANCEL.setText(getString(R.string.selnevik_ok));
        login_center.setText(getResources().getString(com.module.base.R.string.k1_a_zwave_delete) + "“" + name + "”.");
        wifi_other_dialog_CANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button before sending stops a second tap from sending a second delete
                // for the same id.
                wifi_other_dialog_CANCEL.setVisibility(View.GONE);
                step3_progressBar.setVisibility(View.VISIBLE);
                // Z-Wave deletes use RF tag "zwaveRF"; isDelFlag marks the coming reply as one
                // this screen caused.
                sendDeleteDevice("zwaveRF", pDevId);
                isDelFlag = true;
            }
        });

    }

    /**
     * 点击事件处理
     *
     * @param gp   分类
     * @param item 子项
     */
    public void onPickCallBack(int gp, int item) {

        // Returns without action when the group list, the group entry or its device list is
        // missing, or the child index is past the end.
        if (groupList == null) {
            return;
        }
        if (groupList.get(gp) == null) {
            return;
        }

        if(lDeviceListCaches.get(groupList.get(gp)) == null){
            return;
        }

        if(groupList.size() <= gp || lDeviceListCaches.get(groupList.get(gp)).size()<= item){
            return;
        }
        final K1DeviceListCache gItme = lDeviceListCaches.get(groupList.get(gp)).get(item);

        // Records the group and the tapped item in SystemUy before the offline check, so they are
        // updated even when no screen opens.
        SystemUy.GROUP_INDEX = "" + gItme.getmGid();
        SystemUy.setK1AccessChache(gItme);
        // Items whose status, filled from the OFFLine field, is "1" open nothing.
        if (gItme.getmStatus().equals("1")) {
            return;
        }

        // Z-Wave items open K1ZwaveSettingFragment with the item and flag "0", caching the first
        // node when one exists.
        if (gItme.getmDevType().equals("0")) {
            if (gItme.getmDevNodeslist().size() > 0) {
                SystemUy.setK1DevNodeChache(gItme.getmDevNodeslist().get(0));
            }
            // onStopData runs before every replace so that the stop flag is set, pending handler
            // messages are removed and the Z-Wave dialog is closed before this list leaves the
            // screen.
            onStopData();
            FragmentTransaction fragTran = ftm.beginTransaction();
            K1ZwaveSettingFragment fragment = new K1ZwaveSettingFragment(gItme);
            Bundle bundle = new Bundle();
            bundle.putString("flag", "0");
            fragment.setArguments(bundle);
            fragTran.replace(R.id.content_frame, fragment);
            fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragTran.addToBackStack(null);
            fragTran.commit();
            return;
        }

        // Devices with more than one node open K1MostDeviceFragment, with the first node cached as
        // the current one.
        if (gItme.getmDevNodeslist().size() > 1) {
            onStopData();
            SystemUy.setK1DevNodeChache(gItme.getmDevNodeslist().get(0));
            FragmentTransaction fragTran = ftm.beginTransaction();
            K1MostDeviceFragment fragment = new K1MostDeviceFragment();
            fragTran.replace(R.id.content_frame, fragment);
            fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragTran.addToBackStack(null);
            fragTran.commit();
            return;
        }
        String FuncType;
        FragmentTransaction fragTran = ftm.beginTransaction();
        // A device with no nodes gets the generic K1ACOtherSettingFragment with flag "0", as an
        // unknown FuncType does below.
        if (gItme.getmDevNodeslist().size() == 0) {
            onStopData();
            K1ACOtherSettingFragment fragment = new K1ACOtherSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("flag", "0");
            fragment.setArguments(bundle);
            fragTran.replace(R.id.content_frame, fragment);
            fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragTran.addToBackStack(null);
            fragTran.commit();
            return;
        }
        // With exactly one node, that node becomes the cached current node and its FuncType picks
        // the screen; the transaction was begun above and is committed after the switch.
        K1Sensor gsensor = gItme.getmDevNodeslist().get(0);
        if(gsensor != null){

            SystemUy.setK1DevNodeChache(gsensor);
        }
        FuncType = gsensor.getFuncType();
        // Maps the node's FuncType to its settings screen; for example "SD" opens
        // k1DoorWindowFragment. "HU" and "TP" share k1HumiditySeneorFragment, and any other code
        // falls back to K1ACOtherSettingFragment with flag "0".
        switch (FuncType) {
            case "CSO":
                fragTran.replace(R.id.content_frame, new K1OutdoorSirenSettingFragment());
                break;

            case "GB":
                fragTran.replace(R.id.content_frame, new K1BreakDetectorSettingFragment());
                break;

            case "HU":
                fragTran.replace(R.id.content_frame, new k1HumiditySeneorFragment());
                break;
            case "KP":
                fragTran.replace(R.id.content_frame, new k1KeypadFragment());
                break;
            case "RD":
                fragTran.replace(R.id.content_frame, new K1RFIDReaderSettingFragment());
                break;
            case "SD":
                fragTran.replace(R.id.content_frame, new k1DoorWindowFragment());
                break;
            case "SF":
                fragTran.replace(R.id.content_frame, new K1WaterSensorSettingFragment());
                break;
            case "SI":
                fragTran.replace(R.id.content_frame, new k1MotionSettingFragment());
                break;
            case "SG":
                fragTran.replace(R.id.content_frame, new k1IRBeamSensorsFragment());
                break;
            case "SM":
                fragTran.replace(R.id.content_frame, new K1WaterDetectorSettingFragment());
                break;
            case "TP":
                fragTran.replace(R.id.content_frame, new k1HumiditySeneorFragment());
                break;
            case "CS":
                fragTran.replace(R.id.content_frame, new K1WirelessSirenSettingFragment());
                break;
            default:
                K1ACOtherSettingFragment fragment = new K1ACOtherSettingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                fragment.setArguments(bundle);
                fragTran.replace(R.id.content_frame, fragment);
                break;
        }

        // Stopped only now, after the switch has picked the screen, and before the commit, so the
        // list does no more work once it is replaced.
        onStopData();
        fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    /**
     * Unregisters from the event bus before returning to the main screen, so this instance stops
     * getting replies even if onDestroy comes later.
     */
    @Override
    public boolean onBack() {
        EventBusFactory.getInstance().unregister(this);
        startMainFragment("main");
        return true;
    }

    /**
     * Back returns to the main screen through onBack; the add button stops this list and opens
     * K1AcAddFragment on the back stack.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == com.module.cloud.R.id.action_right_right_image) {
            onStopData();
            FragmentTransaction fragTran = ftm.beginTransaction();
            K1AcAddFragment warningFragmentWarning = new K1AcAddFragment();
            fragTran.replace(R.id.content_frame, warningFragmentWarning);
            fragTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragTran.addToBackStack(null);
            fragTran.commit();
        }
    }


    /**
     * 消息接收
     *
     * @param event
     */
    public void onEvent(final ResponseMessageEvent event) {
        // Drops replies while stopped and replies for other gateways, so background traffic never
        // touches the adapter data.
        if (isfragmentStop) {
            return;
        }
        String msg = event.getMsg();
        String deviceId = event.getDeviceId();
        if (deviceId == null || !deviceId.equals(deviceID)) {
            return;
        }
        // Routes by substring, checked in this order: any message containing "DevicesList" goes to
        // the list parser even if it also contains "Del_Device".
        if (msg.contains("DevicesList")) {
            parseDevicesListMsg(deviceId, msg);
        } else if (msg.contains("Del_Device")) {
            parseDevicesDeleteMsg(msg);
        } else if (msg.contains("get_zwave_manager_passwd")) {
            // The password reply is nested: the "message" field holds a JSON string whose
            // "response" field is another JSON string holding "action" and "passwd". A parse
            // failure is only printed, so the cached password stays unchanged.
            try {
                JSONObject jsonObj = new JSONObject(msg);
                String message = jsonObj.getString("message");
                JSONObject jsonObj2 = new JSONObject(message);

                String response = jsonObj2.getString("response");

                JSONObject jsonObj3 = new JSONObject(response);
                String action = jsonObj3.getString("action");
                if (action != null) {
                    if (action.equals("get_zwave_manager_passwd")) {
                        jsonObj3 = new JSONObject(response);
                        passwd = jsonObj3.getString("passwd");
                        // Stored under the same key showBuildPwd reads, so the next prompt
                        // compares against this value.
                        mMemoryCache.set("K2_Manger_pwd_new" + email + dev, passwd);

                        // A server password different from the last accepted one, or no accepted
                        // one yet, zeroes firstTime so the next Z-Wave delete asks for the
                        // password again.
                        if (mOldPwd == null || !mOldPwd.equals(passwd)) {
                            firstTime = 0;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * <p/>
     * 异步调用刷新数据
     *
     *
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Pull-to-refresh worker: it sends the get-all request and waits three seconds for replies
         * to arrive through onEvent; it carries no data of its own.
         */
        private List<K1DeviceListCache> k1DeviceListCac;

        @Override
        protected String[] doInBackground(Void... params) {
            sendGetAllDevices();
            try {
                // The fixed three-second sleep is the only wait; a later reply still redraws
                // through onEvent and the handler.
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        /**
         * Runs on the UI thread. Unless the list has stopped, it redraws from the fields as they
         * are now, which onEvent may have replaced during the wait, and ends the refresh.
         */
        @Override
        protected void onPostExecute(String[] result) {
            if (!isfragmentStop) {
                handler.sendEmptyMessage(UPDATE_ACCESSLIST);
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setEnabled(true);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 刷新列表
     */
    private void updateListView() {
        // Pushes the current fields into the adapter without re-reading SystemUy, so it shows
        // whatever the last parse or onResume assigned.
        if (isfragmentStop) {
            return;
        }
        if (lDeviceListCaches == null) {
            lDeviceListCaches = new HashMap<String, List<K1DeviceListCache>>();
        }

        if (groupList == null) {
            groupList = new ArrayList<String>();
        }
        if (adapter != null) {
            adapter.updateMyAdapter(lDeviceListCaches, groupList);
        }
        // Ends any running pull-to-refresh and re-enables the list, which the refresh listener
        // disabled.
        mPullRefreshListView.onRefreshComplete();
        mPullRefreshListView.setEnabled(true);

    }

    /**
     * Uses the same cleanup as navigation, so a fragment hidden by the system also stops reacting
     * to replies until onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        onStopData();
    }

    /**
     * Public so every navigation path can call it just before replacing this fragment. Removing
     * all handler messages also drops a queued DEL_SUCC, so a delete finishing after the user
     * leaves does not reopen or refresh anything.
     */
    public void onStopData() {
        isfragmentStop = true;
        handler.removeCallbacksAndMessages(null);
        k1AnalyzeMsg.K1AccessoriesListFragment_flags = false;
        if (build2 != null && build2.isShowing()) {
            build2.dismiss();
        }
    }

    /**
     * 解析设备列表
     *
     * @param deviceId
     * @param msg
     */
    public void parseDevicesListMsg(String deviceId, String msg) {
        // Merges a DevicesList reply into the shared SystemUy data. Page flag "1" clears
        // everything first, and an empty array clears everything and publishes. Otherwise each
        // entry becomes a K1DeviceListCache and is filed by group, notice flag or sub-device
        // endpoint, then the results are published and events posted. Only page flag "0" triggers
        // a redraw here.
        String pagg_flag;
        LOG.e("MSG==" + msg);
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String message = jsonObj.getJSONObject("message").getString("response");
            JSONObject jsonObjAction = new JSONObject(message);
            String action = jsonObjAction.getString("action");
            // Devices with NoticeFlag "1", kept as a separate shared list and published only when
            // not empty.
            List<K1DeviceListCache> list = SystemUy.getk1DeviceList();
            if (list == null) {
                list = new ArrayList<K1DeviceListCache>();
            }
            // An empty shared map is replaced by a new one, so the published map may be a
            // different object from the one SystemUy held.
            Map<String, List<K1DeviceListCache>> lgDeviceListCaches = SystemUy.getK1DeviceList();
            if (lgDeviceListCaches == null || lgDeviceListCaches.size() == 0) {
                lgDeviceListCaches = new HashMap<String, List<K1DeviceListCache>>();
            }

            List<String> groupList = SystemUy.getGroupList();
            if (groupList == null) {
                groupList = new ArrayList<String>();
            }
            // Only get_all_devices replies carry page_flag; other actions such as Add_Device use
            // "", which neither clears nor redraws.
            if (action.equals("get_all_devices")) {
                jsonObjAction = new JSONObject(message);
                pagg_flag = jsonObjAction.getString("page_flag");
            } else if (action.equals("Add_Device")) {
                pagg_flag = "";
            } else {
                pagg_flag = "";
            }
            jsonObjAction = new JSONObject(message);
            JSONArray jArr = jsonObjAction.getJSONArray("DevicesList");
            // Page flag "1" wipes the shared map, group list, notice list, K1 manager and every
            // k1MgerSensor list before this page is merged, so devices missing from the new list
            // do not linger.
            if (pagg_flag.equals("1")) {
                lgDeviceListCaches.clear();
                groupList.clear();
                list.clear();
                SelnevikManager.getK1Manager(getActivity()).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                k1MgerSensor.HomeSensorClear();
                k1MgerSensor.K1SubDevsListclear();
                k1MgerSensor.K1SubDevsOthersListclear();
                k1MgerSensor.K1ZwaveListclear();
            }
            int size = jArr.length();
            // An empty DevicesList clears the same state, publishes the empty map and group list,
            // posts K1HsensorEvent and redraws at once, whatever the page flag.
            if (size == 0) {
                lgDeviceListCaches.clear();
                groupList.clear();
                list.clear();
                SelnevikManager.getK1Manager(getActivity()).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                k1MgerSensor.HomeSensorClear();
                k1MgerSensor.K1SubDevsListclear();
                k1MgerSensor.K1SubDevsOthersListclear();
                k1MgerSensor.K1ZwaveListclear();
                SystemUy.setGroupList(groupList);
                SystemUy.putK1DeviceList(lgDeviceListCaches);
                EventBusFactory.getInstance().post(new K1HsensorEvent());

                lDeviceListCaches = lgDeviceListCaches;
                this.groupList = groupList;
                handler.sendEmptyMessage(UPDATE_LIST);
                return;
            }
            // Each array entry is a JSON object string; its keys are read in iteration order, and
            // each recognised key sets one field of a new K1DeviceListCache.
            for (int j = 0; j < size; j++) {
                String mTemp = jArr.getString(j);
                JSONObject jsonObjMap = new JSONObject(mTemp);
                Iterator<String> it = jsonObjMap.keys();
                K1DeviceListCache gItme = new K1DeviceListCache(getActivity());
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String valueString = jsonObjMap.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (valueString == null) {
                        valueString = "";
                    }
                    if (key.equals("DevId")) {
                        gItme.setmDeviceId(valueString);
                    } else if (key.equals("SubDevs")) {
                        gItme.setmSubDevs(valueString);
                    } else if (key.equals("EpId")) {
                        gItme.setmEpId(valueString);
                    } else if (key.equals("DevName")) {
                        gItme.setmDevName(valueString);
                    } else if (key.equals("Icon")) {
                        gItme.setmIconName(valueString);
                    } else if (key.equals("DevDefaultName")) {
                        gItme.setmDevDefaultName(valueString);
                    } else if (key.equals("RF")) {
                        // The RF value becomes the device type; "0" marks Z-Wave items across this
                        // class.
                        gItme.setmDevType(valueString);
                    } else if (key.equals("NoticeFlag")) {
                        gItme.setmNoticeFlag(valueString);
                    }else if (key.equals("OFFLine")) {
                        // The OFFLine value becomes the status that onPickCallBack checks for "1".
                        gItme.setmStatus(valueString);
                    } else if (key.equals("GID")) {
                        gItme.setmGid(valueString);
                    } else if (key.equals("DisPush")) {
                        gItme.setmDisPush(valueString);
                    } else if (key.equals("Signal")) {
                        // Attribute keys hold a nested JSON object; its AttrValue, trimmed for
                        // most keys, is stored, and for most keys its AttrID is stored too. A
                        // missing AttrValue or AttrID throws JSONException and stops the whole
                        // parse.
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue");
                        gItme.setmSignal(m);
                    } else if (key.equals("Battery")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue");
                        gItme.setmBattery(m);
                    } else if (key.equals("SoundTime")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmSoundTime(m);
                        gItme.setmSoundTimeID(ID);
                    } else if (key.equals("Sensitivity")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmSensitivity(m);
                        gItme.setmSensitivityID(ID);
                    } else if (key.equals("IndicateBell")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmIndicateBell(m);
                        gItme.setmIndicateBellID(ID);
                    } else if (key.equals("TamperEnable")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmTamperEnable(m);
                        gItme.setmTamperEnableID(ID);
                    } else if (key.equals("AlarmLedEn")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmAlarmLedEn(m);
                        gItme.setmAlarmLedEnID(ID);
                    } else if (key.equals("LowPowerLedEn")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmLowPowerLedEn(m);
                        gItme.setmLowPowerLedEnID(ID);
                    }  else if (key.equals("CommonSensitivity")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmCommonSensitivity(m);
                        gItme.setmCommonSensitivityID(ID);
                    } else if (key.equals("LED")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmLed(m);
                        gItme.setmLedID(ID);
                    } else if (key.equals("Volume")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmVolume(m);
                        gItme.setmVolumeID(ID);
                    } else if (key.equals("Tamper")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");

                        gItme.setmTamper(m);
                        gItme.setmTamperID(ID);
                    } else if (key.equals("SensorVolume")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmVolume(m);
                        gItme.setmVolumeID(ID);
                    } else if (key.equals("RespSpeed")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmRespSpeed(m);
                        gItme.setmRespSpeedID(ID);
                    } else if (key.equals("Assoc")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmAssoc(m);
                        gItme.setmAssocID(ID);
                    } else if (key.equals("AssocMulti")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmAssocMulti(m);
                        gItme.setmAssocMultiID(ID);
                    } else if (key.equals("PC")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmPC(m);
                        gItme.setmPCID(ID);
                    } else if (key.equals("PV")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmPV(m);
                        gItme.setmPVID(ID);
                    } else if (key.equals("PW")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmPW(m);
                        gItme.setmPWID(ID);
                    } else if (key.equals("PM")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        String m = attrMap.getString("AttrValue").trim();
                        String ID = attrMap.getString("AttrID");
                        gItme.setmPM(m);
                        gItme.setmPMID(ID);
                    } else if (key.equals("O_READ_ATTRS")) {
                        JSONObject attrMap = new JSONObject(valueString);
                        if (valueString.contains("Power")) {
                            String m = attrMap.getString("Power").trim();
                            gItme.setmPower(m);
                            if (valueString.contains("Power Meter")) {
                                String Meter = attrMap.getString("Power Meter");
                                gItme.setmPowerMeter(Meter);
                            }
                            if (valueString.contains("Power Current")) {
                                String Meter = attrMap.getString("Power Current");
                                gItme.setmPowerCurrent(Meter);
                            }

                            if (valueString.contains("Power Voltage")) {
                                String Meter = attrMap.getString("Power Voltage");
                                gItme.setmPowerVoltage(Meter);
                            }
                        } else if (valueString.contains("Air temperature")) {
                            String m = attrMap.getString("Air temperature").trim();
                            gItme.setmAirTemperature(m);
                        } else if (valueString.contains("Thermostat_fan_state")) {
                            String m = attrMap.getString("Thermostat_fan_state");
                            gItme.setmThermostatFanState(m);
                        } else if (valueString.contains("Thermostat_operate_state")) {
                            String m = attrMap.getString("Thermostat_operate_state");
                            gItme.setmThermostatOperateState(m);

                        }
                    } else if (key.equals("NodesList")) {

                        // Each node object becomes a K1Sensor and is added to this device's node
                        // list.
                        JSONArray jArrChild = new JSONArray(valueString);
                        int childSize = jArrChild.length();
                        List<K1Sensor> sensorList = new ArrayList<K1Sensor>();
                        for (int i = 0; i < childSize; i++) {
                            String mChild = jArrChild.getString(i);
                            JSONObject jsonChildMap = new JSONObject(mChild);
                            Iterator<String> itChild = jsonChildMap.keys();

                            K1Sensor sensor = new K1Sensor(mApp);
                            while (itChild.hasNext()) {
                                String keyMap = itChild.next().toString();
                                String valueChildString = jsonChildMap.getString(keyMap).trim();
                                if (keyMap == null) {
                                    keyMap = "";
                                }
                                if (valueChildString == null) {
                                    valueChildString = "";
                                }
                                valueChildString = valueChildString.trim();

                                if (keyMap.equals("RF")) {
                                    sensor.setRfType(valueChildString);
                                } else if (keyMap.equals("FTCode")) {
                                    // FTCode is read with getInt, so a non-numeric value throws
                                    // JSONException and stops the whole parse.
                                    sensor.setFTCode(jsonChildMap.getInt(keyMap));
                                } else if (keyMap.equals("UUID")) {
                                    sensor.setUid(valueChildString);
                                } else if (keyMap.equals("FuncType")) {
                                    sensor.setFuncType(valueChildString);
                                } else if (keyMap.equals("Value")) {
                                    sensor.setValue(valueChildString);
                                } else if (keyMap.equals("Unit")) {
                                    sensor.setUnit(valueChildString);
                                } else if (keyMap.equals("ModeEnableList")) {
                                    sensor.setModeEnableList(valueChildString);
                                } else if (keyMap.equals("Chime")) {
                                    sensor.setChime(valueChildString);
                                } else if (keyMap.equals("AlarmDelayEnable")) {
                                    sensor.setAlarmDelay(valueChildString);
                                } else if (keyMap.equals("UserName")) {
                                    sensor.setUserName(valueChildString);
                                } else if (keyMap.equals("Update")) {
                                    sensor.setUpdate(valueChildString);
                                } else if (keyMap.equals("Index")) {
                                    sensor.setIndex(valueChildString);
                                } else if (keyMap.equals("Ver")) {
                                    sensor.setVer(valueChildString);
                                } else if (keyMap.equals("THmode")) {
                                    sensor.setTHmode(valueChildString);
                                } else if (keyMap.equals("noRepaetCheck")) {
                                    // When newNick is "0", the user name is replaced with a
                                    // default name built from the FuncType and UserName the sensor
                                    // has when this key comes up in iteration.
                                    sensor.setNoRepaetCheck(valueChildString);
                                } else if (keyMap.equals("newNick") && valueChildString.equals("0")) {
                                    sensor.setUserName(k1AnalyzeMsg.getDevDefaultName(getActivity(), sensor.getFuncType(), sensor.getUserName()));
                                }

                            }
                            sensorList.add(sensor);
                            // If this node is the one cached as current in SystemUy, the cache is
                            // swapped to the fresh object so open detail screens see new values.
                            K1Sensor k1Sensor = SystemUy.getK1DevNodeChache();
                            if (k1Sensor != null && k1Sensor.getUid().equals(sensor.getUid())) {
                                SystemUy.setK1DevNodeChache(sensor);
                            }

                            // FTCode picks the sensor lists: 1 to 35 go to the sensor list; above
                            // 36 go to the control list, with DM, LC and PS also added to the home
                            // list. Codes 0, negative or exactly 36 go to neither.
                            int mFtCod = sensor.getFTCode();
                            if (mFtCod > 0 && mFtCod < 36) { //下位 传感器
                                k1MgerSensor.addAssocSensor(sensor);
                            } else if (mFtCod > 36) {//扩展 控制
                                k1MgerSensor.addAssocStrl(sensor);
                                if(sensor.getFuncType().equals("DM") || sensor.getFuncType().equals("LC") || sensor.getFuncType().equals("PS")){//HOME当上高控制器处理
                                    k1MgerSensor.addSensorHome(sensor);
                                }
                            }
                            // SD nodes with Value "1" are added to SystemUy.SDDevNodes, replacing
                            // an entry with the same uid; any other value removes entries with
                            // that uid.
                            if (sensor.getFuncType().equals("SD")) {
                                List<K1Sensor> pp = SystemUy.SDDevNodes;
                                if (sensor.getValue() != null && sensor.getValue().equals("1")) {
                                    boolean flag = false;
                                    for (int filter = 0; filter < pp.size(); filter++) {
                                        K1Sensor gItem = pp.get(filter);
                                        if (gItem.getUid().equals(sensor.getUid())) {
                                            flag = true;
                                            pp.set(filter, sensor);
                                        }
                                    }
                                    if (!flag) {
                                        pp.add(sensor);
                                    }
                                } else {
                                    for (int filter = 0; filter < pp.size(); filter++) {
                                        K1Sensor gItem = pp.get(filter);
                                        if (gItem.getUid().equals(sensor.getUid())) {
                                            pp.remove(filter);
                                        }
                                    }
                                }
                            }

                            // Every node is also registered by uid in k1MgerSensor, whichever
                            // lists it joined above.
                            k1MgerSensor.setSensor(sensor.getUid(), sensor);
                        }
                        gItme.setmDevNodeslist(sensorList);
                    }
                }
                // After all keys are read, Z-Wave devices are added to the Z-Wave list and devices
                // with SubDevs to the sub-device list.
                if (gItme.getmDevType().equals("0")) {
                    k1MgerSensor.addZwave(gItme);
                }
                if(gItme.getmSubDevs() != null){
                    k1MgerSensor.addSubDevsSensor(gItme);
                }
                // Devices with an EpId above 0 go only to the other-endpoint list and are not
                // shown in any group; the matching after the loop files them under their parent.
                // An EpId that is absent or 0 goes through the grouping below.
                String epid = gItme.getmEpId();
                if(epid != null && Integer.valueOf(epid) > 0){
                    k1MgerSensor.addSubDevsSensorOthers(gItme);
                }else{
                    // The notice list gains the device when NoticeFlag is "1"; otherwise every
                    // entry with the same device id is removed from it.
                    if (gItme.getmNoticeFlag() != null && gItme.getmNoticeFlag().equals("1")) {
                        list.add(gItme);
                    } else {
                        for (int k = 0; k < list.size(); k++) {
                            K1DeviceListCache gItemuy = list.get(k);
                            if (gItemuy.getmDeviceId().equals(gItme.getmDeviceId())) {
                                list.remove(k);
                            }
                        }
                    }
                    if (!groupList.contains(gItme.getmGid())) {
                        groupList.add(gItme.getmGid());
                    }
                    // Walks every group: in other groups an entry with this device id is removed,
                    // and a group left empty leaves groupList; in the device's own group a
                    // matching entry is replaced. A new group's list starts empty, so the device
                    // is appended.
                    for (int n = 0; n < groupList.size(); n++) {
                        List<K1DeviceListCache> sl = lgDeviceListCaches.get(groupList.get(n));
                        if (sl == null) {
                            sl = new ArrayList<K1DeviceListCache>();
                        }
                        boolean p = false;
                        for (int m = 0; m < sl.size(); m++) {
                            if (!groupList.get(n).equals(gItme.getmGid())) {
                                K1DeviceListCache gItemuy = sl.get(m);
                                if (gItemuy.getmDeviceId().equals(gItme.getmDeviceId())) {
                                    sl.remove(m);
                                }
                                if (sl.size() == 0) {
                                    groupList.remove(n);
                                    n--;
                                }
                            } else {
                                K1DeviceListCache gItemuy = sl.get(m);
                                if (!gItemuy.getmDeviceId().equals(gItme.getmDeviceId())) {
                                    continue;
                                }
                                sl.set(m, gItme);
                                // When the replaced entry is the one cached in SystemUy, the cache
                                // takes the new object and K1AssocDeviceEvent tells open screens
                                // to reload.
                                K1DeviceListCache a = SystemUy.getK1AccessChache();
                                if(a != null && a.getmDeviceId().equals(gItme.getmDeviceId())){
                                    SystemUy.setK1AccessChache(gItme);
                                    EventBusFactory.getInstance().post(new K1AssocDeviceEvent());
                                }
                            }
                            p = true;
                        }
                        // p stays false when no entry was visited or the own group had no entry
                        // with this id, and then the device is appended.
                        if (!p) {
                            sl.add(gItme);
                        }
                        if (sl != null && sl.size() != 0) {
                            // Each group's list is re-sorted by RF type after every merge, and
                            // only non-empty lists are written back to the map.
                            Collections.sort(sl, comparator2);
                        }
                        if (sl.size() != 0) {
                            lgDeviceListCaches.put(groupList.get(n), sl);
                        }
                    }

                }
            }
            // Groups are sorted as text after all entries are merged, then the map and group list
            // are published to SystemUy and this fragment's fields point at the same objects.
            if (groupList != null && groupList.size() != 0) {
                Collections.sort(groupList, comparator);
            }
            SystemUy.setGroupList(groupList);
            SystemUy.putK1DeviceList(lgDeviceListCaches);
            if (list.size() != 0) {
                SystemUy.setk1DeviceList(list);
                EventBusFactory.getInstance().post(new K1AccessDeviceEvent());
            }

            EventBusFactory.getInstance().post(new K1HsensorEvent());
            lDeviceListCaches = lgDeviceListCaches;
            this.groupList = groupList;
            // Matches other-endpoint devices to their parent sub-device. A child belongs to parent
            // id s when s | (EpId << 16) equals the child's device id; for s 5 and EpId 2 that
            // gives 5 | 131072 = 131077. Matches are stored in SystemUy.lDeviceListSubDevs under
            // the parent id as a string.
            int sizeSubDevs = k1MgerSensor.getK1SubDevsList().size();//service sensor
            int sizeSubDevsOthers = k1MgerSensor.getK1SubDevsOthersList().size();//sensor
            if(sizeSubDevs > 0 && sizeSubDevsOthers > 0){
                for (int i = 0; i < sizeSubDevs; i++) {
                    int subsDev = Integer.valueOf(k1MgerSensor.getK1SubDevsList().get(i).getmDeviceId());
                    List<K1DeviceListCache> lDeviceListCach = new ArrayList<K1DeviceListCache>();
                    for(int j = 0; j < sizeSubDevsOthers; j++){
                        K1DeviceListCache eor = k1MgerSensor.getK1SubDevsOthersList().get(j);
                        int temp =  (subsDev | (Integer.valueOf(eor.getmEpId()) << 16));
                        if(temp == Integer.valueOf(eor.getmDeviceId())){
                            lDeviceListCach = addDeviceListCache(lDeviceListCach, eor);
                        }
                    }
                    SystemUy.lDeviceListSubDevs.put(""+subsDev, lDeviceListCach);
                }
            }
            // Only page flag "0" redraws; flag "1" and the empty flag of other actions leave the
            // screen until a later update.
            if (pagg_flag != null && pagg_flag.equals("0")) {
                handler.sendEmptyMessage(UPDATE_LIST);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts eor into the list, replacing the first entry with the same device id or appending when
     * there is none, and returns the same list object.
     */
    public List<K1DeviceListCache> addDeviceListCache(List<K1DeviceListCache> lDeviceListCach, K1DeviceListCache eor) {
        boolean isTem = false;
        for (int n = 0; n < lDeviceListCach.size(); n++) {
            K1DeviceListCache temp = lDeviceListCach.get(n);
            if(temp.getmDeviceId().equals(eor.getmDeviceId())){
                isTem = true;
                lDeviceListCach.set(n, eor);
                break;
            }
        }
        if(!isTem)
            lDeviceListCach.add(eor);
        return lDeviceListCach;
    }

    /**
     * 解析删除设备消息
     *
     * @param msg
     */
    public void parseDevicesDeleteMsg(String msg) {
        // Handles a Del_Device reply by removing that device id from every group in the shared
        // data, dropping groups that become empty and their SD node entries, then publishing and
        // redrawing.
        String action;
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String message = jsonObj.getJSONObject("message").getString("response");
            JSONObject jsonObjAction = new JSONObject(message);
            action = jsonObjAction.getString("action");

            Map<String, List<K1DeviceListCache>> lgDeviceListCaches = SystemUy.getK1DeviceList();
            if (lgDeviceListCaches == null || lgDeviceListCaches.size() == 0) {
                lgDeviceListCaches = new HashMap<String, List<K1DeviceListCache>>();
            }

            List<String> groupList = SystemUy.getGroupList();
            if (groupList == null) {
                groupList = new ArrayList<String>();
            }

            if (action.equals("Del_Device")) {
                jsonObjAction = new JSONObject(message);
                String pDevId = jsonObjAction.getString("DevId");
                // Only deletes started here run removePosition and post DEL_SUCC a second later,
                // which refetches the list and closes the progress UI; the flag is cleared first
                // so a repeated reply does not post it twice.
                if (isDelFlag) {
                    isDelFlag = false;
                    removePosition();
                    handler.sendEmptyMessageDelayed(DEL_SUCC, 1000);
                }
                // Each group that contains the deleted id loses that entry; if the entry's first
                // node is an SD sensor, entries with that uid also leave SystemUy.SDDevNodes.
                for (int n = 0; n < groupList.size(); n++) {
                    List<K1DeviceListCache> sl = lgDeviceListCaches.get(groupList.get(n));
                    for (int m = 0; m < sl.size(); m++) {
                        K1DeviceListCache gItemuy = sl.get(m);
                        if (gItemuy.getmDeviceId().equals(pDevId)) {
                            K1Sensor k1Sensor = gItemuy.getmDevNodeslist().size() > 0 ? gItemuy.getmDevNodeslist().get(0) : null;
                            if (k1Sensor != null && k1Sensor.getFuncType().equals("SD")) {
                                List<K1Sensor> pp = SystemUy.SDDevNodes;
                                if (pp != null && pp.size() != 0) {
                                    for (int filter = 0; filter < pp.size(); filter++) {
                                        K1Sensor gItem = pp.get(filter);
                                        if (k1Sensor.getUid().equals(gItem.getUid())) {
                                            pp.remove(filter);
                                        }
                                    }
                                }
                            }
                            sl.remove(m);

                        }
                    }
                    // An empty group is removed from both the map and the group list, and the list
                    // is published at once; other groups are written back with their remaining
                    // devices.
                    if (sl.size() == 0) {
                        lgDeviceListCaches.remove(groupList.get(n));
                        groupList.remove(n);
                        SystemUy.setGroupList(groupList);
                    } else {
                        lgDeviceListCaches.put(groupList.get(n), sl);
                    }
                }

                SystemUy.putK1DeviceList(lgDeviceListCaches);

                EventBusFactory.getInstance().post(new K1HsensorEvent());
                // The fields take the published containers so the UPDATE_LIST redraw shows the
                // list without the deleted device.
                lDeviceListCaches = lgDeviceListCaches;
                this.groupList = groupList;
                handler.sendEmptyMessage(UPDATE_LIST);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The second unregister point, covering exits that do not go through onBack.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }


}
