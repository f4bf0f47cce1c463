/*
 * Callback reporting a result object on success or an int error code.
 */
package com.selnevik.pt180.utils;

public interface IResultCallBack {

	void onSucceed(Object obj);
	void onFailed(int err);

}
