/*
 * Lists the locally saved draft results and lets the user open, delete or submit each one.
 * Submitting checks that the draft is marked ready, that its media file still exists and that the
 * device is online. It then uploads the file to S3 under a key prefixed with the session key id.
 * Only after the upload reports COMPLETED is the JSON body built and handed to the presenter,
 * which answers through postResultResponse. Both that callback and the delete action remove the
 * draft from the local database and from the shared list, then ask the parent fragment to recount.
 * The loader shown before the upload is hidden by this class only when the upload fails.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.norrino.android.R;
import com.norrino.android.activity.EnterPartyVotesActivity;
import com.norrino.android.fragment.MyDraftFragment;
import com.norrino.android.model.CreateResult;
import com.norrino.android.presenter.PendingResultPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.PendingResultView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingResultAdapter extends RecyclerView.Adapter<PendingResultAdapter.RestaurantViewHolder> implements PendingResultView {

    /**
     * The caller's list is stored by reference, so every removal made here also changes the list
     * the fragment holds.
     */
    private List<CreateResult> createResultList;
    private int rowLayout;
    private Activity mActivity;
    /**
     * Created lazily by the first showLoader call and reused after that, so repeated calls never
     * stack several loader dialogs.
     */
    private Dialog mDialog;
    private DataBaseHelper dataBaseHelper;
    private PendingResultPresenter mPresenter;
    private MyDraftFragment parentFrag;
    private AppSession appSession;

    @Override
    public void showLoader() {
        // Dialog calls are skipped once the activity is finishing or destroyed, because showing a
        // window for a dead activity fails.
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
        // Guarded like showLoader, and a loader that was never created or is already hidden is
        // left alone.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null)
                if (mDialog.isShowing())
                    mDialog.dismiss();
        }
    }

    /**
     * id is the local database row of the draft and posn is its list index captured when submit
     * was tapped, so posn must still point at that draft when this runs. A 200 whose body has a
     * "Message" key counts as a duplicate and keeps the draft. A 200 body that is not JSON only
     * logs the parse error and still deletes. A 409 deletes the draft because the server already
     * holds it, while 400 keeps it. 401 and 406 do nothing, 500 shows the server error dialog and
     * every other code shows the timeout dialog.
     */
    @Override
    public void postResultResponse(int resCode, String resBody, long id, int posn) {
        Log.e("Response Code", ">>" + resCode);
        Log.e("Response Body", ">>" + resBody);
        if (resCode == 200) {
            try {
                JSONObject mainParentObj = new JSONObject(resBody);
                if (mainParentObj.has("Message")) {
                    Toast.makeText(mActivity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The database row, the list entry and the display are updated in this order, and
            // setResultCount runs last so the fragment counts after the removal.
            dataBaseHelper.deleteResult(id);
            createResultList.remove(posn);
            notifyDataSetChanged();
            AppAlertDialogs.showSuccessDailog(mActivity, "Result Submitted!");
            parentFrag.setResultCount();
        } else if (resCode == 400) {
            Toast.makeText(mActivity, "You already posted result on this level", Toast.LENGTH_SHORT).show();
        } else if (resCode == 401) {
            //Unauthorized response
        } else if (resCode == 406) {
            //Not acceptable response
        } else if (resCode == 409) {
            dataBaseHelper.deleteResult(id);
            createResultList.remove(posn);
            notifyDataSetChanged();
            Toast.makeText(mActivity, "Result is already posted at this level", Toast.LENGTH_SHORT).show();
            parentFrag.setResultCount();
        } else if (resCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    /**
     * The presenter receives this adapter as its view, which is how postResultResponse and the
     * loader methods get called back.
     */
    public PendingResultAdapter(List<CreateResult> createResultList, int rowLayout, Activity mActivity, MyDraftFragment parentFrag) {
        this.createResultList = createResultList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
        this.appSession = AppSession.getMySession(mActivity);
        this.parentFrag = parentFrag;
        this.mPresenter = new PendingResultPresenter(this, mActivity);
        this.dataBaseHelper = new DataBaseHelper(mActivity);
        // AWSMobileClient is initialised here because uploadWithTransferUtilityForImage reads its
        // configuration and credentials provider.
        AWSMobileClient.getInstance().initialize(mActivity).execute();
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_elec_type, tv_state, tv_lga, tv_ward, tv_pu, tv_add;
        ImageView iv_menu;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_elec_type = v.findViewById(R.id.rt_pend_res_tv_elec_type);
            iv_menu = v.findViewById(R.id.rt_pend_res_iv_menu);
            tv_state = v.findViewById(R.id.rt_pend_res_tv_state);
            tv_lga = v.findViewById(R.id.rt_pend_res_tv_lga);
            tv_ward = v.findViewById(R.id.rt_pend_res_tv_ward);
            tv_pu = v.findViewById(R.id.rt_pend_res_tv_pu);
            tv_add = v.findViewById(R.id.rt_pend_res_tv_add);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {
        // Type 1 shows Presidential and type 2 shows Governorship; any other value leaves whatever
        // text the recycled row last showed.
        if (createResultList.get(position).getElection_type() == 1)
            holder.tv_elec_type.setText("Presidential");
        else if (createResultList.get(position).getElection_type() == 2)
            holder.tv_elec_type.setText("Governorship");
        holder.tv_state.setText(createResultList.get(position).getState_name());
        holder.tv_lga.setText(createResultList.get(position).getLga_name());
        holder.tv_ward.setText(createResultList.get(position).getWard_name());
        holder.tv_pu.setText(createResultList.get(position).getPolling_unit_name());
        holder.tv_add.setText(computeFullAddress(createResultList.get(position)));
        // Tapping a row reopens the draft in the vote entry screen, tagged as coming from
        // PendingResult so that screen can tell an edit from a new entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, EnterPartyVotesActivity.class).putExtra("From", "PendingResult").putExtra("CreateResult", createResultList.get(position)));
            }
        });
        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(mActivity, holder.iv_menu);
                //inflating menu from xml resource
                popup.inflate(R.menu.menu_option);
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Deleting asks for confirmation first; only the Yes button touches
                            // the database and the list.
                            case R.id.menu_option_item_delete:
                                //ask before deleting the saved result
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                                builder1.setMessage("Delete this result.");
                                builder1.setCancelable(true);
                                builder1.setPositiveButton(
                                        "Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // A new helper is built here instead of using the
                                                // field; either way the row is deleted by the
                                                // draft's database id.
                                                DataBaseHelper dataBaseHelper = new DataBaseHelper(mActivity);
                                                dataBaseHelper.deleteResult(createResultList.get(position).getId());
                                                // The removal is by index, so position must still
                                                // match the row that was tapped.
                                                createResultList.remove(position);
                                                notifyDataSetChanged();
                                                parentFrag.setResultCount();
                                            }
                                        });
                                builder1.setNegativeButton(
                                        "No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                                return true;
                            // Submitting needs three checks to pass in order: the form is
                            // complete, the media file is still on disk, and the device is online.
                            case R.id.menu_option_item_submit:
                                //submit the saved result if it is complete
                                CreateResult createResult = createResultList.get(position);
                                // An isReady value other than 1 means the form is unfinished, so
                                // the user is sent back to the entry screen instead.
                                if (createResult.getIsReady() == 1) {
                                    File file = new File(createResult.getMedia_path());
                                    if (file.exists()) {
                                        if (InternetDetect.isConnected(mActivity)) {
                                            sendResultAPI(createResult, position);
                                        } else {
                                            AppAlertDialogs.showInternetDialog(mActivity);
                                        }
                                    } else {
                                        Toast.makeText(mActivity, "Media file deleted from the device", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mActivity, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                    mActivity.startActivity(new Intent(mActivity, EnterPartyVotesActivity.class).putExtra("From", "PendingResult").putExtra("CreateResult", createResultList.get(position)));
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                //displaying the popup
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return (createResultList == null) ? 0 : createResultList.size();
    }

    /**
     * The state name always comes first, and each lower level is added with " - " only when it is
     * non-empty. For example, state Lagos, LGA Ikeja and an empty ward and polling unit give
     * "Lagos - Ikeja". Each name must be non-null, since equals is called on it.
     */
    private String computeFullAddress(CreateResult result) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(result.getState_name());
        if (!(result.getLga_name().equals("")))
            stringBuilder.append(" - " + result.getLga_name());
        if (!(result.getWard_name().equals("")))
            stringBuilder.append(" - " + result.getWard_name());
        if (!(result.getPolling_unit_name().equals("")))
            stringBuilder.append(" - " + result.getPolling_unit_name());
        return stringBuilder.toString();
    }

    /**
     * The loader stays up across the whole upload and request, and the keyboard is hidden before
     * the upload starts.
     */
    private void sendResultAPI(CreateResult createResult, int posn) {
        showLoader();
        AppConstants.hideKeyboard(mActivity);
        File file = new File(createResult.getMedia_path());
        uploadWithTransferUtilityForImage(file, createResult, posn);
    }

    private void uploadWithTransferUtilityForImage(final File imageFile, final CreateResult createResult, final int position) {
        // The S3 key is the session key id, a slash and the file name, so key id 42 and photo.jpg
        // give "42/photo.jpg". This key, not a full URL, is what later goes into the "image"
        // field.
        final String imageKey = appSession.getKeyId() + "/" + imageFile.getName();
        Log.e("imageKey", imageKey);

        // A new TransferUtility is built for each upload from the configuration and credentials
        // that were set up in the constructor.
        TransferUtility transferUtility = TransferUtility.builder()
                .context(mActivity)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();
        TransferObserver uploadObserver =
                transferUtility.upload(
                        imageKey,
                        imageFile);
        // Only the COMPLETED state starts the API request; all other states are ignored here.
        uploadObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    createRequest(imageKey, createResult, position);

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // The percentage is used only for logging. For example, 512 of 2048 bytes gives
                // 25. When bytesTotal is 0 the float division gives NaN or Infinity before the int
                // cast.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            // An upload error ends the submit: a toast is shown, the loader is hidden and no
            // request is sent.
            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                Toast.makeText(mActivity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoader();
            }

        });
    }

    /**
     * Role 2 posts through postResult and role 3 through postResultByAgent. Any other role gets a
     * null body from createRequestJson and no request is sent.
     */
    private void createRequest(String imageURL, CreateResult createResult, int posn) {
        JsonObject jsonObject = createRequestJson(imageURL, createResult, appSession.getKeyRole());
        if (appSession.getKeyRole() == 2) {
            mPresenter.postResult(appSession.getKeyBearerToken(), createResult.getElection_type(), jsonObject,createResult.getId(),posn);
        } else if (appSession.getKeyRole() == 3) {
            mPresenter.postResultByAgent(appSession.getKeyBearerToken(), createResult.getElection_type(), jsonObject,createResult.getId(),posn);
        }
    }

    /**
     * The body that posts a draft result for the role (2 admin, 3 agent); AutoSynService sends it too.
     */
    public static JsonObject createRequestJson(String imageURL, CreateResult createResult, int role) {
        // The role 2 body holds a results array of party and vote pairs, a location object with
        // the four names, the accredited and valid totals, the note and the image key.
        if (role == 2) {
            JsonArray results = new JsonArray();
            JsonObject jsonObject = new JsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("state", createResult.getState_name());
            location.addProperty("lga", createResult.getLga_name());
            location.addProperty("ward", createResult.getWard_name());
            location.addProperty("pu", createResult.getPolling_unit_name());

            try {
                // parties_data must be a JSON array string of objects with "party" and "vote"
                // keys. If parsing fails, the exception is only logged and results keeps the
                // entries added before the failure.
                JSONArray jsonArray = new JSONArray(createResult.getParties_data());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String short_name = jsonObj.get("party").toString();
                    String vote = String.valueOf(jsonObj.getLong("vote"));

                    JsonObject partyData = new JsonObject();
                    partyData.addProperty("party", short_name);
                    partyData.addProperty("vote", Long.parseLong(vote));
                    results.add(partyData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonObject.add("results", results);
            jsonObject.add("location", location);
            // Long.parseLong throws NumberFormatException on empty or non-numeric counts, and
            // nothing here catches it.
            jsonObject.addProperty("accredited", Long.parseLong(createResult.getAcc_voters()));
            jsonObject.addProperty("valid", Long.parseLong(createResult.getTotal_votes()));
            jsonObject.addProperty("note", createResult.getNote());
            jsonObject.addProperty("image", imageURL);
            Log.e("JsonObject", "=" + jsonObject.toString());

            return jsonObject;
        } else if (role == 3) {
            // The level is the deepest non-empty location: polling unit 4, ward 3, LGA 2, state 1,
            // and 0 when all are empty. For example, a state and LGA with an empty ward and
            // polling unit give 2. The starting value of 2 is always overwritten by the chain
            // below.
            int level = 2;
            if (!(createResult.getPolling_unit_name()).equalsIgnoreCase(""))
                level = 4;
            else if (!(createResult.getWard_name()).equalsIgnoreCase(""))
                level = 3;
            else if (!(createResult.getLga_name()).equalsIgnoreCase(""))
                level = 2;
            else if (!(createResult.getState_name()).equalsIgnoreCase(""))
                level = 1;
            else
                level = 0;

            JsonArray results = new JsonArray();
            JsonObject jsonObject = new JsonObject();
            JsonObject location = new JsonObject();
            location.addProperty("state", createResult.getState_name());
            location.addProperty("lga", createResult.getLga_name());
            location.addProperty("ward", createResult.getWard_name());
            location.addProperty("pu", createResult.getPolling_unit_name());

            jsonObject.add("location", location);

            try {
                // Parties are parsed the same way as in the role 2 branch, with the same partial
                // result on a parse error.
                JSONArray jsonArray = new JSONArray(createResult.getParties_data());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String short_name = jsonObj.get("party").toString();
                    String vote = String.valueOf(jsonObj.getLong("vote"));

                    JsonObject partyData = new JsonObject();
                    partyData.addProperty("party", short_name);
                    partyData.addProperty("vote", Long.parseLong(vote));
                    results.add(partyData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Both branches add the same properties with the same values, so the body comes out
            // the same whatever the level.
            if (level < 4) {
                jsonObject.addProperty("result_level", level);
                jsonObject.add("results", results);
                jsonObject.addProperty("accredited", Long.parseLong(createResult.getAcc_voters()));
                jsonObject.addProperty("valid", Long.parseLong(createResult.getTotal_votes()));
                jsonObject.addProperty("note", createResult.getNote());
            } else {
                jsonObject.addProperty("result_level", level);
                jsonObject.add("results", results);
                jsonObject.addProperty("accredited", Long.parseLong(createResult.getAcc_voters()));
                jsonObject.addProperty("valid", Long.parseLong(createResult.getTotal_votes()));
                jsonObject.addProperty("note", createResult.getNote());
            }

            jsonObject.addProperty("image", imageURL);
            Log.e("JsonObject", "=" + jsonObject.toString());

            return jsonObject;
        }
        // Roles other than 2 and 3 get null, which callers must handle.
        return null;
    }

}
