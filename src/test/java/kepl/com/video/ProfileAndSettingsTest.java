/*
 * Robolectric tests for the profile and settings screens run against the server held by the
 * StandInServer rule. openFromDrawer signs in user 1, builds NavigationActivity and taps a drawer
 * entry, leaving the session object in kac and the screen in nav. Tests fill text fields, press a
 * button and wait with idleUntil for a dialog. They then check the dialog text, the server's user
 * record and the session stored in KEPLApplicationController. Screens opened by intent are built
 * by hand from the intent the previous screen started. The Gallery provider answers the media
 * query made while picking a picture.
 */
package kepl.com.video;

import static kepl.com.video.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kepl.com.video.activities.ChangePasswordActivity;
import kepl.com.video.activities.LoginActivity;
import kepl.com.video.activities.OTPActivity;
import kepl.com.video.activities.SwitchMobileActivity;
import kepl.com.video.activities.TopicSelectionActivity;
import kepl.com.video.activities.UserTypeActivity;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.utils.ImageCropActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    @Rule
    public final StandInServer stand = new StandInServer();

    /**
     * Both fields are set by openFromDrawer; tests that skip it must not read them.
     */
    KEPLApplicationController kac;
    NavigationActivity nav;

    /** Signs in Asha, opens the home screen and taps a drawer entry (2 = MY PROFILE, 12 = SETTINGS). */
    private void openFromDrawer(int position) {
        kac = stand.signIn("1");
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) nav.findViewById(R.id.RecyclerView);
        // The drawer is scrolled first so that far rows such as 12 get a view holder; without this
        // the lookup can return null.
        drawer.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemrel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the newest alert dialog's message without dismissing it. clickOk taps OK and idles so
     * the OK handler runs.
     */
    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myProfileShowsTheServerDetailsAndSavesTheEdits() {
        openFromDrawer(2);
        idleUntil(() -> ((EditText) nav.findViewById(R.id.firstname_txt)).getText().toString().equals("Asha"));
        assertEquals("919876543210", ((TextView) nav.findViewById(R.id.mobile_txt)).getText().toString());
        assertEquals("asha.rao@example.com", ((EditText) nav.findViewById(R.id.personalmail_txt)).getText().toString());

        type(nav, R.id.lastname_txt, "Menon");
        type(nav, R.id.country_txt, "Singapore");
        nav.findViewById(R.id.save_btn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Your profile has been updated", latestMessage());
        assertEquals("Menon", stand.server.user("1").lastname);
        // The server stores the country as an id, here "3" for the name Singapore. The session
        // keeps the name, and the full name is rebuilt as "Asha Menon".
        assertEquals("3", stand.server.user("1").country_id);
        assertEquals("Asha Menon", kac.getfullname());
        assertEquals("Singapore", kac.getcountry());

        // The user-type row only needs the fromprofile extra to be present, while the topics row
        // sets its value to "profile".
        ShadowActivity shadow = shadowOf(nav);
        nav.findViewById(R.id.usertype_txt).performClick();
        Intent userType = shadow.getNextStartedActivity();
        assertEquals(UserTypeActivity.class.getName(), userType.getComponent().getClassName());
        assertTrue(userType.hasExtra("fromprofile"));
        nav.findViewById(R.id.topics_txt).performClick();
        Intent topics = shadow.getNextStartedActivity();
        assertEquals(TopicSelectionActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("profile", topics.getStringExtra("fromprofile"));
    }

    /** The gallery's MediaStore, answering the file path of the picked picture. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/asha.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCroppedGalleryPictureIsUploadedAndBecomesTheProfilePicture() {
        Robolectric.setupContentProvider(Gallery.class, "media");
        openFromDrawer(2);
        ShadowActivity shadow = shadowOf(nav);
        nav.findViewById(R.id.camera_txt).performClick();
        // The camera is started with request code 1 and the gallery with request code 2.
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);

        nav.findViewById(R.id.gallery_txt).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        // Returning the picked URI makes the screen look up its file path and start the crop
        // screen with that path in the BMP extra.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/asha.jpg", crop.intent.getStringExtra("BMP"));
        // What ImageCropActivity leaves behind: the cropped picture in the application.
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.MAGENTA);
        kac.setprofileBitmap(cropped);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your profile picture has been updated", latestMessage());
        String stored = stand.server.user("1").profile_image;
        // The server stores the picture under a key starting with profile/1_, and the session's
        // picture address ends with that key.
        assertTrue(stored, stored.startsWith("profile/1_"));
        assertTrue(kac.getprofilepic(), kac.getprofilepic().endsWith(stored));
    }

    /** Settings -> SWITCH MOBILE NUMBER, the form filled for Asha's new number: returns the OTP screen's intent. */
    private Intent requestMobileSwitch(String number) {
        SwitchMobileActivity sm = fillMobileSwitch(number);
        sm.findViewById(R.id.senmobile_btn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your otp sent successfully", latestMessage());
        clickOk();
        // Tapping OK on the sent message is what starts the OTP screen, whose intent is returned.
        return shadowOf(sm).getNextStartedActivity();
    }

    private SwitchMobileActivity fillMobileSwitch(String number) {
        openFromDrawer(12);
        nav.findViewById(R.id.switchmobile_txt).performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        SwitchMobileActivity sm = Robolectric.buildActivity(SwitchMobileActivity.class, next).setup().get();
        type(sm, R.id.country_txt, "India");
        type(sm, R.id.code_txt, "91");
        // With code 91 typed, the number 9000011111 becomes 919000011111, the key the server uses
        // for its OTP.
        type(sm, R.id.mobile_txt, number);
        type(sm, R.id.personalmail_txt, "asha.rao@example.com");
        type(sm, R.id.password_txt, "Kepl@1234");
        type(sm, R.id.pan_txt, "ABCDE1234F");
        return sm;
    }

    private OTPActivity enterOtp(Intent intent, String otp) {
        OTPActivity screen = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        // The dialog current when the screen is built is kept, so the wait ends only on a newer
        // dialog.
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        type(screen, R.id.enterotp_txt, otp);
        screen.findViewById(R.id.send_btn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != sent);
        return screen;
    }

    @Test
    public void switchingTheMobileNumberNeedsTheOtpAndLogsOut() {
        Intent otp = requestMobileSwitch("9000011111");
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        // old_mobile carries the current number with its country code.
        assertEquals("MOBILE", otp.getStringExtra("SWITCHMOBILE"));
        assertEquals("919876543210", otp.getStringExtra("old_mobile"));

        OTPActivity screen = enterOtp(otp, stand.server.lastOtp("919000011111"));
        clickOk();
        assertEquals("919000011111", stand.server.user("1").mobile);
        // A correct OTP changes the number on the server, clears the login and starts
        // NavigationActivity.
        assertFalse(kac.getloginstatus());
        assertEquals(NavigationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongOtpKeepsTheOldMobile() {
        Intent otp = requestMobileSwitch("9000011111");
        // Picks a code that differs from the real one: if the real code is "1111" it uses "2222",
        // otherwise "1111".
        String wrong = stand.server.lastOtp("919000011111").equals("1111") ? "2222" : "1111";
        enterOtp(otp, wrong);
        assertEquals("Invalid OTP", latestMessage());
        assertEquals("919876543210", stand.server.user("1").mobile);
        assertTrue(kac.getloginstatus());
    }

    @Test
    public void aServerErrorOnSwitchMobileIsShown() {
        SwitchMobileActivity sm = fillMobileSwitch("9000011111");
        // The failure status is set after the form is filled, so only the send request fails, and
        // the spinner must be hidden afterward.
        stand.server.setFailStatus(500);
        sm.findViewById(R.id.senmobile_btn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(sm.getString(R.string.server_error_msg), latestMessage());
        assertEquals(View.GONE, sm.findViewById(R.id.progressBar).getVisibility());
    }

    private ChangePasswordActivity changePassword(String old, String fresh) {
        openFromDrawer(12);
        nav.findViewById(R.id.changepassword_txt).performClick();
        ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(nav).getNextStartedActivity()).setup().get();
        // The old password is typed into the field with id mobile_txt, and the new password goes
        // into both the new and confirm fields.
        type(cp, R.id.mobile_txt, old);
        type(cp, R.id.newpass_txt, fresh);
        type(cp, R.id.confirm_txt, fresh);
        cp.findViewById(R.id.update_btn).performClick();
        return cp;
    }

    @Test
    public void changingThePasswordLogsOutToTheLoginScreen() {
        ChangePasswordActivity cp = changePassword("Kepl@1234", "Fresh#2025");
        // Success is shown in a plain Dialog rather than an AlertDialog, with its text in the view
        // with id radio_group.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your password has been changed successfully",
                ((TextView) done.findViewById(R.id.radio_group)).getText().toString());
        assertEquals("Fresh#2025", stand.server.user("1").password);

        // The dialog's login button clears the session and starts LoginActivity.
        done.findViewById(R.id.login_btn).performClick();
        assertFalse(kac.getloginstatus());
        assertEquals(LoginActivity.class.getName(), shadowOf(cp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHyphenCountsAsTheSpecialCharacter() {
        // In "Fresh-2025" the hyphen is the only non-alphanumeric character, and the server
        // accepts the password.
        changePassword("Kepl@1234", "Fresh-2025");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Fresh-2025", stand.server.user("1").password);
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        changePassword("Wrong@1234", "Fresh#2025");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong old password leaves the server's password unchanged and keeps the user logged
        // in.
        assertEquals("Old password is incorrect", latestMessage());
        assertEquals("Kepl@1234", stand.server.user("1").password);
        assertTrue(kac.getloginstatus());
    }

    @Test
    public void deactivatingTheAccountLogsOut() {
        openFromDrawer(12);
        // The dialog showing before the tap is kept, so the wait ends only when a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        nav.findViewById(R.id.deactivate_txt).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);

        assertEquals("Your account has been deactivated", latestMessage());
        assertFalse(stand.server.user("1").active);
        clickOk();
        assertFalse(kac.getloginstatus());
        // After OK, the user id is cleared to an empty string and the toolbar returns to WELCOME.
        assertEquals("", kac.getuserid());
        assertEquals("WELCOME", ((TextView) nav.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aDeactivatedUserCannotLogIn() {
        // The server's active flag is cleared before login, so the login reply reports a
        // deactivated account and no session is stored.
        stand.server.user("1").active = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobilenumber_txt, "919876543210");
        type(login, R.id.pass_txt, "Kepl@1234");
        login.findViewById(R.id.login_btn).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertTrue(latestMessage(), latestMessage().contains("deactivated"));
        assertFalse(((KEPLApplicationController) login.getApplicationContext()).getloginstatus());
    }
}
