/*
 * Shows one incident fetched from the server with its paged comment thread, and lets the user post
 * comments. onCreate reads the incident id from the launching intent and asks the presenter for
 * the detail. The presenter answers through the IncidentDetailView callbacks. A successful detail
 * response fills the header views and then requests the first comment page. Later pages come from
 * the more-comments button, with pageCount and isLoading allowing one page request at a time. A
 * posted comment is added locally to the top of the shared commentList once the server answers
 * 200.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.CommentAdapter;
import com.norrino.android.model.Comment;
import com.norrino.android.model.IncidentDetail;
import com.norrino.android.presenter.IncidentDetailPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.SimpleDividerItemDecoration;
import com.norrino.android.view.IncidentDetailView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentDetailActivity extends AppCompatActivity implements View.OnClickListener, IncidentDetailView {

    private Activity mActivity;
    private AppSession appSession;
    private IncidentDetailPresenter mPresenter;
    /**
     * Both values come from the launching intent's extras. incidentId keys every presenter
     * request, while subIncidentTypeName is only displayed after the type name, because the detail
     * response is not read for it.
     */
    private String incidentId, subIncidentTypeName;
    private Dialog mDialog;
    private BottomSheetBehavior sheetBehavior;
    private AppBarLayout app_bar;
    private EditText et_comment;
    private ImageView iv_send, im;
    private ImageView im_play, im_inci_type;
    /**
     * Holds the text of the last sent comment until postCommentResponse adds it to the list, since
     * the input box is cleared as soon as the request goes out.
     */
    private String CommentStr = "";
    private RelativeLayout rl_media, rl_back;
    /**
     * Full screen width by a 16:9 height, used both to size the app bar and as the Picasso resize
     * target.
     */
    private CoordinatorLayout.LayoutParams layoutParams;
    /**
     * Shared backing list for every CommentAdapter built here: fetched pages are appended at the
     * end and locally posted comments are inserted at the front.
     */
    private LinkedList<Comment> commentList;
    private CommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView rv;
    /**
     * Zero until a detail response sets it to AppConstants.IMAGE or VIDEO; the media area click
     * does nothing while it is neither.
     */
    private int mediaType = 0;
    /**
     * Null until the first successful detail parse, which is why media clicks and comment-count
     * updates check it.
     */
    private IncidentDetail incidentDetail;
    /**
     * Next comment page to request, starting at 1; it advances only when a response reports more
     * pages than the current one.
     */
    private int pageCount = 1;
    /**
     * Set before a page request so repeated taps are ignored, cleared when more pages remain, and
     * left true after the last page so the button has no further effect.
     */
    private boolean isLoading = false;
    private TextView tv_title, tv_date, tv_address, tv_user_name, tv_inci_type_name, tv_desc;
    private TextView tv_view_count, tv_comm_count, tv_comm_count_two, tv_more_comm;
    /**
     * Comments posted during this screen's life, added to the server's count because the detail is
     * not reloaded after posting.
     */
    private int addedCommentCount = 0;
    private ProgressBar pb_comm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_incident_detail);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new IncidentDetailPresenter(this, mActivity);
        initViews();

        Bundle extras = getIntent().getExtras();
        // Both extras must be present: get returns null for a missing key and toString then
        // throws, so the launcher has to supply incidentId and subIncidentTypeName.
        incidentId = extras.get("incidentId").toString();
        subIncidentTypeName = extras.get("subIncidentTypeName").toString();

        // Only the detail is requested here; comments are requested from getIncidentDetailResponse
        // once the detail has parsed.
        if (InternetDetect.isConnected(mActivity)) {
            mPresenter.getIncidentDetail(appSession.getKeyBearerToken(), incidentId);
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    private void initViews() {
        commentList = new LinkedList<>();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Integer math truncates, e.g. a width of 1080 gives 1080*9/16 = 607 pixels of header
        // height.
        int imHeight = width * 9 / 16;//16:9 ratio

        layoutParams = new CoordinatorLayout.LayoutParams(width, imHeight);

        tv_title = findViewById(R.id.toolbar_transparent_tv_title);
        rl_back = findViewById(R.id.toolbar_transparent_rl_back);
        rl_back.setOnClickListener(this);
        tv_title.setText("Event Detail");

        tv_date = findViewById(R.id.act_item_detail_tv_date);
        pb_comm = findViewById(R.id.act_incident_detail_pb_comm);
        tv_more_comm = findViewById(R.id.act_incident_detail_tv_more_comm);
        et_comment = findViewById(R.id.act_item_detail_et_comment);

        iv_send = findViewById(R.id.act_item_detail_iv_send);
        tv_view_count = findViewById(R.id.act_item_detail_tv_view_count);
        tv_comm_count = findViewById(R.id.act_item_detail_tv_comm_count);
        tv_comm_count_two = findViewById(R.id.act_item_detail_tv_comm_count_two);
        rl_media = findViewById(R.id.act_incident_detail_rl_media);
        im_play = findViewById(R.id.act_incident_detail_im_play);
        im = findViewById(R.id.act_incident_detail_im);
        tv_address = findViewById(R.id.act_item_detail_tv_address);
        tv_user_name = findViewById(R.id.act_item_detail_tv_user_name);
        tv_inci_type_name = findViewById(R.id.act_item_detail_tv_inci_type_name);
        tv_desc = findViewById(R.id.act_item_detail_tv_desc);

        rl_media.setOnClickListener(this);
        iv_send.setOnClickListener(this);

        // The View with the BottomSheetBehavior
        LinearLayout bottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        app_bar = findViewById(R.id.act_incident_detail_app_bar);
        // The app bar takes the 16:9 box so the header image area matches the size Picasso resizes
        // to.
        app_bar.setLayoutParams(layoutParams);

        rv = findViewById(R.id.act_incident_detail_rv);
        layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list moves with the enclosing scrolling layout instead of
        // scrolling on its own.
        rv.setNestedScrollingEnabled(false);
        rv.addItemDecoration(new SimpleDividerItemDecoration(this));

        tv_more_comm.setOnClickListener(this);

        // ScrollView and RecyclerView both can scroll vertically
        // setting touch listener for RecyclerView
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scrolling parent from intercepting this gesture so the list receives
                // the drag; returning false still leaves the event to the RecyclerView's own
                // handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //toggle between expanded and collapsed
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_item_detail_iv_send:
                // Blank or whitespace-only input is ignored. The trimmed text goes into CommentStr
                // before the box is cleared, so the response callback can still show it.
                if (!et_comment.getText().toString().trim().equals("") && incidentId != null) {
                    if (InternetDetect.isConnected(mActivity)) {
                        CommentStr = et_comment.getText().toString().trim();
                        mPresenter.postComment(appSession.getKeyBearerToken(), incidentId, CommentStr);
                        et_comment.setText("");
                        AppConstants.hideKeyboard(mActivity);
                    } else {
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }
                }
                break;
            case R.id.act_incident_detail_tv_more_comm:
                // isLoading is set before the request so taps during a pending page do nothing;
                // which page arrives is decided by pageCount, advanced in getCommentResponse.
                if (!isLoading) {
                    if (InternetDetect.isConnected(mActivity)) {
                        isLoading = true;
                        mPresenter.getComments(appSession.getKeyBearerToken(), incidentId, pageCount, 10);
                    } else {
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }
                }
                break;
            case R.id.act_incident_detail_rl_media:
                // When the incident has both images and a video, mediaType is VIDEO, so a tap
                // opens the video even though the header shows the first image.
                if (mediaType == AppConstants.VIDEO) {
                    if (incidentDetail != null) {
                        String myVideoUrl = incidentDetail.getVideo_url().trim();
                        startActivity(new Intent(mActivity, VideoViewActivity.class).putExtra("VideoUrl", myVideoUrl));
                    }
                } else if (mediaType == AppConstants.IMAGE) {
                    if (incidentDetail != null) {
                        startActivity(new Intent(mActivity, ViewImageActivity.class)
                                .putExtra("ImageUrl", incidentDetail.getImage_url()));
                    }
                }
                break;
            case R.id.toolbar_transparent_rl_back:
                finish();
                break;
        }
    }

    @Override
    public void showLoader() {
        // Showing or dismissing a dialog on a finishing or destroyed window can fail, so both
        // loader methods do nothing then; the dialog is created once and reused.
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
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void showLoaderComment() {
        pb_comm.setVisibility(View.VISIBLE);
        // The more-comments button stays hidden while a page loads; getCommentResponse shows it
        // again only when pages remain.
        tv_more_comm.setVisibility(View.GONE);
    }

    @Override
    public void hideLoaderComment() {
        // Only the spinner is hidden here; the button's visibility is left to getCommentResponse.
        pb_comm.setVisibility(View.GONE);
    }

    @Override
    public void getIncidentDetailResponse(int responseCode, String jsonBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + jsonBody);

        try {
            if (responseCode == 200) {
                // user.name, incident_type, state, _id, description, comments, view, isAnonymous,
                // createdAt, images and video are required. A missing one throws JSONException,
                // caught below, so nothing is filled in and comments are not requested.
                JSONObject mainJObject = new JSONObject(jsonBody);
                JSONObject user = mainJObject.getJSONObject("user");
                JSONObject name = user.getJSONObject("name");
                JSONObject incidentType = mainJObject.getJSONObject("incident_type");
                JSONObject state = mainJObject.getJSONObject("state");
                JSONObject lga = null;
                JSONObject ward = null;
                JSONObject polling_unit = null;
                // lga, ward and polling_unit are optional and become empty strings, which the
                // address builder below skips.
                if (mainJObject.has("lga")) {
                    lga = mainJObject.getJSONObject("lga");
                }
                if (mainJObject.has("ward")) {
                    ward = mainJObject.getJSONObject("ward");
                }
                if (mainJObject.has("polling_unit")) {
                    polling_unit = mainJObject.getJSONObject("polling_unit");
                }

                incidentDetail = new IncidentDetail();
                incidentDetail.set_id(mainJObject.get("_id").toString());
                incidentDetail.setDescription(mainJObject.get("description").toString());
                incidentDetail.setIncident_type_name(incidentType.get("name").toString());
                incidentDetail.setIncident_type_color(incidentType.get("hash").toString());
                incidentDetail.setComments(mainJObject.getInt("comments"));
                incidentDetail.setView(mainJObject.getInt("view"));
                incidentDetail.setAnonymous(mainJObject.getBoolean("isAnonymous"));
                incidentDetail.setAnonymous(user.get("anonymous").toString());
                incidentDetail.setCreatedAt(mainJObject.get("createdAt").toString());
                incidentDetail.setUser_name(name.get("first").toString() + " " + name.get("last").toString());
                incidentDetail.setState(state.get("name").toString());

                if (lga == null) {
                    incidentDetail.setLga("");
                } else {
                    incidentDetail.setLga(lga.get("name").toString());
                }
                if (ward == null) {
                    incidentDetail.setWard("");
                } else {
                    incidentDetail.setWard(ward.get("name").toString());
                }
                if (polling_unit == null) {
                    incidentDetail.setPolling_unit("");
                } else {
                    incidentDetail.setPolling_unit(polling_unit.get("name").toString());
                }

                JSONArray image_arr = mainJObject.getJSONArray("images");
                JSONArray video_arr = mainJObject.getJSONArray("video");

                // Only the first image and first video are kept. The video check runs second and
                // overrides IMAGE: one image plus one video gives mediaType VIDEO, the image as
                // thumbnail and the play icon shown.
                if (image_arr.length() > 0) {
                    incidentDetail.setImage_url(image_arr.getString(0));
                    mediaType = AppConstants.IMAGE;
                } else {
                    incidentDetail.setImage_url("");
                }
                if (video_arr.length() > 0) {
                    incidentDetail.setVideo_url(video_arr.getString(0));
                    mediaType = AppConstants.VIDEO;
                } else {
                    incidentDetail.setVideo_url("");
                }

                // Parts are joined from most to least specific, skipping empty ones; e.g. no
                // polling unit, ward W, lga L and state S give "W, L, S".
                List<String> addressList = new ArrayList<>();
                if (!incidentDetail.getPolling_unit().equals("")) {
                    addressList.add(incidentDetail.getPolling_unit());
                }
                if (!incidentDetail.getWard().equals("")) {
                    addressList.add(incidentDetail.getWard());
                }
                if (!incidentDetail.getLga().equals("")) {
                    addressList.add(incidentDetail.getLga());
                }
                if (!incidentDetail.getState().equals("")) {
                    addressList.add(incidentDetail.getState());
                }

                String joinedAddress = TextUtils.join(", ", addressList);

                tv_address.setText(joinedAddress);
                tv_user_name.setText(incidentDetail.getUser_name());
                Log.e("CHECKPOINT", "" + incidentDetail.getCreatedAt());
                tv_date.setText(AppConstants.convertUTCDate(incidentDetail.getCreatedAt()));
                tv_inci_type_name.setText(incidentDetail.getIncident_type_name() + " - " + subIncidentTypeName);
                // incident_type.hash is passed to Color.parseColor, so it has to be a color string
                // such as #RRGGBB.
                tv_inci_type_name.setTextColor(Color.parseColor(incidentDetail.getIncident_type_color()));
                tv_desc.setText(incidentDetail.getDescription());
                // If AppConstants.format throws, the raw count is shown instead, e.g. "12" in the
                // first view and "(12)" in the second.
                try {
                    tv_comm_count.setText(AppConstants.format(incidentDetail.getComments()));
                } catch (Exception e) {
                    tv_comm_count.setText("" + incidentDetail.getComments());
                }
                try {
                    tv_comm_count_two.setText("(" + AppConstants.format(incidentDetail.getComments()) + ")");
                } catch (Exception e) {
                    tv_comm_count_two.setText("(" + incidentDetail.getComments() + ")");
                }

                // With no image the placeholder drawable is loaded at the same size. resize with
                // centerCrop fills the 16:9 box, and onlyScaleDown keeps smaller images from being
                // enlarged.
                if (incidentDetail.getImage_url().equals("")) {
                    Picasso.get().load(R.drawable.image_placeholder)
                            .resize(layoutParams.width, layoutParams.height)
                            .centerCrop()
                            .onlyScaleDown()
                            .into(im);
                } else {
                    Picasso.get().load(incidentDetail.getImage_url())
                            .resize(layoutParams.width, layoutParams.height)
                            .centerCrop()
                            .onlyScaleDown()
                            .placeholder(R.drawable.image_placeholder)
                            .into(im);
                }

                if (mediaType == AppConstants.VIDEO) {
                    im_play.setVisibility(View.VISIBLE);
                }

                // Page 1 of comments, 10 per page, is requested only after the detail has parsed
                // successfully.
                if (InternetDetect.isConnected(mActivity)) {
                    mPresenter.getComments(appSession.getKeyBearerToken(), incidentId, pageCount, 10);
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
            } else if (responseCode == 401) { //authentication error

            } else if (responseCode == 406) {

            } else if (responseCode == 500) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
            } else { //timeout
                // Any code other than 200, 401, 406 and 500 shows the timeout dialog.
                AppAlertDialogs.showTimeOutDialog(mActivity);
            }
        } catch (JSONException je) {
            Log.e("JsonException", je.getMessage());
            je.printStackTrace();
        }
    }

    @Override
    public void getCommentResponse(int responseCode, String jsonBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + jsonBody);

        if (responseCode == 200) {
            try {
                JSONObject mainJObject = new JSONObject(jsonBody);
                // Paging trace with pages = 3: page 1 arrives, pageCount becomes 2 and the button
                // shows; page 2 makes it 3; page 3 equals pages, so the button hides and isLoading
                // stays true. With pages = 0 neither branch runs, and the button and isLoading
                // keep their current state.
                if (pageCount == mainJObject.getInt("pages")) {
                    isLoading = true;
                    tv_more_comm.setVisibility(View.GONE);
                } else if (pageCount < mainJObject.getInt("pages")) {
                    isLoading = false;
                    tv_more_comm.setVisibility(View.VISIBLE);
                    pageCount = pageCount + 1;
                }
                JSONArray docArr = mainJObject.getJSONArray("docs");
                // Each comment needs user.name.first, user.name.last, createdAt and text. A
                // missing key ends the loop with a JSONException, and comments already added in
                // this pass stay in the list.
                if (docArr.length() > 0) {
                    for (int i = 0; i < docArr.length(); i++) {
                        JSONObject childJSONObject = docArr.getJSONObject(i);
                        JSONObject user = childJSONObject.getJSONObject("user");
                        JSONObject name = user.getJSONObject("name");

                        Comment comment = new Comment();
                        comment.setName(name.get("first").toString() + " " + name.get("last").toString());
                        comment.setDate(childJSONObject.get("createdAt").toString());
                        comment.setText(childJSONObject.get("text").toString());

                        commentList.add(comment);
                    }

                    // A new adapter over the same list is set after each page, so the RecyclerView
                    // rebinds every comment, not just the new ones.
                    commentAdapter = new CommentAdapter(commentList, R.layout.rowitem_comment, mActivity);
                    rv.setAdapter(commentAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
        } else if (responseCode == 401) { //authentication error

        } else if (responseCode == 406) {

        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else { //timeout
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void postCommentResponse(int responseCode, String jsonBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + jsonBody);

        if (responseCode == 200) {
            // The server reply is not parsed; the comment is built locally from the session's
            // first and last name, the current local time and CommentStr.
            Comment comment = new Comment();
            comment.setName(appSession.getKeyFirstname() + " " + appSession.getKeyLastname());
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            comment.setDate(simpleDateFormat.format(calendar.getTime()));
            comment.setText(CommentStr);
            // Inserted at the front, whereas fetched pages are appended at the end.
            commentList.addFirst(comment);
            commentAdapter = new CommentAdapter(commentList, R.layout.rowitem_comment, mActivity);
            rv.setAdapter(commentAdapter);
            addedCommentCount = addedCommentCount + 1;
            if (incidentDetail == null) { // the detail did not load: there is no count to add to
                return;
            }
            try {
                // The shown count is the server's count plus local posts, e.g. 12 from the detail
                // and 2 posted here show 14.
                tv_comm_count.setText(AppConstants.format(incidentDetail.getComments() + addedCommentCount));
            } catch (Exception e) {
                tv_comm_count.setText("" + (incidentDetail.getComments() + addedCommentCount));
            }
            try {
                tv_comm_count_two.setText("(" + AppConstants.format(incidentDetail.getComments() + addedCommentCount) + ")");
            } catch (Exception e) {
                tv_comm_count_two.setText("(" + (incidentDetail.getComments() + addedCommentCount) + ")");
            }
        } else if (responseCode == 401) { //authentication error

        } else if (responseCode == 406) {

        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else { //timeout
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }
}
