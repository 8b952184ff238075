/*
 * Fetches incidents page by page through a presenter and shows them in a vertical RecyclerView
 * inside a NestedScrollView, with filter and sort choices taken from a separate filter screen. A
 * request is sent when the view is created, on pull-to-refresh, when a downward scroll reaches the
 * bottom, and when the filter screen returns OK. Each request pairs a paging map (limit 10,
 * current pageCount) with a filter map built from the selected ids, and passes both with the
 * session bearer token to the presenter. The presenter calls back showLoader, hideLoader and
 * getIncidentsResponse, which parses the page, appends to incidentList, rebuilds the adapter and
 * updates pageCount and isLoading, the two fields that gate further scroll loads.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrino.android.R;
import com.norrino.android.activity.FilterActivity;
import com.norrino.android.activity.IncidentDetailActivity;
import com.norrino.android.adapter.EventAdapter;
import com.norrino.android.model.Incident;
import com.norrino.android.presenter.ViewIncidentsPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.RecyclerItemClickListener;
import com.norrino.android.view.ViewIncidentsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewIncidentsView so the presenter can deliver loader calls and responses here, and
 * OnClickListener for the filter icon and the toolbar back area.
 */
public class ViewIncidentFragment extends Fragment implements View.OnClickListener, ViewIncidentsView {

    /**
     * Cached in onCreate and used for every intent, dialog, adapter and connectivity check in this
     * class.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private AppSession appSession;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private ImageView iv_filter;
    private ViewIncidentsPresenter mPresenter;
    private TextView tv_no_data;
    private NestedScrollView nsv;
    private RecyclerView rv;
    /**
     * Holds incidents from every page loaded so far; item taps index into it by adapter position,
     * so it must hold what the adapter was last given.
     */
    private List<Incident> incidentList;
    private SwipeRefreshLayout srl;

    /**
     * Each filter is a name/id pair where the empty string means unset; only the ids go into
     * request filters, and the names just travel to and from FilterActivity.
     */
    private String puName = "";
    private String puId = "";
    private String wardName = "";
    private String wardId = "";
    private String lgaName = "";
    private String lgaId = "";
    private String stateName = "";
    private String stateId = "";
    private String incidentTypeName = "";
    private String incidentTypeId = "";
    /**
     * Sent as the "sort" filter on every request; 1 is also the fallback when the filter result
     * carries no sortBy.
     */
    private int sortBy = 1;




    /**
     * Next page to request; starts at 1 and only getIncidentsResponse increments it. With a server
     * total of 3 pages, a response for page 1 moves it to 2.
     */
    private int pageCount = 1;
    /**
     * Blocks the scroll listener from sending another request; cleared when any response arrives
     * and set again once the last page has been received.
     */
    private boolean isLoading = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        // Built here so it already exists when onCreateView sends the first request.
        mPresenter = new ViewIncidentsPresenter(this, mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_view_inci, container, false);
        incidentList = new ArrayList<>();
        tv_no_data = view.findViewById(R.id.frag_view_inci_tv_no_data);
        iv_filter = view.findViewById(R.id.frag_view_inci_iv_filter);
        iv_filter.setOnClickListener(this);
        tv_title = view.findViewById(R.id.toolbar_three_tv_title);
        rl_back = view.findViewById(R.id.toolbar_three_rl_back);
        tv_title.setText("Events");
        rl_back.setOnClickListener(this);
        nsv = view.findViewById(R.id.frag_view_inci_nsv);
        srl = view.findViewById(R.id.frag_view_inci_srl);
        rv = view.findViewById(R.id.frag_view_inci_rv);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(manager);
        // With nested scrolling off, the NestedScrollView does all the scrolling, which is why the
        // paging check listens on nsv rather than on rv.
        rv.setNestedScrollingEnabled(false);

