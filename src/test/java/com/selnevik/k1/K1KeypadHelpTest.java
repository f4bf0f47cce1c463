/*
 * Checks that the help icon in the header of a keypad accessory's settings screen opens the keypad
 * help fragment, and that back returns to the keypad settings.
 */
package com.selnevik.k1;

import com.selnevik.k1.fragment.K1keypadHelpFragment;
import com.selnevik.k1.fragment.k1KeypadFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K1KeypadHelpTest {

    @Test
    public void theKeypadScreensHelpOpensAndBackReturns() throws Exception {
        // This test never opens the activity itself, so the activity is taken from the keypad
        // settings fragment returned here.
        android.support.v4.app.Fragment keypad = K1AccessoryAttributesTest.settings("KP", "Hall keypad", k1KeypadFragment.class);
        android.support.v4.app.FragmentActivity a = keypad.getActivity();
        a.findViewById(R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1keypadHelpFragment, 5000, "keypad help");
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1KeypadFragment, 5000, "keypad settings again");
    }
}
