/*
 * Signs in, opens the account page from the side menu and acts on the account, checking what the
 * CloudServer and the app's cache hold afterwards. openAccountPage waits for each screen's key
 * view before the next click. The tests cover the nickname sent when leaving the page, the
 * password form's old-password and match checks, and account delete from a popup. They also cover
 * the product list grid and the contact page.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.dialogText;
import static com.selnevik.UserSteps.text;
import static com.selnevik.UserSteps.toast;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** The side menu's account page: nickname, password change, account delete. */
@RunWith(RobolectricTestRunner.class)
public class EditeAccountFragmentTest {

    /** Signs in, opens the side menu from the avatar and the account page from its title. */
    static MainActivity openAccountPage(String email, String password) throws Exception {
        MainActivity main = UserSteps.signIn(email, password);
        // findViewById returns null until the fragment's view exists, so each step waits for a
        // non-null view before clicking it.
        waitFor("device list avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        waitFor("side menu", 5000, () -> main.findViewById(R.id.left_menu_title) != null);
        main.findViewById(R.id.left_menu_title).performClick();
        waitFor("account page", 5000, () -> main.findViewById(R.id.tvChangePwd) != null);
        return main;
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void nicknameEditedOnTheAccountPageReachesTheCloud() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        assertEquals("demo@example.com", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        type(main, R.id.UserName_ed, "Homeowner");
        // There is no save button: leaving with back is what sends the nickname, so the cloud is
        // polled rather than checked once.
        main.findViewById(R.id.titleBack_iv).performClick();

        waitFor("nickname in the cloud", 10000, () -> "Homeowner".equals(cloud.account("demo@example.com").nickname));
        waitFor("side menu again", 5000, () -> main.findViewById(R.id.left_menu_title) != null);
    }

    @Test
    public void passwordChangeChecksTheOldOneAndSetsTheNewOne() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        main.findViewById(R.id.tvChangePwd).performClick();
        waitFor("old password form", 5000, () -> main.findViewById(R.id.edOldPassWord) != null);

        type(main, R.id.edOldPassWord, "Guess1234");
        main.findViewById(R.id.btnNext).performClick();
        // A wrong old password shows tvWrongOldPwd right after the click, with no wait.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvWrongOldPwd).getVisibility());

        type(main, R.id.edOldPassWord, "Demo1234");
        main.findViewById(R.id.btnNext).performClick();
        waitFor("new password form", 5000, () -> main.findViewById(R.id.edNewPassword) != null);

        type(main, R.id.edNewPassword, "Better123");
        // The confirmation differs by one character (Better123 against Better124), which must set
        // the specification text to password_different.
        type(main, R.id.edReNewPassword, "Better124");
        main.findViewById(R.id.btnChangePwdDone).performClick();
        assertEquals(text(R.string.password_different),
                ((TextView) main.findViewById(R.id.tvPasswordSpecification)).getText().toString());

        type(main, R.id.edReNewPassword, "Better123");
        main.findViewById(R.id.btnChangePwdDone).performClick();
        // Success is read from the toast text. The new password must then be stored both in the
        // cloud and in the app's cache.
        waitFor("password changed message", 10000, () -> text(R.string.selnevik_toast_mimaxiugaichenggong).equals(toast()));
        assertEquals("Better123", cloud.account("demo@example.com").password);
        assertEquals("Better123", MainApplication.mApp.getCache().getPassword());
    }

    @Test
    public void deletedAccountIsGoneFromTheCloud() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        main.findViewById(R.id.delAccount_tv).performClick();

        // Delete asks for confirmation in a PopupWindow, not a dialog, so the latest popup is
        // taken from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.delete).performClick();

        waitFor("account deleted", 10000, () -> cloud.account("demo@example.com") == null);
        // After the cloud drops the account, the popup closes and a dialog shows instead.
        waitFor("deleted hint", 5000, () -> !popup.isShowing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(cloud.account("demo@example.com"));
    }

    /** Account page → product list: a two-column grid of the code's ten cells "0" to "9". */
    @Test
    public void productListShowsItsGrid() throws Exception {
        UserSteps.cloud(false);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        main.findViewById(R.id.tvProductList).performClick();
        waitFor("product list", 3000, () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof ProductListFragment);
        assertEquals(text(com.module.base.R.string.product_list),
                ((TextView) main.findViewById(R.id.titleName_tv)).getText().toString());
        RecyclerView grid = main.findViewById(com.module.cloud.R.id.RecyclerviewProductList);
        // Child views exist only after layout, so the wait asks for at least two laid-out cells,
        // while the adapter still reports all ten.
        waitFor("grid cells", 3000, () -> grid.getChildCount() >= 2);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("0", ((TextView) grid.getChildAt(0).findViewById(com.module.cloud.R.id.tvProductName)).getText().toString());
        assertEquals("1", ((TextView) grid.getChildAt(1).findViewById(com.module.cloud.R.id.tvProductName)).getText().toString());
        // The same top and a growing left show that cells 0 and 1 sit side by side in one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(0).getLeft() < grid.getChildAt(1).getLeft());

        main.findViewById(R.id.titleBack_iv).performClick();
        waitFor("account page again", 3000, () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof EditeAccountFragment);
    }

    /** Account page → contact us: the code's static contact page under its title. */
    @Test
    public void contactUsShowsTheContactPage() throws Exception {
        UserSteps.cloud(false);
        MainActivity main = openAccountPage("demo@example.com", "Demo1234");
        main.findViewById(R.id.tvContactUs).performClick();
        waitFor("contact page", 3000, () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof ContactUsFragment);
        assertEquals(text(com.module.base.R.string.contact_us),
                ((TextView) main.findViewById(R.id.titleName_tv)).getText().toString());
        // The page's first child must be a TextView holding label_contact_us_fragment.
        View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertTrue(page.isShown());
        assertEquals(text(R.string.label_contact_us_fragment),
                ((TextView) ((android.view.ViewGroup) page).getChildAt(0)).getText().toString());
        // The title bar's right image is hidden on this page.
        assertEquals(View.GONE, main.findViewById(com.module.cloud.R.id.action_right_right_image).getVisibility());

        main.findViewById(R.id.titleBack_iv).performClick();
        // Back from the contact page returns to the account page.
        waitFor("account page again", 3000, () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof EditeAccountFragment);
    }
}
