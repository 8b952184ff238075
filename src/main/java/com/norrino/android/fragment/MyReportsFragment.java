/*
 * Shows a "My Events" screen with posted and pending tabs that swap a child fragment inside one
 * container. When the view is created, it asks MyReportPresenter for the user's posted incidents.
 * The presenter reports back through the MyReportView callbacks: showLoader, hideLoader and
 * getMyReportResponse. The response handler parses the server JSON into Incident objects held in
 * incidentList, which getPostedReports returns. It then reloads the posted tab if that tab is
 * active. A badge shows how many incidents are saved locally in DataBaseHelper. The visibility of
 * view_one is the shared flag that tells both onClick and the response handler which tab is
 * selected.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norrino.android.R;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.model.Incident;
import com.norrino.android.presenter.MyReportPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.MyReportView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReportsFragment extends Fragment implements View.OnClickListener,MyReportView {

    private Activity            mActivity;
    private AppSession          appSession;
    /**
     * Holds the PostedReportsFragment most recently added by onCreateView or the response handler;
     * onClick uses its own local variable instead.
     */
    private PostedReportsFragment  fragment;
    private MyReportPresenter   mPresenter;
    private DataBaseHelper      dataBaseHelper;

    private Dialog              mDialog;

    private TextView            tv_title, tv_pend_report, tv_post_report, tv_report_count;
    private RelativeLayout      rl_back;
    /**
     * view_one is visible when the posted tab is active and view_two when the pending tab is; both
     * use INVISIBLE rather than GONE, so the hidden underline keeps its space.
     */
    private View                view_one, view_two;

    /**
     * Filled only in onResume, so it is null before the first resume.
     */
    private List<CreateIncident> createIncidentList;
    /**
     * Stays null until a 200 response carries at least one doc, and is replaced by a new list on
     * each such response.
     */
    private List<Incident> incidentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new MyReportPresenter(this, mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_reports, container, false);
        tv_title = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_back = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        tv_title.setText("My Events");
        rl_back.setOnClickListener(this);

        view_one = view.findViewById(R.id.frag_my_reports_view_one);
        view_two = view.findViewById(R.id.frag_my_reports_view_two);
        tv_pend_report = (TextView) view.findViewById(R.id.frag_my_reports_tv_pend_report);
        tv_post_report = (TextView) view.findViewById(R.id.frag_my_reports_tv_post_report);
        tv_report_count = (TextView) view.findViewById(R.id.frag_my_reports_tv_report_count);

        tv_pend_report.setOnClickListener(this);
        tv_post_report.setOnClickListener(this);

        setCount();

        // Posted reports is the default tab. commitAllowingStateLoss lets the transaction go
        // through even after the state has been saved, but then the change can be lost on restore.
        fragment = new PostedReportsFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frag_my_reports_fl_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();

        // The request is sent only when a connection is detected; otherwise a dialog is shown and
        // incidentList stays as it was.
        if (InternetDetect.isConnected(mActivity)) {
            // Sends the session's bearer token; the answer comes back in getMyReportResponse.
            mPresenter.getMyReport(appSession.getKeyBearerToken());
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Stays null for the back button, so no transaction is made for it.
        Fragment fragment = null;

        switch (view.getId()) {
            case R.id.frag_my_reports_tv_pend_report:
               fragment = new PendingReportFragment();
               view_one.setVisibility(View.INVISIBLE);
               view_two.setVisibility(View.VISIBLE);
                break;

            case R.id.frag_my_reports_tv_post_report:
                fragment = new PostedReportsFragment();
                view_one.setVisibility(View.VISIBLE);
                view_two.setVisibility(View.INVISIBLE);
                break;

            case R.id.toolbar_three_rl_back:
                mActivity.onBackPressed();
                break;
        }

        if (fragment != null) {
            // Replacing the fragment
            Fragment fragmentExisting = getChildFragmentManager().findFragmentById(R.id.frag_my_reports_fl_container);
            // Compares class names so that tapping the tab already shown does not recreate its
            // fragment; only the underlines change.
            if (!fragment.getClass().getName().equals(fragmentExisting.getClass().getName())) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frag_my_reports_fl_container, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Does nothing while the activity is finishing or destroyed, since its window can no longer
     * host a dialog. The dialog is created once on first use and reused after that.
     */
    @Override
    public void showLoader() {
        // CHECK IF ACTIVITY IS BEING USED.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if(!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        // CHECK IF ACTIVITY IS BEING USED.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            // Dismisses only a dialog that exists and is on screen, so calling this before
            // showLoader or twice does nothing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void getMyReportResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        // Logs first, then stops if the fragment is detached, because the views and child fragment
        // manager used below need an attached fragment.
        if (!isAdded()) {
            return;
        }

        try {
            if (responseCode == 200) {
                JSONObject jsonObject = new JSONObject(responseBody);

                // The body must be an object with a "docs" array; if it is missing, a
                // JSONException is thrown and the server error dialog is shown.
                JSONArray jsonArray = jsonObject.getJSONArray("docs");

                // An empty "docs" array leaves incidentList unchanged and does not reload the
                // posted tab.
                if (jsonArray.length() > 0) {
                    // The new list is assigned before parsing starts, so if a later doc is
                    // malformed the field keeps only the items added before the exception.
                    incidentList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mJsonObject = jsonArray.getJSONObject(i);
                        // The keys user, name, incident_type, sub_categorie_id and state are
                        // required on every doc; if any is missing, parsing stops for the whole
                        // response.
                        JSONObject userJsonObject = mJsonObject.getJSONObject("user");
                        JSONObject nameJsonObject = userJsonObject.getJSONObject("name");
                        JSONObject incidentTypeJsonObject = mJsonObject.getJSONObject("incident_type");
                        JSONObject subcategoryJsonObject = mJsonObject.getJSONObject("sub_categorie_id");
                        JSONObject stateJsonObject = mJsonObject.getJSONObject("state");
                        JSONObject lgaJsonObject = null;
                        // lga is optional; when it is absent the Incident gets an empty string as
                        // its lga.
                        if (mJsonObject.has("lga")) {
                            lgaJsonObject = mJsonObject.getJSONObject("lga");
                        }

                        Incident incident = new Incident();
                        incident.setState(stateJsonObject.get("name").toString());

                        if (lgaJsonObject == null) {
                            incident.setLga("");
                        } else {
                            incident.setLga(lgaJsonObject.get("name").toString());
                        }

                        incident.set_id(mJsonObject.get("_id").toString());
                        incident.setShort_description(mJsonObject.get("short_description").toString());
                        incident.setCreatedAt(mJsonObject.get("createdAt").toString());
                        incident.setIncident_type_name(incidentTypeJsonObject.get("name").toString());
                        incident.setSub_incident_type_name(subcategoryJsonObject.get("name").toString());

                        // hash is optional; without it the type color falls back to "#000000".
                        if (incidentTypeJsonObject.has("hash")) {
                            incident.setIncident_type_color(incidentTypeJsonObject.get("hash").toString());
                        } else {
                            incident.setIncident_type_color("#000000");
                        }

                        incident.setComments(mJsonObject.getInt("comments"));
                        incident.setViews(mJsonObject.getInt("view"));
                        incident.setAnonymous(mJsonObject.getBoolean("isAnonymous"));
                        incident.setAnonymous(userJsonObject.get("anonymous").toString());
                        // Joins the first and last names with one space; for example, first "A"
                        // and last "B" give "A B".
                        incident.setUser_name(nameJsonObject.get("first").toString() + " " + nameJsonObject.get("last").toString());

                        // Both images and video arrays must be present, even if empty, or the
                        // parse fails.
                        JSONArray imageJsonArray = mJsonObject.getJSONArray("images");
                        JSONArray videoJsonArray = mJsonObject.getJSONArray("video");

                        // Only the first image and the first video are kept; an empty array gives
                        // an empty string.
                        if (imageJsonArray.length() > 0) {
                            incident.setImage_url(imageJsonArray.getString(0));
                        } else {
                            incident.setImage_url("");
                        }

                        if (videoJsonArray.length() > 0) {
                            incident.setVideo_url(videoJsonArray.getString(0));
                        } else {
                            incident.setVideo_url("");
                        }

                        incidentList.add(incident);
                    }

                    // Reloads the child only when the posted tab is active, so the new
                    // PostedReportsFragment can read the fresh list; the pending tab is left as it
                    // is.
                    if (view_one.getVisibility() == View.VISIBLE) {
                        fragment = new PostedReportsFragment();

                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frag_my_reports_fl_container, fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

            } else if (responseCode == 401 || responseCode == 406) {

            }else if (responseCode == 500) {
                // Reached only for 500. The branch above handles 401 and 406 and shows nothing,
                // and any other non-200 code falls through to the timeout dialog.
                AppAlertDialogs.showServerErrorDialog(mActivity);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
            }
        } catch (JSONException e) {
            // A malformed body is treated like a server error, so the user sees the same dialog as
            // for a 500.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
            AppAlertDialogs.showServerErrorDialog(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the list is refreshed here; the badge is set in onCreateView through setCount, not
        // on resume.
        createIncidentList = dataBaseHelper.getAllIncident();
    }

    public List<CreateIncident> getUnsavedReports() {
        return createIncidentList;
    }

    public List<Incident> getPostedReports() {
        return incidentList;
    }

    public void setCount() {
        // The badge appears only when at least one incident is stored locally; at zero it is set
        // to GONE.
        if (dataBaseHelper.getAllIncident().size() > 0) {
            tv_report_count.setVisibility(View.VISIBLE);
            tv_report_count.setText(String.valueOf(dataBaseHelper.getAllIncident().size()));
        } else {
            tv_report_count.setVisibility(View.GONE);
        }
    }

}
