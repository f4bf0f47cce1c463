package com.selnevik.db20.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Page of cloud alarm events returned by /alerm/event/list (read with Gson). status is the
 * server's own code (200 = rows follow). Each row carries the event time in seconds and the zone
 * of the device; updateTime turns them into the day and time strings shown in the lists, in the
 * date format chosen by setIndex (0 yyyy/MM/dd, 1 MM/dd/yyyy, 2 dd/MM/yyyy), and the
 * yyyyMMdd_HHmmss stamp that names the downloaded clip.
 */
public class DB20HistoryCloudInterfaceBean {

    private int status;
    private String msg;
    private String count;
    private List<RowsBean> rows = new ArrayList<RowsBean>();

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getCount() {
        return count;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int id;
        private String timeStamp;
        private String itemEvent;
        private String deviceID;
        private String imgUrl;
        private String videoUrl;
        private int is_answer;
        private String timeZone;
        private String dst;
        private boolean flag;
        private transient int index;
        private transient String alarmDay;
        private transient String alarmTime;
        private transient String cloudDay;

        public int getId() {
            return id;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getItemEvent() {
            return itemEvent;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public int getIs_answer() {
            return is_answer;
        }

        public void setIs_answer(int is_answer) {
            this.is_answer = is_answer;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getAlarmDay() {
            return alarmDay;
        }

        public String getAlarmTime() {
            return alarmTime;
        }

        public String getCloudDay() {
            return cloudDay;
        }

        /**
         * timeStamp is in seconds; dst "1" adds one hour. The zone is "GMT" + timeZone (for
         * example "+08:00"); an unreadable zone falls back to GMT.
         */
        public void updateTime() {
            long timestamp = Long.parseLong(timeStamp);
            if ("1".equals(dst)) {
                timestamp += 3600;
            }
            TimeZone tz = TimeZone.getTimeZone("GMT" + timeZone);
            Date date = new Date(timestamp * 1000);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(tz);
            alarmTime = sdfTime.format(date);

            String pattern;
            if (index == 1) {
                pattern = "MM/dd/yyyy";
            } else if (index == 2) {
                pattern = "dd/MM/yyyy";
            } else {
                pattern = "yyyy/MM/dd";
            }
            SimpleDateFormat sdfDay = new SimpleDateFormat(pattern, Locale.US);
            sdfDay.setTimeZone(tz);
            alarmDay = sdfDay.format(date);

            cloudDay = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
        }
    }
}
