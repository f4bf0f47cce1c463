/*
 * Activity contract for receiving a lifecycle callback object and a typed presenter.
 */
package com.selnevik.contract;

public interface IBaseActivity<T> {
    public void setILifeCycle(IActivityLifeCycle lifeCycle);
    public void setPresenter(T presenter);
}
