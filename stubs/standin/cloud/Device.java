/*
 * Stand-in for the vendor cloud's device binding (one line of uac listDevice): a device as one
 * account holds it, either its own (auth "admin") or shared with it by the owner (auth "advance" or
 * "general", with the owner's access window period/time/day/timezone).
 */
package standin.cloud;

public class Device {
    public final String deviceID;
    public volatile String deviceAlias = "";
    /** "admin", "advance" or "general". */
    public volatile String auth = "admin";
    public volatile String enuModelId = "";
    public volatile String productID = "";
    public volatile String deviceOrder = "";
    public volatile String cmdIP = "";
    public volatile String cmdDomain = "";
    /** Access window of a shared user: "yyyyMMdd-yyyyMMdd", "HHmm-HHmm", weekday digits 1..7. */
    public volatile String period = "";
    public volatile String time = "";
    public volatile String day = "";
    public volatile String timezone = "";
    /** The owner's e-mail for a shared device; null for the owner's own entry. */
    public volatile String owner;
    /** The name the owner shows for the sharee (the person) in this share (setShareAlias). */
    public volatile String shareAlias = "";
    /** The pass key the device handed over when it was bound ("admin:<key>"), "" if none. */
    public volatile String bindKey = "";

    public Device(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean isAdmin() {
        return "admin".equals(auth);
    }

    @Override
    public String toString() {
        return deviceID + "(" + auth + (owner != null ? " from " + owner : "") + ", alias=" + deviceAlias + ")";
    }
}
