/*
 * Stand-in for one alarm event as the vendor's cloud storage keeps it (a device's motion, doorbell
 * press or sensor alarm, with its snapshot and video clip), as /alerm/event/list and
 * /alerm/flowPageList list it.
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.List;

public class AlarmEvent {
    public final int id;
    public final String deviceID;
    public volatile String itemEvent = "";
    /** Epoch seconds. */
    public volatile long timeStamp;
    /** Suffix to "GMT", e.g. "+08:00". */
    public volatile String timeZone = "+00:00";
    public volatile String dst = "0";
    public volatile String thingName = "";
    public volatile String alarmType = "";
    public volatile String itemID = "";
    public volatile String itemName = "";
    public volatile String itemNumber = "";
    public volatile int isVideo = 1;
    /** 1 once the call was answered / the event was read (/alerm/set/info). */
    public volatile int isAnswer;
    public volatile int isBookmark;
    /** Comments added to the event (texts). */
    public final List<String> comments = new ArrayList<>();

    AlarmEvent(int id, String deviceID) {
        this.id = id;
        this.deviceID = deviceID;
    }

    @Override
    public String toString() {
        return "AlarmEvent{" + id + ", " + deviceID + ", itemEvent=" + itemEvent + ", t=" + timeStamp
                + ", answered=" + isAnswer + ", bookmark=" + isBookmark + "}";
    }
}
