package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.database.AccountManager
import com.base.database.SelnevikManager
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.activity.MainActivity

/**
 * Base of the fragments shown in belrazo MainActivity: creates the presenter, inflates
 * getLayoutId(), runs initView and initData once the view exists and takes the host's back key.
 */
abstract class WdbMvpBaseFragment<P : IPresenterContract> : Fragment(), OnFragmentBackListener {
    var dm: AccountManager = SelnevikManager.getAccountManager()
    private lateinit var mPresenter: P

    protected abstract fun getLayoutId(): Int

    protected abstract fun registerPresenter(): Class<out P>

    protected open fun initView() {}

    protected open fun initData() {}

    fun getPresenter(): P {
        return mPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = registerPresenter().newInstance()
        if (this is IViewContract) {
            @Suppress("UNCHECKED_CAST")
            (mPresenter as? BaseRxLifePresenter<IViewContract>)?.mvpView = this
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * The view made in onCreateView; the support Fragment has no requireView of its own.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setOnFragmentBackListener(this)
        mPresenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    /**
     * true: the back press is consumed.
     */
    override fun onBack(): Boolean {
        return true
    }
}
