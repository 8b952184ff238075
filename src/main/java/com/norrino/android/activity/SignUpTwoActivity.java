/*
 * Second sign-up step. It takes the first and last name passed as extras by the previous screen
 * and collects email, mobile, password and confirmation. checkValidation tests these in a fixed
 * order and reports only the first failure, as a toast. When input is valid and a connection
 * exists, SignUpPresenter performs the registration. The presenter calls back
 * showLoader/hideLoader, and the result arrives in signUpResponse. There, 200 opens the login
 * screen, 400 shows the server's message, 500 shows a server-error dialog, and any other code
 * except 406 shows a timeout dialog.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.presenter.SignUpPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.SignUpView;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTwoActivity extends AppCompatActivity implements View.OnClickListener, SignUpView {

    private Activity mActivity;
    private Dialog mDialog;
    private SignUpPresenter mPresenter;

    private EditText et_email, et_mobile, et_pass, et_conf_pass;
    private TextView tv_sign_up;

    /**
     * Filled from the intent extras in onCreate and sent unchanged with the sign-up request.
     */
    private String first_name = "", last_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_up_two);
        mActivity = this;
        mPresenter = new SignUpPresenter(this,mActivity);

        Bundle bundle = getIntent().getExtras();
        // Extras are read through toString, so any stored type is turned into its string form.
        first_name = bundle.get("first_name").toString();
        last_name = bundle.get("last_name").toString();

        initViews();
    }

    private void initViews() {

        et_email = findViewById(R.id.act_sign_up_two_et_email);
        et_mobile = findViewById(R.id.act_sign_up_two_et_mobile);
        et_pass = findViewById(R.id.act_sign_up_two_et_pass);
        et_conf_pass = findViewById(R.id.act_sign_up_two_et_conf_pass);
        tv_sign_up = findViewById(R.id.act_sign_up_two_tv_sign_up);

        tv_sign_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.act_sign_up_two_tv_sign_up:

                if (checkValidation()) {

                    if (InternetDetect.isConnected(mActivity)) {

                        mPresenter.doSignUp(first_name, last_name, "",
                                et_email.getText().toString().trim().toLowerCase(),
                                et_mobile.getText().toString().trim(),
                                et_pass.getText().toString().trim());

                    } else {
                        // Without a connection no request is made; the user only sees the internet
                        // dialog.
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }

                }

                break;
        }

    }

    private boolean checkValidation() {

        // This check uses the untrimmed text, so a whitespace-only email passes it. Such input is
        // left to isValidEmail, which receives the trimmed text.
        if (et_email.getText().toString().equals("")) {
            Toast.makeText(mActivity, "Enter Email Address", Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean isEmail = AppConstants.isValidEmail(et_email.getText().toString().trim());
        if (!isEmail) {
            Toast.makeText(mActivity, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_mobile.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_pass.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Enter Password", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_conf_pass.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Confirm Password", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The passwords are compared after trimming, so "abc " and "abc" count as a match. This is
        // consistent with the trimmed password that is sent.
        if (!et_pass.getText().toString().trim().equals(et_conf_pass.getText().toString().trim())) {
            Toast.makeText(mActivity, "Password does not match", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * For each index i, links[i] gets clickableSpans[i] across the first place that text occurs in
     * the view. With the text "Accept Terms" and the link "Terms", indexOf gives 7 and the span
     * covers 7 to 12. clickableSpans must hold at least links.length entries. The
     * LinkMovementMethod is what lets taps reach the spans, and the transparent highlight hides
     * the tap colour.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void showLoader() {
        // The same dialog is reused across calls, and nothing is shown once the activity is
        // finishing or destroyed.
        if ((!mActivity.isDestroyed()) && (!mActivity.isFinishing())) {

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
        if ((!mActivity.isDestroyed()) && (!mActivity.isFinishing())) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void signUpResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            Toast.makeText(mActivity, "Registration Successful", Toast.LENGTH_SHORT).show();
            // Login is opened and this screen is finished, so back does not return to the
            // filled-in form.
            startActivity(new Intent(mActivity,LoginActivity.class));
            finish();
        }else if (responseCode == 400) {
            try {
                JSONObject mJsonObject = new JSONObject(responseBody);
                // The server's "message" field is shown. If the body is not JSON or lacks that
                // field, the exception is logged and no toast appears.
                String message = mJsonObject.get("message").toString();
                Toast.makeText(mActivity, "Error " + message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (responseCode == 406) {
            // 406 is deliberately ignored
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            // Any code not handled above, including failure codes from the presenter, is reported
            // as a timeout.
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

}
