/*
 * Shows a "My Results" screen with two tabs, tv_pre and tv_gov. Each tab puts a ResultFragment in
 * the container with an electionType argument: 1 for tv_pre and 2 for tv_gov. When the view is
 * created, the governor results are requested first. Only after that response parses does the
 * fragment ask for the presidential results, so the two requests always run in that order. Each
 * response is mapped with Gson into MyResult objects that replace the contents of its list. The
 * matching tab is then reloaded if its underline is visible. The two getters return these lists.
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
import com.norrino.android.model.MyResult;
import com.norrino.android.presenter.MyResultPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.MyResultView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResultsFragment extends Fragment implements View.OnClickListener, MyResultView {

    private Activity            mActivity;
    private AppSession          appSession;
    /**
     * Holds the ResultFragment most recently added by a response handler; onClick uses a local
     * variable instead.
     */
    private ResultFragment      fragment;
    private MyResultPresenter   mPresenter;

    private Dialog              mDialog;

    private TextView            tv_title, tv_pre, tv_gov;
    private RelativeLayout      rl_back;
    private View                view_event, view_result;

    /**
     * Both lists are created once and are never null. The handlers clear and refill them in place,
     * so the getters always return the same instances.
     */
    private List<MyResult>      myResultPreList = new ArrayList<>();
    private List<MyResult>      myResultGovList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new MyResultPresenter(this, mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_results, container, false);
        tv_title = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_back = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        tv_title.setText("My Results");
        rl_back.setOnClickListener(this);

        view_event = view.findViewById(R.id.frag_my_results_view_event);
        view_result = view.findViewById(R.id.frag_my_results_view_result);
        tv_pre = (TextView) view.findViewById(R.id.frag_my_results_tv_pre);
        tv_gov = (TextView) view.findViewById(R.id.frag_my_results_tv_gov);
        tv_pre.setOnClickListener(this);
        tv_gov.setOnClickListener(this);

        // Only the governor request starts here; the presidential request is sent from
        // getMyResultGovResponse.
        if (InternetDetect.isConnected(mActivity)) {
            mPresenter.getMyResultGovernor(appSession.getKeyBearerToken());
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
            case R.id.frag_my_results_tv_pre:
                fragment = new ResultFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("electionType", 1);
                // The electionType argument tells the ResultFragment which tab it serves; 1
                // matches the list filled by getMyResultPreResponse.
                fragment.setArguments(bundle1);
                view_event.setVisibility(View.VISIBLE);
                view_result.setVisibility(View.GONE);
                break;

            case R.id.frag_my_results_tv_gov:
                fragment = new ResultFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("electionType", 2);
                // 2 matches the list filled by getMyResultGovResponse.
                fragment.setArguments(bundle2);
                view_result.setVisibility(View.VISIBLE);
                view_event.setVisibility(View.GONE);
                break;

            case R.id.toolbar_three_rl_back:
                mActivity.onBackPressed();
                break;
        }

        // There is no same-class check here, so every tab tap, even on the active tab, replaces
        // the child with a new ResultFragment.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frag_my_results_fl_container, fragment);
            fragmentTransaction.commit();
        }
    }

    public List<MyResult> getPresidentialResultList() {
        return myResultPreList;
    }

    public List<MyResult> getGovernorResultList() {
        return myResultGovList;
    }

    /**
     * Skips the dialog while the activity is finishing or destroyed, and creates it only once
     * before reusing it.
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
            // Dismisses only a dialog that exists and is showing, so extra calls do nothing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void getMyResultPreResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        // Logs first, then ignores the response if the fragment is detached, because the child
        // fragment manager below needs it attached.
        if (!isAdded()) {
            return;
        }

        if (responseCode == 200) {
            try {
                // The body must be a top-level JSON array; anything else throws before the list is
                // cleared.
                JSONArray jsonArray = new JSONArray(responseBody);
                Gson gson = new Gson();

                // The list is cleared before refilling so that a repeated response does not
                // duplicate entries.
                myResultPreList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Gson maps each element's JSON fields onto MyResult.
                    MyResult myResult = gson.fromJson(jsonObject.toString(), MyResult.class);
                    myResultPreList.add(myResult);
                }

                // Rebuilds the tv_pre tab with electionType 1 only when view_event shows that tab
                // is active, so the new child reads the refreshed list.
                if (view_event.getVisibility() == View.VISIBLE) {
                    fragment = new ResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("electionType", 1);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frag_my_results_fl_container, fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }

            } catch (JSONException e) {
                // A parse error is only printed; no dialog is shown, and the list may hold the
                // items added before the failure.
                e.printStackTrace();
            }

        } else if (responseCode == 500) {
            // 500 shows the server error dialog; any other non-200 code shows the timeout dialog.
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void getMyResultGovResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);
        if (!isAdded()) {
            return;
        }

        if (responseCode == 200) {
            try {
                JSONArray jsonArray = new JSONArray(responseBody);
                Gson gson = new Gson();

                // The list is cleared before refilling, in the same way as the presidential list.
                myResultGovList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MyResult myResult = gson.fromJson(jsonObject.toString(), MyResult.class);
                    myResultGovList.add(myResult);
                }

                // Rebuilds the tv_gov tab with electionType 2 only when view_result marks it as
                // active.
                if (view_result.getVisibility() == View.VISIBLE) {
                    fragment = new ResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("electionType", 2);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frag_my_results_fl_container, fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                // Chains the presidential request only after the governor response has parsed. If
                // it fails with an error code or a JSONException, the presidential list is never
                // requested and stays as it was.
                mPresenter.getMyResultPresidential(appSession.getKeyBearerToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

}
