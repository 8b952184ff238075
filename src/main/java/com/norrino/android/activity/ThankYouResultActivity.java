/*
 * Confirmation screen with a Home button that restarts the task at HomeActivity. If it is launched
 * with an "sms" extra, it opens a messaging app with that text and a fixed recipient already
 * filled in, then finishes. If the extra is absent, or no app can handle the intent, the screen
 * stays open and waits for Home.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;

public class ThankYouResultActivity extends AppCompatActivity implements View.OnClickListener {

    // context member
    private Activity mActivity;

    private Button bt_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_thk_you_res);
        // initialize activity member
        mActivity = ThankYouResultActivity.this;
        // Initialize UI components
        initViews();
        // Extras are null when the launching intent carried none, so that case is checked before
        // the key lookup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            if (bundle.containsKey("sms")){
                // create sms intent
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The type targets messaging apps. address and sms_body are the extras those apps
                // read for the recipient and the message text.
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address","+2340000000000");
                // toString accepts any stored type, so an Integer 42 is sent as the text "42".
                intent.putExtra("sms_body",bundle.get("sms").toString());
                try {
                    startActivity(intent);
                    // finish is called only after startActivity succeeds, so on failure the user
                    // stays here and sees the toast.
                    finish();
                }
                catch(ActivityNotFoundException ex) {
                    Toast.makeText(this, "No message application found.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void initViews() {
        bt_home = (Button) findViewById(R.id.act_thk_you_res_bt_home);
        bt_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_thk_you_res_bt_home){
            // navigate to Home page
            Intent intent = new Intent(mActivity, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task, so HomeActivity becomes
            // its only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
