/*
 * Lets the user submit an election result that arrives in the launching intent as a CreateResult,
 * together with a photo of the result sheet and an optional note. onCreate reads the location,
 * vote counts and party data from that object. It then either restores a locally saved draft or
 * asks SendResultPresenter for a result already on the server at the same location; a successful
 * lookup switches the screen into update mode. On submit, a newly chosen photo is first uploaded
 * to S3, and only after the upload completes is the JSON request built and passed to the
 * presenter, whose replies land in postResultResponse and getResultDetailReponse. Without a
 * connection the user can instead hand a compact text encoding to the messaging app, or store the
 * result as a draft through DataBaseHelper, with mediaFilePath, imageBitmap, result and
 * isNewResult deciding which path each button takes.
 */
package com.norrino.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.norrino.android.model.CreateResult;
import com.norrino.android.model.Party;
import com.norrino.android.model.Result;
import com.norrino.android.presenter.SendResultPresenter;
import com.norrino.android.runtimepermission.PermissionsManager;
import com.norrino.android.runtimepermission.PermissionsResultAction;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.PUDataBaseHelper;
import com.norrino.android.view.SendResultView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click handler for its own buttons and as the SendResultView the presenter
 * reports back to, so presenter callbacks run against the same fields the form uses.
 */
public class SendResultActivity extends AppCompatActivity implements View.OnClickListener, SendResultView {

    /**
     * Passed to getOutputMediaFileUri when launching the camera; the file it produces is always
     * named IMG_ plus a timestamp with a .jpg ending.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    private Activity mActivity;
    private AppSession appSession;

    /**
     * Location names copied from CreateResult; an empty string means that level was not chosen,
     * and the most specific non-empty one sets result_level and the key of the server lookup.
     */
    private String stateName = "", lgaName = "", wardName = "", puName = "";
    private String stateId = "", lgaId = "", wardId = "", puId = "";

    /**
     * Stay -1 until createRequestSMS looks up the index for the one level being reported.
     */
    private int stateIndex = -1, lgaIndex = -1, wardIndex = -1, puIndex = -1;
    /**
     * Set from the "From" extra; the value "PendingResult" makes initData restore a saved draft
     * instead of querying the server.
     */
    private String From = "";
    private int electionType = 0;
    /**
     * 1 for state, 2 for lga, 3 for ward and 4 for polling unit, chosen in onCreate from the most
     * specific non-empty name; stays 0 if every name is empty.
     */
    private int result_level = 0;

    /**
     * Server copy of the result at this location, filled only by a successful
     * getResultDetailReponse; sendResultAPI reuses its image and createRequest its ids when
     * updating.
     */
    private Result result;
    private List<Party> partyList;

    private CreateResult createResult;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Parsed once in onCreate from the CreateResult strings; accreditedVoters minus totalVotes is
     * shown as the invalid vote count.
     */
    private long registeredVoters = 0;
    private long accreditedVoters = 0;
    private long totalVotes = 0;

    /**
     * Target bounds for calculateInSampleSize, so decoded previews stay near 256 pixels a side
     * instead of full camera resolution.
     */
    private int MAX_HEIGHT = 256;
    private int MAX_WIDTH = 256;

    /**
     * Content URI the camera writes to; kept in saved state so it survives the activity being
     * recreated while the camera app is in front.
     */
    private Uri fileUri;
    /**
     * Local path of the chosen or captured image; checkValidation and checkValidationSilent treat
     * null as no image, and drafts store it as their media path.
     */
    private String mediaFilePath;
    /**
     * Row picked in the media dialog, 0 for gallery and 1 for camera; kept as a field because
     * mediaIntent may run later from the permission callback.
     */
    private int selectedPosition;
    /**
     * Sampled and rotated preview; a non-null value makes sendResultAPI upload a new image instead
     * of reusing the server one.
     */
    private Bitmap imageBitmap;
    /**
     * True until an existing server result is loaded; createRequest uses it to choose between the
     * post and update calls.
     */
    private boolean isNewResult = true;

