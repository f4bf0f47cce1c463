package com.selnevik.pt180;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.StandIns;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.NewLiveVideoFragment;
import com.selnevik.pt180.fragment.ShareSettingFragment;
import com.selnevik.selnevik.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** A user the owner shared the camera with gets only the name in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SharedUserTest {

    @Test
    public void sharedUserGetsTheNameOnlyAndRenamesTheCamera() throws Exception {
        StandIns.start();
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(StandIns.STATE.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Adds a share from the owner account to the shared user for the demo camera, as a record
        // in the server state's share array.
        state.getAsJsonArray("shares").add(JsonParser.parseString("{\"owner\":\"demo@example.com\","
                + "\"userEmail\":\"family@example.com\",\"deviceID\":\"" + Pt180Screens.CAM + "\",\"auth\":\"general\","
                + "\"shareAlias\":\"Living room\",\"period\":\"20240101-20351231\",\"time\":\"0000-2359\","
                + "\"day\":\"1234567\",\"timezone\":\"UTC\"}"));
        File file = new File("target/pt180-shared-state.json");
        Files.write(file.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped and started on the written copy so that the added share is
        // part of the state it serves.
        CloudServer.get().stop();
        CloudServer.start(file);

        PT180MainActivity a = Pt180Screens.openCamera("family@example.com", "Family123").get();
        Pt180Screens.menu(a, R.id.image_setting);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ShareSettingFragment);
        ((EditText) a.findViewById(R.id.device_username)).setText("Grandma's room");
        // Going back from the share settings submits the new name and returns to the live view.
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback);
        Pt180Screens.idle(300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewLiveVideoFragment);
        // The rename reaches the server asynchronously, so the test polls the shared user's device
        // alias for up to five seconds.
        Pt180Screens.waitFor(() -> "Grandma's room".equals(
                CloudServer.get().account("family@example.com").device(Pt180Screens.CAM).deviceAlias), 5000);
    }
}
