/*
 * Signs in against the local CloudServer, opens the side menu's help page and taps its manual row.
 * It then expects an ACTION_VIEW intent typed application/pdf, and a manual file on disk whose
 * bytes begin with the PDF signature. The manual is deleted before the test, so the file can only
 * come from this run's download, and again after it.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    /** Where the code keeps the downloaded manual. */
    static final File MANUAL = new File("/mnt/sdcard/selnevik home", "K1-K2 Smart Home Kit Instruction Manual.pdf");

    /**
     * Runs after each test, file first: File.delete removes a directory only when it is empty, so
     * the folders could not go while the file is still in them.
     */
    @After
    public void removeManual() {
        MANUAL.delete();
        // the folders the code made, when they hold nothing else
        MANUAL.getParentFile().delete();
        MANUAL.getParentFile().getParentFile().delete();
    }

    @Test
    public void aManualIsDownloadedAndOpenedInThePdfViewer() throws Exception {
        MANUAL.delete();
        UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        waitFor("menu", 1000, () -> main.findViewById(R.id.tvHelp) != null);
        main.findViewById(R.id.tvHelp).performClick();
        waitFor("help", 1000, () -> main.findViewById(R.id.k1_help_rl) != null);
        main.findViewById(R.id.k1_help_rl).performClick();

        // A one-element array, because the lambda below cannot assign to a local variable but can
        // change an element of an effectively final one.
        Intent[] view = new Intent[1];
        waitFor("the PDF viewer", 8000, () -> {
            Intent i;
            // Drains every intent started so far and keeps the last one with ACTION_VIEW, so other
            // activity starts in between do not hide it.
            while ((i = shadowOf(main).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) view[0] = i;
            }
            return view[0] != null;
        });
        assertEquals("application/pdf", view[0].getType());
        // ISO-8859-1 maps each byte to one char, so any file decodes and the check compares
        // exactly the first four bytes.
        assertTrue(new String(Files.readAllBytes(MANUAL.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
