/*
 * Fragment contract for receiving a fragment lifecycle callback object and a typed presenter.
 */
package com.selnevik.contract;

public interface IBaseFragment<T> {
    public void setILifeCycle(IFragmentLifeCycle lifeCycle);
    public void setPresenter(T presenter);
}
