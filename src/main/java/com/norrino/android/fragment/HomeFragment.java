/*
 * Loads and shows a home screen with two parts: a pager of vote-result cards in a 16:9 banner, and
 * a list of incidents. Both are requested through HomePresenter, which reports back through the
 * HomeView callbacks showLoader, hideLoader, getResultsResponse and getIncidentsResponse. Filter
 * choices go to FilterActivity under request code 31 and come back in onActivityResult. They are
 * kept in fields, and both a filter result and a swipe-refresh use those fields to build the same
 * incident query. A floating button toggles a menu whose entries push fragments onto HomeActivity.
 * A one-time demo overlay stays visible until its button stores a flag in the "FirstTime"
 * preferences.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.norrino.android.R;
import com.norrino.android.activity.FilterActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.IncidentDetailActivity;
import com.norrino.android.adapter.EventAdapter;
import com.norrino.android.adapter.HomeResultAdapter;
import com.norrino.android.model.Incident;
import com.norrino.android.model.Party;
import com.norrino.android.model.VoteResult;
import com.norrino.android.presenter.HomePresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.RecyclerItemClickListener;
import com.norrino.android.view.HomeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HomeView for HomePresenter and as the single click listener for every tappable view
 * it inflates, so onClick dispatches on view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeView {

    private RelativeLayout rl_back, rl_filter,rl_size;
    private TextView tv_title,tv_no_data;
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout ll_view_all,ll_send_res,ll_repo_inci,ll_demo;
    private Button bt_got_it;
    private SwipeRefreshLayout srl;
    private RecyclerView rv;
    private Activity mActivity;
    private HomePresenter mPresenter;
    private CircleIndicator cir_ind;
    private Dialog mDialog;
    private AppSession appSession;
    /**
     * Rebuilt on each successful incident response and handed to the adapter. The item-click
     * handler indexes it by adapter position, so both must hold the same entries in the same
     * order.
     */
    private List<Incident> incidentList;
    /**
     * Filter selections as id/name pairs. An empty id means the filter is off and its key is left
     * out of the query map. The names are only forwarded to FilterActivity.
     */
    private String puName = "", puId = "";
    private String wardName = "", wardId = "";
    private String lgaName = "", lgaId = "";
    private String stateName = "", stateId = "";
    private String incidentTypeName = "", incidentTypeId = "";
    /**
     * Sent to the server as the "sort" value in string form. It starts at 1, but after a filter
     * result it falls back to 0 if the extra is absent.
     */
    private int sortBy = 1;
    private ViewPager vp;
    private RelativeLayout rl_magic;
    private ImageView fab;
    /**
     * Holds whether the button menu is open. Only animateFAB flips it, and each call inverts the
     * current state.
     */
    private Boolean isFabOpen = false;
    private Animation fab_open,fab_close,rotate_forward,rotate_backward;
    private TextView tv_menu_desc,tv_menu_desc_two;
    /**
     * Preference file "FirstTime" holds the int key "isFirstTime". It reads as 0 until the demo is
     * dismissed, after which it holds 1.
     */
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;

    /**
     * Captures the host activity, session and presenter once. onCreateView and every later
     * callback rely on these fields, so they must be set before any view work.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new HomePresenter(this,mActivity);

        sharedpreferences = mActivity.getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        // Kept as a field so the "Got it" handler can write the dismissed flag without opening a
        // new editor.
        editor = sharedpreferences.edit();

    }

    /**
     * Inflates the layout, wires all listeners, sizes the results banner, starts the first data
     * load and decides whether to show the demo overlay.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_home, container, false);

        rl_back = rootView.findViewById(R.id.toolbar_rl_back);
        rl_filter = rootView.findViewById(R.id.toolbar_rl_filter);
        tv_title = rootView.findViewById(R.id.toolbar_tv_title);
        ll_demo = rootView.findViewById(R.id.frag_home_ll_demo);
        bt_got_it = rootView.findViewById(R.id.frag_home_bt_got_it);
        bt_got_it.setOnClickListener(this);
        tv_menu_desc = rootView.findViewById(R.id.frag_home_tv_menu_desc);
        tv_menu_desc_two = rootView.findViewById(R.id.frag_home_tv_menu_desc_two);
        // The heading font is read from the app assets and applied to both menu description
        // labels.
        Typeface headingFont = Typeface.createFromAsset(mActivity.getAssets(), "KaushanScript-Regular.otf");
        tv_menu_desc.setTypeface(headingFont);
        tv_menu_desc_two.setTypeface(headingFont);
        tv_no_data = rootView.findViewById(R.id.act_home_tv_no_data);
        rl_back.setOnClickListener(this);
        rl_filter.setOnClickListener(this);
        tv_title.setText("Home");
        ll_view_all = rootView.findViewById(R.id.frag_home_ll_view_all);
        ll_view_all.setOnClickListener(this);
        srl = rootView.findViewById(R.id.frag_home_srl);
        rv = rootView.findViewById(R.id.act_home_rv);
        rl_size = rootView.findViewById(R.id.act_item_detail_rl_size);
        vp = rootView.findViewById(R.id.act_item_detail_vp);
        cir_ind = rootView.findViewById(R.id.act_item_detail_cir_ind);

        rl_magic = rootView.findViewById(R.id.frag_home_rl_magic);

        fab = rootView.findViewById(R.id.fab);

        ll_send_res = rootView.findViewById(R.id.frag_home_ll_send_res);
        ll_repo_inci = rootView.findViewById(R.id.frag_home_ll_repo_inci);


        // The four animations are loaded once here and reused by animateFAB on every toggle.
        fab_open = AnimationUtils.loadAnimation(mActivity, R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(mActivity, R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_backward);

        fab.setOnClickListener(this);
        ll_repo_inci.setOnClickListener(this);
        ll_send_res.setOnClickListener(this);
        rl_magic.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // 16:9 banner sized to the screen width
        height = (width * 9) / 16;

        // The banner box takes the full screen width with a height derived from it. For example,
        // 1080 px wide gives 1080*9/16 = 607.5, which integer division truncates to 607 px.
        layoutParams = new LinearLayout.LayoutParams(width, height);
        int margin = (int) getResources().getDimension(R.dimen.margin_10);
        // The margin_10 dimension is applied on all four sides of the banner box.
        layoutParams.setMargins(margin, margin, margin, margin);


        rl_size.setLayoutParams(layoutParams);

        LinearLayoutManager llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setNestedScrollingEnabled(false);
        // A tap on a row opens IncidentDetailActivity with that row's id and sub-type name, read
        // from incidentList at the tapped position. Long presses do nothing.
        rv.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mActivity, IncidentDetailActivity.class);
                intent.putExtra("incidentId", incidentList.get(position).get_id());
                intent.putExtra("subIncidentTypeName", incidentList.get(position).getSub_incident_type_name());
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // A refresh rebuilds the incident query from the current filter fields with a limit of 10.
        // Only non-empty ids are added; for example, with only stateId set, the map is {sort,
        // state_id}. Vote results are not reloaded here.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetDetect.isConnected(mActivity)) {

                    Map<String, Integer> paging = new HashMap<>();
                    paging.put("limit", 10);
                    Map<String, String> filtering = new HashMap<>();
                    filtering.put("sort", String.valueOf(sortBy));
                    if (!incidentTypeId.equals("")) {
                        filtering.put("type", incidentTypeId);
                    }
                    if (!stateId.equals("")) {
                        filtering.put("state_id", stateId);
                    }
                    if (!lgaId.equals("")) {
                        filtering.put("lga_id", lgaId);
                    }
                    if (!wardId.equals("")) {
                        filtering.put("ward_id", wardId);
                    }
                    if (!puId.equals("")) {
                        filtering.put("pu_id", puId);
                    }

                    mPresenter.getIncidents(appSession.getKeyBearerToken(),filtering,paging);

                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }

                // The spinner is stopped as soon as the request has been handed to the presenter,
                // not when the response arrives. This also happens when there is no connection.
                srl.setRefreshing(false);
            }
        });

        // The first load sends only the sort value, because every filter id still starts empty. It
        // also requests the vote results, which are fetched only from here.
        if (InternetDetect.isConnected(mActivity)) {

            Map<String, Integer> paging = new HashMap<>();
            paging.put("limit", 10);
            Map<String, String> filtering = new HashMap<>();
            filtering.put("sort", String.valueOf(sortBy));

            mPresenter.getIncidents(appSession.getKeyBearerToken(),filtering,paging);
            mPresenter.getResults(appSession.getKeyBearerToken());
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }

        // A stored value of 0, which is also the default when the key was never written, keeps the
        // demo overlay visible.
        int isFirst = sharedpreferences.getInt("isFirstTime", 0);
        if ( isFirst == 0 ) {

            ll_demo.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The back arrow delegates to the host activity's back handling.
            case R.id.toolbar_rl_back:
                mActivity.onBackPressed();
                break;

            case R.id.toolbar_rl_filter:

                // Sends the current filter state so FilterActivity can prefill its choices. The
                // result returns under request code 31, which must match the check in
                // onActivityResult.
                Intent intent = new Intent(mActivity, FilterActivity.class);
                intent.putExtra("isRequired", true);
                intent.putExtra("sortBy", sortBy);
                intent.putExtra("incidentTypeId", incidentTypeId);
                intent.putExtra("incidentTypeName", incidentTypeName);
                intent.putExtra("stateId", stateId);
                intent.putExtra("stateName", stateName);
                intent.putExtra("lgaId", lgaId);
                intent.putExtra("lgaName", lgaName);
                intent.putExtra("wardId", wardId);
                intent.putExtra("wardName", wardName);
                intent.putExtra("puId", puId);
                intent.putExtra("puName", puName);
                startActivityForResult(intent, 31);
                Log.e("sortBy", String.valueOf(sortBy));
                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.frag_home_ll_view_all:
                // The cast assumes the host is HomeActivity. Any other host would throw
                // ClassCastException here and in the menu entries below.
                ViewIncidentFragment viewIncidentFragment = new ViewIncidentFragment();
                ((HomeActivity)getActivity()).pushFragment(viewIncidentFragment);
                break;

            case R.id.fab :
                animateFAB();
                break;

            case R.id.frag_home_bt_got_it :
                // commit writes the flag synchronously, so the overlay stays hidden the next time
                // this view is created.
                ll_demo.setVisibility(View.GONE);
                editor.putInt("isFirstTime", 1);
                editor.commit();
                break;

            // The overlay is only visible while the menu is open, so tapping it toggles the menu
            // closed.
            case R.id.frag_home_rl_magic :
                animateFAB();
                break;

            case R.id.frag_home_ll_repo_inci :
                // The menu entries are only made clickable while the menu is open, so the toggle
                // after pushing the fragment closes the menu.
                ReportIncidentFragment reportIncidentFragment = new ReportIncidentFragment();
                ((HomeActivity)getActivity()).pushFragment(reportIncidentFragment);
                animateFAB();
                break;

            case R.id.frag_home_ll_send_res :
                SendResultFragment sendResultFragment = new SendResultFragment();
                ((HomeActivity)getActivity()).pushFragment(sendResultFragment);
                animateFAB();
                break;

        }
    }

    /**
     * Toggles the button menu. Opening shows the overlay, rotates the button forward, plays the
     * open animation on both entries and enables their clicks. Closing reverses each step.
     */
    public void animateFAB(){

        if(isFabOpen){

            rl_magic.setVisibility(View.GONE);
            fab.startAnimation(rotate_backward);
            ll_send_res.startAnimation(fab_close);
            ll_repo_inci.startAnimation(fab_close);
            // The entries are made non-clickable once closed, so taps on their hidden area do
            // nothing until the next open.
            ll_send_res.setClickable(false);
            ll_repo_inci.setClickable(false);
            isFabOpen = false;
            Log.d("Raj", "close");

        } else {

            rl_magic.setVisibility(View.VISIBLE);
            fab.startAnimation(rotate_forward);
            ll_repo_inci.startAnimation(fab_open);
            ll_send_res.startAnimation(fab_open);
            ll_repo_inci.setClickable(true);
            ll_send_res.setClickable(true);
            isFabOpen = true;
            Log.d("Raj","open");

        }
    }

    /**
     * Handles only RESULT_OK replies to request 31. It overwrites every filter field from the
     * returned extras and then reloads the incidents with the same query rules as swipe-refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        Log.e("requestCode", ">>>" + requestCode);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 31) {

                // The sort value falls back to 0 when FilterActivity omits it. The string extras
                // are taken as returned.
                sortBy = resultIntent.getIntExtra("sortBy", 0);
                incidentTypeId = resultIntent.getStringExtra("incidentTypeId");
                incidentTypeName = resultIntent.getStringExtra("incidentTypeName");
                stateId = resultIntent.getStringExtra("stateId");
                stateName = resultIntent.getStringExtra("stateName");
                lgaId = resultIntent.getStringExtra("lgaId");
                lgaName = resultIntent.getStringExtra("lgaName");
                wardId = resultIntent.getStringExtra("wardId");
                wardName = resultIntent.getStringExtra("wardName");
                puId = resultIntent.getStringExtra("puId");
                puName = resultIntent.getStringExtra("puName");

                Log.e("sortBy", String.valueOf(sortBy));

                // The query is rebuilt here, after all the fields are updated, so the request
                // reflects the whole new selection.
                if (InternetDetect.isConnected(mActivity)) {

                    Map<String, Integer> paging = new HashMap<>();
                    paging.put("limit", 10);
                    Map<String, String> filtering = new HashMap<>();
                    filtering.put("sort", String.valueOf(sortBy));
                    if (!incidentTypeId.equals("")) {
                        filtering.put("type",incidentTypeId);
                    }
                    if (!stateId.equals("")) {
                        filtering.put("state_id",stateId);
                    }
                    if (!lgaId.equals("")) {
                        filtering.put("lga_id",lgaId);
                    }
                    if (!wardId.equals("")) {
                        filtering.put("ward_id",wardId);
                    }
                    if (!puId.equals("")) {
                        filtering.put("pu_id",puId);
                    }

                    mPresenter.getIncidents(appSession.getKeyBearerToken(),filtering,paging);

                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
            }
        }
    }

    /**
     * Reuses one progress dialog for the fragment's lifetime, creating it on first use and showing
     * it only when hidden. The activity check avoids showing a window for an activity that is
     * finishing or destroyed.
     */
    @Override
    public void showLoader() {

        if (!mActivity.isDestroyed()
                && !mActivity.isFinishing()){

            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else {
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }

        }
    }

    /**
     * Dismisses the shared dialog only if it exists and is showing, under the same activity-state
     * guard as showLoader.
     */
    @Override
    public void hideLoader() {

        if (!mActivity.isDestroyed()
                && !mActivity.isFinishing()) {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    /**
     * Turns the results JSON into VoteResult cards for the pager. The optional "presidential"
     * object becomes the first card, followed by one card per "governor" entry. Any status other
     * than 200, or any parse failure, hides the banner.
     */
    @Override
    public void getResultsResponse(int statusCode, String responseBody) {

        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (statusCode == 200) {
                JSONObject jsonObject = new JSONObject(responseBody);
                // optJSONObject returns null when "presidential" is missing, so that card is
                // simply skipped. "governor" is read with getJSONArray, which throws if it is
                // absent, and the catch then hides the whole banner.
                JSONObject presidentialData = jsonObject.optJSONObject("presidential");
                JSONArray governorData = jsonObject.getJSONArray("governor");

                List<VoteResult> voteResultList = new ArrayList<>();

                if (presidentialData != null) {
                    JSONArray partyData = presidentialData.getJSONArray("partyData");

                    VoteResult voteResult = new VoteResult();

                    List<Party> partyList = new ArrayList<>();

                    for (int i = 0; i < partyData.length(); i++) {
                        JSONObject partyObject = partyData.getJSONObject(i);

                        Party party = new Party();
                        party.setShort_name(partyObject.get("short_name").toString());
                        party.setFull_name(partyObject.get("full_name").toString());
                        // The vote count is parsed as a long and then stored in string form.
                        party.setVote(String.valueOf(partyObject.getLong("vote")));
                        party.setColor_hash(partyObject.get("color_hash").toString());
                        party.setPercent(partyObject.get("percent").toString());

                        // Parties are dropped only when their percent text is exactly "0". A value
                        // such as "0.0" still passes this string comparison.
                        if (!party.getPercent().equals("0")) {
                            partyList.add(party);
                        }
                    }

                    voteResult.setPartyList(partyList);
                    voteResult.setTotalVotes(presidentialData.getLong("totalVotes"));
                    voteResult.setAccredited(presidentialData.getLong("accredited"));
                    voteResult.setValidVoters(presidentialData.getLong("validVoters"));
                    voteResult.setVoteSubmitedPercent(presidentialData.get("voteSubmitedPercent").toString());
                    // The presidential card gets a fixed title, while each governor card takes its
                    // title from the entry's "state" field.
                    voteResult.setTitle("Presidential Election");

                    // The description is optional and is set only when the key is present.
                    if (presidentialData.has("description")) {
                        voteResult.setDescription(presidentialData.get("description").toString());
                    }

                    voteResultList.add(voteResult);
                }

                // If "governor" is empty and "presidential" is absent, the banner is still shown,
                // with an adapter over an empty list.
                if (governorData.length() > 0) {

                    for (int j = 0; j < governorData.length(); j++) {
                        JSONObject stateData = governorData.getJSONObject(j);
                        JSONArray partyData = stateData.getJSONArray("partyData");

                        VoteResult voteResult = new VoteResult();

                        List<Party> partyList = new ArrayList<>();

                        for (int k = 0; k < partyData.length(); k++) {
                            JSONObject partyObject = partyData.getJSONObject(k);

                            Party party = new Party();
                            party.setShort_name(partyObject.get("short_name").toString());
                            party.setFull_name(partyObject.get("full_name").toString());
                            party.setColor_hash(partyObject.get("color_hash").toString());
                            party.setVote(String.valueOf(partyObject.getLong("vote")));
                            party.setPercent(partyObject.get("percent").toString());

                            if (!party.getPercent().equals("0")) {
                                partyList.add(party);
                            }
                        }

                        voteResult.setPartyList(partyList);
                        voteResult.setTotalVotes(stateData.getLong("totalVotes"));
                        voteResult.setAccredited(stateData.getLong("accredited"));
                        voteResult.setValidVoters(stateData.getLong("validVoters"));
                        voteResult.setVoteSubmitedPercent(stateData.get("voteSubmitedPercent").toString());
                        // Governor cards also carry the state_id, which the presidential card does
                        // not.
                        voteResult.setTitle(stateData.get("state").toString());
                        voteResult.setState_id(stateData.get("state_id").toString());

                        if (stateData.has("description")) {
                            voteResult.setDescription(stateData.get("description").toString());
                        }

                        voteResultList.add(voteResult);

                    }
                }

                rl_size.setVisibility(View.VISIBLE);

                vp.setAdapter(new HomeResultAdapter(mActivity, voteResultList));

                // The indicator is bound after the adapter is set, so it reflects the pager's
                // pages.
                cir_ind.setViewPager(vp) ;

            } else if (statusCode == 204) {
                rl_size.setVisibility(View.GONE);
            } else if (statusCode == 401) {
                rl_size.setVisibility(View.GONE);
            } else if (statusCode == 406) {
                rl_size.setVisibility(View.GONE);
            } else {
                rl_size.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
            rl_size.setVisibility(View.GONE);
        }
    }

    /**
     * Builds Incident rows from the "docs" array and shows them, or shows the empty-state label. A
     * single malformed doc raises JSONException, which empties the whole list.
     */
    @Override
    public void getIncidentsResponse(int statusCode, String responseBody) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (statusCode == 200) {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray docs = jsonObject.getJSONArray("docs");
                if (docs.length() > 0) {
                    incidentList = new ArrayList<>();

                    for (int i = 0; i < docs.length(); i++) {
                        JSONObject dataObj = docs.getJSONObject(i);

                        // The user, user name, incident type, sub-category and state objects are
                        // required. getJSONObject throws if any is missing.
                        JSONObject userObj = dataObj.getJSONObject("user");
                        JSONObject nameObj = userObj.getJSONObject("name");
                        JSONObject incidentTypeObj = null;
                        incidentTypeObj = dataObj.getJSONObject("incident_type");
                        JSONObject subCategoryObj = dataObj.getJSONObject("sub_categorie_id");
                        JSONObject stateObj = dataObj.getJSONObject("state");
                        JSONObject lgaObj = null;

                        // The lga object is optional and becomes an empty string when it is
                        // absent.
                        if (dataObj.has("lga")) {
                            lgaObj = dataObj.getJSONObject("lga");
                        }

                        Incident incident = new Incident();
                        incident.setState(stateObj.get("name").toString());
                        if (lgaObj == null) {
                            incident.setLga("");
                        } else {
                            incident.setLga(lgaObj.get("name").toString());
                        }
                        incident.set_id(dataObj.get("_id").toString());
                        incident.setShort_description(dataObj.get("short_description").toString());
                        incident.setCreatedAt(dataObj.get("createdAt").toString());
                        incident.setIncident_type_name(incidentTypeObj.get("name").toString());
                        incident.setSub_incident_type_name(subCategoryObj.get("name").toString());
                        // The type colour falls back to "#000000" when the type has no "hash".
                        if (incidentTypeObj.has("hash")) {
                            incident.setIncident_type_color(incidentTypeObj.get("hash").toString());
                        } else {
                            incident.setIncident_type_color("#000000");
                        }
                        incident.setComments(dataObj.getInt("comments"));
                        incident.setViews(dataObj.getInt("view"));
                        incident.setAnonymous(dataObj.getBoolean("isAnonymous"));
                        incident.setAnonymous(userObj.get("anonymous").toString());
                        // The display name joins first and last with one space, for example "Ada"
                        // and "Obi" become "Ada Obi".
                        incident.setUser_name(nameObj.get("first").toString() + " " +
                                nameObj.get("last").toString());

                        JSONArray imagesData = dataObj.getJSONArray("images");
                        JSONArray videos = dataObj.getJSONArray("video");
                        // Only the first image and first video URL are kept, with an empty string
                        // when the array is empty. Both arrays must exist or the parse fails.
                        if (imagesData.length() > 0) {
                            incident.setImage_url(imagesData.getString(0));
                        } else {
                            incident.setImage_url("");
                        }
                        if (videos.length() > 0) {
                            incident.setVideo_url(videos.getString(0));
                        } else {
                            incident.setVideo_url("");
                        }

                        incidentList.add(incident);
                    }
                    // The adapter receives the same list the click handler reads, so row positions
                    // line up with incidentList indexes.
                    rv.setAdapter(new EventAdapter(incidentList, R.layout.rt_inc, mActivity));
                    tv_no_data.setVisibility(View.GONE);
                } else {
                    // No docs shows an empty adapter and the no-data label.
                    rv.setAdapter(new EventAdapter(null, R.layout.rt_inc, mActivity));
                    tv_no_data.setVisibility(View.VISIBLE);
                }

            } else if (statusCode == 401) {
                // A 401 or 406 shows the empty state without a dialog. A 500 also shows a
                // server-error dialog, and any other status shows a timeout dialog before emptying
                // the list.
                rv.setAdapter(new EventAdapter(null, R.layout.rt_inc, mActivity));
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (statusCode == 406) {
                rv.setAdapter(new EventAdapter(null, R.layout.rt_inc, mActivity));
                tv_no_data.setVisibility(View.VISIBLE);
            }  else if (statusCode == 500) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
                rv.setAdapter(new EventAdapter(null, R.layout.rt_inc, mActivity));
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
                rv.setAdapter(new EventAdapter(null, R.layout.rt_inc, mActivity));
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
            rv.setAdapter(new EventAdapter(null, R.layout.rt_inc, mActivity));
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }
}
