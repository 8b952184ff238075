/*
 * Shows the terms-of-service text fetched from the server in a scrollable TextView. onCreate
 * builds the views and asks the TermsOfServicePresenter for the text with the session's bearer
 * token, but only when a network connection is found; otherwise it shows a no-internet dialog. The
 * presenter calls showLoader and hideLoader around the request and passes the result to
 * getTermsOfServiceResp. That method reads the description field of a JSON object into the
 * TextView. The toolbar back area closes the screen.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.presenter.TermsOfServicePresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.TermsOfServiceView;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfServiceActivity extends AppCompatActivity implements TermsOfServiceView,
        View.OnClickListener {

    /**
     * Created on the first showLoader call and reused after that, so repeated requests never stack
     * dialogs.
     */
    private Dialog mDialog;

    // Presenter member
    private TermsOfServicePresenter mPresenter;

    // context member
    private Activity mActivity;

    private AppSession appSession;

    private TextView tv_title, tv;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms);
        // initialize activity member
        mActivity = TermsOfServiceActivity.this;
        // Read before the presenter call, which sends this session's bearer token.
        appSession = AppSession.getMySession(mActivity);
        // create instance of presenter
        mPresenter = new TermsOfServicePresenter(TermsOfServiceActivity.this, mActivity);
        // Initialize UI components
        initViews();
        // check for network connectivity
        if (InternetDetect.isConnected(mActivity)){
            // network connectivity found
            // make call to get Terms of Service by calling getTermsOfService presenter method
            mPresenter.getTermsOfService(appSession.getKeyBearerToken());
        } else
            // no network connectivity, so display no internet alert box
            AppAlertDialogs.showInternetDialog(mActivity);
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        rl_back.setOnClickListener(this);
        tv_title.setText("Terms of Service");
        // The movement method set below lets this TextView scroll its own content when the
        // description is longer than the view's height.
        tv = (TextView) findViewById(R.id.act_terms_tv);
        // allow scroll in TextView for long text
        tv.setMovementMethod(new ScrollingMovementMethod());
    }


    @Override
    public void showLoader() {
        // Dialog work is skipped once the activity is finishing or destroyed, because a dialog's
        // window needs a live activity.
        if(!(mActivity.isDestroyed() || mActivity.isFinishing())){
            if (mDialog == null){
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            }else if (!mDialog.isShowing()){
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        // A null dialog means showLoader never ran, so there is nothing to dismiss.
        if(!(mActivity.isDestroyed() || mActivity.isFinishing())){
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    @Override
    public void getTermsOfServiceResp(int responseCode, String response) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + response);
        // 200 sets the text and 500 shows a server-error dialog. 401 and 406 show nothing, and
        // every other code gets the time-out dialog.
        switch (responseCode){
            case 200:
                try {
                    JSONObject object = new JSONObject(response);
                    // If the description key is missing, get throws JSONException, which is only
                    // printed, and the TextView keeps its previous text. A non-string value is
                    // converted, so a number 5 is shown as "5".
                    String descripton = object.get("description").toString();
                    // update TextView
                    tv.setText(descripton);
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
        if (v.getId() == R.id.toolbar_two_rl_back){
            finish();
        }
    }
}
