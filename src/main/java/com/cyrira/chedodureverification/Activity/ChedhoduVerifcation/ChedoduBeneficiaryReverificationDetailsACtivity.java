/*
 * Records a field re-verification of one beneficiary: the user picks which business the family
 * runs, takes a selfie with the equipment unless "None" is picked, and submits. Location comes
 * from a GoogleApiClient that is rebuilt in every onResume, and the newest fix is cached in
 * latitude, longitude and locationAddress. On submit, Validations gates saveData, which posts the
 * record as JSON through Volley. When the server accepts a business record, it returns an ImageId,
 * and UploadFileToServer then sends the resized selfie as multipart under that id. Both paths end
 * in sucessAlert, which returns to the beneficiary list.
 */
package com.cyrira.chedodureverification.Activity.ChedhoduVerifcation;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cyrira.chedodureverification.Activity.HomeActivity;
import com.cyrira.chedodureverification.R;
import com.cyrira.chedodureverification.Utility.AndroidMultiPartEntity;
import com.cyrira.chedodureverification.Utility.ConfigUrl;
import com.cyrira.chedodureverification.Utility.GPSTracker;
import com.cyrira.chedodureverification.Utility.SharedPreferenceManager;
import com.cyrira.chedodureverification.Utility.Textview;
import com.cyrira.chedodureverification.Utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChedoduBeneficiaryReverificationDetailsACtivity extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request codes for startActivityForResult and permission requests; each result is routed by
     * matching its code.
     */
    private static final int SELECT_FILE = 2;
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Screen state shared between callbacks: BusinessshopStatus is set by the radio group, while
     * Msg and ImageId are filled from the save response and later read by the upload task.
     */
    String Msg, BusinessshopStatus, EntryUser, dis_id, mnd_id, sec_code, Occupation_Id, locationAddress, ImageFilePath,
            ImageId, mCurrentPhotoPath, selfiePhotopath;
    Textview subtitle, beneficiarynametxt, aadhaarnumtxt, versiontxt;
    ImageView selfieimageview;
    RadioGroup businesstatusradiogroup;
    RadioButton laundryironbt, barbershopbt, stichingbt, noneabovebt;
    LinearLayout submitlayout, imagelayout;
    Utility utility;
    SharedPreferenceManager pref;
    HashMap<String, String> map = new HashMap<>();
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int CAMERA_PIC_REQUEST = 1888;
    /**
     * scaledBitmap holds the last bitmap written by saveBitmapToFile; selfieBitmap stays non-null
     * only after a selfie was captured and resized, and Validations checks it.
     */
    Bitmap scaledBitmap, selfieBitmap;
    private Uri mCropImageUri, selfieUri;
    File PhotoFile, SelfiePhotoFile;
    /**
     * callingSelfieImage is set when the selfie view is tapped, so onActivityResult treats a
     * CAMERA_PIC_REQUEST result as a selfie.
     */
    boolean callingImageCode, callingSelfieImage;
    PackageInfo pInfo = null;
    GPSTracker gps;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    GoogleApiClient googleApiClient;
    /**
     * Filled from the fused location provider; the string forms below are what saveData prefers
     * over GPSTracker.
     */
    private Location mylocation;
    String latitude, longitude;
    Toolbar toolbar;
    /**
     * Created lazily on the first submit and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chedodu_beneficiary_reverification_details);

        toolbar = findViewById(R.id.toolbar);
        subtitle = toolbar.findViewById(R.id.subtitle);
        versiontxt = toolbar.findViewById(R.id.versiontxt);
        setSupportActionBar(toolbar);
        subtitle.setText("Reverification Details");

        beneficiarynametxt = findViewById(R.id.beneficiarynametxt);
        aadhaarnumtxt = findViewById(R.id.aadhaarnumtxt);

        businesstatusradiogroup = findViewById(R.id.businesstatusradiogroup);
        laundryironbt = findViewById(R.id.laundryironbt);
        barbershopbt = findViewById(R.id.barbershopbt);
        stichingbt = findViewById(R.id.stichingbt);
        noneabovebt = findViewById(R.id.noneabovebt);

        imagelayout = findViewById(R.id.imagelayout);

        selfieimageview = findViewById(R.id.selfieimageview);
        submitlayout = findViewById(R.id.submitlayout);

        // The checked-change listener must be attached before any tap, because it is the only
        // place BusinessshopStatus is set.
        businessstatusRadiogroup(businesstatusradiogroup);

        utility = new Utility();

        // gps is built only on API 23 and above, yet saveData and onLocationChanged call it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gps = new GPSTracker(ChedoduBeneficiaryReverificationDetailsACtivity.this, this);
        }

        pref = new SharedPreferenceManager(this);
        // Volunteer details saved at login supply the district, mandal, secretariat code and the
        // entry user that saveData encrypts.
        map = pref.getvolunteerdetails();
        if (map != null) {
            dis_id = map.get("DISTRICT_CODE");
            mnd_id = map.get("MANDAL_NAME");
            EntryUser = map.get("VOLUNTEER_UIA");
            sec_code = map.get("SECRETARIAT_CODE");
            Log.e("Mobile", "Mobile-->" + mnd_id + "--->" + dis_id);
        }

        String versionName = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versiontxt.setText("Ver - " + versionName);

        // This screen needs the launching intent's extras: beneficiaryName, beneficiaryAadhaarNo,
        // sec_code and spinertxt are all read with getExtras(), which throws if the bundle is
        // absent.
        beneficiarynametxt.setText(getIntent().getExtras().getString("beneficiaryName"));
        aadhaarnumtxt.setText(getIntent().getExtras().getString("beneficiaryAadhaarNo"));
        // A transformation method changes only what is displayed, so getText() still returns the
        // full number that saveData encrypts.
        aadhaarnumtxt.setTransformationMethod(new Utility.CustomPasswordTransformationMethod());


        selfieimageview.setOnClickListener(this);
        submitlayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh client is built and connected on each resume; its onConnected callback starts
        // the permission check and the location request chain.
        setUpGClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnecting here pairs with the rebuild in onResume, so only one client is live while
        // the screen is visible.
        if (googleApiClient != null)
            googleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    private synchronized void setUpGClient() {
        // Registers this activity for both connection callbacks, so onConnected,
        // onConnectionSuspended and onConnectionFailed below fire for this client.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }


    /**
     * Maps the chosen radio button to the Application_Type string sent by saveData. The three
     * business choices reveal the selfie section, and "None" hides it. The chosen button is
     * coloured colorPrimary and the others accent.
     */
    private void businessstatusRadiogroup(RadioGroup businesstatusradiogroup) {
        businesstatusradiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the checked id from the group rather than the callback argument; both name
                // the same button here.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                if (selectedId == R.id.laundryironbt) {
                    BusinessshopStatus = "LaundryIron";
                    Log.e("yes", "yes--->" + BusinessshopStatus);
                    imagelayout.setVisibility(View.VISIBLE);
                    laundryironbt.setTextColor(getResources().getColor(R.color.colorPrimary));
                    barbershopbt.setTextColor(getResources().getColor(R.color.accent));
                    stichingbt.setTextColor(getResources().getColor(R.color.accent));
                    noneabovebt.setTextColor(getResources().getColor(R.color.accent));
                }

                if (selectedId == R.id.barbershopbt) {
                    BusinessshopStatus = "BarberShop";
                    Log.e("yes", "yes--->" + BusinessshopStatus);
                    imagelayout.setVisibility(View.VISIBLE);
                    barbershopbt.setTextColor(getResources().getColor(R.color.colorPrimary));
                    laundryironbt.setTextColor(getResources().getColor(R.color.accent));
                    stichingbt.setTextColor(getResources().getColor(R.color.accent));
                    noneabovebt.setTextColor(getResources().getColor(R.color.accent));
                }

                if (selectedId == R.id.stichingbt) {
                    BusinessshopStatus = "StichingShop";
                    Log.e("yes", "yes--->" + BusinessshopStatus);
                    imagelayout.setVisibility(View.VISIBLE);
                    stichingbt.setTextColor(getResources().getColor(R.color.colorPrimary));
                    laundryironbt.setTextColor(getResources().getColor(R.color.accent));
                    barbershopbt.setTextColor(getResources().getColor(R.color.accent));
                    noneabovebt.setTextColor(getResources().getColor(R.color.accent));
                }
                // "None" is the one value that lets Validations and the save response skip the
                // selfie and the upload.
                if (selectedId == R.id.noneabovebt) {
                    BusinessshopStatus = "None";
                    Log.e("No", "No--->" + BusinessshopStatus);
                    imagelayout.setVisibility(View.GONE);
                    noneabovebt.setTextColor(getResources().getColor(R.color.colorPrimary));
                    stichingbt.setTextColor(getResources().getColor(R.color.accent));
                    laundryironbt.setTextColor(getResources().getColor(R.color.accent));
                    barbershopbt.setTextColor(getResources().getColor(R.color.accent));

                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selfieimageview:
                // The flag is set before the permission check, so a later camera result is still
                // recognised as a selfie.
                callingSelfieImage = true;
                if (Utility.checkPermission(ChedoduBeneficiaryReverificationDetailsACtivity.this)) {
                    selfiecameraIntent();
                }
                break;

            case R.id.submitlayout:
                Validations();
                break;
        }
    }

    /**
     * Enforces order: a business type must be chosen, and any choice other than "None" also needs
     * a resized selfie bitmap before saveData runs. For example, picking BarberShop without a
     * photo shows the bilingual selfie prompt and sends nothing.
     */
    private void Validations() {

        if (BusinessshopStatus != null) {
            if (BusinessshopStatus.equals("None")) {
                saveData();
            } else {
                if (selfieBitmap != null) {
                    saveData();
                } else if (selfieBitmap == null) {
                    utility.showErrorAlert(ChedoduBeneficiaryReverificationDetailsACtivity.this,
                            "Please take a Selfie along with the equipment (దయచేసి పరికరాలతో పాటు సెల్ఫీ తీసుకోండి)");
                }
            }
        } else if (BusinessshopStatus == null) {
            utility.showErrorAlert(ChedoduBeneficiaryReverificationDetailsACtivity.this,
                    "Is the person/family engaged in the following business(లబ్దిదారుడు ఈ క్రింద చూపించిన వ్యాపారాన్ని చేస్తున్నారా)?");
        }
    }


    /**
     * Builds and posts the record. Coordinates default to GPSTracker values but are replaced by
     * the fused-location strings when onLocationChanged has set them; the address works the same
     * way. Any failure while building, such as an encryption error, hides the progress dialog and
     * shows the exception text instead of sending.
     */
    public void saveData() {
        utility.ShowProgressDialog(ChedoduBeneficiaryReverificationDetailsACtivity.this);
        JSONObject jsonObject = new JSONObject();
        String url = null;
        try {
            String latitudeNew = String.valueOf(gps.getLatitude());
            String longitudeNew = String.valueOf(gps.getLongitude());
            if (latitude != null)
                latitudeNew = latitude;
            if (longitude != null)
                longitudeNew = longitude;
            String address = locationAddress;
            if (address == null)
                address = gps.getAddress(Double.valueOf(latitudeNew), Double.valueOf(longitudeNew));

            // The Aadhaar number and the entry user are sent AES-encrypted and Base64-encoded,
            // while the name goes as plain text.
            String MemberAadhaar = encrypt(aadhaarnumtxt.getText().toString().trim(), ConfigUrl.DEFALUT_KEY1);
            String entryUser = encrypt(EntryUser, ConfigUrl.DEFALUT_KEY1);
            String Member_Name = beneficiarynametxt.getText().toString();
            // This local shadows the field: the secretariat code sent is the launching intent's
            // extra, not the one loaded from preferences.
            String sec_code = getIntent().getExtras().getString("sec_code");

            jsonObject.put("Key", ConfigUrl.Key);
            jsonObject.put("Secretariat_Code", sec_code);
            jsonObject.put("Uid_Num", MemberAadhaar);
            jsonObject.put("Member_Name", Member_Name);
            jsonObject.put("Application_Type", BusinessshopStatus);
            jsonObject.put("Entry_User", entryUser);
            jsonObject.put("Latitude", latitudeNew);
            jsonObject.put("Longitude", longitudeNew);
            jsonObject.put("MapAddress", address);

            url = ConfigUrl.SaveChedoduRejData;

        } catch (Exception e) {
            Log.e("Exception", "Exception-->" + e.toString());
            e.printStackTrace();
            utility.HideProgressDialog();
            utility.showErrorAlert(ChedoduBeneficiaryReverificationDetailsACtivity.this, e.toString());
            return;
        }
        Log.e("url", "url-->" + url);

        if (Utility.isInternetConnection(ChedoduBeneficiaryReverificationDetailsACtivity.this)) {

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("response", "response===> " + response);
                    try {

                        utility.HideProgressDialog();

                        String status = response.getString("status");
                        // Status is compared case-insensitively as a string. On success, Msg and
                        // ImageId are kept in fields, because the upload task needs ImageId as its
                        // id part and shows Msg as its final message.
                        if (status.equalsIgnoreCase("true")) {
                            Log.e("aa", "aa--> " + status);
                            Msg = response.getString("Msg");
                            ImageId = response.getString("ImageId");
                            Log.e("Msg", "Msg--> " + Msg);

                            // A "None" record has no photo, so it finishes at once; every other
                            // type goes on to the multipart upload.
                            if (BusinessshopStatus.equals("None")) {
                                sucessAlert(Msg);
                            } else {
                                new UploadFileToServer().execute();
                            }

                        } else {
                            String Msg = response.getString("Msg");
                            utility.showErrorAlert(ChedoduBeneficiaryReverificationDetailsACtivity.this, Msg);
                            utility.HideProgressDialog();
                            Log.e("progelse", "progelse===> prog");
                        }
                    } catch (JSONException e) {
                        utility.HideProgressDialog();
                        Log.e("progcatch", "progcatch===> prog");
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utility.HideProgressDialog();
                    // Errors are classified by matching the Volley error class name inside
                    // toString(), so each known type gets its own toast text.
                    if (error.toString().contains("NoConnectionError")) {
                        Toast.makeText(ChedoduBeneficiaryReverificationDetailsACtivity.this, "Internet Not Available!", Toast.LENGTH_LONG).show();
                    } else if (error.toString().contains("ServerError")) {
                        Toast.makeText(ChedoduBeneficiaryReverificationDetailsACtivity.this, "Please Go Back and Try Again", Toast.LENGTH_LONG).show();
                    } else if (error.toString().contains("TimeoutError")) {
                        Toast.makeText(ChedoduBeneficiaryReverificationDetailsACtivity.this, "Webservice not responding!Time out", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ChedoduBeneficiaryReverificationDetailsACtivity.this, "Webservice not responding!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            // Timeout is 30 × 60000 = 1,800,000 ms, that is 30 minutes per attempt, with Volley's
            // default retry count and backoff.
            RetryPolicy policy = new DefaultRetryPolicy(30 * 60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjReq.setRetryPolicy(policy);
            requestQueue.add(jsonObjReq);
            Log.e("requestQueue", "requestQueue--> " + requestQueue.toString());
        } else {
            // When offline, the dialog is closed and nothing is queued; the user is not shown a
            // message.
            utility.HideProgressDialog();
            Log.e("No Network", "No Network-->");
        }

    }

    /**
     * Creates the output file first and hands the camera a FileProvider URI for it, so the
     * full-size photo lands in that file rather than in the result intent. The extra only hints
     * that the front camera should open.
     */
    private void selfiecameraIntent() {
        if (checkCameraPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
            File photoFile = null;
            try {
                photoFile = createSelfieImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // SelfiePhotoFile is kept in a field so that onCaptureSelfieImageResult can find the
            // file when the camera returns.
            SelfiePhotoFile = photoFile;
            if (photoFile != null) {
                selfieUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.cyrira.chedodureverification.provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, selfieUri);
            }
            startActivityForResult(intent, CAMERA_PIC_REQUEST);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Uses CAMERA_PIC_REQUEST as the permission request code and always returns false.
     */
    public boolean requestCameraPermission() {
        ActivityCompat.requestPermissions(ChedoduBeneficiaryReverificationDetailsACtivity.this, new
                String[]{Manifest.permission.CAMERA}, CAMERA_PIC_REQUEST);
        return false;
    }

    /**
     * Creates an empty JPEG in the public Downloads folder; createTempFile inserts random digits
     * between the "selfieImage<yyyy-MM-dd-HHmmss>_" prefix and ".jpg", so repeated shots never
     * collide.
     */
    private File createSelfieImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date());
        String imageFileName = "selfieImage" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // From API 24 a content URI string is stored, and below that a file URI; the plain path
        // replaces it after a successful capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selfiePhotopath = String.valueOf(FileProvider.getUriForFile(getApplicationContext(), "com.cyrira.chedodureverification.provider", image));
        } else {
            selfiePhotopath = String.valueOf(Uri.fromFile(image));
        }
        Log.e("Getpath", "Cool" + selfiePhotopath);

        return image;
    }

    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result intent is not read, because the photo was written to SelfiePhotoFile via
     * EXTRA_OUTPUT. If resizing fails, selfieBitmap is cleared so Validations will demand a new
     * selfie.
     */
    private void onCaptureSelfieImageResult(Intent data) {
        SelfiePhotoFile = saveBitmapToFile(SelfiePhotoFile);
        if (SelfiePhotoFile == null) {
            selfieBitmap = null;
            return;
        }
        // The preview is loaded from the URI after resizing, so it shows the 600×800 re-encoded
        // image.
        selfieimageview.setImageURI(selfieUri);
        try {
            selfieBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), selfieUri);
            selfiePhotopath = SelfiePhotoFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the camera result and the location-settings dialog result arrive here; only a
        // selfie capture with RESULT_OK is processed as a photo.
        if (resultCode == RESULT_OK && requestCode == CAMERA_PIC_REQUEST && callingSelfieImage) {
            onCaptureSelfieImageResult(data);
        }

        // Any OK result restarts location updates. Any other result, including a cancelled camera
        // or a declined settings prompt, finishes this screen and opens HomeActivity.
        if (resultCode == RESULT_OK) {
            getMyLocation();
        } else {
            Intent intent = new Intent(ChedoduBeneficiaryReverificationDetailsACtivity.this, HomeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Shrinks the photo in place. It reads the dimensions first, then decodes with a power-of-two
     * sample size that keeps both sides at least 75 px after one more halving, and stretches the
     * result to 600×800. The JPEG is written back over the same file at quality 100. Any exception
     * returns null.
     */
    public File saveBitmapToFile(File file) {
        try {
            // BitmapFactory options to downsize the image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // factor of downsizing the image
            options.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;
            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Example: a 3000×4000 photo doubles scale through 2, 4, 8, 16 and 32 and stops when
            // 3000/32/2 = 46 falls below 75, so it decodes at about 93×125 before being scaled to
            // 600×800.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            inputStream = new FileInputStream(file);
            scaledBitmap = BitmapFactory.decodeStream(inputStream, null, options2);
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 600, 800, false);
            inputStream.close();

            // createNewFile has no effect when the file already exists; the FileOutputStream then
            // truncates and rewrites it.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        checkPermissions();
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting reuses the same client, and onConnected will run the permission check
        // again.
        googleApiClient.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Connection failed", "Connection failed ---> " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        mylocation = location;
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(mylocation.getLongitude());
            if (latitude != null && longitude != null)
                locationAddress = gps.getAddress(Double.valueOf(latitude), Double.valueOf(longitude));
        }
    }

    /**
     * When fine location is missing, it asks the user with REQUEST_ID_MULTIPLE_PERMISSIONS; when
     * it is already granted, it goes straight to getMyLocation.
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(ChedoduBeneficiaryReverificationDetailsACtivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }

    /**
     * Does nothing unless the client exists, is connected and has fine-location permission. It
     * then takes the last known fix, subscribes this activity to high-accuracy updates every 3000
     * ms, and checks the device location settings.
     */
    private void getMyLocation() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(ChedoduBeneficiaryReverificationDetailsACtivity.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(3000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    // setAlwaysShow makes the settings prompt appear even if the user turned it
                    // down before.
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    int permissionLocation = ContextCompat
                                            .checkSelfPermission(ChedoduBeneficiaryReverificationDetailsACtivity.this,
                                                    android.Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                        mylocation = LocationServices.FusedLocationApi
                                                .getLastLocation(googleApiClient);

                                    }
                                    break;
                                // When location is off, the system dialog is started with
                                // REQUEST_CHECK_SETTINGS_GPS; its outcome returns through
                                // onActivityResult.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(ChedoduBeneficiaryReverificationDetailsACtivity.this, REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;

                            }
                        }
                    });
                }
            }
        }
    }




    /**
     * Encodes the text with ConfigUrl.characterEncoding, derives 16 key bytes, encrypts, and
     * returns Base64.DEFAULT text, which inserts line breaks and ends with a newline.
     */
    public String encrypt(final String plainText, String KEY) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] plainTextbytes = plainText.getBytes(ConfigUrl.characterEncoding);
        byte[] keyBytes = getKeyBytes(KEY);
        return Base64.encodeToString(encrypt(plainTextbytes, keyBytes, keyBytes), Base64.DEFAULT);
    }

    public byte[] encrypt(byte[] plainTextBytes, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(ConfigUrl.cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ConfigUrl.aesEncryptionAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            plainTextBytes = cipher.doFinal(plainTextBytes);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return plainTextBytes;
    }

    /**
     * Always yields exactly 16 bytes, the AES-128 key length. A 10-byte key leaves bytes 10 to 15
     * as zero, and a 20-byte key keeps only its first 16 bytes.
     */
    private byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes(ConfigUrl.characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    /**
     * A non-cancellable dialog, so leaving means tapping its button. That button reopens the list
     * screen with the sec_code and spinertxt extras this screen was given, then finishes this
     * screen.
     */
    private void sucessAlert(String msg) {
        LayoutInflater factory = LayoutInflater.from(ChedoduBeneficiaryReverificationDetailsACtivity.this);
        final View dialogView = factory.inflate(R.layout.sucess_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(ChedoduBeneficiaryReverificationDetailsACtivity.this, R.style.MyAlertDialogStyle).create();
        dialog.setView(dialogView);
        TextView text_dialog = dialogView.findViewById(R.id.text_dialog);
        TextView btn_dialog = dialogView.findViewById(R.id.btn_dialog);

        text_dialog.setText(msg);
        dialog.setCancelable(false);

        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ChedoduBeneficiaryReverificationDetailsACtivity.this, ChedhoduoldBeneficiaryReverificationListActivity.class);
                intent.putExtra("sec_code", getIntent().getExtras().getString("sec_code"));
                intent.putExtra("spinertxt", getIntent().getExtras().getString("spinertxt"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back navigation rebuilds the list screen with the same extras as the success dialog.
        Intent intent = new Intent(ChedoduBeneficiaryReverificationDetailsACtivity.this, ChedhoduoldBeneficiaryReverificationListActivity.class);
        intent.putExtra("sec_code", getIntent().getExtras().getString("sec_code"));
        intent.putExtra("spinertxt", getIntent().getExtras().getString("spinertxt"));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
        super.onBackPressed();
    }

    /**
     * The second half of a business-type submit. It must run only after saveData's success
     * response has set ImageId, which becomes the id part of the multipart request.
     */
    public class UploadFileToServer extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utility.ShowProgressDialog(ChedoduBeneficiaryReverificationDetailsACtivity.this);

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(String... id) {
            // Runs off the main thread, because the Apache client blocks until the server answers.
            return uploadFile();
        }


        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ConfigUrl.SaveselfieImage);


            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {

                            }
                        });

                // The selfie file is resized again before being attached, and three parts are
                // sent: Image, Key and id.
                entity.addPart("Image", new FileBody(saveBitmapToFile(SelfiePhotoFile)));
                entity.addPart("Key", new StringBody(ConfigUrl.Key));
                entity.addPart("id", new StringBody(ImageId));
                httppost.setEntity(entity);
                Log.e("ThoduImg_Ack", "ThoduImg_Ack--->" + "ThoduImg_Ack");
                Log.e("entity", "entity--->" + entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                Log.e("statusCode", "statusCode--->" + statusCode);
                // Only HTTP 200 returns the body; any other status, or an I/O failure, returns an
                // error sentence instead of JSON.
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response

                    utility.HideProgressDialog();
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                    Log.e("statusCodeError", "statusCodeError--->" + responseString);
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            utility.HideProgressDialog();
            Log.e("response", "response---->" + result);
            try {
                // Error sentences and non-JSON bodies raise JSONException and end in "Image Not
                // Saved". A JSON body whose status is true shows the save message kept from
                // saveData.
                JSONObject jObject = new JSONObject(result);
                boolean ImageStatus = jObject.getBoolean("status");
                if (ImageStatus) {
                    sucessAlert(Msg);
                } else {
                    sucessAlert("Image Not Saved");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                sucessAlert("Image Not Saved");
            }
        }
    }
}
