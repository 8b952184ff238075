/*
 * Hosts the screen where a user builds and sends an event report: a cascading state, LGA, ward and
 * polling-unit choice, an event type, one image or video, and a note. Picker results arrive in
 * onActivityResult, keyed by request code, and fill shared fields such as the location names,
 * mediaFilePath, mediaType and imageBitmap. Saving a draft writes those fields into a
 * CreateIncident row through DataBaseHelper. Submitting first uploads the image file to S3 with
 * TransferUtility, then the video if there is one. It then builds a JSON body from the upload keys
 * and sends it through ReportIncidentPresenter, which answers in reportIncidentResponse.
 */
package com.norrino.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.norrino.android.R;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.presenter.ReportIncidentPresenter;
import com.norrino.android.runtimepermission.PermissionsManager;
import com.norrino.android.runtimepermission.PermissionsResultAction;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.GPSTracker;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.ReportIncidentView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for every tappable view and as the ReportIncidentView the
 * presenter calls back for the loader and the server response, so all screen state lives in the
 * fields below.
 */
public class ReportIncidentActivity extends AppCompatActivity implements View.OnClickListener, ReportIncidentView {

    /**
     * Storage permissions checked before any gallery or camera launch; if the user denies them, no
     * media intent is started.
     */
    private String[] mPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Location permission is asked before submitting, but both outcomes go on to
     * reportIncidentAPI, so it only affects whether real coordinates can be read.
     */
    private String[] mPermissionGeo = {Manifest.permission.ACCESS_FINE_LOCATION};
    private Activity mActivity;
    private PermissionsManager permissionsManager;
    private TextView tv_title, tv_select_media, tv_proceed, tv_draft, tv_state, tv_lga, tv_ward, tv_poll_unit, tv_incident_type,tv_no_data;
    private RelativeLayout rl_back;
    private ReportIncidentPresenter mPresenter;
    private Dialog mDialog;
    private LinearLayout ll_state, ll_lga, ll_ward, ll_poll_unit, ll_incident_type,ll;
    /**
     * An empty string means "not chosen"; onClick compares each parent name to "" before opening
     * the next level, and validation checks stateName the same way.
     */
    private String stateName = "", lgaName = "", wardName = "", puName = "";
    private String stateId = "", lgaId = "", wardId = "", puId = "";
    /**
     * Filled from IncidentTypeActivity (request 11); only subIncTypeId is required by the
     * validation methods, and the sub-type name is what the screen shows.
     */
    private String incTypeId = "", subIncTypeId = "", incTypeName = "", subIncTypeName = "";
    private EditText et_note;
    private AppSession appSession;
    /**
     * Checked row of the media dialog, used by mediaIntent: 0 gallery image, 1 gallery video, 2
     * camera image, 3 camera video.
     */
    private int selectedPosition;
    private Uri fileUri; // file url to store image/video
    private Bitmap imageBitmap;
    private ImageView im, im_play;
    private FrameLayout fl;
    /**
     * Zero means no media has been attached; otherwise AppConstants.IMAGE or AppConstants.VIDEO.
     * It is stored with drafts, and initData restores media only when it is non-zero.
     */
    private int mediaType = 0;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Launch source read from the intent extras; only "UnsavedIncident" and "ReportIncident" cause
     * a stored incident to be loaded into the form.
     */
    private String From = "";
    /**
     * Path on disk of the chosen or captured media; null means nothing is attached, which blocks
     * submission. The camera paths set it before the camera app starts and read it back when the
     * result arrives.
     */
    private String mediaFilePath;
    /**
     * Record that drafts are written into; an id of zero or less makes the draft button insert a
     * new row, otherwise the existing row is updated.
     */
    private CreateIncident createIncident;
    private DataBaseHelper dataBaseHelper;

