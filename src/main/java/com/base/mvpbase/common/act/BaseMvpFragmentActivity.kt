package com.base.mvpbase.common.act

import com.base.mvpbase.contract.IPresenterContract

/**
 * The module screens' base: BaseFragmentActivity's layout and init hooks with a presenter.
 */
abstract class BaseMvpFragmentActivity<P : IPresenterContract> : BaseFragmentActivity<P>()
