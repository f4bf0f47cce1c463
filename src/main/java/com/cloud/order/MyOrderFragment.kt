package com.cloud.order

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.adapter.SCOrderListRecycleViewAdapter
import com.cloud.mvp.contract.MyOrderContract
import com.cloud.mvp.contract.onOrderCallback
import com.cloud.mvp.mode.MyOrderListBean
import com.cloud.mvp.presenter.MyOrderPresenter
import com.module.cloud.R

/**
 * The user's cloud orders, incomplete ones first as the server sorts them. A row opens its
 * detail; back leaves My Orders.
 */
class MyOrderFragment : MyOrderMvpBaseFragment<MyOrderContract.IPresenter>(), MyOrderContract.IView, onOrderCallback {
    private var adapter: SCOrderListRecycleViewAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_myorder
    }

    override fun registerPresenter(): Class<MyOrderPresenter> {
        return MyOrderPresenter::class.java
    }

    override fun initView() {
        super.initView()
        val act = activity ?: return
        adapter = SCOrderListRecycleViewAdapter(act)
        adapter?.setOnCallBack(this)
        adapter?.setMItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<MyOrderListBean.OrderListBean> {
            override fun onItemClick(item: MyOrderListBean.OrderListBean?, position: Int) {
                if (item != null) openDetail(item)
            }
        })
        val list = requireView().findViewById<RecyclerView>(R.id.rvOrderList)
        list.layoutManager = LinearLayoutManager(act)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        showTitle()
        // Reloaded on every return, so a deleted or completed order shows its new state.
        SelnevikDialog.showUploading.show(10000)
        presenter.getOrderList()
    }

    private fun showTitle() {
        val act = activity ?: return
        // The detail page writes its own title here; the list has none.
        act.findViewById<TextView>(R.id.actionLeft_tv)?.text = ""
        act.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.label_tvMyOrder)
        act.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener { onBack() }
    }

    private fun openDetail(order: MyOrderListBean.OrderListBean) {
        val fragment = MyOrderDetailFragment()
        val bundle = Bundle()
        bundle.putSerializable("OrderListBean", order)
        fragment.arguments = bundle
        val ft = activity?.supportFragmentManager?.beginTransaction() ?: return
        // The detail page names itself on the left; the list's title comes back in showTitle.
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.text = ""
        ft.replace(R.id.cloud_frame, fragment)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onOrderListSuccess(data: MyOrderListBean?) {
        SelnevikDialog.showUploading.close()
        adapter?.setData(data?.list)
        view?.findViewById<TextView>(R.id.tvOrderEmpty)?.visibility =
            if (data?.list.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun onError(errorMsg: String?) {
        SelnevikDialog.showUploading.close()
        val act = activity
        if (act != null && !errorMsg.isNullOrEmpty()) {
            ToastUtil.showToast(act, errorMsg)
        }
    }

    override fun onStop() {
        super.onStop()
        SelnevikDialog.showUploading.close()
    }

    /**
     * The order list is MyOrderActivity's first page, so back closes the activity.
     */
    override fun onBack(): Boolean {
        activity?.finish()
        return true
    }
}
