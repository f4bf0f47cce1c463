package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AddEmailFragment;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.fragment.k1PushMessFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class K1PushEmailTest {

    /** Opens the add e-mail screen from the hub's settings and messages. */
    static View openAddEmail(K1MainActivity a) throws Exception {
        K1Hub.menu(a, R.id.setting_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        K1Hub.top(a).getView().findViewById(R.id.set_messages).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1PushMessFragment, 5000, "messages");
        K1Hub.top(a).getView().findViewById(R.id.add_email_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AddEmailFragment, 5000, "add e-mail");
        return K1Hub.top(a).getView();
    }

    @Test
    public void anAddressIsBoundWithTheMailedCodeAfterABadOne() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        View add = openAddEmail(a);
        EditText email = (EditText) add.findViewById(R.id.add_email_et);

        email.setText("not-an-email");
        // The format check runs before anything is sent, so the toast is read straight after the
        // click with no wait.
        add.findViewById(com.module.wdb80.R.id.send_btn).performClick();
        assertEquals(a.getString(com.module.base.R.string.selnevik_toast_youxianggeshibuzhengque),
                ShadowToast.getTextOfLatestToast());

        email.setText("alerts@example.com");
        add.findViewById(com.module.wdb80.R.id.send_btn).performClick();
        K1Hub.waitFor(() -> !CloudServer.get().mailbox("alerts@example.com").isEmpty(), 5000, "code mail");
        // The first mail in the mailbox carries the code. Once the code is typed and
        // send_add_email_btn is pressed, success returns to the messages screen.
        String code = CloudServer.get().mailbox("alerts@example.com").get(0).code;
        ((EditText) add.findViewById(R.id.number_code_et)).setText(code);
        add.findViewById(R.id.send_add_email_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1PushMessFragment, 5000, "back to messages");
    }

    @Test
    public void aCodeIsAskedForAgainAfterTheCloudRefusedOne() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        View add = openAddEmail(a);
        // The cloud's push settings for this account and hub must exist before an address can be
        // marked as bound in them.
        K1Hub.waitFor(() -> CloudServer.get().pushSetting(K1Hub.EMAIL, K1Hub.GID) != null, 5000, "push settings");
        // Marking the address as bound makes its send get refused with the selnevik_email_sinup
        // toast.
        CloudServer.get().pushSetting(K1Hub.EMAIL, K1Hub.GID).emails.put("bound@example.com", "1");
        EditText email = (EditText) add.findViewById(R.id.add_email_et);

        email.setText("bound@example.com");
        add.findViewById(com.module.wdb80.R.id.send_btn).performClick();
        K1Hub.waitFor(() -> a.getString(com.module.base.R.string.selnevik_email_sinup).equals(ShadowToast.getTextOfLatestToast()),
                5000, "already bound");

        // After that refusal, a different address must still get a code mailed.
        email.setText("night@example.com");
        add.findViewById(com.module.wdb80.R.id.send_btn).performClick();
        K1Hub.waitFor(() -> !CloudServer.get().mailbox("night@example.com").isEmpty(), 5000, "code mail");
    }

    @Test
    public void aCodeRequestAnsweredAfterLeavingTheScreenChangesNothing() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        View add = openAddEmail(a);
        ((EditText) add.findViewById(R.id.add_email_et)).setText("late@example.com");
        add.findViewById(com.module.wdb80.R.id.send_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick(); // stops waiting
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick(); // and goes back

        // The cloud still mails the code. The 2 s idle gives the late reply time to arrive, and
        // the messages screen must still be on top afterwards.
        K1Hub.waitFor(() -> !CloudServer.get().mailbox("late@example.com").isEmpty(), 5000, "code mail");
        K1Hub.idle(2000);
        assertTrue(K1Hub.top(a) instanceof k1PushMessFragment);
    }
}
