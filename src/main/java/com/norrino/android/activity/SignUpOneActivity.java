/*
 * Collects a first and last name on the first sign-up screen and passes them, trimmed, to
 * SignUpTwoActivity once both are non-blank. onCreate inflates the layout and wires the next
 * button to onClick, which runs checkValidation before building the Intent with "first_name" and
 * "last_name" extras.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrino.android.R;

public class SignUpOneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Context for Toasts and the Intent; it is set in onCreate before any click can arrive.
     */
    private Activity mActivity;

    private EditText et_fname, et_lname;
    private TextView tv_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_up_one);
        mActivity = this;

        initViews();
    }

    private void initViews() {
        et_fname = findViewById(R.id.act_sign_up_one_et_fname);
        et_lname = findViewById(R.id.act_sign_up_one_et_lname);
        tv_next = findViewById(R.id.act_sign_up_one_tv_next);

        tv_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the next button is registered, so any other view id does nothing.
            case R.id.act_sign_up_one_tv_next:
                if (checkValidation()) {
                    Intent mIntent = new Intent(mActivity, SignUpTwoActivity.class);
                    mIntent.putExtra("first_name", et_fname.getText().toString().trim());
                    mIntent.putExtra("last_name", et_lname.getText().toString().trim());
                    startActivity(mIntent);
                }
                break;
        }
    }

    /**
     * The first name is checked before the last, so with both blank only "Enter First Name" shows;
     * a name of only spaces counts as blank because it is trimmed first.
     */
    private boolean checkValidation() {

        if (et_fname.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Enter First Name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (et_lname.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, "Enter Last Name", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
