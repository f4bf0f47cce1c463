/*
 * Stand-in for the vendor cloud's push settings (psb) of one user for one device: notification and
 * e-mail switches, alert tone, and the verified push e-mail addresses with their enable flags.
 */
package standin.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushSetting {
    public final String userEmail;
    public final String deviceID;
    public volatile String notifyEn = "1";
    public volatile String emailEn = "0";
    public volatile String pushEn = "1";
    public volatile String smsEn = "0";
    public volatile String pushSms = "";
    public volatile String tone = "";
    /** The pushEmail text of the last setPsbInfo ("a;b"), as the app sent it. */
    public volatile String pushEmail = "";
    /** Verified push e-mail address -> enable "1"/"0", in the order they were added. */
    public final Map<String, String> emails = new LinkedHashMap<>();

    PushSetting(String userEmail, String deviceID) {
        this.userEmail = userEmail;
        this.deviceID = deviceID;
    }

    @Override
    public String toString() {
        return "PushSetting{" + userEmail + "/" + deviceID + ", notifyEn=" + notifyEn + ", emailEn=" + emailEn
                + ", tone=" + tone + ", emails=" + emails + "}";
    }
}
