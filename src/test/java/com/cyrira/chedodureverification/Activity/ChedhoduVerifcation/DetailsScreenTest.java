/*
 * Robolectric tests for the beneficiary reverification details screen. Each test seeds the
 * volunteer preferences, opens the screen with beneficiary extras, and drives it by clicking its
 * views and reading its fields. Saves go over real HTTP to a WebServiceStub listening on
 * ConfigUrl.BaseUrl's port. The screen's handling of replies runs on the main looper, which the
 * tests must idle, so await idles that looper in a loop until a condition holds. Selfies are faked
 * by writing a JPEG to the URI that the camera intent carries and then delivering a result.
 */
package com.cyrira.chedodureverification.Activity.ChedhoduVerifcation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cyrira.chedodureverification.Activity.HomeActivity;
import com.cyrira.chedodureverification.R;
import com.cyrira.chedodureverification.Utility.ConfigUrl;
import com.cyrira.chedodureverification.Utility.GPSTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsScreenTest {
    /**
     * Twelve digits, so the mask check expects eight X characters followed by 9012.
     */
    private static final String AADHAAR = "123456789012";
    /**
     * The same text that WebServiceStub builds from the Member_Name sent, so seeing it proves that
     * the server's Msg is displayed.
     */
    private static final String SAVED = "Reverification of Ramu saved";
    private final Application app = RuntimeEnvironment.getApplication();
    private ChedoduBeneficiaryReverificationDetailsACtivity activity;
    private WebServiceStub stub;

    @Before
    public void openScreen() {
        // what the login screen saves
        app.getSharedPreferences("VolunteerDetails", Context.MODE_PRIVATE).edit().putString("DISTRICT_CODE", "5")
                .putString("MANDAL_NAME", "Tenali").putString("VOLUNTEER_UIA", "VOL77")
                .putString("SECRETARIAT_CODE", "10290123").commit();
        // The preferences are committed above before this call, because the screen reads EntryUser
        // from them while it is being created.
        activity = open();
    }

    @After
    public void stopStub() {
        // The stub is null in tests that never start one, and after saveErrorsAreShown stops it on
        // purpose.
        if (stub != null) stub.stop();
    }

    private ChedoduBeneficiaryReverificationDetailsACtivity open() {
        Intent intent = new Intent(app, ChedoduBeneficiaryReverificationDetailsACtivity.class)
                .putExtra("beneficiaryName", "Ramu").putExtra("beneficiaryAadhaarNo", AADHAAR)
                .putExtra("sec_code", "10290555").putExtra("spinertxt", "Tenali-1");
        // setup() takes the screen through create, start and resume, so its views and fields are
        // ready for the test.
        return Robolectric.buildActivity(ChedoduBeneficiaryReverificationDetailsACtivity.class, intent).setup().get();
    }

    private void startStub(String key) throws Exception {
        stub = new WebServiceStub(key);
        // Listens on BaseUrl's port, so the app reaches it without any change to its URLs; it must
        // be started before a submit.
        stub.start(URI.create(ConfigUrl.BaseUrl).getPort());
    }

    /**
     * Polls for up to 20 seconds. Each round runs the main-looper tasks queued so far and then
     * sleeps 10 ms, leaving time for the HTTP round trip. The final assert reports a timeout if
     * the condition still fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(id);
        // Gives null when there is no dialog, no view with that id, or the dialog is hidden, so
        // awaitDialog keeps waiting until the wanted text is actually on screen.
        return text == null || !dialog.isShowing() ? null : text.getText().toString();
    }

    private static void awaitDialog(int id, String text) throws InterruptedException {
        await(() -> text.equals(dialogText(id)));
    }

    private void submitAndAwaitSuccess() throws InterruptedException {
        activity.submitlayout.performClick();
        awaitDialog(R.id.text_dialog, SAVED);
    }

    private static String decrypt(String base64) throws Exception {
        byte[] key = ConfigUrl.DEFALUT_KEY1.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mirrors the encryption the test expects from the app: AES/CBC/PKCS5Padding with
        // DEFALUT_KEY1's bytes as both the key and the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // The MIME decoder skips any line breaks inside the Base64 text.
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private void grant(String... permissions) {
        // Grants on the shadow application, so the screen's checkSelfPermission calls pass.
        shadowOf(app).grantPermissions(permissions);
    }

    private ShadowActivity.IntentForResult openCamera() {
        // Both permissions are granted first, so the click goes straight to starting the camera
        // intent, which this method returns.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.selfieimageview.performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    // the camera app's part: writes a photo to the URI it was handed and returns RESULT_OK
    private void takeSelfie() throws Exception {
        ShadowActivity.IntentForResult camera = openCamera();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo URI has to come from the app's own FileProvider authority.
        assertEquals("com.cyrira.chedodureverification.provider", output.getAuthority());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // A 1200 by 1600 image; the tests expect the screen to keep it at 600 by 800, half of
            // each side.
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the camera result to the screen's onActivityResult for the intent it started.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static BitmapFactory.Options size(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, filling outWidth and outHeight without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }

    @Test
    public void opensWithBeneficiaryAndVolunteerDetails() {
        assertEquals("Reverification Details", activity.subtitle.getText().toString());
        assertEquals("Ver - 1.0", activity.versiontxt.getText().toString());
        assertEquals("Ramu", activity.beneficiarynametxt.getText().toString());
        assertEquals(AADHAAR, activity.aadhaarnumtxt.getText().toString());
        // The view holds the full number; only the transformation masks it on display.
        assertEquals("XXXXXXXX9012", activity.aadhaarnumtxt.getTransformationMethod()
                .getTransformation(AADHAAR, activity.aadhaarnumtxt).toString());
        assertEquals("VOL77", activity.EntryUser);

        app.getSharedPreferences("VolunteerDetails", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, getvolunteerdetails gives null and EntryUser stays null
        // instead of failing.
        assertNull(open().EntryUser);
    }

    @Test
    public void statusChoiceSetsTypeSelfieAreaAndColours() {
        int primary = app.getColor(R.color.colorPrimary), accent = app.getColor(R.color.accent);
        String[] types = {"LaundryIron", "BarberShop", "StichingShop"};
        int[] buttons = {R.id.laundryironbt, R.id.barbershopbt, R.id.stichingbt};
        // Each business button must set its type, show the selfie area and turn itself
        // colorPrimary, while None stays in the accent colour.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(types[i], activity.BusinessshopStatus);
            assertEquals(View.VISIBLE, activity.imagelayout.getVisibility());
            assertEquals(primary, activity.<TextView>findViewById(buttons[i]).getCurrentTextColor());
            assertEquals(accent, activity.noneabovebt.getCurrentTextColor());
        }
        // None reverses this: the type becomes "None", the selfie area is hidden and the colours
        // swap.
        activity.noneabovebt.performClick();
        assertEquals("None", activity.BusinessshopStatus);
        assertEquals(View.GONE, activity.imagelayout.getVisibility());
        assertEquals(primary, activity.noneabovebt.getCurrentTextColor());
        assertEquals(accent, activity.laundryironbt.getCurrentTextColor());
    }

    @Test
    public void selfieAsksForPermissionsThenKeepsTheScaledPhoto() throws Exception {
        // Without permissions, a click asks for storage first; only once storage is granted does
        // it ask for the camera.
        activity.selfieimageview.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.selfieimageview.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started activity to prove that no camera intent was started before the
        // camera permission was granted.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }

        takeSelfie();
        // The file kept on disk must already be scaled to half size.
        BitmapFactory.Options photo = size(Files.readAllBytes(activity.SelfiePhotoFile.toPath()));
        assertEquals(600, photo.outWidth);
        assertEquals(800, photo.outHeight);
        assertNotNull(activity.selfieBitmap);

        // a camera app that returns OK without writing the photo: no selfie is kept
        shadowOf(activity).receiveResult(openCamera().intent, Activity.RESULT_OK, null);
        assertNull(activity.selfieBitmap);
    }

    @Test
    public void submitAsksForStatusThenForSelfie() {
        // Status is checked before the selfie: with no status chosen, the engagement question
        // appears; once a status is set, the selfie prompt appears.
        activity.submitlayout.performClick();
        assertTrue(dialogText(android.R.id.message).startsWith("Is the person/family engaged"));
        activity.laundryironbt.performClick();
        activity.submitlayout.performClick();
        assertTrue(dialogText(android.R.id.message).startsWith("Please take a Selfie"));
    }

    @Test
    public void noneIsSavedThenSuccessButtonReturnsToList() throws Exception {
        // None needs no selfie, and a fresh stub numbers records from 1, so this record is "1".
        startStub(ConfigUrl.Key);
        activity.noneabovebt.performClick();
        submitAndAwaitSuccess();

        Map<String, String> record = stub.records.get("1");
        // Uid_Num and Entry_User are sent encrypted, while name, type and secretariat code are
        // sent as plain text.
        assertEquals(AADHAAR, decrypt(record.get("Uid_Num")));
        assertEquals("VOL77", decrypt(record.get("Entry_User")));
        assertEquals("Ramu", record.get("Member_Name"));
        assertEquals("None", record.get("Application_Type"));
        assertEquals("10290555", record.get("Secretariat_Code"));
        // No image is uploaded when the status is None.
        assertTrue(stub.images.isEmpty());

        // The OK button of the success dialog leads back to the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog).performClick();
        assertReturnedToList();
    }

    @Test
    public void backReturnsToList() {
        activity.onBackPressed();
        assertReturnedToList();
    }

    private void assertReturnedToList() {
        // Going back starts the list activity with the sec_code and spinertxt from the opening
        // intent and finishes this screen.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChedhoduoldBeneficiaryReverificationListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("10290555", list.getStringExtra("sec_code"));
        assertEquals("Tenali-1", list.getStringExtra("spinertxt"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void businessIsSavedThenSelfieUploaded() throws Exception {
        startStub(ConfigUrl.Key);
        activity.barbershopbt.performClick();
        takeSelfie();
        submitAndAwaitSuccess();
        assertEquals("BarberShop", stub.records.get("1").get("Application_Type"));
        // The upload is stored under the ImageId that the save returned, which shows the image was
        // linked to record "1" and sent at 600 by 800.
        BitmapFactory.Options uploaded = size(stub.images.get("1"));
        assertEquals(600, uploaded.outWidth);
        assertEquals(800, uploaded.outHeight);

        // the record is gone before the upload arrives (the save's reply waits for the main looper): the image is refused
        activity.submitlayout.performClick();
        // Polls without idling the main looper, so the app can't yet act on the reply to save "2";
        // removing that record makes the following upload fail the stub's id check.
        for (int i = 0; i < 2000 && stub.records.size() < 2; i++) Thread.sleep(10);
        stub.records.remove("2");
        awaitDialog(R.id.text_dialog, "Image Not Saved");
    }

    @Test
    public void saveErrorsAreShown() throws Exception {
        activity.noneabovebt.performClick();
        startStub("another key");
        activity.submitlayout.performClick();
        // A wrong key gives the server's Msg in a standard alert rather than the success dialog.
        awaitDialog(android.R.id.message, "Invalid Key");

        stub.stop();
        stub = null;
        // With the service down while the network is still connected, a failed request is reported
        // with the "Internet Not Available!" toast.
        activity.submitlayout.performClick();
        await(() -> "Internet Not Available!".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.submitlayout.performClick();
        // With no active network, nothing is sent and no dialog is left showing, not even a
        // progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationFromUpdatesElseFromLocationManagerIsSaved() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Running the start-up tasks makes the screen log under the "Connection failed" tag in
        // this environment.
        assertFalse(ShadowLog.getLogsForTag("Connection failed").isEmpty());
        // Called by hand without location permission, onConnected asks for fine location.
        activity.onConnected(null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        startStub(ConfigUrl.Key);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(16.2);
        network.setLongitude(80.6);
        // No location update has arrived yet, so the save falls back to GPSTracker, which finds
        // only this network fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        activity.noneabovebt.performClick();
        submitAndAwaitSuccess();
        assertEquals("16.2", stub.records.get("1").get("Latitude"));
        assertEquals("80.6", stub.records.get("1").get("Longitude"));

        Address address = new Address(null);
        address.setAddressLine(0, "Tenali, Guntur");
        Field geocoder = GPSTracker.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        // The geocoder is private in GPSTracker, so reflection is used to reach its shadow and
        // give it a result.
        shadowOf((android.location.Geocoder) geocoder.get(activity.gps)).setFromLocation(Collections.singletonList(address));
        Location fused = new Location("fused");
        fused.setLatitude(17.4);
        fused.setLongitude(78.5);
        // A location from the update callback replaces the LocationManager values in the next save
        // and is geocoded into MapAddress.
        activity.onLocationChanged(fused);
        submitAndAwaitSuccess();
        assertEquals("17.4", stub.records.get("2").get("Latitude"));
        assertEquals("78.5", stub.records.get("2").get("Longitude"));
        assertEquals("Tenali, Guntur", stub.records.get("2").get("MapAddress"));
    }

    @Test
    public void resultNotOkReturnsHome() {
        // Any camera result other than OK takes the user home and finishes the screen.
        shadowOf(activity).receiveResult(openCamera().intent, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
