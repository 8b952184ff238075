/*
 * Shows a three-column grid of sponsors fetched from the server. onCreate builds the views and
 * asks the SponsorPresenter for the list with the session's bearer token, but only when a network
 * connection is found; otherwise it shows a no-internet dialog. The presenter reports back through
 * the SponsorView callbacks. showLoader and hideLoader toggle one reused progress dialog, and
 * getSponsorsResponse turns a JSON array into Sponsors objects and hands them to a SponsorAdapter.
 * The toolbar back area closes the screen.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrino.android.R;
import com.norrino.android.adapter.SponsorAdapter;
import com.norrino.android.model.Sponsors;
import com.norrino.android.presenter.SponsorPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.SponsorView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorActivity extends AppCompatActivity implements SponsorView,
        View.OnClickListener{

    /**
     * Created on the first showLoader call and reused after that, so repeated loads show the same
     * dialog instead of stacking new ones.
     */
    private Dialog mDialog;

    // Presenter member
    private SponsorPresenter mPresenter;

    // context member
    private Activity mActivity;

    private AppSession appSession;

    private TextView tv_title;
    private RecyclerView rv;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info);
        // initialize activity member
        mActivity = SponsorActivity.this;
        // The session must be read before the presenter call below, because that call needs its
        // bearer token.
        appSession = AppSession.getMySession(mActivity);
        // create instance of presenter
        mPresenter = new SponsorPresenter(SponsorActivity.this, mActivity);
        // Initialize UI components
        initViews();
        // check for network connectivity
        if (InternetDetect.isConnected(mActivity)){
            // network connectivity found
            // make call to get Sponsors by calling getSponsors presenter method
            mPresenter.getSponsors(appSession.getKeyBearerToken());
        } else
            // no network connectivity, so display no internet alert box
            AppAlertDialogs.showInternetDialog(mActivity);
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        rl_back.setOnClickListener(this);
        tv_title.setText("Sponsors");
        rv = (RecyclerView) findViewById(R.id.act_info_rv);
        // set up grid layout to display results
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3, RecyclerView.VERTICAL, false);
        // Three columns, vertical scrolling, not reversed. Without a layout manager the
        // RecyclerView would lay out no items.
        rv.setLayoutManager(manager);
    }


    @Override
    public void showLoader() {
        // Dialog work is skipped once the activity is finishing or destroyed, because a dialog's
        // window needs a live activity.
        if(!(mActivity.isDestroyed() || mActivity.isFinishing())){
            if (mDialog == null){
                // The returned dialog is shown here and kept so that hideLoader and later
                // showLoader calls act on the same instance.
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            }else if (!mDialog.isShowing()){
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        // Same lifecycle guard as showLoader. A null dialog means showLoader never ran, so there
        // is nothing to dismiss.
        if(!(mActivity.isDestroyed() || mActivity.isFinishing())){
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    @Override
    public void getSponsorsResponse(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);
        // 200 fills the grid and 500 shows a server-error dialog. 401 and 406 show nothing, and
        // any other code, such as 404, falls to the time-out dialog.
        switch (responseCode){
            case 200:
                try {
                    JSONArray array = new JSONArray(response);
                    // An empty array leaves the grid without an adapter, so nothing is drawn. A
                    // body that is not a JSON array throws JSONException, which is only printed.
                    if (array.length() > 0){
                        Gson gson = new Gson();
                        List<Sponsors> sponsorsList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++){
                            // Each element is turned back into a string and mapped onto Sponsors
                            // by Gson. For example, an array of three objects gives a list of
                            // three Sponsors in the same order.
                            Sponsors sponsors = gson.fromJson(array.getJSONObject(i)
                                    .toString(), Sponsors.class);
                            sponsorsList.add(sponsors);
                        }
                        // update RecyclerView
                        // initialise Sponsor adapter
                        SponsorAdapter adapter = new SponsorAdapter(sponsorsList,
                                R.layout.rt_sponsor, mActivity);
                        // Any earlier adapter is replaced, so a second response redraws the grid
                        // instead of adding to it.
                        rv.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 401:
                break;
            case 406:
                break;
            case 500:
                AppAlertDialogs.showServerErrorDialog(mActivity);
                break;
            default:
                AppAlertDialogs.showTimeOutDialog(mActivity);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the toolbar back area, so that is the only view
        // handled.
        if (v.getId() == R.id.toolbar_two_rl_back){
            finish();
        }
    }
}
