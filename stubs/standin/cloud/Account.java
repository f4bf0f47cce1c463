/*
 * Stand-in for the vendor cloud's user record (uac accounts): one app user as the cloud stand-in
 * (CloudServer) keeps it in memory. Tests read it through CloudServer.get().account(email).
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.List;

public class Account {
    public final String email;
    /** Plain password; null until setPw has run for a new account. */
    public volatile String password;
    public volatile String nickname = "";
    /** Base64 JPEG as the app uploads it, "" when none. */
    public volatile String photo = "";
    public volatile boolean privacyAccepted;
    public volatile boolean activated;
    /** The account's devices: its own (auth admin) and those shared with it. */
    public final List<Device> devices = new ArrayList<>();

    public Account(String email) {
        this.email = email;
    }

    /** The entry for deviceID, or null. */
    public synchronized Device device(String deviceID) {
        for (Device d : devices) {
            if (d.deviceID.equals(deviceID)) {
                return d;
            }
        }
        return null;
    }

    /** A copy of the device list. */
    public synchronized List<Device> devices() {
        return new ArrayList<>(devices);
    }

    @Override
    public String toString() {
        return "Account{" + email + ", nickname=" + nickname + ", activated=" + activated
                + ", privacy=" + privacyAccepted + ", devices=" + devices + "}";
    }
}