    private TextView tv_title, tv_select_media, tv_submit, tv_draft, tv_submit_update;
    private RelativeLayout rl_back;
    private FrameLayout fl;
    private ImageView im;
    private TextView tv_reg_voters, tv_acc_voters, tv_total_votes, tv_invalid_votes;
    private EditText et_note;
    private Dialog mDialog;
    private PUDataBaseHelper puDataBaseHelper;
    private PermissionsManager permissionsManager;
    /**
     * Storage permissions that must be held before either media intent is started.
     */
    private String[] mPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private String[] mPermissionSMS = {Manifest.permission.SEND_SMS};

    private LinearLayout ll_option, ll_option_edit;

    private SendResultPresenter mPresenter;
    private DataBaseHelper dataBaseHelper;

    /**
     * The "From" extra and the CreateResult parcel must both be present, and the three vote counts
     * must be numeric strings or Long.parseLong throws NumberFormatException here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_res);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        permissionsManager = PermissionsManager.getInstance();
        dataBaseHelper = new DataBaseHelper(mActivity);
        puDataBaseHelper = new PUDataBaseHelper(mActivity);
        mPresenter = new SendResultPresenter(this, mActivity);

        Bundle extras = getIntent().getExtras();
        From = extras.get("From").toString();
        createResult = extras.getParcelable("CreateResult");
        stateName = createResult.getState_name();
        lgaName = createResult.getLga_name();
        wardName = createResult.getWard_name();
        puName = createResult.getPolling_unit_name();

        stateId = createResult.getState_id();
        lgaId = createResult.getLga_id();
        wardId = createResult.getWard_id();
        puId = createResult.getPolling_unit_id();

        // Read before initViews, which picks the toolbar title from it and displays the counts
        // parsed just below.
        electionType = createResult.getElection_type();
        registeredVoters = Long.parseLong(createResult.getReg_voters());
        accreditedVoters = Long.parseLong(createResult.getAcc_voters());
        totalVotes = Long.parseLong(createResult.getTotal_votes());

        // Runs after the counts are parsed because it writes them into the text views, computes
        // invalid votes and builds partyList.
        initViews();
        // Example: an empty polling unit name with a non-empty ward name gives level 3; all four
        // names empty leaves the level at 0.
        if (!puName.equalsIgnoreCase("")) {
            result_level = 4;
        } else if (!wardName.equalsIgnoreCase("")) {
            result_level = 3;
        } else if (!lgaName.equalsIgnoreCase("")) {
            result_level = 2;
        } else if (!stateName.equalsIgnoreCase("")) {
            result_level = 1;
        }
        // The AWS client must be initialised before uploadWithTransferUtilityForImage reads its
        // configuration and credentials provider.
        AWSMobileClient.getInstance()
                .initialize(this)
                .execute();
        // Called last because it fills views created in initViews and may start a network request
        // whose callback writes to them.
        initData();
    }

    private void initViews() {
        // inializing Toolbar
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        // 1 is titled presidential and 2 governorship; any other value keeps the layout's own
        // title.
        if (electionType == 1) {
            tv_title.setText("Send Result - Presidential");
        } else if (electionType == 2) {
            tv_title.setText("Send Result - Governorship");
        }
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        ll_option = findViewById(R.id.act_send_res_ll_option);
        ll_option_edit = findViewById(R.id.act_send_res_ll_option_edit);
        tv_select_media = (TextView) findViewById(R.id.act_send_res_tv_select_media);
        tv_reg_voters = findViewById(R.id.act_send_res_tv_reg_voters);
        tv_acc_voters = findViewById(R.id.act_send_res_tv_acc_voters);
        tv_total_votes = findViewById(R.id.act_send_res_tv_total_votes);
        tv_invalid_votes = findViewById(R.id.act_send_res_tv_invalid_votes);
        et_note = findViewById(R.id.act_send_res_et_note);
        fl = findViewById(R.id.act_send_res_fl);
        im = findViewById(R.id.act_send_res_im);
        tv_submit = findViewById(R.id.act_send_res_tv_submit);
        tv_draft = findViewById(R.id.act_send_res_tv_draft);
        tv_submit_update = findViewById(R.id.act_send_res_tv_submit_update);

        tv_select_media.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_submit_update.setOnClickListener(this);
        tv_draft.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The image frame keeps a 4:3 shape across the full screen width, e.g. 1080 pixels wide
        // gives 810 high.
        int imageHeight = ((screenWidth * 3) / 4);
        layoutParams = new LinearLayout.LayoutParams(screenWidth, imageHeight);
        layoutParams.setMargins(0, 10, 0, 0);
        fl.setLayoutParams(layoutParams);

        tv_reg_voters.setText(String.valueOf(registeredVoters));
        tv_acc_voters.setText(String.valueOf(accreditedVoters));
        tv_total_votes.setText(String.valueOf(totalVotes));

        // Needs tv_invalid_votes, so it must follow the findViewById calls above.
        computeInvalidVotes();

        // parse party data of the result
        try {
            // Each array element becomes one Party in order, and a list position is later used as
            // the party number in the SMS text. If the JSON cannot be parsed partyList stays null,
            // or partly filled if a later element fails; createRequestSMS reports a null list with
            // a toast.
            JSONArray jsonArray = new JSONArray(createResult.getParties_data());
            Log.e("Party Data", jsonArray.toString());
            partyList = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                Party model = gson.fromJson(jsonArray.getJSONObject(i).toString(), Party.class);
                partyList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException", e.getMessage());
        }
    }

    private void initData() {
        // A pending draft is restored from local data only; no server lookup happens, so
        // isNewResult stays true and a submit posts a new result.
        if (From.equals("PendingResult")) {
            // The saved image is reloaded only if the file still exists on disk; otherwise
            // mediaFilePath stays null and submission asks for a new image.
            if (createResult.getMedia_path() != null && new File(createResult.getMedia_path()).exists()) {
                mediaFilePath = createResult.getMedia_path();
                // The authority must match the FileProvider declared for this package; the same
                // string is built in onActivityResult and getOutputMediaFileUri.
                final Uri imageUri = FileProvider.getUriForFile(mActivity, getApplicationContext().getPackageName() + ".provider", new File(mediaFilePath));
                try {
                    imageBitmap = handleSamplingAndRotationBitmap(mActivity, imageUri);
                    im.setImageBitmap(imageBitmap);
                    fl.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            et_note.setText(createResult.getNote());
        } else {
            // Offline, no lookup is made and the form behaves as a new result.
            if (!InternetDetect.isConnected(mActivity))
                return;
            // Only the most specific non-empty location name is sent, with the same precedence
            // used for result_level in onCreate.
            Map<String, String> map = new HashMap<>();
            if (!puName.equalsIgnoreCase("")) {
                map.put("poll", puName);
            } else if (!wardName.equalsIgnoreCase("")) {
                map.put("ward", wardName);
            } else if (!lgaName.equalsIgnoreCase("")) {
                map.put("lga", lgaName);
            } else if (!stateName.equalsIgnoreCase("")) {
                map.put("state", stateName);
            }
            // The reply arrives in getResultDetailReponse.
            mPresenter.getResultDetail(appSession.getKeyBearerToken(), map, electionType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_send_res_tv_select_media:
                // Positions 0 and 1 of this list map directly to the gallery and camera branches
                // in mediaIntent.
                final String[] menu = {"Select Image", "Take Image"};
                new AlertDialog.Builder(mActivity)
                        .setSingleChoiceItems(menu, 0, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Read from the dialog's list because setSingleChoiceItems has no
                                // listener; position 0 is preselected, so pressing Ok without a
                                // choice means gallery.
                                selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                if (permissionsManager.hasAllPermissions(mActivity, mPermission)) {
                                    mediaIntent();
                                } else {
                                    // onGranted fires once onRequestPermissionsResult forwards the
                                    // result to PermissionsManager; on denial nothing happens and
                                    // no media is chosen.
                                    permissionsManager.requestPermissionsIfNecessaryForResult(mActivity, mPermission, new PermissionsResultAction() {
                                        @Override
                                        public void onGranted() {
                                            mediaIntent();
                                        }

                                        @Override
                                        public void onDenied(String permission) {

                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.toolbar_two_rl_back:
                finish();
                break;
            case R.id.act_send_res_tv_submit:
                // Only the presence of an image is checked; counts and parties come unchanged from
                // the CreateResult.
                if (checkValidation()) {
                    if (InternetDetect.isConnected(mActivity)) {
                        sendResultAPI();
                    } else {
                        // Offline fallback: position 0 builds the SMS text, position 1 saves a
                        // draft by clicking the draft button so the same save logic runs.
                        final String[] menuArray = {"Send Via SMS", "Save as draft"};
                        new AlertDialog.Builder(this)
                                .setTitle("No internet connection found.")
                                .setSingleChoiceItems(menuArray, 0, null)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                        if (selectedPosition == 0) {
                                            createRequestSMS();
                                        } else if (selectedPosition == 1) {
                                            tv_draft.performClick();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                break;
            case R.id.act_send_res_tv_submit_update:
                // Update mode skips the image check, since the server result may already hold an
                // image that sendResultAPI reuses.
                if (InternetDetect.isConnected(mActivity)) {
                    sendResultAPI();
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
                break;
            case R.id.act_send_res_tv_draft:
                // The current note and image path are copied into createResult before saving so a
                // draft restored later through the PendingResult path shows them.
                createResult.setNote(et_note.getText().toString());
                createResult.setMedia_path(mediaFilePath);
                boolean isAllRequiredField = checkValidationSilent();
                // A draft is marked ready (1) only when an image is attached, 0 otherwise.
                createResult.setIsReady((isAllRequiredField ? 1 : 0));

                // An id of zero or less means the result was never stored locally, so a row is
                // inserted; otherwise the existing row is overwritten.
                if (createResult.getId() <= 0) {
                    dataBaseHelper.createResult(createResult);
                } else {
                    dataBaseHelper.updateResult(createResult);
                }
                AppAlertDialogs.showResultSavedDialog(mActivity);
                break;
        }
    }

    /**
     * Offers the same offline choices as the submit fallback in a custom layout: send builds the
     * SMS, save clicks the draft button, cancel just closes.
     */
    public void showSMSDialog() {
        // custom dialog
        final Dialog smsDialog = new Dialog(mActivity);
        smsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        smsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        smsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        smsDialog.setContentView(R.layout.dialog_sms);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = smsDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // On tablets the dialog keeps its default width; on other devices it stretches to the
        // screen width.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet)
            window.setAttributes(params);

        smsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView tv_cancel, tv_send, tv_save;

        tv_cancel = (TextView) smsDialog.findViewById(R.id.dialog_sms_tv_cancel);
        tv_send = (TextView) smsDialog.findViewById(R.id.dialog_sms_tv_send);
        tv_save = (TextView) smsDialog.findViewById(R.id.dialog_sms_tv_save);

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRequestSMS();
                smsDialog.dismiss();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_draft.performClick();
                smsDialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsDialog.dismiss();
            }
        });

        smsDialog.show();
    }

    /**
     * Builds one '~'-separated message: an election prefix, the session email, one location index
     * tagged by level, accredited voters, valid votes, then an index>votes pair for each party
     * with a non-zero vote, and hands it to the messaging app.
     */
    private void createRequestSMS() {
        StringBuilder sb = new StringBuilder();
        if (electionType == 1) {
            sb.append("YXBj=2~"); // 1=governorship , 2=president
        } else if (electionType == 2) {
            sb.append("YXBj=1~"); // 1=governorship , 2=president
        }

        sb.append(appSession.getKeyEmail() + "~"); //email of agent

        // Only one location index is sent, the one for result_level, looked up by the id stored
        // for that level.
        if (result_level == 4) { // polling unit number
            puIndex = puDataBaseHelper.getIndex(puId, result_level);
            sb.append("p=" + puIndex + "~");
        } else if (result_level == 3) { // ward number
            wardIndex = puDataBaseHelper.getIndex(wardId, result_level);
            sb.append("w=" + wardIndex + "~");
        } else if (result_level == 2) { // lga number
            lgaIndex = puDataBaseHelper.getIndex(lgaId, result_level);
            sb.append("l=" + lgaIndex + "~");
        } else if (result_level == 1) { // state number
            stateIndex = puDataBaseHelper.getIndex(stateId, result_level);
            sb.append("s=" + stateIndex + "~");
        }

        sb.append(accreditedVoters + "~"); // number of accredited voters

        // Valid votes are read back from the text view, which initViews filled from totalVotes.
        sb.append(tv_total_votes.getText().toString() + "~"); // number of valid votes

        // voted parties information
        if (partyList != null) {
            // Parties with vote "0" are skipped, but the list position i is still used as the
            // party number, so the receiver depends on partyList order. Example: votes 5, 0, 3
            // give "0>5~2>3".
            for (int i = 0; i < partyList.size(); i++) {
                if (!partyList.get(i).getVote().equals("0")) {
                    // The last party is written without a trailing separator; if it is skipped,
                    // the separator left by an earlier pair is stripped after the loop.
                    if (i == partyList.size() - 1) {
                        sb.append(i + ">" + partyList.get(i).getVote());
                        break;
                    } else {
                        sb.append(i + ">" + partyList.get(i).getVote() + "~");
                    }
                }
            }
        } else {
            Toast.makeText(mActivity, "Party list not found", Toast.LENGTH_SHORT).show();
        }

        String smsStr = sb.toString();
        // Also covers a message with no party pairs, which would otherwise end with the separator
        // after the valid votes.
        if (smsStr.endsWith("~")) {
            smsStr = smsStr.substring(0, smsStr.length() - 1);
        }
        Log.e("smsStr", smsStr);

        try {
            String smsNumber = "+2340000000001";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", smsNumber);
            intent.putExtra("sms_body", smsStr);
            // Only the messaging app is opened; the user sends the text there. The local row is
            // deleted and success shown as soon as it opens; if no app handles the intent only a
            // toast appears and the row is kept.
            startActivity(intent);
            dataBaseHelper.deleteResult(createResult.getId());

            AppAlertDialogs.showSuccessDailog(mActivity, "Result Submitted!");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "No message application found.", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendResultAPI() {
        // The loader is shown before either branch because the upload path can run for some time
        // before createRequest is reached.
        showLoader();
        AppConstants.hideKeyboard(mActivity);

        if (imageBitmap == null) { // When user only update note and image is not change.
            // With no new bitmap, the image already on the server is reused; the key is empty when
            // there is no server result or image.
            String imagePath = result != null && result.getImage() != null ? result.getImage() : "";
            if (!imagePath.equalsIgnoreCase("")) {
                // keep the last two path segments as the image key
                String imgPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
                imagePath = imagePath.substring(imgPath.lastIndexOf("/") + 1, imagePath.length());
            }

            createRequest(imagePath);
        } else { // When user upload new image.
            // Create path and upload image on AWS
            String imgPath = AppConstants.createImageFromBitmap(imageBitmap);
            // The uploaded file is built from imageBitmap, the sampled and rotated preview, not
            // read from mediaFilePath.
            File file = new File(imgPath);
            uploadWithTransferUtilityForImage(file);
        }
    }

    private void uploadWithTransferUtilityForImage(File file) {

        // The key is the session id, a slash and the local file name, so uploads are grouped per
        // user; this same string becomes the image value in the request.
        final String imageKey = appSession.getKeyId() + "/" + file.getName();
        Log.e("imageKey", imageKey);

        // A new TransferUtility and S3 client are built for each upload from the configuration
        // AWSMobileClient loaded in onCreate.
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(imageKey, file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Called on every state change; only COMPLETED moves on to building and sending
                // the result request, other states are just logged.
                if (TransferState.COMPLETED == state) {
                    createRequest(imageKey);
                }
                Log.e("JACK", state.name());
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Example: 512 of 2048 bytes gives 25.
                int percentage = (int) ((float) bytesCurrent / bytesTotal * 100);
                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentage + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the loader is hidden and no request is sent, so the user can tap
                // submit again.
                Log.e("JACK ERRO", ex.getLocalizedMessage());
                Toast.makeText(mActivity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoader();
            }
        });
    }

    /**
     * Builds the JSON body from createResult's party data, the location names, the counts and the
     * note, then picks the presenter call by session role and isNewResult. Only roles 2 and 3 are
     * handled; any other role sends nothing.
     */
    private void createRequest(String imageKey) {
        if (appSession.getKeyRole() == 2) { // Admin
            // Party data is parsed again from the raw string, so the server receives it as stored
            // in createResult rather than from the Party objects.
            JsonArray resultsArray = new JsonParser().parse(createResult.getParties_data()).getAsJsonArray();
            JsonObject jsonObject = new JsonObject();
            JsonObject jsonLocation = new JsonObject();
            jsonLocation.addProperty("state", stateName);
            jsonLocation.addProperty("lga", lgaName);
            jsonLocation.addProperty("ward", wardName);
            jsonLocation.addProperty("pu", puName);
            jsonObject.add("results", resultsArray);
            jsonObject.add("location", jsonLocation);
            jsonObject.addProperty("accredited", accreditedVoters);
            // tv_total_votes was filled from totalVotes in initViews, so this parses the same long
            // value back.
            jsonObject.addProperty("valid", Long.parseLong(tv_total_votes.getText().toString().trim()));
            jsonObject.addProperty("note", et_note.getText().toString().trim());
            jsonObject.addProperty("image", imageKey);

            Log.e("JsonObject", "=" + jsonObject.toString());

            if (isNewResult) {
                mPresenter.postResult(appSession.getKeyBearerToken(), electionType, jsonObject);
            } else {
                // Updating needs the result loaded in getResultDetailReponse; the polling unit id
                // is sent as an empty string when that result has none.
                mPresenter.updateResult(appSession.getKeyBearerToken(), electionType, result.get_id(), result.getPolling_unit() == null ? "" : result.getPolling_unit().get_id(), jsonObject);
            }
        } else if (appSession.getKeyRole() == 3) { // Agent
            // Agent requests also carry result_level so the counts are tied to the location level
            // being reported.
            JsonArray resultsArray = new JsonParser().parse(createResult.getParties_data()).getAsJsonArray();
            JsonObject jsonObject = new JsonObject();
            JsonObject jsonLocation = new JsonObject();
            jsonLocation.addProperty("state", stateName);
            jsonLocation.addProperty("lga", lgaName);
            jsonLocation.addProperty("ward", wardName);
            jsonLocation.addProperty("pu", puName);
            jsonObject.add("location", jsonLocation);
            if (result_level == 4) {
                jsonObject.addProperty("result_level", result_level);
                jsonObject.add("results", resultsArray);
                jsonObject.addProperty("accredited", accreditedVoters);
                jsonObject.addProperty("valid", Long.parseLong(tv_total_votes.getText().toString().trim()));
                jsonObject.addProperty("note", et_note.getText().toString().trim());
            } else if (result_level < 4) {
                jsonObject.addProperty("result_level", result_level);
                jsonObject.add("results", resultsArray);
                jsonObject.addProperty("accredited", accreditedVoters);
                jsonObject.addProperty("valid", Long.parseLong(tv_total_votes.getText().toString().trim()));
                jsonObject.addProperty("note", et_note.getText().toString().trim());
            }

            jsonObject.addProperty("image", imageKey);

            Log.e("JsonObject", "=" + jsonObject.toString());

            if (isNewResult) {
                mPresenter.postResultByAgent(appSession.getKeyBearerToken(), electionType, jsonObject);
            } else {
                // Agents pass their own session id where the admin update passes the polling unit
                // id.
                mPresenter.updateResultByAgent(appSession.getKeyBearerToken(), electionType, result.get_id(), appSession.getKeyId(), jsonObject);
            }
        }
    }

    /**
     * Same rule as checkValidation without the toast; used to mark drafts ready.
     */
    private boolean checkValidationSilent() {
        if (mediaFilePath == null) {
            return false;
        }
        return true;
    }

    /**
     * An image is the only required input; everything else comes prefilled from CreateResult.
     */
    private boolean checkValidation() {
        if (mediaFilePath == null) {
            Toast.makeText(mActivity, "Please upload image", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Request code 21 is the gallery picker and 22 the camera; onActivityResult dispatches on
     * these numbers.
     */
    private void mediaIntent() {
        if (selectedPosition == 0) { // For Selecting Image from gallery
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, "Select Picture From Gallery"), 21);
        } else if (selectedPosition == 1) { // For Pick Image from camera
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Also sets mediaFilePath to the new file, which the camera branch of onActivityResult
            // reads instead of the returned intent.
            fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            // Null when the folder cannot be created; the camera is then not started.
            if (fileUri == null) {
                return;
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
            startActivityForResult(cameraIntent, 22);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks leave the previous image and path unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String filePathColumn[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
            switch (requestCode) {
                case 21:  // SELECT_PICTURE
                    Uri selectedImage = data.getData();

                    // The gallery URI is resolved to a file path through the MediaStore DATA
                    // column, because mediaFilePath must be a real path for validation and drafts.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mediaFilePath = cursor.getString(columnIndex);
                    cursor.close();
                    Log.e("PATH", "" + mediaFilePath);

                    try {
                        // On a decode failure both the path and the bitmap are cleared, so
                        // validation asks for an image again and the frame is hidden.
                        imageBitmap = handleSamplingAndRotationBitmap(mActivity, selectedImage);
                        im.setImageBitmap(imageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaFilePath = null; // no image to send
                        imageBitmap = null;
                        fl.setVisibility(View.GONE);
                        break;
                    }
                    fl.setVisibility(View.VISIBLE);
                    break;

                case 22:
                    // mediaFilePath was set by getOutputMediaFileUri before launch and restored by
                    // onRestoreInstanceState if the activity was recreated in the meantime.
                    final Uri imageUri = FileProvider.getUriForFile(mActivity, getApplicationContext().getPackageName() + ".provider", new File(mediaFilePath));

                    try {
                        imageBitmap = handleSamplingAndRotationBitmap(mActivity, imageUri);
                        im.setImageBitmap(imageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaFilePath = null; // no image to send
                        imageBitmap = null;
                        fl.setVisibility(View.GONE);
                        break;
                    }
                    fl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes at the sample
     * size computed from them, then EXIF orientation is applied. The stream is reopened for each
     * pass because a decode consumes it.
     */
    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        img = rotateImageIfRequired(context, img, selectedImage);

        return img;
    }

    /**
     * Starts from the smaller of the two rounded ratios, then raises the factor until the sampled
     * image has at most twice the requested pixel count. Example: 4000x3000 against 256x256 gives
     * ratios 16 and 12, so 12; 12,000,000/144 is about 83,333, under the cap of 131,072, so 12 is
     * returned. Images within bounds return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the orientation from a third open of the same URI; only the 90, 180 and 270 degree
     * tags rotate, and any other value returns the bitmap unchanged.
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
     * The source bitmap is recycled, so callers must use only the returned one.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the camera URI and path are saved, not the preview bitmap; after recreation the camera
     * branch of onActivityResult rebuilds the preview from the restored path.
     */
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
     * Creates the target file name and records its path in mediaFilePath before the camera runs;
     * returns null with a toast if the folder cannot be made.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        if (mediaFile == null) {
            Toast.makeText(mActivity, "Unable to create the media file", Toast.LENGTH_SHORT).show();
            return null;
        }
        mediaFilePath = mediaFile.getPath();
        Log.e("fileUriPath", mediaFilePath);
        return FileProvider.getUriForFile(mActivity, getApplicationContext().getPackageName() + ".provider", new File(mediaFilePath));
    }

    /**
     * Creates the folder under external storage if missing; names use a timestamp to the second,
     * so two captures in the same second get the same name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/CrowedSell");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Hello Camera", "Oops! Failed create "
                        + "Hello Camera" + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * One loader dialog is created once and reused; nothing is shown once the activity is
     * finishing or destroyed.
     */
    @Override
    public void showLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else {
                if (!mDialog.isShowing())
                    mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        // Same guard as showLoader, so dismissing never touches the window of a finishing or
        // destroyed activity.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Called by the presenter after any of the post or update calls made in createRequest.
     */
    @Override
    public void postResultResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                // A 200 body with a Message key is treated as an already posted result: a toast is
                // shown and the local draft is kept.
                if (jsonObject.has("Message")) {
                    Toast.makeText(mActivity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                // A 200 body that is not valid JSON still counts as success below.
                e.printStackTrace();
            }

            // Success removes the local copy, so a submitted draft no longer shows among pending
            // results.
            dataBaseHelper.deleteResult(createResult.getId());
            AppAlertDialogs.showSuccessDailog(mActivity, "Result Submitted!");
        } else if (responseCode == 401 || responseCode == 406) {
            // unauthorized responses are not handled here
        } else if (responseCode == 409) {
            // 409 is treated like success: the local copy is deleted and the success dialog shown.
            Toast.makeText(mActivity, "Result is already posted at this level", Toast.LENGTH_SHORT).show();
            dataBaseHelper.deleteResult(createResult.getId());
            AppAlertDialogs.showSuccessDailog(mActivity, "Result Submitted!");
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    /**
     * Reply to the lookup started in initData.
     */
    @Override
    public void getResultDetailReponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            try {
                // Expects the result under "data"; a missing key or a body that fails to parse
                // leaves the screen in new-result mode.
                JSONObject jsonObject = new JSONObject(responseBody).getJSONObject("data");
                result = new Gson().fromJson(jsonObject.toString(), Result.class);

                // The server image is only displayed through Picasso; imageBitmap stays null, so a
                // later update reuses this image unless a new one is picked.
                if (result.getImage() != null && !result.getImage().equalsIgnoreCase("")) {
                    Picasso.get().load(result.getImage()).into(im);
                    fl.setVisibility(View.VISIBLE);
                }
                et_note.setText(result.getNote());

                // Switching to the edit button row routes submission through tv_submit_update,
                // which skips the image check.
                ll_option.setVisibility(View.GONE);
                ll_option_edit.setVisibility(View.VISIBLE);
                isNewResult = false;

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (responseCode == 401 || responseCode == 406) {
            // unauthorized responses are not handled here
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results must be forwarded so the PermissionsResultAction passed in onClick is notified.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Example: 500 accredited and 480 total gives 20; a total above the accredited count shows a
     * negative number.
     */
    public void computeInvalidVotes() {
        long inVlidVotes = accreditedVoters - totalVotes;
        tv_invalid_votes.setText(String.valueOf(inVlidVotes));
    }
}
