package com.selnevik.k1.bean;

/**
 * Plain holder for one Hue scene: its sequence number on the bridge (seq_id), its id and its
 * name. The strings stay null until their setters are called.
 */
public class HueSceneBean {

    private int sceneSepID;
    private String sceneID;
    private String sceneName;

    public int getSceneSepID() {
        return sceneSepID;
    }
    public void setSceneSepID(int sceneSepID) {
        this.sceneSepID = sceneSepID;
    }
    public String getSceneID() {
        return sceneID;
    }
    public void setSceneID(String sceneID) {
        this.sceneID = sceneID;
    }
    public String getSceneName() {
        return sceneName;
    }
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
    @Override
    public String toString() {
        return "HueSceneBean{" +
            "sceneSepID=" + sceneSepID +
            ", sceneID='" + sceneID + '\'' +
            ", sceneName='" + sceneName + '\'' +
            '}';
    }
}
