/*
 * Gives each add-device step its presenter, its layout and back handling. onCreate builds the
 * presenter by reflection and, when the subclass is an IViewContract, links it as the presenter's
 * view. onViewCreated then runs initView before initData, and resume and stop are passed on to the
 * presenter. Back pops one step off the back stack.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.activity.AddDeviceActivity

/**
 * Base of the add-device steps shown in AddDeviceActivity.
 */
abstract class AddDeviceMvpBaseFragment<P : IPresenterContract> : Fragment(), OnFragmentBackListener {
    lateinit var presenter: P

    protected abstract fun getLayoutId(): Int

    protected abstract fun registerPresenter(): Class<out P>

    protected open fun initView() {}

    protected open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Needs a public no-argument constructor on the presenter class. The presenter exists
        // before any view callback, so initView and initData may use it.
        presenter = registerPresenter().newInstance()
        if (this is IViewContract) {
            @Suppress("UNCHECKED_CAST")
            (presenter as? BaseRxLifePresenter<IViewContract>)?.mvpView = this
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AddDeviceActivity)?.setOnFragmentBackListener(this)
        presenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