    /**
     * Views must be bound by initViews before initData runs, because initData writes restored
     * draft values straight into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repo_inc);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        permissionsManager = PermissionsManager.getInstance();
        dataBaseHelper = new DataBaseHelper(mActivity);
        mPresenter = new ReportIncidentPresenter(this, mActivity);
        initViews();
        initData();

        // The S3 upload methods read the configuration and credentials provider from this
        // AWSMobileClient instance, so it is initialized here, well before the user can submit.
        AWSMobileClient.getInstance().initialize(this).execute();

    }

    /**
     * Binds the widgets and registers this activity as their click listener. It also sizes the
     * media preview frame to a 16:9 box that spans the full screen width.
     */
    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        tv_title.setText("Report Event");
        rl_back.setOnClickListener(this);

        tv_select_media = (TextView) findViewById(R.id.act_repo_inc_tv_select_media);
        tv_select_media.setOnClickListener(this);

        ll_state = (LinearLayout) findViewById(R.id.layout_add_ll_state);
        ll_lga = (LinearLayout) findViewById(R.id.layout_add_ll_lga);
        ll_ward = (LinearLayout) findViewById(R.id.layout_add_ll_ward);
        ll_poll_unit = (LinearLayout) findViewById(R.id.layout_add_ll_poll_unit);
        ll_incident_type = (LinearLayout) findViewById(R.id.act_repo_inc_ll_incident_type);

        tv_state = (TextView) findViewById(R.id.layout_add_tv_state);
        tv_lga = (TextView) findViewById(R.id.layout_add_tv_lga);
        tv_ward = (TextView) findViewById(R.id.layout_add_tv_ward);
        tv_poll_unit = (TextView) findViewById(R.id.layout_add_tv_poll_unit);
        tv_incident_type = (TextView) findViewById(R.id.act_repo_inc_tv_incident_type);

        ll_state.setOnClickListener(this);
        ll_lga.setOnClickListener(this);
        ll_ward.setOnClickListener(this);
        ll_poll_unit.setOnClickListener(this);
        ll_incident_type.setOnClickListener(this);
        ll=(LinearLayout) findViewById(R.id.act_repo_inc_ll);
        tv_no_data=(TextView)findViewById(R.id.act_repo_inc_tv_no_data);
        et_note = (EditText) findViewById(R.id.act_repo_inc_et_note);
        tv_proceed = (TextView) findViewById(R.id.act_repo_inc_tv_proceed);
        tv_draft = (TextView) findViewById(R.id.act_repo_inc_tv_draft);
        im = (ImageView) findViewById(R.id.act_repo_inc_im);
        im_play = (ImageView) findViewById(R.id.act_repo_inc_im_play);

        fl = (FrameLayout) findViewById(R.id.act_repo_inc_fl);
        fl.setOnClickListener(this);

