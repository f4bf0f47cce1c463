package com.base.mvpbase.view

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract

/**
 * Activity of an MVP pair: creates the presenter named by registerPresenter, gives it this
 * activity as its view and forwards onResume/onStop to it.
 */
abstract class MvpFragmentActivity<P : IPresenterContract> : FragmentActivity() {
    lateinit var presenter: P

    protected abstract fun registerPresenter(): Class<out P>

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = registerPresenter().newInstance()
        if (this is IViewContract) {
            @Suppress("UNCHECKED_CAST")
            (presenter as? BaseRxLifePresenter<IViewContract>)?.mvpView = this
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }
}
