/*
 * Robolectric tests that drive the account screens as a user would, against the StandInServer rule
 * listening on main_url. Each test opens an activity with a chosen device id, types into fields
 * and taps buttons, then waits until the reply has changed the UI or the server's records. The
 * static helpers carry this pattern: open sets the device id, alertAfterTap waits for a new
 * dialog, ok confirms it and runs the main looper, and next checks which screen was started and
 * returns its intent so the following screen can be opened with it.
 */
package kepl.com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kepl.com.video.activities.ContactAdminActivity;
import kepl.com.video.activities.CountryCodeActivity;
import kepl.com.video.activities.ForgotActivity;
import kepl.com.video.activities.LoginActivity;
import kepl.com.video.activities.OTPActivity;
import kepl.com.video.activities.PhotoActivity;
import kepl.com.video.activities.Signup1Activity;
import kepl.com.video.activities.SignupActivity;
import kepl.com.video.activities.SwitchDeviceActivity;
import kepl.com.video.activities.TagCategoryActivity;
import kepl.com.video.activities.TopicSelectionActivity;
import kepl.com.video.activities.UserTypeActivity;
import kepl.com.video.activities.WebviewActivity;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.utils.ImageCropActivity;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Accounts: log in, sign up with OTP, forgot password, switch device, contact admin, info pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {

    /**
     * As a JUnit rule it wraps each test; tests read and change the server's state through
     * stand.server.
     */
    @Rule
    public final StandInServer stand = new StandInServer();

    /**
     * Logging in as user 1 succeeds from ASHA_IMEI and is refused from NEW_PHONE, as the login
     * tests show.
     */
    static final String ASHA_IMEI = "351756051523999", NEW_PHONE = "860000000000017";

    /** Starts a screen on a phone whose device id is imei. */
    static <T extends Activity> T open(Class<T> cls, Intent intent, String imei) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // The id is set only after setup() has run onCreate, onStart and onResume, so reads made
        // later, such as on a tap, see it.
        shadowOf(a.getSystemService(TelephonyManager.class)).setDeviceId(imei);
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the view and waits for the app.AlertDialog that the reply brings. */
    static AlertDialog alertAfterTap(Activity a, int id) {
        // The dialog is compared by identity, so a dialog left over from an earlier step does not
        // end the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(a, id);
        // The tap only starts the request; the dialog appears once the reply is handled, so the
        // test waits for it.
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button's listener posted, such as starting the next
        // activity, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The country picker as CountryCodeActivity answers request 100. */
    static void pickCountry(Activity a, int countryField) {
        // The country field reacts to a touch-down rather than a click, so a raw ACTION_DOWN event
        // is dispatched.
        a.findViewById(countryField).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = next(a, CountryCodeActivity.class);
        // Answers as the picker would with India and code 91, which the screens join to the typed
        // number, e.g. 9811122233 becomes 919811122233.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("name", "India").putExtra("code", "91").putExtra("id", "1"));
    }

    /**
     * Fills every sign-up field on a NEW_PHONE screen; confirm lets a test choose a matching or
     * mismatching second password.
     */
    static SignupActivity fillSignup(String confirm) {
        SignupActivity s = open(SignupActivity.class, null, NEW_PHONE);
        pickCountry(s, R.id.country_txt);
        type(s, R.id.mobile_txt, "9811122233");
        type(s, R.id.firstname_txt, "Neha");
        type(s, R.id.lastname_txt, "Iyer");
        type(s, R.id.personalmail_txt, "neha.iyer@example.com");
        type(s, R.id.password_txt, "Neha@2024");
        type(s, R.id.confirmpassword_txt, confirm);
        tap(s, R.id.terms_conditions_checkbox);
        return s;
    }

    /** The server answers with an error status: the spinner goes and the user is asked to try again. */
    void serverErrorShown(Activity a, int button) {
        // With the server set to answer 500, the screen must show server_error_msg and hide
        // progressBar again.
        stand.server.setFailStatus(500);
        assertEquals(a.getString(R.string.server_error_msg), message(alertAfterTap(a, button)));
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void logInStoresTheUserAndOpensHome() {
        LoginActivity login = open(LoginActivity.class, null, ASHA_IMEI);
        type(login, R.id.mobilenumber_txt, "919876543210");
        type(login, R.id.pass_txt, "Kepl@1234");
        tap(login, R.id.login_btn);
        KEPLApplicationController kac = (KEPLApplicationController) login.getApplicationContext();
        // The login reply is handled asynchronously, so the test waits for the stored login status
        // before checking the next screen and the stored fields.
        StandInServer.idleUntil(kac::getloginstatus);
        next(login, NavigationActivity.class);
        assertEquals("Asha Rao", kac.getfullname());
        assertEquals("1", kac.getuserid());
        assertEquals("A", kac.getprofile());
        assertEquals("India", kac.getcountry());
        // The stored token must be one the server issued to user 1.
        assertTrue(stand.server.user("1").tokens.contains(kac.getuser_token()));
    }

    @Test
    public void passwordsGoInThePostBodyNotInTheUrl() {
        // The API is built without touching any server: request() only builds the HTTP request, so
        // nothing is sent.
        KEPLAPIS api = new Retrofit.Builder().baseUrl(RuntimeEnvironment.getApplication().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create()).build().create(KEPLAPIS.class);
        String pw = "Kepl@1234";
        // Every call that carries a password is checked; the other arguments only need the right
        // types.
        for (Call<?> c : Arrays.<Call<?>>asList(api.login("login", "919876543210", pw, ASHA_IMEI, "android", null),
                api.newPassword("forgot_password", "919876543210", pw),
                api.changePassword("change_password", "919876543210", pw, pw),
                api.switchMobile("update_mobile", "t", "1", "919000011111", "a@b.co", pw, "", "", ASHA_IMEI, "android"),
                api.switchdevice("update_new_device", "1", "919876543210", NEW_PHONE, "a@b.co", "", "", pw, "m"),
                api.createUser("create_user", "1", "9198", "N", "I", "9198", "a@b.co", "", pw, "1234", NEW_PHONE, "android", null))) {
            assertEquals("POST", c.request().method());
            // The password contains "Kepl", so that text must not appear in the URL; the URL
            // doubles as the failure message.
            assertFalse(c.request().url().toString(), c.request().url().toString().contains("Kepl"));
        }
    }

    @Test
    public void aServerErrorOnLogInIsShown() {
        LoginActivity login = open(LoginActivity.class, null, ASHA_IMEI);
        type(login, R.id.mobilenumber_txt, "919876543210");
        type(login, R.id.pass_txt, "Kepl@1234");
        serverErrorShown(login, R.id.login_btn);
    }

    @Test
    public void signUpWithOtpTypePhotoAndTopicsEndsAtHome() {
        SignupActivity s = fillSignup("Neha@2024");
        // Next asks the server for an OTP, and the dialog shows the number with the picked country
        // code in front.
        AlertDialog sent = alertAfterTap(s, R.id.next_btn);
        assertEquals("An OTP has been sent to +919811122233", message(sent));
        ok(sent);

        OTPActivity otp = open(OTPActivity.class, next(s, OTPActivity.class), NEW_PHONE);
        // lastOtp reads the code the server generated, so the test types the same OTP a user would
        // receive.
        type(otp, R.id.enterotp_txt, stand.server.lastOtp("919811122233"));
        tap(otp, R.id.send_btn);
        // Success shows a plain Dialog rather than an AlertDialog, so the wait is on ShadowDialog
        // and also requires the dialog to be showing.
        StandInServer.idleUntil(() -> ShadowDialog.getLatestDialog() != sent && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
        String id = stand.server.userByMobile("919811122233").id;
        // The new account is registered to the device id the OTP screen had.
        assertEquals(NEW_PHONE, stand.server.user(id).imei);

        UserTypeActivity type = open(UserTypeActivity.class, next(otp, UserTypeActivity.class), NEW_PHONE);
        // Tapping the logo picks the Investor profile, stored in the app as "I" here and on the
        // server by the end of the test.
        AlertDialog investor = alertAfterTap(type, R.id.logo);
        assertEquals("Your profile is set to Investor", message(investor));
        assertEquals("I", ((KEPLApplicationController) type.getApplicationContext()).getprofile());
        ok(investor);

        PhotoActivity photo = open(PhotoActivity.class, next(type, PhotoActivity.class), NEW_PHONE);
        tap(photo, R.id.camera_btn);
        // The camera intent is answered with a 320x240 bitmap in the "data" extra.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        Intent crop = next(photo, ImageCropActivity.class);
        ImageCropActivity cropper = open(ImageCropActivity.class, crop, NEW_PHONE);
        tap(cropper, R.id.crop_btn);
        assertTrue(cropper.isFinishing());
        // Only the cropper's result code is passed back, with no data intent.
        shadowOf(photo).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        // The upload and its dialog are waited for separately; the dialog wait compares with the
        // investor dialog, the last AlertDialog before it.
        StandInServer.idleUntil(() -> !stand.server.user(id).profile_image.isEmpty());
        StandInServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != investor);
        assertEquals("Your profile picture has been updated", message(ShadowAlertDialog.getLatestAlertDialog()));
        tap(photo, R.id.next_btn);

        TopicSelectionActivity topics = open(TopicSelectionActivity.class, next(photo, TopicSelectionActivity.class), NEW_PHONE);
        GridView grid = (GridView) topics.findViewById(R.id.grid);
        // The adapter is set only once the topic list has arrived from the server.
        StandInServer.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 1 is the second of the four topics; clicking it makes the server store the id
        // "2", as the last asserts check.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Equity", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
        grid.performItemClick(cell, 1, 0);
        AlertDialog saved = alertAfterTap(topics, R.id.save);
        assertEquals("Your topics have been saved", message(saved));
        ok(saved);
        next(topics, NavigationActivity.class);
        assertEquals(Arrays.asList("2"), stand.server.user(id).topics);
        assertEquals("I", stand.server.user(id).profile);
    }

    @Test
    public void aServerErrorOnSignUpIsShown() {
        serverErrorShown(fillSignup("Neha@2024"), R.id.next_btn);
    }

    @Test
    public void forgotPasswordWithResendSetsANewPassword() {
        // An empty device id, since the forgot-password flow is not tied to a phone.
        LoginActivity login = open(LoginActivity.class, null, "");
        tap(login, R.id.forgot_pass);
        ForgotActivity forgot = open(ForgotActivity.class, next(login, ForgotActivity.class), "");
        type(forgot, R.id.mobilenumber_txt, "919812345678");
        tap(forgot, R.id.send_btn);
        // ForgotActivity shows no dialog on success, so the wait is for the next activity; peek
        // leaves it in place for next to check.
        StandInServer.idleUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);

        OTPActivity otp = open(OTPActivity.class, next(forgot, OTPActivity.class), "");
        String first = stand.server.lastOtp("919812345678");
        AlertDialog resent = alertAfterTap(otp, R.id.resend_txt);
        assertEquals("An OTP has been sent to your registered mobile number", message(resent));
        ok(resent);
        // Exactly two SMS to this number: one from ForgotActivity and one from resend; the code
        // typed next is the newer one.
        assertEquals(2, stand.server.outbox().stream().filter(m -> m.startsWith("[SMS to +919812345678]")).count());
        type(otp, R.id.enterotp_txt, stand.server.lastOtp("919812345678"));
        AlertDialog verified = alertAfterTap(otp, R.id.send_btn);
        assertEquals("OTP verified. Please set your new password.", message(verified));
        ok(verified);

        Signup1Activity reset = open(Signup1Activity.class, next(otp, Signup1Activity.class), "");
        type(reset, R.id.password_txt, "Ravi@9999");
        type(reset, R.id.confirmpassword_txt, "Ravi@9999");
        ok(alertAfterTap(reset, R.id.next_btn));
        // A finished reset closes every screen of the flow, the login screen included.
        assertTrue(login.isFinishing() && forgot.isFinishing() && otp.isFinishing() && reset.isFinishing());
        // User "2" is the account of 919812345678, whose password the server now holds as typed.
        assertEquals("Ravi@9999", stand.server.user("2").password);
    }

    @Test
    public void anUnknownNumberOnForgotPasswordIsTold() {
        ForgotActivity forgot = open(ForgotActivity.class, null, "");
        type(forgot, R.id.mobilenumber_txt, "919000000001");
        assertEquals("No account is registered with this mobile number", message(alertAfterTap(forgot, R.id.send_btn)));
        // An unknown number starts no screen.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    static Signup1Activity newPassword() {
        // Opens the reset screen directly with the username extra, skipping the OTP steps.
        Signup1Activity reset = open(Signup1Activity.class, new Intent().putExtra("username", "919812345678"), "");
        type(reset, R.id.password_txt, "Ravi@9999");
        type(reset, R.id.confirmpassword_txt, "Ravi@9999");
        return reset;
    }

    @Test
    public void aServerErrorOnTheNewPasswordIsShown() {
        serverErrorShown(newPassword(), R.id.next_btn);
    }

    @Test
    public void aReplyWithoutResponseOnTheNewPasswordShowsItsMessage() throws Exception {
        Signup1Activity reset = newPassword();
        // The rule's server is stopped so a second HttpServer can bind the same port from main_url
        // and send its own reply.
        stand.server.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Uri.parse(reset.getString(R.string.main_url)).getPort()), 0);
        other.createContext("/", ex -> {
            // The body has a message but no response field, and the screen is expected to show
            // that message unchanged.
            byte[] reply = "{\"message\":\"Please verify the OTP first\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        other.start();
        try {
            assertEquals("Please verify the OTP first", message(alertAfterTap(reset, R.id.next_btn)));
        } finally {
            // Stopped in finally so the port is freed even when the assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void refusedDeviceSwitchesWithOtp() {
        LoginActivity login = open(LoginActivity.class, null, NEW_PHONE);
        type(login, R.id.mobilenumber_txt, "919876543210");
        type(login, R.id.pass_txt, "Kepl@1234");
        // The same account and password from NEW_PHONE are refused with an offer to switch.
        AlertDialog refused = alertAfterTap(login, R.id.login_btn);
        assertEquals("You are already registered on another device. Press Ok to switch to this device.", message(refused));
        ok(refused);

        SwitchDeviceActivity sw = open(SwitchDeviceActivity.class, next(login, SwitchDeviceActivity.class), NEW_PHONE);
        pickCountry(sw, R.id.country_txt);
        type(sw, R.id.mobile_txt, "9876543210");
        type(sw, R.id.personalmail_txt, "asha.rao@example.com");
        type(sw, R.id.password_txt, "Kepl@1234");
        type(sw, R.id.pan_txt, "ABCDE1234F");
        // The dialog after submitting is confirmed without checking its text; it leads on to
        // TagCategoryActivity, which takes the OTP.
        ok(alertAfterTap(sw, R.id.senmobile_btn));

        TagCategoryActivity code = open(TagCategoryActivity.class, next(sw, TagCategoryActivity.class), NEW_PHONE);
        // The OTP is looked up for 919876543210, the picked code 91 joined to the typed
        // 9876543210.
        type(code, R.id.enterotp_txt, stand.server.lastOtp("919876543210"));
        AlertDialog moved = alertAfterTap(code, R.id.send_btn);
        assertEquals("This device is now registered to your account. Please log in.", message(moved));
        ok(moved);
        next(code, NavigationActivity.class);
        // The server now holds NEW_PHONE as user 1's device id.
        assertEquals(NEW_PHONE, stand.server.user("1").imei);
    }

    @Test
    public void aServerErrorOnSwitchDeviceIsShown() {
        // Opens the switch screen with the extras a refused login gives it, so no login step is
        // needed.
        Intent refused = new Intent().putExtra("old_mobile_no", "919876543210").putExtra("userid", "1");
        SwitchDeviceActivity sw = open(SwitchDeviceActivity.class, refused, NEW_PHONE);
        pickCountry(sw, R.id.country_txt);
        type(sw, R.id.mobile_txt, "9876543210");
        type(sw, R.id.personalmail_txt, "asha.rao@example.com");
        type(sw, R.id.password_txt, "Kepl@1234");
        type(sw, R.id.pan_txt, "ABCDE1234F");
        serverErrorShown(sw, R.id.senmobile_btn);
    }

    @Test
    public void contactAdminFromSwitchDeviceSendsTheMessage() {
        Intent refused = new Intent().putExtra("old_mobile_no", "919876543210").putExtra("userid", "1")
                .putExtra("old_imei", ASHA_IMEI);
        SwitchDeviceActivity sw = open(SwitchDeviceActivity.class, refused, NEW_PHONE);
        tap(sw, R.id.contact_admin);
        ContactAdminActivity admin = open(ContactAdminActivity.class, next(sw, ContactAdminActivity.class), NEW_PHONE);
        type(admin, R.id.admindesc_txt, "I lost my old phone");
        ok(alertAfterTap(admin, R.id.senmobile_btn));
        next(admin, NavigationActivity.class);
        // The first ticket carries the typed text and the old number from the extras.
        assertEquals("I lost my old phone", stand.server.supportTickets().get(0).get("text"));
        assertEquals("919876543210", stand.server.supportTickets().get(0).get("mobile"));
    }

    @Test
    public void termsFromSignUpShowTheServersPage() {
        SignupActivity s = open(SignupActivity.class, null, NEW_PHONE);
        tap(s, R.id.benefits_txt);
        WebviewActivity page = open(WebviewActivity.class, next(s, WebviewActivity.class), NEW_PHONE);
        // The WebView is found by type in the view tree.
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The page text comes from the server and is shown with loadDataWithBaseURL, so the test
        // waits for that call.
        StandInServer.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>Terms and conditions</h3>"));
        assertEquals("TERMS & CONDITIONS", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search: v is checked before its children, and the first match wins; null
        // when no view of that class exists.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class, null, ASHA_IMEI);
        type(login, R.id.mobilenumber_txt, "919876543210");
        type(login, R.id.pass_txt, "Kepl@9999");
        AlertDialog refused = alertAfterTap(login, R.id.login_btn);
        assertEquals("Incorrect mobile number or password", message(refused));
        ok(refused);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!((KEPLApplicationController) login.getApplicationContext()).getloginstatus());
    }

    @Test
    public void wrongOtpIsRefused() {
        ForgotActivity forgot = open(ForgotActivity.class, null, "");
        type(forgot, R.id.mobilenumber_txt, "919812345678");
        tap(forgot, R.id.send_btn);
        StandInServer.idleUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        OTPActivity otp = open(OTPActivity.class, next(forgot, OTPActivity.class), "");
        String right = stand.server.lastOtp("919812345678");
        // Picks a code that differs from the real one: 4321 if the OTP happens to be 1234,
        // otherwise 1234.
        type(otp, R.id.enterotp_txt, right.equals("1234") ? "4321" : "1234");
        assertEquals("Invalid OTP", message(alertAfterTap(otp, R.id.send_btn)));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsAskedFor() {
        LoginActivity login = open(LoginActivity.class, null, ASHA_IMEI);
        type(login, R.id.mobilenumber_txt, "919876543210");
        // Only the number is typed, so the empty password field must produce this message.
        assertEquals("Please enter Password", message(alertAfterTap(login, R.id.login_btn)));
    }

    @Test
    public void mismatchedPasswordsAreRefused() {
        SignupActivity s = fillSignup("Neha@2025");
        assertEquals("Password and confirm password does not match.", message(alertAfterTap(s, R.id.next_btn)));
        // A mismatch is rejected before any OTP is requested, so the server has none for this
        // number.
        assertNull(stand.server.lastOtp("919811122233"));
    }
}