        tv_proceed.setOnClickListener(this);
        tv_draft.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Integer math rounds down; a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607 pixels of
        // frame height.
        int defaultHeight = width * 9 / 16;
        layoutParams = new LinearLayout.LayoutParams(width, defaultHeight);
        // Margins are given in pixels, so the 10-pixel gap above the preview gets smaller as
        // screen density goes up.
        layoutParams.setMargins(0, 10, 0, 0);
        fl.setLayoutParams(layoutParams);
    }

    /**
     * Starts with an empty CreateIncident and replaces it with the parcelable from the extras.
     * When the source is a saved or reported incident, every chosen value is copied back into the
     * fields and labels.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        createIncident = new CreateIncident();
        if (bundle != null) {
            From = bundle.get("From").toString();
            createIncident = bundle.getParcelable("CreateIncident");
            if (createIncident != null) {
                if(From.equals("UnsavedIncident") || From.equals("ReportIncident")){
                    stateName = createIncident.getState_name();
                    stateId = createIncident.getState_id();
                    lgaName = createIncident.getLga_name();
                    lgaId = createIncident.getLga_id();
                    wardName = createIncident.getWard_name();
                    wardId = createIncident.getWard_id();
                    puName = createIncident.getPu_name();
                    puId = createIncident.getPolling_unit_id();
                    incTypeId = createIncident.getInc_type_id();
                    incTypeName = createIncident.getInc_type_name();
                    subIncTypeId = createIncident.getSub_inc_type_id();
                    subIncTypeName = createIncident.getSub_inc_type_name();

                    tv_incident_type.setText(createIncident.getSub_inc_type_name());
                    tv_incident_type.setVisibility(View.VISIBLE);

                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);

                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);

                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);

                    tv_poll_unit.setText(puName);
                    tv_poll_unit.setVisibility(View.VISIBLE);
                    // Media is restored only if a type was saved and the file still exists.
                    // Otherwise mediaFilePath stays null and the user must attach media again
                    // before proceeding.
                    if (createIncident.getMedia_type() != 0) {
                        if (new File(createIncident.getMedia_path()).exists()) {
                            mediaType = createIncident.getMedia_type();
                            if (mediaType == AppConstants.IMAGE) {
                                mediaFilePath = createIncident.getMedia_path();
                                // handleSamplingAndRotationBitmap opens the image through the
                                // content resolver, so the stored path is wrapped in a content URI
                                // from this app's FileProvider authority.
                                Uri fileUri = FileProvider.getUriForFile(
                                        mActivity,
                                        getApplicationContext().getPackageName() + ".provider",
                                        new File(mediaFilePath));
                                try {
                                    imageBitmap = handleSamplingAndRotationBitmap(mActivity, fileUri);
                                    im.setImageBitmap(imageBitmap);
                                    im.setVisibility(View.VISIBLE);
                                    im_play.setVisibility(View.GONE);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (mediaType == AppConstants.VIDEO) {
                                mediaFilePath = createIncident.getMedia_path();
                                // For videos the preview is a frame grab; this bitmap is also what
                                // reportIncidentAPI writes out and uploads as the image.
                                imageBitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                                im.setImageBitmap(imageBitmap);
                                im.setVisibility(View.VISIBLE);
                                im_play.setVisibility(View.VISIBLE);
                            }
                            fl.setVisibility(View.VISIBLE);
                        }
                    }
                    // The note is restored for any loaded incident, whether or not it had media.
                    et_note.setText(createIncident.getNote());
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;
            case R.id.act_repo_inc_tv_select_media:
                // The order of these labels must match the index checks in mediaIntent, since the
                // checked row position is passed through unchanged.
                String[] data = {"Select Image", "Select Video", "Take Image", "Record Video"};
                new AlertDialog.Builder(mActivity)
                        .setSingleChoiceItems(data, 0, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The dialog starts with row 0 checked, so pressing Ok without
                                // touching the list picks "Select Image".
                                selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                if (permissionsManager.hasAllPermissions(mActivity, mPermission)) {
                                    mediaIntent();
                                } else {
                                    permissionsManager.requestPermissionsIfNecessaryForResult(mActivity, mPermission,
                                            new PermissionsResultAction() {
                                                @Override
                                                public void onGranted() {
                                                    mediaIntent();
                                                }

                                                // Denial ends the flow silently; no picker is opened
                                                // and the current media stays as it was.
                                                @Override
                                                public void onDenied(String permission) {

                                                }
                                            });
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            case R.id.layout_add_ll_state:
                // All four location levels use the same picker activity, told apart by the extra
                // passed (none, stateId, lgaId, wardId) and by request codes 12 to 15.
                startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class), 12);
                break;
            case R.id.layout_add_ll_lga:
                // Each lower level needs its parent chosen first, because the parent id is what
                // the picker receives; a toast appears instead when it is missing.
                if (!stateName.equals("")) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("stateId", stateId), 13);
                } else {
                    Toast.makeText(mActivity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_add_ll_ward:
                if (!lgaName.equals("")) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("lgaId", lgaId), 14);
                } else {
                    Toast.makeText(mActivity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_add_ll_poll_unit:
                if (!wardName.equals("")) {
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class)
                            .putExtra("wardId", wardId), 15);
                } else {
                    Toast.makeText(mActivity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.act_repo_inc_ll_incident_type:
                startActivityForResult(new Intent(mActivity, IncidentTypeActivity.class), 11);
                break;

            case R.id.act_repo_inc_tv_proceed:
                // Nothing is sent unless checkValidation passes, and it toasts the first missing
                // item itself.
                if (checkValidation()) {
                    if (permissionsManager.hasAllPermissions(mActivity, mPermissionGeo)) {
                        reportIncidentAPI();
                    } else {
                        permissionsManager.requestPermissionsIfNecessaryForResult(mActivity, mPermissionGeo,
                                new PermissionsResultAction() {
                                    @Override
                                    public void onGranted() {
                                        reportIncidentAPI();
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        // Submission still happens; createRequest then falls back
                                        // to "0.0" coordinates if GPSTracker cannot supply a
                                        // location.
                                        reportIncidentAPI();
                                    }
                                });
                    }
                }
                break;
            case R.id.act_repo_inc_tv_draft:
                // A draft needs at least one of state, event type, media or a non-blank note; a
                // completely empty form is refused.
                if (!checkValidationDraft()) {
                    Toast.makeText(mActivity, "Please select State to save as draft", Toast.LENGTH_LONG).show();
                    return;
                }
                createIncident.setState_name(stateName);
                createIncident.setState_id(stateId);

                createIncident.setLga_name(lgaName);
                createIncident.setLga_id(lgaId);

                createIncident.setWard_name(wardName);
                createIncident.setWard_id(wardId);

                createIncident.setPu_name(puName);
                createIncident.setPolling_unit_id(puId);

                createIncident.setNote(et_note.getText().toString());

                createIncident.setMedia_type(mediaType);
                createIncident.setMedia_path(mediaFilePath);

                // The ready flag is 1 only when all four fields the submit check needs are
                // present, so a stored draft records whether it could be sent as is.
                boolean isRedySaved = checkValidationSilent();
                createIncident.setIsReady((isRedySaved ? 1 : 0));
                createIncident.setInc_type_id(incTypeId);
                createIncident.setInc_type_name(incTypeName);
                createIncident.setSub_inc_type_id(subIncTypeId);
                createIncident.setSub_inc_type_name(subIncTypeName);
                Log.e("CHECK DRAfT", "" + createIncident.getId());
                // A new incident (id zero or less) is inserted; one loaded from storage keeps its
                // id and is updated in place, so re-saving does not duplicate it.
                if (createIncident.getId() <= 0) {
                    dataBaseHelper.createIncident(createIncident);
                } else {
                    dataBaseHelper.updateIncident(createIncident);
                }
                AppAlertDialogs.showReportSavedDialog(mActivity);
                break;
        }
    }

    /**
     * Writes the current preview bitmap to a file through AppConstants.createImageFromBitmap and
     * starts the upload chain. Without a connection only the internet dialog is shown and no
     * loader appears.
     */
    private void reportIncidentAPI() {
        if (InternetDetect.isConnected(mActivity)) {
            showLoader();
            AppConstants.hideKeyboard(mActivity);
            String imagePath = AppConstants.createImageFromBitmap(imageBitmap);
            File userImage = new File(imagePath);
            uploadWithTransferUtilityForImage(userImage);
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    /**
     * First stage of submission: uploads the image file. For images the chain ends here with
     * createRequest; for videos the image is the thumbnail and the video upload follows.
     */
    private void uploadWithTransferUtilityForImage(File userImage) {
        // Keys are the session key id, a slash, then the local file name, so each user's uploads
        // share one prefix.
        String imageKey = appSession.getKeyId() + "/" + userImage.getName();
        Log.e("imageKey", "" + imageKey);
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(imageKey, userImage);
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED moves the chain forward; other states such as progress or pause
                // are ignored here, and failures go to onError.
                if (TransferState.COMPLETED == state) {
                    if (mediaType == AppConstants.IMAGE) {
                        createRequest(imageKey, "");
                    } else if (mediaType == AppConstants.VIDEO) {
                        File videoFile = new File(mediaFilePath);
                        uploadWithTransferUtilityForVideo(videoFile, imageKey);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Used only for logging; 512 of 2048 bytes gives 0.25 * 100 = 25%.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload stops the chain before createRequest, so no report is sent; the
                // loader is hidden so the user can try again.
                Toast.makeText(mActivity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoader();
            }

        });

    }

    /**
     * Second stage for video reports, started only after the thumbnail upload completes. It
     * carries imageKey through so the final request has both keys.
     */
    private void uploadWithTransferUtilityForVideo(File videoFile, String imageKey) {
        String videoKey = appSession.getKeyId() + "/" + videoFile.getName();
        Log.e("videoKey", "" + videoKey);
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(videoKey, videoFile);
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    // Both files are now stored, so the report can point at the thumbnail key and
                    // the video key.
                    createRequest(imageKey, videoKey);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Toast.makeText(mActivity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoader();
            }

        });
    }

    /**
     * Builds the report body from the chosen names, ids, trimmed note and S3 keys, then passes it
     * to the presenter with the session bearer token.
     */
    private void createRequest(String imageKey, String videoKey) {
        GPSTracker gpsTracker = new GPSTracker(mActivity);
        // Sent as strings; they stay "0.0" when no location can be read, including after location
        // permission is denied.
        String latitude = "0.0", longitude = "0.0";
        if (gpsTracker.canGetLocation()) {
            latitude = String.valueOf(gpsTracker.getLatitude());
            longitude = String.valueOf(gpsTracker.getLongitude());
        }
        JsonObject object = new JsonObject();
        object.addProperty("incident_type", incTypeId);
        object.addProperty("sub_categorie_id", subIncTypeId);
        object.addProperty("state", stateName);
        object.addProperty("lga", lgaName);
        object.addProperty("ward", wardName);
        object.addProperty("polling_unit", puName);
        object.addProperty("description", et_note.getText().toString().trim());
        // Reports from this screen are always sent as not anonymous.
        object.addProperty("isAnonymous", "0");
        object.addProperty("image", imageKey);
        // Empty for image reports, because the image path calls createRequest(imageKey, "").
        object.addProperty("video", videoKey);
        object.addProperty("lat", latitude);
        object.addProperty("lon", longitude);
        Log.e("Object", "" + object.toString());
        // The outcome comes back through reportIncidentResponse, which hides nothing itself and
        // only shows the result dialogs.
        mPresenter.reportIncident(appSession.getKeyBearerToken(), object);
    }

    /**
     * Starts the picker or camera chosen in the dialog. Gallery picks use request codes 21 (image)
     * and 23 (video); camera captures use 22 (image) and 24 (video) and write into a file prepared
     * beforehand.
     */
    private void mediaIntent() {
        if (selectedPosition == 0) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Picture From Gallery"), 21);
        } else if (selectedPosition == 1) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Video From Gallery"), 23);
        } else if (selectedPosition == 2) {
            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // A null URI means the output file could not be made; getOutputMediaFileUri has
            // already shown a toast, so the camera is not started.
            if (fileUri == null) {
                return;
            }
            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intentPicture, 22);
        } else if (selectedPosition == 3) {
            Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            fileUri = getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            if (fileUri == null) {
                return;
            }
            // A quality extra of 0 asks the camera app for low-quality video, which keeps the
            // later upload smaller.
            intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intentVideo, 24);
        }
    }

    /**
     * Routes each returned result by the request code used to start it. Location codes also clear
     * every level below the one chosen, and media codes refresh the preview, mediaFilePath and
     * mediaType.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);
        Log.e("resultCode", ">>>" + resultCode);
        // Cancelled or failed results are ignored, so earlier choices and media stay in place.
        if (resultCode == Activity.RESULT_OK) {
            Uri filePath = null;
            String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATA};
            Cursor cursor;
            int columnIndex;
            switch (requestCode) {
                case 11:
                    incTypeId = data.getStringExtra("incTypeId");
                    incTypeName = data.getStringExtra("incTypeName");
                    subIncTypeId = data.getStringExtra("subIncTypeId");
                    subIncTypeName = data.getStringExtra("subIncTypeName");
                    tv_incident_type.setText(subIncTypeName);
                    tv_incident_type.setVisibility(View.VISIBLE);
                    break;
                // A new state makes any earlier LGA, ward and polling unit invalid, so they are
                // cleared and their labels hidden.
                case 12:
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);

                    lgaId = "";
                    lgaName = "";
                    tv_lga.setVisibility(View.GONE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
                // A new LGA clears the ward and polling unit below it, leaving the state as it
                // was.
                case 13:
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
                // A new ward clears only the polling unit.
                case 14:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
                case 15:
                    puId = data.getStringExtra("id");
                    puName = data.getStringExtra("name");
                    tv_poll_unit.setText(puName);
                    tv_poll_unit.setVisibility(View.VISIBLE);
                    break;
                // Gallery image: the file path comes from the data column of the returned content
                // URI, while the preview is decoded from the URI itself.
                case 21:
                    filePath = data.getData();
                    cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mediaFilePath = cursor.getString(columnIndex);
                    cursor.close();
                    Log.e("PATH", "" + mediaFilePath);
                    try {
                        imageBitmap = handleSamplingAndRotationBitmap(mActivity, filePath);
                        im.setImageBitmap(imageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaFilePath = null; // no image to send
                        fl.setVisibility(View.GONE);
                        break;
                    }
                    im.setVisibility(View.VISIBLE);
                    im_play.setVisibility(View.GONE);
                    mediaType = AppConstants.IMAGE;
                    fl.setVisibility(View.VISIBLE);
                    break;
                // Camera image: the result intent is not read. The photo was written to
                // mediaFilePath, which was set before launch and survives recreation through the
                // saved instance state.
                case 22:
                    Uri fileUri = FileProvider.getUriForFile(
                            mActivity,
                            getApplicationContext().getPackageName() + ".provider",
                            new File(mediaFilePath));
                    try {
                        imageBitmap = handleSamplingAndRotationBitmap(this, fileUri);
                        im.setImageBitmap(imageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaFilePath = null; // no image to send
                        fl.setVisibility(View.GONE);
                        break;
                    }
                    im.setVisibility(View.VISIBLE);
                    im_play.setVisibility(View.GONE);
                    mediaType = AppConstants.IMAGE;
                    fl.setVisibility(View.VISIBLE);
                    break;
                // Gallery video: both entries of filePathColumn name the same data column, so
                // reading index 1 gives the same file path.
                case 23:
                    filePath = data.getData();
                    filePathColumn[0] = MediaStore.MediaColumns.DATA;
                    cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    columnIndex = cursor.getColumnIndex(filePathColumn[1]);
                    mediaFilePath = cursor.getString(columnIndex);
                    cursor.close();
                    Log.e("PATH", "" + mediaFilePath);
                    imageBitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    im.setImageBitmap(imageBitmap);
                    im.setVisibility(View.VISIBLE);
                    im_play.setVisibility(View.VISIBLE);
                    mediaType = AppConstants.VIDEO;
                    fl.setVisibility(View.VISIBLE);
                    break;
                // Camera video: like request 22, the file path was fixed before launch, so only a
                // thumbnail is made here.
                case 24:
                    imageBitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    im.setImageBitmap(imageBitmap);
                    im.setVisibility(View.VISIBLE);
                    im_play.setVisibility(View.VISIBLE);
                    mediaType = AppConstants.VIDEO;
                    fl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Decodes in two passes over fresh streams. The first reads only the bounds so
     * calculateInSampleSize can choose a scale; the second decodes the scaled pixels. The result
     * is then turned upright from its EXIF orientation.
     */
    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(uri);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        img = rotateImageIfRequired(context, img, uri);
        return img;
    }

    /**
     * Target bounds for preview decoding; calculateInSampleSize keeps at most about twice this
     * pixel area.
     */
    private int MAX_HEIGHT = 256;
    private int MAX_WIDTH = 256;

    /**
     * Picks the smaller of the rounded height and width ratios, then raises it until the pixel
     * count fits. For 4000x3000 against 256x256, height gives 3000/256 ≈ 11.7 → 12 and width gives
     * 4000/256 ≈ 15.6 → 16, so 12 is kept; 12,000,000 / 144 = 83,333 is under the 131,072 cap.
     * Images within both bounds return 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
            final int inSampleSizew = Math.round((float) width / (float) reqWidth);
            if (inSampleSize >= inSampleSizew)
                inSampleSize = inSampleSizew;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Handles long, thin images. For 8000x256, the height ratio is 1 and 2,048,000 pixels
            // exceed 131,072, so the loop tries 2, 3, 4 and stops at 4 (2,048,000 / 16 = 128,000).
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Opens a third stream just to read the EXIF orientation tag. Only the 90, 180 and 270 degree
     * values rotate; mirrored, missing or unknown values return the bitmap unchanged.
     */
    private Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei = new ExifInterface(input);
        input.close();
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Recycles the source after copying it into a rotated bitmap, so callers must use only the
     * returned bitmap afterwards.
     */
    private static Bitmap rotateImage(Bitmap imgSrc, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(imgSrc, 0, 0, imgSrc.getWidth(), imgSrc.getHeight(), matrix, true);
        imgSrc.recycle();
        return rotatedImg;
    }

    /**
     * Accepts a draft as soon as any one field is set, checked in order: state, event sub-type,
     * media, then the trimmed note.
     */
    private boolean checkValidationDraft() {
        if (!stateName.equals("")) {
            return true;
        } else if (!subIncTypeId.equals("")) {
            return true;
        } else if (mediaFilePath != null) {
            return true;
        } else if (!et_note.getText().toString().trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same four checks as checkValidation without toasts; a note made only of spaces counts as
     * present here because it is not trimmed.
     */
    private boolean checkValidationSilent() {
        if (stateName.equals("")) {
            return false;
        } else if (subIncTypeId.equals("")) {
            return false;
        } else if (mediaFilePath == null) {
            return false;
        } else if (et_note.getText().toString().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks in a fixed order and toasts only the first missing item, so the user fixes one thing
     * at a time.
     */
    private boolean checkValidation() {
        if (stateName.equals("")) {
            Toast.makeText(mActivity, "Please Select State", Toast.LENGTH_SHORT).show();
            return false;
        } else if (subIncTypeId.equals("")) {
            Toast.makeText(mActivity, "Select Event Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mediaFilePath == null) {
            Toast.makeText(mActivity, "Please upload image or video", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_note.getText().toString().equals("")) {
            Toast.makeText(mActivity, "Enter Description", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("media_path", mediaFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
        mediaFilePath = savedInstanceState.getString("media_path");
    }

    /**
     * Besides returning the FileProvider URI handed to the camera, this stores the new file's path
     * in mediaFilePath. That path is how the camera result is found later.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        if (mediaFile == null) {
            Toast.makeText(mActivity, "Unable to create the media file", Toast.LENGTH_SHORT).show();
            return null;
        }
        mediaFilePath = mediaFile.getPath();
        Log.e("fileUriPath", mediaFilePath);
        return FileProvider.getUriForFile(
                mActivity,
                getApplicationContext().getPackageName() + ".provider",
                new File(mediaFilePath));
    }

    /**
     * Builds a path in a fixed folder under the external storage root and creates the folder if
     * needed. The name is IMG_ or VID_ plus a second-resolution timestamp; it returns null if the
     * folder cannot be made or the type is neither image nor video.
     */
    private static File getOutputMediaFile(int type) {

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/APC EM Kogi");

        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Hello Camera", "Oops! Failed create "
                        + "Hello Camera" + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    @Override
    public void showLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void reportIncidentResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        if (responseCode == 200) {
            // On success the stored row for this incident is removed, so a draft that has been
            // sent no longer appears as unsaved.
            dataBaseHelper.deleteIncident(createIncident.getId());
            AppAlertDialogs.showSuccessDailog(mActivity, "Event Submitted!");
        } else if (responseCode == 401) {
        } else if (responseCode == 406) {

        } else if (responseCode == 500) {
            // 500 shows the server-error dialog; 401 and 406 show nothing.
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            // Any other code, including failures the presenter reports with its own code, shows
            // the time-out dialog.
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }

    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
