/*
 * Shows a result screen from three intent extras: a JSON array of parties, a vote total and a
 * percentage. onCreate reads the extras, binds the toolbar and list in initViews, then parses each
 * array element with Gson into PartyData, sorts the list by short name and hands it to
 * ResultAdapter. The summary line joins total and percent, e.g. "1200" and "45.5" give "1200
 * (45.5%)". The toolbar back area closes the screen through onClick.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.ResultAdapter;
import com.norrino.android.model.PartyData;
import com.norrino.android.util.AppSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private AppSession appSession;
    private String partiesData, totalVotes, percent;
    private TextView tv_title, tv_mess;
    private RecyclerView rv;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_res);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);

        // The extras bundle must hold all three keys, since a missing key makes toString throw a
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        partiesData = bundle.get("partiesData").toString();
        totalVotes = bundle.get("totalVotes").toString();
        percent = bundle.get("percent").toString();

        Log.e("partiesData", ">>" + partiesData);
        Log.e("totalVotes", ">>" + totalVotes);
        Log.e("percent", ">>" + percent);

        // Views must be bound before the try block, which writes to tv_mess and rv.
        initViews();

        try {
            List<PartyData> partiesDataList = new ArrayList<>();
            Gson gson = new Gson();
            // A malformed array lands in the catch, so no adapter is set and the message text
            // stays as the layout defines it.
            JSONArray jsonArray = new JSONArray(partiesData);
            for (int j = 0; j < jsonArray.length(); j++) {
                PartyData  partyData = gson.fromJson(jsonArray.getJSONObject(j).toString(), PartyData.class);
                partiesDataList.add(partyData);
            }
            // String.compareTo is case-sensitive, so "XY" sorts before "ab" because uppercase
            // letters come first.
            if (partiesDataList.size() > 0){
                Collections.sort(partiesDataList, new Comparator<PartyData>() {
                    @Override
                    public int compare(PartyData partyData1, PartyData partyData2) {
                        return partyData1.getShort_name().compareTo(partyData2.getShort_name());
                    }
                });
            }

            tv_mess.setText(totalVotes+" ("+percent+"%)");
            ResultAdapter adapter = new ResultAdapter(partiesDataList, R.layout.rt_party_data, mActivity);
            rv.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews()
    {
        tv_title = findViewById(R.id.toolbar_two_tv_title);
        rl_back = findViewById(R.id.toolbar_two_rl_back);
        tv_title.setText("Result");
        rl_back.setOnClickListener(this);

        tv_mess = findViewById(R.id.act_res_tv_mess);

        rv = findViewById(R.id.act_res_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,
                RecyclerView.VERTICAL,false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Only the back area registers this listener, so any other id falls through to default and
        // does nothing.
        switch (v.getId())
        {
            case R.id.toolbar_two_rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}
