/*
 * Lists the user's devices with their cloud plans and moves on to a device's history. initData,
 * which the base class runs before initView, shows the uploading dialog and asks the presenter for
 * the list. The result comes back through onDeviceListSuccess or onError, and both close the
 * dialog. The host activity's title bar is reset whenever this page becomes visible, through
 * initView, onResume and onHiddenChanged. Clicking a row replaces cloud_frame with a
 * HistoryFragment on the back stack, and the back button finishes the activity through onBack.
 */
package com.cloud.fragment

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.mvp.contract.DevicesContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.presenter.DevicesPresenter
import com.module.cloud.R

/**
 * First cloud page: the user's devices with their cloud plans. A row opens the device's
 * recordings (HistoryFragment); back leaves the cloud manager.
 */
class DevicesFragment : MvpBaseCloudFragment<DevicesContract.IPresenter>(), DevicesContract.IView {
    /**
     * This list is shared by the inner adapter and the click listener, so list positions map
     * directly to devices.
     */
    private val devices = ArrayList<CloudDeviceListBean.DeviceListBean>()
    private val adapter = DeviceAdapter()

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_devices
    }

    override fun registerPresenter(): Class<DevicesPresenter> {
        return DevicesPresenter::class.java
    }

    override fun initView() {
        super.initView()
        val listView = requireView().findViewById<ListView>(R.id.lvCloudDevices)
        listView.adapter = adapter
        // The clicked position indexes devices directly, which relies on the adapter drawing
        // exactly this list.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            openHistory(devices[position])
        }
        showTitle()
    }

    override fun initData() {
        super.initData()
        SelnevikDialog.showUploading.show(10000)
        // The answer arrives through onDeviceListSuccess or onError.
        presenter.getCloudDeviceList()
    }

    /**
     * Showing a hidden fragment does not call onResume, so the title is restored here too.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showTitle()
        }
    }

    override fun onResume() {
        super.onResume()
        showTitle()
    }

    /**
     * Does nothing when the fragment is detached. Each bar view is looked up in the host activity
     * and skipped if absent.
     */
    private fun showTitle() {
        val act = activity ?: return
        act.findViewById<TextView>(R.id.actionTitleName_tv)?.apply {
            visibility = View.VISIBLE
            setText(R.string.label_cloud_service)
        }
        // The right-hand bar buttons are hidden in case another cloud page had shown them.
        act.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        act.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
        act.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.GONE
        act.findViewById<ImageButton>(R.id.actionBack_ibtn)?.apply {
            setImageResource(R.drawable.ic_cloud_back)
            // The bar's back button goes through onBack, which closes the activity.
            setOnClickListener { onBack() }
        }
    }

    private fun openHistory(device: CloudDeviceListBean.DeviceListBean) {
        val fragment = HistoryFragment()
        val bundle = Bundle()
        // The chosen device travels to the history page serialized under the key "DeviceListBean".
        bundle.putSerializable("DeviceListBean", device)
        fragment.arguments = bundle
        // Without an attached activity nothing is opened.
        val ft = activity?.supportFragmentManager?.beginTransaction() ?: return
        ft.replace(R.id.cloud_frame, fragment)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // The back stack entry lets popBackStack return to this list.
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onDeviceListSuccess(data: CloudDeviceListBean?) {
        SelnevikDialog.showUploading.close()
        // The list is cleared first, so a reload replaces the old rows. Null data or a null list
        // leaves it empty, which shows the no-device text.
        devices.clear()
        data?.list?.let { devices.addAll(it) }
        adapter.notifyDataSetChanged()
        // view is null once the fragment's view is gone, and then the empty-state text is skipped.
        view?.findViewById<TextView>(R.id.tvCloudNoDevice)?.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onError(errorMsg: String?) {
        SelnevikDialog.showUploading.close()
        val act = activity
        // An empty or null message closes the dialog without a toast.
        if (act != null && !errorMsg.isNullOrEmpty()) {
            ToastUtil.showToast(act, errorMsg)
        }
    }

    override fun onStop() {
        super.onStop()
        SelnevikDialog.showUploading.close()
    }

    /**
     * The device list is the cloud manager's first page, so back closes CloudActivity.
     */
    override fun onBack(): Boolean {
        // Returns true like the base onBack, marking the key as handled.
        activity?.finish()
        return true
    }

    private inner class DeviceAdapter : BaseAdapter() {
        override fun getCount(): Int = devices.size

        override fun getItem(position: Int): Any = devices[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.cloud_frag_devices_item, parent, false)
            val device = devices[position]
            // When the alias is empty, a name is chosen by device type: DB30 is checked first,
            // then DB20, and any other id gets the pt180 name.
            var name = device.deviceAlias
            if (name.isNullOrEmpty()) {
                name = when {
                    FGI.isDB30Device(device.deviceID) -> getString(R.string.cloudFragCloud_db30_name)
                    FGI.isDB20Device(device.deviceID) -> getString(R.string.cloudFragCloud_db20_name)
                    else -> getString(R.string.cloudFragCloud_pt180_name)
                }
            }
            view.findViewById<TextView>(R.id.tvCloudDeviceName).text = name
            view.findViewById<TextView>(R.id.tvCloudDevicePlan).text = device.plan?.plan_name ?: ""
            val due = device.plan?.due_time
            view.findViewById<TextView>(R.id.tvCloudDeviceDue).text =
                if (due == null || device.plan?.plan_name == "Free") "" else DateUtils.getFormatedDateTime(due.toString(), "yyyy-MM-dd")
            val icon = view.findViewById<ImageView>(R.id.ivCloudDeviceImg)
            // The icon uses the same DB30, DB20, otherwise order as the name fallback.
            when {
                FGI.isDB30Device(device.deviceID) -> icon.setImageResource(R.drawable.ic_new_home_db30)
                FGI.isDB20Device(device.deviceID) -> icon.setImageResource(R.drawable.ic_new_home_db20)
                else -> icon.setImageResource(R.drawable.ic_new_home_pt180)
            }
            return view
        }
    }
}
