/*
 * Shows vote results for one chosen area as a half-doughnut pie chart, with a legend list and
 * registered, accredited and valid voter counts. On creation it reads the area ids, area names and
 * election type from the Intent extras and builds the views. runAPI then sends the narrowest
 * non-empty area id to the presenter, which was constructed with this activity as its
 * ViewResultView. Results come back through showLoader, hideLoader and getResultResponse, which
 * parses the JSON into Party and VoteResult objects, passes them to setData and switches between
 * the result layout, the progress bar and the no-data text. The area fields are shared by runAPI,
 * onClick and onActivityResult, and onActivityResult can replace them and run the request again.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.LegendAdapter;
import com.norrino.android.model.Party;
import com.norrino.android.model.VoteResult;
import com.norrino.android.presenter.ViewResultsPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.util.SimpleDividerItemDecoration;
import com.norrino.android.view.ViewResultView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewResultActivity extends AppCompatActivity implements View.OnClickListener, ViewResultView, OnChartValueSelectedListener {

    private Activity mActivity;
    private ViewResultsPresenter mPresenter;
    private AppSession appSession;
    /**
     * Created on the first showLoader call and reused after that.
     */
    private Dialog mDialog;
    private TextView tv_title, tv_party_res, tv_pu, tv_add, tv_no_data, tv_acc_voters, tv_reg_voters, tv_val_votes;
    private ProgressBar pb;
    private LinearLayout ll;
    private RelativeLayout rl_back;
    private PieChart mChart;
    private RecyclerView rv_legend;

    // Fetched from Intent Extras
    private String puName = "";
    /**
     * An empty id means that level was not chosen; runAPI checks the ids from most to least
     * specific.
     */
    private String puId = "";
    private String wardName = "";
    private String wardId = "";
    private String lgaName = "";
    private String lgaId = "";
    private String stateName = "";
    private String stateId = "";
    /**
     * 1 selects presidential results and 2 selects governorship results; any other value makes
     * runAPI show a toast instead of sending a request.
     */
    private int electionType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_result);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new ViewResultsPresenter(this, mActivity);

        // With no extras at all, every id stays empty and electionType stays 1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            stateId = extras.getString("stateId");
            stateName = extras.getString("stateName");
            lgaId = extras.getString("lgaId");
            lgaName = extras.getString("lgaName");
            wardId = extras.getString("wardId");
            wardName = extras.getString("wardName");
            puId = extras.getString("puId");
            puName = extras.getString("puName");
            electionType = extras.getInt("electionType");
        }

        // Must run before setScreenTitle and runAPI, because both write to views that initViews
        // looks up.
        initViews();
        setScreenTitle(electionType);

        runAPI();
    }

    private void initViews() {

        rl_back = findViewById(R.id.toolbar_two_rl_back);
        tv_title = findViewById(R.id.toolbar_two_tv_title);

        rl_back.setOnClickListener(this);
        setScreenTitle(electionType);

        pb = findViewById(R.id.act_view_result_pb);
        ll = findViewById(R.id.act_view_result_ll);
        tv_no_data = findViewById(R.id.act_view_result_tv_no_data);

        tv_add = findViewById(R.id.act_view_result_tv_add);
        tv_pu = findViewById(R.id.act_view_result_tv_pu);

        tv_party_res = findViewById(R.id.act_view_result_tv_party_res);
        tv_party_res.setOnClickListener(this);

        mChart = findViewById(R.id.act_view_result_chart);
        rv_legend = findViewById(R.id.frag_view_rv_legend);
        // The legend rows are listed vertically in the same order as the chart slices.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        rv_legend.setLayoutManager(linearLayoutManager);
        rv_legend.addItemDecoration(new SimpleDividerItemDecoration(mActivity));

        tv_reg_voters = findViewById(R.id.act_view_result_tv_reg_voters);
        tv_acc_voters = findViewById(R.id.act_view_result_tv_acc_voters);
        tv_val_votes = findViewById(R.id.act_view_result_tv_val_votes);

        settingChartProperty();

        runAPI();
    }

    /**
     * A max angle of 180 with a rotation of 180 draws a half ring over the top of the chart. The
     * outer transparent circle has alpha 0, so only the 58 percent hole shows. Entry labels are
     * off, so slices are named only in the legend. Taps are sent to onValueSelected.
     */
    private void settingChartProperty() {

        mChart.setDrawEntryLabels(false);    // Don't draw entry labels on the slices
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(20.f, 10.f, 20.f, 10.f);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setCenterText("Result Collated");
        mChart.setCenterTextSize(10f);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(0);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationEnabled(false);
        mChart.setMaxAngle(180f);
        mChart.setRotationAngle(180f);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setEntryLabelColor(getResources().getColor(R.color.colorPrimary));
        mChart.setEntryLabelTextSize(12f);
        mChart.setOnChartValueSelectedListener(this);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setWordWrapEnabled(true);
        l.setDrawInside(false);
        l.setTextSize(14f);
        l.setTextColor(getResources().getColor(R.color.colorPrimary));
        l.setXEntrySpace(10f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

    }

    /**
     * Builds one slice per party in list order. The slice value is the party's percent parsed as a
     * float, the label is its short name, and the Party object is attached so onValueSelected can
     * read it back. Each percent must parse as a float, and each color_hash must be a form that
     * Color.parseColor accepts, such as a # followed by hex digits.
     */
    private void setData(VoteResult result, float range) {

        ArrayList<PieEntry> entries = new ArrayList<>();
        int[] colorHash = new int[result.getPartyList().size()];
        for (int i = 0; i < result.getPartyList().size(); i++) {
            Party party = result.getPartyList().get(i);
            PieEntry pieEntry = new PieEntry(Float.parseFloat(party.getPercent()), party.getShort_name());
            pieEntry.setData(party);
            entries.add(pieEntry);
            // The colors array is indexed like the entries, so slice i gets the color of party i.
            colorHash[i] = Color.parseColor(party.getColor_hash());
        }
        // The legend uses the same party list, so its rows line up with the slices.
        rv_legend.setAdapter(new LegendAdapter(result.getPartyList(), R.layout.rt_legend, mActivity));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colorHash);

        // Values are drawn outside the slices on leader lines whose first segment starts at 80
        // percent of the radius.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        PieData data = new PieData(dataSet);
        // The entry values are already percentages from the server, so the formatter only adds the
        // percent sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.colorPrimary));

        mChart.setData(data);
        // Clears any highlight left from earlier data before the chart is redrawn.
        mChart.highlightValues(null);
        mChart.setCenterTextColor(getResources().getColor(R.color.colorRed));
        mChart.invalidate();
    }

    private void setScreenTitle(int electionType) {
        if (electionType == 1) {
            tv_title.setText("Presidential Result");
        } else if (electionType == 2) {
            tv_title.setText("Governorship Election");
        } else {
            tv_title.setText("Election");
        }
    }

    /**
     * Builds the address line from the names of the levels whose ids are set. For example, state
     * and LGA ids give "StateName, LgaName". The comma is added before the LGA and ward names even
     * when no state is set.
     */
    private void runAPI() {
        // Setting the Address
        StringBuilder address = new StringBuilder();
        if (!stateId.equals("")) address.append(stateName);
        if (!lgaId.equals("")) address.append(", " + lgaName);
        if (!wardId.equals("")) address.append(", " + wardName);
        String add = address.toString();
        if (!add.equals("")) {
            tv_add.setText(add);
            tv_add.setVisibility(View.VISIBLE);
        } else {
            tv_add.setVisibility(View.GONE);
        }

        if (!puName.equals("")) {
            tv_pu.setText("PU : " + puName);
            tv_pu.setVisibility(View.VISIBLE);
        } else {
            tv_pu.setVisibility(View.GONE);
        }

        // When offline, an internet dialog is shown and no request is made.
        if (InternetDetect.isConnected(mActivity)) {
            Map<String, String> map = new HashMap<>();

            // Only one filter key is sent, the most specific one: poll wins over ward, ward over
            // lga, and lga over state. If all ids are empty, the map is sent empty.
            if (!puId.equals("")) {
                map.put("poll", puId);
            } else if (!wardId.equals("")) {
                map.put("ward", wardId);
            } else if (!lgaId.equals("")) {
                map.put("lga", lgaId);
            } else if (!stateId.equals("")) {
                map.put("state", stateId);
            }

            if (electionType == 1) {
                // The request is authorised with the bearer token stored in the session.
                mPresenter.getResultsPresidential(appSession.getKeyBearerToken(), map);
            } else if (electionType == 2) {
                mPresenter.getResultsGovernor(appSession.getKeyBearerToken(), map);
            } else {
                Toast.makeText(mActivity, "Election type is 0", Toast.LENGTH_SHORT).show();
            }

        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.toolbar_two_rl_back:
                finish();
                break;

            case R.id.act_view_result_tv_party_res:
                // Passes only the election type and state id to the party-level screen.
                startActivity(new Intent(mActivity, PartyResultActivity.class).putExtra("electionType", electionType).putExtra("stateId", stateId));
                break;
        }
    }

    /**
     * Request code 31 is expected to return a full area selection. All area fields and the
     * election type are replaced, and a missing electionType becomes 0, which takes runAPI's toast
     * path. The progress bar is hidden for any OK result, before the request code is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);
        if (resultCode == RESULT_OK) {
            pb.setVisibility(View.GONE);
            if (requestCode == 31) {

                electionType = data.getIntExtra("electionType", 0);
                Log.e("electionType", "" + electionType);

                stateId = data.getStringExtra("stateId");
                stateName = data.getStringExtra("stateName");
                lgaId = data.getStringExtra("lgaId");
                lgaName = data.getStringExtra("lgaName");
                wardId = data.getStringExtra("wardId");
                wardName = data.getStringExtra("wardName");
                puId = data.getStringExtra("puId");
                puName = data.getStringExtra("puName");

                setScreenTitle(electionType);

                runAPI();
            }
        } else
            Toast.makeText(mActivity, "Activity Result ELSE", Toast.LENGTH_SHORT).show();
    }

    /**
     * Skips showing the dialog once the activity is finishing or destroyed, since a dialog cannot
     * be attached to a dead window.
     */
    @Override
    public void showLoader() {
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if (!mDialog.isShowing())
                mDialog.show();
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

    /**
     * The presenter calls this with an HTTP-style code and the raw body, and only 200 is parsed.
     * The body must hold a partyData array, where each item has short_name, full_name, color_hash,
     * vote and percent, plus totalVotes, accredited, validVoters and voteSubmitedPercent at the
     * top level. A missing key raises JSONException and leads to the server-error path.
     */
    @Override
    public void getResultResponse(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);

        if (responseCode == 200) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("partyData");
                VoteResult result = new VoteResult();
                List<Party> partyList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    Party p = new Party();
                    p.setShort_name(json.get("short_name").toString());
                    p.setFull_name(json.get("full_name").toString());
                    p.setColor_hash(json.get("color_hash").toString());
                    // getLong also accepts a numeric string, so "1200" and 1200 both store "1200".
                    p.setVote(String.valueOf(json.getLong("vote")));
                    p.setPercent(json.get("percent").toString());

                    // Nested data is kept as JSON text only when the array is non-empty. A null
                    // partiesData therefore means there is no breakdown, which is what
                    // onValueSelected checks.
                    if (json.has("partiesData")) {
                        JSONArray partiesJson = json.getJSONArray("partiesData");
                        if (partiesJson.length() > 0) {
                            p.setPartiesData(partiesJson.toString());
                        }
                    }

                    Log.e("CHECKPOINT", p.getPercent());

                    // The comparison is on the text, so a percent of "0" is dropped, while "0.0"
                    // is kept and gives a zero-width slice.
                    if (!p.getPercent().equals("0")) {
                        partyList.add(p);
                    }
                }
                result.setPartyList(partyList);
                result.setTotalVotes(jsonObject.getLong("totalVotes"));
                result.setAccredited(jsonObject.getLong("accredited"));
                result.setValidVoters(jsonObject.getLong("validVoters"));
                result.setVoteSubmitedPercent(jsonObject.get("voteSubmitedPercent").toString());

                setData(result, 0f);
                // Replaces the placeholder centre text; for example, a voteSubmitedPercent of
                // "42.5" shows "42.5% Result Collated".
                mChart.setCenterText(result.getVoteSubmitedPercent() + "% Result Collated");

                try {
                    // If the shared formatter throws for any reason, the raw number is shown
                    // instead.
                    tv_val_votes.setText(AppConstants.format(result.getValidVoters()));
                } catch (Exception e) {
                    tv_val_votes.setText(String.valueOf(result.getValidVoters()));
                }
                try {
                    tv_acc_voters.setText(AppConstants.format(result.getAccredited()));
                } catch (Exception e) {
                    tv_acc_voters.setText(String.valueOf(result.getAccredited()));
                }
                try {
                    tv_reg_voters.setText(AppConstants.format(result.getTotalVotes()));
                } catch (Exception e) {
                    tv_reg_voters.setText(String.valueOf(result.getTotalVotes()));
                }

            } catch (JSONException e) {
                // Any parse failure shows the server-error dialog and the no-data text, and the
                // return skips the success view switch below.
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
                pb.setVisibility(View.GONE);
                AppAlertDialogs.showServerErrorDialog(mActivity);
                ll.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                return;
            }

            // The result layout is revealed only after the chart and all counts have been filled.
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else if (responseCode == 204) { // No Data found
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == 226) {
            // Code 226 keeps the progress bar visible and hides both the results and the no-data
            // text.
            pb.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
        } else if (responseCode == 401) {
            // Codes 401 and 406 show the no-data text without a dialog.
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == 406) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == 500) { // Server Error
            pb.setVisibility(View.GONE);
            AppAlertDialogs.showServerErrorDialog(mActivity);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else { // Time Out | Internet not found
            // Any code not handled above, including the one used for time-outs and lost
            // connections, gets the time-out dialog.
            pb.setVisibility(View.GONE);
            AppAlertDialogs.showTimeOutDialog(mActivity);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Party party = (Party) e.getData();
        if (party.getPartiesData() != null) {
            try {
                Intent intent = new Intent(mActivity, ResultActivity.class);
                intent.putExtra("partiesData", party.getPartiesData());
                intent.putExtra("totalVotes", party.getVote());
                intent.putExtra("percent", AppConstants.df2.format(Double.parseDouble(party.getPercent())));
                startActivity(intent);
            } catch (Exception e1){
                Intent intent = new Intent(mActivity, ResultActivity.class);
                intent.putExtra("partiesData", party.getPartiesData());
                intent.putExtra("totalVotes", party.getVote());
                intent.putExtra("percent", party.getPercent());
                startActivity(intent);
            }

        } else {
            Toast.makeText(mActivity, "Total votes on " + party.getFull_name() + " = " + party.getVote(), Toast.LENGTH_LONG).show();
        }
        // Redraws the chart after the tap so the selection shift is shown.
        mChart.invalidate();

    }

    @Override
    public void onNothingSelected() {

    }
}
