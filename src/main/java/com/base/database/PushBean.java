/*
 * Carries one gid's notification settings: email and SMS targets, their enable flags, a tone and a
 * notification enable flag. All are kept as strings and copied in and out without checks.
 */
package com.base.database;

public class PushBean {
    private String gid;
    private String pushEmail;
    private String pushSms;
    private String emailEn;
    private String smshEn;
    private String tone;
    private String notifyEn;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getPushEmail() {
        return pushEmail;
    }

    public void setPushEmail(String pushEmail) {
        this.pushEmail = pushEmail;
    }

    public String getEmailEn() {
        return emailEn;
    }

    public void setEmailEn(String emailEn) {
        this.emailEn = emailEn;
    }

    public String getPushSms() {
        return pushSms;
    }

    public void setPushSms(String pushSms) {
        this.pushSms = pushSms;
    }

    public String getSmshEn() {
        return smshEn;
    }

    public void setSmshEn(String smshEn) {
        this.smshEn = smshEn;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public String getNotifyEn() {
        return notifyEn;
    }

    public void setNotifyEn(String notifyEn) {
        this.notifyEn = notifyEn;
    }

    /**
     * Prints every field except notifyEn, quoting each value; a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "PushBean{" +
                "gid='" + gid + '\'' +
                ", pushEmail='" + pushEmail + '\'' +
                ", pushSms='" + pushSms + '\'' +
                ", emailEn='" + emailEn + '\'' +
                ", smshEn='" + smshEn + '\'' +
                ", tone='" + tone + '\'' +
                '}';
    }
}
