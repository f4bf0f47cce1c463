/*
 * Holds the nested message.response reply from the doorbell's access point, filled by Gson from
 * matching JSON field names.
 */
package com.belrazo.mvp.mode

/**
 * Gson bean for the doorbell's AP replies:
 * {"message":{"response":{"device_id":..,"passwd":..,"scan_result_array":[{ssid,rssi,auth_mode}]}}}
 */
class APWiFiBean {

    var message: MessageBean? = null

    class MessageBean {

        var response: ResponseBean? = null

        class ResponseBean {

            var device_id: String? = null
            var passwd: String? = null
            /**
             * Null when the reply has no scan list; the presenter then hands the view an empty
             * list.
             */
            var scan_result_array: MutableList<ScanResultArrayBean>? = null

            class ScanResultArrayBean {
                var ssid: String? = null
                var rssi: String? = null
                var auth_mode: String? = null
            }
        }
    }
}