        // A tap opens the detail screen with the id and sub-type name of the incident at the
        // tapped position in incidentList.
        rv.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mActivity,IncidentDetailActivity.class);
                intent.putExtra("incidentId",incidentList.get(position).get_id());
                intent.putExtra("subIncidentTypeName", incidentList.get(position).getSub_incident_type_name());
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // Refresh discards loaded incidents, shows an empty adapter and restarts at page 1 before
        // reloading with the current filters and sort.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (InternetDetect.isConnected(mActivity)){
                    incidentList = new ArrayList<>();
                    rv.setAdapter(new EventAdapter(incidentList, R.layout.rt_inc, mActivity));
                    pageCount = 1;
                    Map<String,Integer> paging = new HashMap<>();
                    paging.put("limit",10);
                    paging.put("page",pageCount);

                    Map<String,String> filters = new HashMap<>();
                    filters.put("sort", String.valueOf(sortBy));
                    // Only non-empty ids are sent; with just stateId set, the map holds sort and
                    // state_id.
                    if (!incidentTypeId.equals("")){
                        filters.put("type", incidentTypeId);
                    }
                    if (!stateId.equals("")){
                        filters.put("state_id", stateId);
                    }
                    if (!lgaId.equals("")){
                        filters.put("lga_id", lgaId);
                    }
                    if (!wardId.equals("")){
                        filters.put("ward_id", wardId);
                    }
                    if (!puId.equals("")){
                        filters.put("pu_id", puId);
                    }
                    mPresenter.getIncidents(appSession.getKeyBearerToken(),filters,paging);
                }else{
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
                // The swipe spinner stops right after the request is sent or the no-internet
                // dialog is shown, not when the response arrives.
                srl.setRefreshing(false);
            }
        });

        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only downward scrolls are checked for the bottom.
                if ( scrollY > oldScrollY ) {
                    //Scrolling down
                    if ( scrollY == ( v.getChildAt( 0 ).getMeasuredHeight() - v.getMeasuredHeight() ) && !isLoading ) {
                        if (InternetDetect.isConnected(mActivity)){
                            // Set before the request so scroll events while it is pending do not
                            // send it again.
                            isLoading = true;
                            Map<String,Integer> paging = new HashMap<>();
                            paging.put("limit",10);
                            // pageCount was already advanced by the previous response, so this
                            // asks for the following page and its items are appended to
                            // incidentList.
                            paging.put("page",pageCount);
                            Map<String,String> filters = new HashMap<>();
                            filters.put("sort", String.valueOf(sortBy));
                            if (!incidentTypeId.equals("")){
                                filters.put("type", incidentTypeId);
                            }
                            if (!stateId.equals("")){
                                filters.put("state_id", stateId);
                            }
                            if (!lgaId.equals("")){
                                filters.put("lga_id", lgaId);
                            }
                            if (!wardId.equals("")){
                                filters.put("ward_id", wardId);
                            }
                            if (!puId.equals("")){
                                filters.put("pu_id", puId);
                            }
                            mPresenter.getIncidents(appSession.getKeyBearerToken(),filters,paging);
                        }else{
                            AppAlertDialogs.showInternetDialog(mActivity);
                        }
                    }
                }
            }
        });

        // The first load sends only the sort key, with no id filters, and uses pageCount as it
        // stands.
        if (InternetDetect.isConnected(mActivity)){
            Map<String,Integer> paging = new HashMap<>();
            paging.put("limit",10);
            paging.put("page",pageCount);

            Map<String,String> filters = new HashMap<>();
            filters.put("sort", String.valueOf(sortBy));
            mPresenter.getIncidents(appSession.getKeyBearerToken(),filters,paging);

        }else{
            AppAlertDialogs.showInternetDialog(mActivity);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frag_view_inci_iv_filter:
                Intent intent = new Intent(mActivity, FilterActivity.class);
                // Passes the current selection so the filter screen can show it; request code 31
                // is what onActivityResult matches.
                intent.putExtra("isRequired",true);
                intent.putExtra("sortBy",sortBy);
                intent.putExtra("incidentTypeId",incidentTypeId);
                intent.putExtra("incidentTypeName",incidentTypeName);
                intent.putExtra("stateId",stateId);
                intent.putExtra("stateName",stateName);
                intent.putExtra("lgaId",lgaId);
                intent.putExtra("lgaName",lgaName);
                intent.putExtra("wardId",wardId);
                intent.putExtra("wardName",wardName);
                intent.putExtra("puId",puId);
                intent.putExtra("puName",puName);
                startActivityForResult(intent,31);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_left);
                break;
            case R.id.toolbar_three_rl_back:
                // Back is handed to the host activity.
                mActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode",">>>"+requestCode);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 31){
                // Falls back to sort 1 when the result has no sortBy extra.
                sortBy = data.getIntExtra("sortBy",1);

                incidentTypeId = data.getStringExtra("incidentTypeId");
                incidentTypeName = data.getStringExtra("incidentTypeName");

                stateId = data.getStringExtra("stateId");
                stateName = data.getStringExtra("stateName");

                lgaId = data.getStringExtra("lgaId");
                lgaName = data.getStringExtra("lgaName");

                wardId = data.getStringExtra("wardId");
                wardName = data.getStringExtra("wardName");

                puId = data.getStringExtra("puId");
                puName = data.getStringExtra("puName");
                if (InternetDetect.isConnected(mActivity)){
                    incidentList = new ArrayList<>();
                    rv.setAdapter(new EventAdapter(incidentList, R.layout.rt_inc, mActivity));
                    pageCount = 1;
                    Map<String,Integer> paging = new HashMap<>();
                    paging.put("limit",10);
                    paging.put("page",pageCount);

                    Map<String,String> filters = new HashMap<>();
                    filters.put("sort", String.valueOf(sortBy));
                    if (!incidentTypeId.equals("")){
                        filters.put("type", incidentTypeId);
                    }
                    if (!stateId.equals("")){
                        filters.put("state_id", stateId);
                    }
                    if (!lgaId.equals("")){
                        filters.put("lga_id", lgaId);
                    }
                    if (!wardId.equals("")){
                        filters.put("ward_id", wardId);
                    }
                    if (!puId.equals("")){
                        filters.put("pu_id", puId);
                    }
                    mPresenter.getIncidents(appSession.getKeyBearerToken(),filters,paging);
                }else{
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
            }
        }
    }

    @Override
    public void showLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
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

    @Override
    public void hideLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void getIncidentsResponse(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);
        // Cleared first so that error codes and parse failures re-enable scroll loading; the 200
        // branch may set it again.
        isLoading = false;
        try {
            if (responseCode == 200){
                JSONObject jsonResponse = new JSONObject(response);
                // If pageCount equals the server's page total the last page has arrived and scroll
                // loading stays locked; if it is lower, pageCount advances. With pages 3,
                // pageCount 3 locks and pageCount 1 becomes 2; when neither holds, pageCount and
                // isLoading stay unchanged.
                if (pageCount == jsonResponse.getInt("pages")) {
                    isLoading = true;
                } else if (pageCount < jsonResponse.getInt("pages")) {
                    pageCount++;
                    isLoading = false;
                }
                JSONArray jsonArray = jsonResponse.getJSONArray("docs");
                if (jsonArray.length() > 0){
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject incidentData = jsonArray.getJSONObject(i);
                        // user, name, incident_type, sub_categorie_id and state must be present;
                        // any missing one throws JSONException into the catch, while lga is
                        // optional.
                        JSONObject userObj = incidentData.getJSONObject("user");
                        JSONObject userName = userObj.getJSONObject("name");
                        JSONObject incidentTypeObj = incidentData.getJSONObject("incident_type");
                        JSONObject subIncidentTypeObj = incidentData.getJSONObject("sub_categorie_id");
                        JSONObject stateObj = incidentData.getJSONObject("state");
                        JSONObject lgaObj = null;
                        if (incidentData.has("lga")){
                            lgaObj = incidentData.getJSONObject("lga");
                        }

                        Incident incident = new Incident();
                        incident.setState(stateObj.get("name").toString());
                        // An incident without an lga object gets an empty LGA name.
                        if (lgaObj == null){
                            incident.setLga("");
                        }else{
                            incident.setLga(lgaObj.get("name").toString());
                        }

                        incident.set_id(incidentData.get("_id").toString());
                        incident.setShort_description(incidentData.get("short_description").toString());
                        incident.setCreatedAt(incidentData.get("createdAt").toString());
                        incident.setIncident_type_name(incidentTypeObj.get("name").toString());
                        incident.setSub_incident_type_name(subIncidentTypeObj.get("name").toString());
                        // Without a hash value on the incident type, the colour defaults to black.
                        if (incidentTypeObj.has("hash")) {
                            incident.setIncident_type_color(incidentTypeObj.get("hash").toString());
                        } else {
                            incident.setIncident_type_color("#000000");
                        }
                        incident.setComments(incidentData.getInt("comments"));
                        incident.setViews(incidentData.getInt("view"));
                        // Two setAnonymous overloads receive the incident's isAnonymous flag and
                        // then the user's anonymous value as text.
                        incident.setAnonymous(incidentData.getBoolean("isAnonymous"));
                        incident.setAnonymous(userObj.get("anonymous").toString());
                        // The display name joins first and last with one space.
                        incident.setUser_name(userName.get("first").toString() + " " + userName.get("last").toString());

                        JSONArray imageArray = incidentData.getJSONArray("images");
                        JSONArray videoArray = incidentData.getJSONArray("video");
                        // Only the first image and first video URL are kept; an empty array gives
                        // an empty string.
                        if (imageArray.length() > 0){
                            incident.setImage_url(imageArray.getString(0));
                        }else{
                            incident.setImage_url("");
                        }
                        if (videoArray.length() > 0){
                            incident.setVideo_url(videoArray.getString(0));
                        }else{
                            incident.setVideo_url("");
                        }
                        // Items are added one by one, so if a later item fails to parse, those
                        // already added remain in incidentList.
                        incidentList.add(incident);
                    }
                    // A new adapter over the whole accumulated list is set after each page, not
                    // just for the new items.
                    EventAdapter adapter = new EventAdapter(incidentList,R.layout.rt_inc,mActivity);
                    rv.setAdapter(adapter);
                    tv_no_data.setVisibility(View.GONE);
                }else{
                    // An empty docs array sets an adapter given null and shows the no-data text.
                    EventAdapter adapter = new EventAdapter(null,R.layout.rt_inc,mActivity);
                    rv.setAdapter(adapter);
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            }else if (responseCode == 401) {
                // 401 and 406 show no dialog and keep the current list on screen.
                EventAdapter adapter = new EventAdapter(incidentList, R.layout.rt_inc, mActivity);
                rv.setAdapter(adapter);

                tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (responseCode == 406) {
                EventAdapter adapter = new EventAdapter(incidentList, R.layout.rt_inc, mActivity);
                rv.setAdapter(adapter);

                tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (responseCode == 500) {
                // 500 adds a server error dialog before redisplaying the current list.
                AppAlertDialogs.showServerErrorDialog(mActivity);
                EventAdapter adapter = new EventAdapter(incidentList, R.layout.rt_inc, mActivity);
                rv.setAdapter(adapter);

                tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // Every other code is reported with the timeout dialog.
                AppAlertDialogs.showTimeOutDialog(mActivity);
                EventAdapter adapter = new EventAdapter(incidentList, R.layout.rt_inc, mActivity);
                rv.setAdapter(adapter);

                tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }catch (JSONException e){
            // Malformed or incomplete JSON is reported as a server error and whatever incidentList
            // holds is shown again.
            Log.e("JsonException",e.getMessage());
            e.printStackTrace();
            AppAlertDialogs.showServerErrorDialog(mActivity);
            rv.setAdapter(new EventAdapter(incidentList, R.layout.rt_inc, mActivity));
            tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
