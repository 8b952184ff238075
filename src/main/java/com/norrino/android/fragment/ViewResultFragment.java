/*
 * Shows election vote results for a chosen area as a half-circle pie chart, a party legend list
 * and three voter totals. onCreate reads optional state arguments, and onCreateView wires the
 * views, configures the chart and calls runAPI. runAPI builds an address label and a filter from
 * the most specific selected area, then asks the presenter for presidential or governorship
 * results. The presenter answers through showLoader/hideLoader and getResultResponse, which parses
 * the JSON, feeds setData and switches between progress bar, content and no-data text by response
 * code. Choosing a filter (request code 31) overwrites the area fields and reruns runAPI, and
 * tapping a slice opens a party breakdown or shows a vote toast.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.activity.FilterActivity;
import com.norrino.android.activity.PartyResultActivity;
import com.norrino.android.activity.ResultActivity;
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

public class ViewResultFragment extends Fragment implements View.OnClickListener, ViewResultView, OnChartValueSelectedListener {
    /**
     * Captured in onCreate and used as the context for dialogs, toasts, intents and the presenter.
     */
    private Activity mActivity;
    /**
     * Loading dialog created on the first showLoader call and reused after that.
     */
    private Dialog mDialog;
    private AppSession appSession;
    private ViewResultsPresenter mPresenter;

    private RelativeLayout rl_back, rl_filter;
    private TextView tv_title, tv_add, tv_party_res, tv_reg_voters, tv_acc_voters, tv_val_votes, tv_no_data, tv_pu;
    private ProgressBar pb;
    private LinearLayout ll;

    private PieChart mChart;

    private RecyclerView rv_legend;

    /**
     * Area selection: an empty string means the level is not chosen. runAPI reads these from most
     * to least specific, and they are filled from the fragment arguments (state only) or from the
     * FilterActivity result.
     */
    private String puName = "", puId = "";
    private String wardName = "", wardId = "";
    private String lgaName = "", lgaId = "";
    private String stateName = "", stateId = "";
    /**
     * 1 means presidential and 2 means governorship; any other value gives the generic title and
     * sends no request.
     */
    private int electionType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new ViewResultsPresenter(this, mActivity);

        Bundle args = getArguments();

        // With arguments the screen opens on a state-level governorship result; without them it
        // stays presidential with no area filter.
        if (args != null) {
            stateId = args.getString("stateId", null);
            stateName = args.getString("stateName", null);
            electionType = 2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.frag_view_result, container, false);

        rl_back = vi.findViewById(R.id.toolba_four_rl_back);
        rl_filter = vi.findViewById(R.id.toolba_four_rl_filter);
        tv_title = vi.findViewById(R.id.toolba_four_tv_title);

        rl_back.setOnClickListener(this);
        rl_filter.setOnClickListener(this);

        // The title must be set before runAPI because both depend on the electionType chosen in
        // onCreate.
        setScreenTitle(electionType);

        pb = vi.findViewById(R.id.frag_view_result_pb);
        ll = vi.findViewById(R.id.frag_view_result_ll);
        tv_no_data = vi.findViewById(R.id.frag_view_result_tv_no_data);
        tv_add = vi.findViewById(R.id.frag_view_result_tv_add);
        tv_pu = vi.findViewById(R.id.frag_view_result_tv_pu);
        tv_party_res = vi.findViewById(R.id.frag_view_result_tv_party_res);

        tv_party_res.setOnClickListener(this);

        mChart = vi.findViewById(R.id.frag_view_result_chart);

        rv_legend = vi.findViewById(R.id.frag_view_rv_legend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false);
        rv_legend.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(mActivity);
        rv_legend.addItemDecoration(itemDecoration);

        tv_reg_voters = vi.findViewById(R.id.frag_view_result_tv_reg_voters);
        tv_acc_voters = vi.findViewById(R.id.frag_view_result_tv_acc_voters);
        tv_val_votes = vi.findViewById(R.id.frag_view_result_tv_val_votes);

        // The chart is configured before the request is made, so it is ready by the time
        // getResultResponse calls setData.
        settingChartProperty();
        runAPI();

        return vi;
    }

    private void settingChartProperty() {
        mChart.setDrawEntryLabels(false);
        mChart.getDescription().setEnabled(false);

        // The left, top, right and bottom offsets leave room for the value labels that setData
        // draws outside the slices.
        mChart.setExtraOffsets(20.f, 10.f, 20.f, 10.f);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterText("Result Collated");
        mChart.setCenterTextSize(10f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(0);

        // The hole covers 58% of the radius. The transparent circle at 61% has alpha 0, so no
        // visible ring is drawn around the hole.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationEnabled(false);
        // A maximum angle of 180 with a start at 180 degrees draws a semicircle from the left edge
        // over the top, and the chart cannot be spun.
        mChart.setMaxAngle(180f);
        mChart.setRotationAngle(180f);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setEntryLabelColor(getResources().getColor(R.color.colorPrimary));
        mChart.setEntryLabelTextSize(12f);
        // A tap on a slice reaches onValueSelected, and a tap on empty space reaches
        // onNothingSelected.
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
     * Builds one slice per party in list order: the value is the parsed percent, the label is the
     * short name, and the Party is attached as entry data for onValueSelected. Percent must be
     * numeric text and color_hash a string Color.parseColor accepts, such as "#RRGGBB". For
     * example, percents "55.2", "30" and "14.8" give three slices that PercentFormatter shows as
     * percentages.
     */
    private void setData(VoteResult mVoteResult, float range) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Sized to the party count so that colors[a] is the colour of entry a.
        int[] colors = new int[mVoteResult.getPartyList().size()];

        for (int a = 0; a < (mVoteResult.getPartyList().size()); a++) {
            Party mParty = mVoteResult.getPartyList().get(a);
            PieEntry mPieEntry = new PieEntry(Float.parseFloat(mParty.getPercent()), mParty.getShort_name());
            mPieEntry.setData(mParty);
            entries.add(mPieEntry);
            colors[a] = Color.parseColor(mParty.getColor_hash());
        }

        // The recycler list shows the same party list as the chart, in the same order.
        rv_legend.setAdapter(new LegendAdapter(mVoteResult.getPartyList(), R.layout.rt_legend, mActivity));

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);
        // Values sit outside the slices on two-part connector lines that start at 80% of the slice
        // radius.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(getResources().getColor(R.color.colorPrimary));

        mChart.setData(data);

        // Clears any highlight from earlier data so no slice stays selected after a reload.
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
     * Joins the names of the chosen state, LGA and ward with ", " into the address label, for
     * example "StateX, LgaY, WardZ". The label is hidden when nothing is chosen, and the
     * polling-unit line is shown only when puName is set.
     */
    private void runAPI() {
        StringBuilder mAdd = new StringBuilder();

        if (!stateId.equals("")) {
            mAdd.append(stateName);
        }

        if (!lgaId.equals("")) {
            mAdd.append(", " + lgaName);
        }

        if (!wardId.equals("")) {
            mAdd.append(", " + wardName);
        }

        String add = mAdd.toString();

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

        if (InternetDetect.isConnected(mActivity)) {
            // Only the most specific id is sent: poll over ward over lga over state. With no
            // selection the map stays empty and the overall result is requested.
            Map<String, String> mFilter = new HashMap<>();
            if (!puId.equals("")) {
                mFilter.put("poll", puId);
            } else if (!wardId.equals("")) {
                mFilter.put("ward", wardId);
            } else if (!lgaId.equals("")) {
                mFilter.put("lga", lgaId);
            } else if (!stateId.equals("")) {
                mFilter.put("state", stateId);
            }

            if (electionType == 1) {
                // The bearer token stored in the session authorises the request, and the answer
                // returns through getResultResponse.
                mPresenter.getResultsPresidential(appSession.getKeyBearerToken(), mFilter);
            } else if (electionType == 2) {
                mPresenter.getResultsGovernor(appSession.getKeyBearerToken(), mFilter);
            } else {
                Toast.makeText(mActivity, "Election type is 0", Toast.LENGTH_SHORT).show();
            }
        } else {
            // When offline only a dialog appears, and the current chart and labels stay as they
            // were.
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolba_four_rl_back:
                mActivity.onBackPressed();
                break;
            case R.id.toolba_four_rl_filter:
                // Passes the current selection so the filter screen can start from it. isRequired
                // false lets the user choose no area.
                Intent intent = new Intent(mActivity, FilterActivity.class);
                intent.putExtra("from", "Result");
                intent.putExtra("electionType", electionType);
                intent.putExtra("isRequired", false);
                intent.putExtra("stateId", stateId);
                intent.putExtra("stateName", stateName);
                intent.putExtra("lgaId", lgaId);
                intent.putExtra("lgaName", lgaName);
                intent.putExtra("wardId", wardId);
                intent.putExtra("wardName", wardName);
                intent.putExtra("puId", puId);
                intent.putExtra("puName", puName);
                // Request code 31 must match the check in onActivityResult, or the chosen filter
                // is ignored.
                startActivityForResult(intent, 31);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.frag_view_result_tv_party_res:
                // The party result screen receives only the election type and the state id, not
                // the finer area levels.
                startActivity(new Intent(mActivity, PartyResultActivity.class).putExtra("electionType", electionType).putExtra("stateId", stateId));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);
        // Only RESULT_OK with request code 31 applies a new filter. Other OK results just hide the
        // progress bar.
        if (resultCode == Activity.RESULT_OK) {
            pb.setVisibility(View.GONE);

            if (requestCode == 31) {
                // A missing extra yields 0, which sets the generic title and makes runAPI show a
                // toast instead of sending a request.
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
        } else {
            Toast.makeText(mActivity, "Activity Result ELSE", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoader() {
        // Showing or dismissing a dialog on a finishing or destroyed activity fails, so both
        // loader methods check the activity first.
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
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void getResultResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        if (responseCode == 200) {
            try {
                JSONObject jobjRoot = new JSONObject(responseBody);
                JSONArray jArrMain = jobjRoot.getJSONArray("partyData");
                VoteResult mVoteResult = new VoteResult();

                List<Party> partyList = new ArrayList<>();
                for (int a = 0; a < jArrMain.length(); a++) {
                    JSONObject jobjMain = jArrMain.getJSONObject(a);
                    Party mParty = new Party();
                    mParty.setShort_name(jobjMain.get("short_name").toString());
                    mParty.setFull_name(jobjMain.get("full_name").toString());
                    mParty.setColor_hash(jobjMain.get("color_hash").toString());
                    // Votes are read as a long and stored as text, which is later passed to
                    // ResultActivity or the toast.
                    mParty.setVote(String.valueOf(jobjMain.getLong("vote")));
                    mParty.setPercent(jobjMain.get("percent").toString());

                    // The breakdown is stored as a JSON string only when the array is non-empty,
                    // so null tells onValueSelected to show a toast instead of opening
                    // ResultActivity.
                    if (jobjMain.has("partiesData")) {
                        JSONArray jArrParty = jobjMain.getJSONArray("partiesData");
                        if (jArrParty.length() > 0) {
                            mParty.setPartiesData(jArrParty.toString());
                        }
                    }

                    Log.e("CHECKPOINT", mParty.getPercent());
                    // Only the exact string "0" is dropped, so a party with "0.0" still gets a
                    // slice and a legend row.
                    if (!mParty.getPercent().equals("0")) {
                        partyList.add(mParty);
                    }
                }
                mVoteResult.setPartyList(partyList);

                mVoteResult.setTotalVotes(jobjRoot.getLong("totalVotes"));
                mVoteResult.setAccredited(jobjRoot.getLong("accredited"));
                mVoteResult.setValidVoters(jobjRoot.getLong("validVoters"));
                mVoteResult.setVoteSubmitedPercent(jobjRoot.get("voteSubmitedPercent").toString());

                setData(mVoteResult, 0);
                // Replaces the default centre text, for example "45.3% Result Collated" when
                // voteSubmitedPercent is "45.3".
                mChart.setCenterText(mVoteResult.getVoteSubmitedPercent() + "% Result Collated");

                // If AppConstants.format throws, the plain number is shown instead; the same
                // fallback is used for each of the three totals.
                try {
                    tv_val_votes.setText(AppConstants.format(mVoteResult.getValidVoters()));
                } catch (Exception e) {
                    tv_val_votes.setText(String.valueOf(mVoteResult.getValidVoters()));
                }

                try {
                    tv_acc_voters.setText(AppConstants.format(mVoteResult.getAccredited()));
                } catch (Exception e) {
                    tv_acc_voters.setText(String.valueOf(mVoteResult.getAccredited()));
                }

                try {
                    tv_reg_voters.setText(AppConstants.format(mVoteResult.getTotalVotes()));
                } catch (Exception e) {
                    tv_reg_voters.setText(String.valueOf(mVoteResult.getTotalVotes()));
                }
            } catch (JSONException e) {
                // After a parse failure the content is hidden and the no-data text shown. The
                // return skips the success visibility below.
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
                pb.setVisibility(View.GONE);
                AppAlertDialogs.showServerErrorDialog(mActivity);
                ll.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                return;
            }
            // Reached only after a full parse, so the content layout appears only with fresh chart
            // data.
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else if (responseCode == 204) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == 226) {
            pb.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
        } else if (responseCode == 401) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == 406) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == 500) {
            pb.setVisibility(View.GONE);
            AppAlertDialogs.showServerErrorDialog(mActivity);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            // Any other code, including non-200 success codes other than 204 and 226, shows the
            // timeout dialog.
            pb.setVisibility(View.GONE);
            AppAlertDialogs.showTimeOutDialog(mActivity);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The entry data is the Party that setData attached to each slice.
        Party mParty = (Party) e.getData();
        if (mParty.getPartiesData() != null) {
            try {
                Intent intent = new Intent(mActivity, ResultActivity.class);
                intent.putExtra("partiesData", mParty.getPartiesData());
                intent.putExtra("totalVotes", mParty.getVote());
                // The percent is formatted with df2. If parsing or formatting throws, the catch
                // below sends the raw text instead.
                intent.putExtra("percent", AppConstants.df2.format(Double.parseDouble(mParty.getPercent())));
                startActivity(intent);
            } catch (Exception es) {
                // Fall back to the unformatted percent
                Intent intent = new Intent(mActivity, ResultActivity.class);
                intent.putExtra("partiesData", mParty.getPartiesData());
                intent.putExtra("totalVotes", mParty.getVote());
                intent.putExtra("percent", mParty.getPercent());
                startActivity(intent);
            }
        } else {
            // Parties without a breakdown show their full name and vote count in a long toast.
            Toast.makeText(mActivity, "Total votes on " + mParty.getFull_name()+ " = " + mParty.getVote(), Toast.LENGTH_LONG).show();
        }
        // Redraws the chart so the tapped slice shows its highlight.
        mChart.invalidate();
    }

    @Override
    public void onNothingSelected() {

    }
}
