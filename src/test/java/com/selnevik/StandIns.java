package com.selnevik;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.device.Broker;
import standin.device.Devices;

/**
 * Starts on this machine what the app talks to (stubs/standin): the cloud, the MQTT broker and the
 * devices, from the state in build/cloud-state.json.
 */
public final class StandIns {
    public static final File STATE = new File("build/cloud-state.json");

    private StandIns() {
    }

    /** Starts the stand-ins, or leaves them running; the cloud starts from the state file. */
    public static CloudServer start() throws Exception {
        CloudServer cloud = CloudServer.start(STATE);
        Broker.start();
        Devices.start(deviceIds());
        return cloud;
    }

    /** The cloud anew from the state file, for a test that changes accounts. */
    public static CloudServer restartCloud() throws Exception {
        if (CloudServer.get() != null) {
            CloudServer.get().stop();
        }
        return CloudServer.start(STATE);
    }

    static List<String> deviceIds() throws Exception {
        List<String> ids = new ArrayList<>();
        try (Reader in = new FileReader(STATE)) {
            JsonObject state = JsonParser.parseReader(in).getAsJsonObject();
            for (JsonElement account : state.getAsJsonArray("accounts")) {
                JsonObject a = account.getAsJsonObject();
                if (a.has("devices")) {
                    for (JsonElement device : a.getAsJsonArray("devices")) {
                        ids.add(device.getAsJsonObject().get("deviceID").getAsString());
                    }
                }
            }
        }
        return ids;
    }
}
