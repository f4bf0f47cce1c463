/*
 * Groups view and presenter contracts for two fragment screens, a cloud device list and a DB30
 * AP-mode network page. Each view interface fixes its presenter type through IBaseFragment, and
 * views receive results as JSON, a bare notification or a boolean flag.
 */
package com.selnevik.contract;

import org.json.JSONObject;

public class InfoContract {
    public interface ISelnevikCloudMainFragmentPresenter extends IBasePresenter
    {

        void loadData();
    }
    public interface ISelnevikCloudMainFragment extends IBaseFragment<ISelnevikCloudMainFragmentPresenter> {

        void CloudDeviceListResponse(JSONObject result);
    }
    public interface IDB30APModeNetworkPresenter extends IBasePresenter
    {

    }
    public interface IDB30APModeNetworkFragment extends IBaseFragment<IDB30APModeNetworkPresenter> {

        void onWifiListResponse();
        void onAddDeviceResponse(boolean b);

    }
}
