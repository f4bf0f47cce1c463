/*
 * Base presenter contract whose single method starts loading the presenter's data.
 */
package com.selnevik.contract;

public interface IBasePresenter {
    public void loadData();
}
