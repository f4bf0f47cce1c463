package com.selnevik.db20.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One device entry of the psb (push settings) reply: the device id, the push e-mail switches,
 * the alert tone and the list of notification e-mails with their enable flags.
 */
public class PushBean {
    private String gid;
    private String pushEmail;
    private String emailEn;
    private String pushEM;
    private String tone;
    private List<PushEmail> list = new ArrayList<PushEmail>();

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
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

    public void setPushEM(String pushEM) {
        this.pushEM = pushEM;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public List<PushEmail> getList() {
        return list;
    }

    public void setList(List<PushEmail> list) {
        this.list = list;
    }

    /**
     * A notification e-mail and its enable flag ("1" on, "0" off).
     */
    public static class PushEmail {
        private String email;
        private String enable;

        public PushEmail() {
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }
}
