/*
 * Signs a user in by email and password and lets them ask for a password reset. Both requests go
 * to presenters, and their results come back through the LoginView and ResetPasswordView callbacks
 * this activity implements. A tap on sign in validates the fields, checks connectivity and calls
 * the login presenter. A 200 answer stores the token and profile fields in AppSession and replaces
 * the task with HomeActivity. The forgot-password dialog sends its email to the reset presenter,
 * and a 200 reset answer closes that dialog, while both presenters share one loader dialog through
 * showLoader and hideLoader.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;
import com.norrino.android.presenter.LoginPresenter;
import com.norrino.android.presenter.ResetPasswordPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.LoginView;
import com.norrino.android.view.ResetPasswordView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginView, ResetPasswordView {

    private Activity mActivity;
    private AppSession appSession;
    /**
     * Loader dialog, built on the first showLoader call and reused by every later call.
     */
    private Dialog mDialog;
    /**
     * Holds the forgot-password dialog opened last so resetPassResponse can close it after a
     * successful reset; each opening replaces it.
     */
    private Dialog forgotPassDialog;

    private LoginPresenter mPresenter;
    private ResetPasswordPresenter mResetPresenter;

    private EditText et_email, et_pass;
    private TextView tv_sign_in, tv_forgot_pass, tv_sign_up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        // Both presenters get this activity as their view, so their results arrive in
        // loginResponse and resetPassResponse.
        mPresenter = new LoginPresenter(this, mActivity);
        mResetPresenter = new ResetPasswordPresenter(this, mActivity);

        // Runs after setContentView, since findViewById only finds the views once the layout is
        // inflated.
        initViews();
    }

    private void initViews() {
        et_email = findViewById(R.id.act_login_et_email);
        et_pass = findViewById(R.id.act_login_et_pass);
        tv_sign_in = findViewById(R.id.act_login_tv_sign_in);
        tv_forgot_pass = findViewById(R.id.act_login_tv_forgot_pass);
        tv_sign_up = findViewById(R.id.act_login_tv_sign_up);

        // One listener serves all three views; onClick branches on the view id.
        tv_sign_in.setOnClickListener(this);
        tv_forgot_pass.setOnClickListener(this);
        tv_sign_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_login_tv_sign_in:
                // Validation runs before the connectivity check, so an empty or malformed field is
                // reported even when offline.
                if (checkValidation()) {
                    if (InternetDetect.isConnected(mActivity)) {
                        AppConstants.hideKeyboard(mActivity);
                        // the app has no push service, so the device token is empty
                        mPresenter.doLogin(et_email.getText().toString().trim().toLowerCase(),
                                et_pass.getText().toString().trim(),
                                getAndroidId(), "", "android");
                    } else {
                        AppAlertDialogs.showInternetDialog(mActivity);
                    }
                }
                break;

            case R.id.act_login_tv_forgot_pass:
                showForgotPassDialog();
                break;

            case R.id.act_login_tv_sign_up:
                startActivity(new Intent(mActivity, SignUpOneActivity.class));
                break;
        }
    }

    /**
     * Returns the device's ANDROID_ID for the login call, falling back to an empty string when
     * Settings returns null, so the presenter never gets null.
     */
    private String getAndroidId() {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Checks in order: email present, email format, password present. The first failure shows its
     * toast and returns false, so each tap shows at most one message. The password is only checked
     * for being blank after trimming.
     */
    private boolean checkValidation() {
        if (et_email.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Please enter email", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!AppConstants.isValidEmail(et_email.getText().toString().trim())) {
            Toast.makeText(mActivity, "Please enter valid email", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (et_pass.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Please enter password", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // Forgot password: asks for the email and sends it to resetPassword
    private void showForgotPassDialog() {
        // A new dialog is built on every tap and stored in the field, so resetPassResponse
        // dismisses the one opened last.
        forgotPassDialog = new Dialog(mActivity);
        forgotPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPassDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        forgotPassDialog.setContentView(R.layout.dialog_forgot_pass);

        // Copies the window's current attributes and changes only the size, so the dialog spans
        // the screen width and is as tall as its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = forgotPassDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final EditText et_forgot_email = forgotPassDialog.findViewById(R.id.dialog_forgot_pass_et_email);
        TextView tv_cancel = forgotPassDialog.findViewById(R.id.dialog_forgot_pass_tv_cancel);
        TextView tv_send = forgotPassDialog.findViewById(R.id.dialog_forgot_pass_tv_send);

        // Prefills the reset email with whatever is typed in the login field, trimmed.
        et_forgot_email.setText(et_email.getText().toString().trim());

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same email checks as checkValidation. A valid address is lowercased before the
                // reset request, and an empty or invalid entry keeps the dialog open with a toast.
                String email = et_forgot_email.getText().toString().trim();
                if (email.equals("")) {
                    Toast.makeText(mActivity, "Please enter email", Toast.LENGTH_SHORT).show();
                } else if (!AppConstants.isValidEmail(email)) {
                    Toast.makeText(mActivity, "Please enter valid email", Toast.LENGTH_SHORT).show();
                } else if (InternetDetect.isConnected(mActivity)) {
                    mResetPresenter.resetPassword(email.toLowerCase());
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassDialog.dismiss();
            }
        });

        forgotPassDialog.show();
    }

    @Override
    public void showLoader() {
        // Skips when the activity is finishing or destroyed, since a dialog cannot be shown on a
        // window that is going away. Otherwise it builds the loader once and only reshows it when
        // hidden, so repeated calls never stack dialogs.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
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
        // Same lifecycle guard; it dismisses only a loader that exists and is showing.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void loginResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode); // the body holds the token: it stays out of the log

        if (responseCode == 200) {
            try {
                // The token is read from the top level and the profile from the data object.
                // getString and getInt throw when token, _id or role are missing, which skips the
                // redirect and shows the server error dialog. Names and email use optString and
                // default to an empty string.
                JSONObject mJsonObject = new JSONObject(responseBody);
                JSONObject data = mJsonObject.getJSONObject("data");

                appSession.setKeyBearerToken(mJsonObject.getString("token"));
                appSession.setKeyId(data.getString("_id"));
                appSession.setKeyRole(data.getInt("role"));
                appSession.setKeyFirstname(data.optString("first_name"));
                appSession.setKeyLastname(data.optString("last_name"));
                appSession.setKeyEmail(data.optString("email"));
                // The logged-in flag is set only after every field above is stored.
                appSession.setLoggedIn(true);

                Intent intent = new Intent(mActivity, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops this activity and any others from the back stack,
                // so Back from HomeActivity does not return to the login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                AppAlertDialogs.showServerErrorDialog(mActivity);
            }
        } else if (responseCode == 400 || responseCode == 401) {
            // The server's message is shown as a toast, and the fields stay as typed so they can
            // be corrected.
            showServerMessage(responseBody);
        } else if (responseCode == 406) {
            // 406 is deliberately ignored
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void resetPassResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == 200) {
            showServerMessage(responseBody);
            // The dialog closes only on success. On 400, 401 or 404 it stays open with the message
            // shown, so the email can be corrected and sent again.
            if (forgotPassDialog != null && forgotPassDialog.isShowing()) {
                forgotPassDialog.dismiss();
            }
        } else if (responseCode == 400 || responseCode == 401 || responseCode == 404) {
            showServerMessage(responseBody);
        } else if (responseCode == 406) {
            // 406 is deliberately ignored
        } else if (responseCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    // Shows the "message" of a server answer as a toast
    private void showServerMessage(String responseBody) {
        try {
            JSONObject mJsonObject = new JSONObject(responseBody);
            // get(...).toString() shows the value even when it is not a string, such as a number.
            // A body that is not JSON or lacks message is caught and shows no toast.
            String message = mJsonObject.get("message").toString();
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
