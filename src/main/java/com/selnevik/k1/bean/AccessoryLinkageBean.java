package com.selnevik.k1.bean;

/**
 * Plain holder for one editable line of text, such as the name of an RFID tag.
 */
public class AccessoryLinkageBean {

    private String content;

    public AccessoryLinkageBean() {
    }

    public AccessoryLinkageBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
