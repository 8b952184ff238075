/*
 * Lists draft events saved on the device and shows each one's type and place. A tap opens a draft
 * for editing, and a popup menu offers delete and submit. Submitting a complete draft uploads its
 * media to S3 through the static uploadIncidentMedia and upload helpers, builds the report body
 * with createRequestJson, and sends it through PendingReportPresenter. That result comes back to
 * reportIncidentResponse. A successful report or a confirmed delete removes the draft from
 * DataBaseHelper and from the shared list, then asks the parent fragment to refresh its count.
 */
package com.norrino.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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
import com.norrino.android.activity.ReportIncidentActivity;
import com.norrino.android.fragment.MyDraftFragment;
import com.norrino.android.model.CreateIncident;
import com.norrino.android.presenter.PendingReportPresenter;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppConstants;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.DataBaseHelper;
import com.norrino.android.util.GPSTracker;
import com.norrino.android.util.InternetDetect;
import com.norrino.android.view.PendingReportView;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingEventAdapter extends RecyclerView.Adapter<PendingEventAdapter.RestaurantViewHolder> implements PendingReportView {

    /**
     * The caller's list, edited in place on delete and on a successful submit; rows are bound to
     * it by position.
     */
    private List<CreateIncident> createIncidentList;
    private int rowLayout;
    private Activity mActivity;
    /**
     * Loader dialog, built on the first showLoader call and reused by every later call.
     */
    private Dialog mDialog;
    private DataBaseHelper dataBaseHelper;
    private PendingReportPresenter mPresenter;
    /**
     * May be null; every use checks it before calling setReportCount.
     */
    private MyDraftFragment parentFrag;
    private AppSession appSession;

    /**
     * Gets the report request of a draft event once its media is uploaded (see uploadIncidentMedia).
     */
    public interface IncidentUploadListener {
        void onUploaded(JsonObject request);

        void onUploadError();
    }

    @Override
    public void showLoader() {
        // Skips when the activity is finishing or destroyed, and otherwise builds the loader once
        // and reshows it only if hidden, so calls never stack dialogs.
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
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null)
                if (mDialog.isShowing())
                    mDialog.dismiss();
        }
    }

    @Override
    public void reportIncidentResponse(int resCode, String resBody, long id, int posn) {
        Log.e("Response Code", ">>" + resCode);
        Log.e("Response Body", ">>" + resBody);
        if (resCode == 200) {
            // Deletes the database row by its id first. It then drops the list entry only if posn
            // still falls inside the list, since the list may have shrunk while the upload and
            // request ran.
            dataBaseHelper.deleteIncident(id);
            if (posn >= 0 && posn < createIncidentList.size()) {
                createIncidentList.remove(posn);
            }
            notifyDataSetChanged();
            if (parentFrag != null) parentFrag.setReportCount();
            AppAlertDialogs.showSuccessDailog(mActivity, "Event Submitted!");
        } else if (resCode == 400) {
            try {
                // A 400 body's message goes to a toast; a body that is not JSON or lacks message
                // is caught and shows nothing.
                Toast.makeText(mActivity, new JSONObject(resBody).get("message").toString(), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resCode == 401) {
            //Unauthorized response
        } else if (resCode == 406) {
            //Not acceptable response
        } else if (resCode == 500) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    public PendingEventAdapter(List<CreateIncident> createIncidentList, int rowLayout, Activity mActivity, MyDraftFragment parentFrag) {
        this.createIncidentList = createIncidentList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
        this.appSession = AppSession.getMySession(mActivity);
        this.parentFrag = parentFrag;
        this.mPresenter = new PendingReportPresenter(this, mActivity);
        this.dataBaseHelper = new DataBaseHelper(mActivity);
        // Starts AWSMobileClient with this activity. upload reads the client's configuration and
        // credentials provider, so this must happen before any submit.
        AWSMobileClient.getInstance().initialize(mActivity).execute();
    }

    /**
     * Holds the row's type text, place text and menu icon, looked up once per inflated row.
     */
    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_inc_type, tv_add;
        ImageView iv_menu;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_inc_type = v.findViewById(R.id.rt_pend_rep_tv_inc_type);
            tv_add = v.findViewById(R.id.rt_pend_rep_tv_add);
            iv_menu = v.findViewById(R.id.rt_pend_rep_iv_menu);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates the row layout given to the constructor, using the parent only for layout
        // parameters without attaching to it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, int position) {
        CreateIncident createIncident = createIncidentList.get(position);
        // The row shows the most specific type name and the place path built by
        // computeFullAddress.
        holder.tv_inc_type.setText(computeIncidentType(createIncident));
        holder.tv_add.setText(computeFullAddress(createIncident));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position at tap time, so the tap opens the
                // draft now in that row even after earlier rows were removed.
                openDraft(createIncidentList.get(holder.getAdapterPosition()));
            }
        });
        holder.iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the menu icon is tapped and reused by both menu actions, including the
                // delete confirmation, which runs later.
                final int position = holder.getAdapterPosition();
                //creating a popup menu
                PopupMenu popup = new PopupMenu(mActivity, holder.iv_menu);
                //inflating menu from xml resource
                popup.inflate(R.menu.menu_option);
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_option_item_delete:
                                //ask before deleting the saved event
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
                                builder1.setMessage("Delete this event.");
                                builder1.setCancelable(true);
                                builder1.setPositiveButton(
                                        "Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Removes the database row by the draft's id, then
                                                // the list entry at the same position, and redraws
                                                // every row so later positions rebind.
                                                dataBaseHelper.deleteIncident(createIncidentList.get(position).getId());
                                                createIncidentList.remove(position);
                                                notifyDataSetChanged();
                                                if (parentFrag != null) parentFrag.setReportCount();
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
                            case R.id.menu_option_item_submit:
                                //submit the saved event if it is complete
                                CreateIncident createIncident = createIncidentList.get(position);
                                // Submitting needs three things in turn: the draft marked ready
                                // (getIsReady() == 1), a media path whose file still exists, and a
                                // connection. A draft that is not ready is opened so it can be
                                // completed.
                                if (createIncident.getIsReady() == 1) {
                                    if (createIncident.getMedia_path() != null && new File(createIncident.getMedia_path()).exists()) {
                                        if (InternetDetect.isConnected(mActivity)) {
                                            reportIncidentAPI(createIncident, position);
                                        } else {
                                            AppAlertDialogs.showInternetDialog(mActivity);
                                        }
                                    } else {
                                        Toast.makeText(mActivity, "Media file deleted from the device", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mActivity, "Please complete the form first", Toast.LENGTH_SHORT).show();
                                    openDraft(createIncident);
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
        // A null list counts as empty.
        return (createIncidentList == null) ? 0 : createIncidentList.size();
    }

    // ReportIncidentActivity restores the draft from these extras
    private void openDraft(CreateIncident createIncident) {
        mActivity.startActivity(new Intent(mActivity, ReportIncidentActivity.class)
                .putExtra("From", "UnsavedIncident")
                .putExtra("CreateIncident", createIncident));
    }

    /**
     * Prefers the sub-type name, then the type name, skipping null or empty ones; with neither
     * set, the row shows a placeholder.
     */
    private String computeIncidentType(CreateIncident incident) {
        if (incident.getSub_inc_type_name() != null && !incident.getSub_inc_type_name().equals(""))
            return incident.getSub_inc_type_name();
        if (incident.getInc_type_name() != null && !incident.getInc_type_name().equals(""))
            return incident.getInc_type_name();
        return "Event type not selected";
    }

    /**
     * Builds the place from state down to polling unit, joining each non-empty level with " - ".
     * For example, state "S1", lga "L2", an empty ward and unit "P3" give "S1 - L2 - P3". Without
     * a state the place counts as unset, even if lower levels are filled.
     */
    private String computeFullAddress(CreateIncident incident) {
        if (incident.getState_name() == null || incident.getState_name().equals(""))
            return "Place not selected";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(incident.getState_name());
        if (incident.getLga_name() != null && !incident.getLga_name().equals(""))
            stringBuilder.append(" - " + incident.getLga_name());
        if (incident.getWard_name() != null && !incident.getWard_name().equals(""))
            stringBuilder.append(" - " + incident.getWard_name());
        if (incident.getPu_name() != null && !incident.getPu_name().equals(""))
            stringBuilder.append(" - " + incident.getPu_name());
        return stringBuilder.toString();
    }

    private void reportIncidentAPI(final CreateIncident createIncident, final int posn) {
        // The loader stays up through the media upload, and the error callback hides it. On
        // success, the draft's database id and list position go to the presenter so
        // reportIncidentResponse can remove that draft.
        showLoader();
        AppConstants.hideKeyboard(mActivity);
        uploadIncidentMedia(mActivity, createIncident, new IncidentUploadListener() {
            @Override
            public void onUploaded(JsonObject request) {
                mPresenter.reportIncident(appSession.getKeyBearerToken(), request, createIncident.getId(), posn);
            }

            @Override
            public void onUploadError() {
                Toast.makeText(mActivity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                hideLoader();
            }
        });
    }

    /**
     * Uploads a draft event's media as ReportIncidentActivity does (an image; for a video, its thumbnail
     * as the image, then the video) and hands the report request to the listener. It uses no views of
     * the adapter, so AutoSynService sends ready drafts with it too (after AWSMobileClient's initialize).
     */
    public static void uploadIncidentMedia(final Context context, final CreateIncident createIncident,
                                           final IncidentUploadListener listener) {
        // Each file is stored under a key of the signed-in user's id and the file name, such as
        // "u1/clip.mp4" for user u1 and /path/clip.mp4. getMedia_path() must not be null here,
        // since File rejects a null path.
        final String userId = AppSession.getMySession(context).getKeyId();
        final File mediaFile = new File(createIncident.getMedia_path());
        final String mediaKey = userId + "/" + mediaFile.getName();

        // A video needs a frame from its file for the image field. createVideoThumbnail may return
        // null or throw, and both cases leave thumbnail null.
        if (createIncident.getMedia_type() == AppConstants.VIDEO) {
            Bitmap thumbnail = null;
            try {
                thumbnail = ThumbnailUtils.createVideoThumbnail(mediaFile.getPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (thumbnail == null) {
                // no frame to show: the video goes without a thumbnail
                upload(context, mediaKey, mediaFile, listener, new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploaded(createRequestJson(createIncident, "", mediaKey, context));
                    }
                });
                return;
            }
            // AppConstants writes the thumbnail to a file, which is uploaded first; only its
            // completion starts the video upload. So onUploaded fires after both files are stored,
            // and a failure in either goes to onUploadError.
            File imageFile = new File(AppConstants.createImageFromBitmap(thumbnail));
            final String imageKey = userId + "/" + imageFile.getName();
            upload(context, imageKey, imageFile, listener, new Runnable() {
                @Override
                public void run() {
                    upload(context, mediaKey, mediaFile, listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploaded(createRequestJson(createIncident, imageKey, mediaKey, context));
                        }
                    });
                }
            });
        } else {
            // Any other media type is sent as the image, with an empty video key.
            upload(context, mediaKey, mediaFile, listener, new Runnable() {
                @Override
                public void run() {
                    listener.onUploaded(createRequestJson(createIncident, mediaKey, "", context));
                }
            });
        }
    }

    /**
     * Uploads one file under its key, then runs onCompleted; a failure goes to the listener's onUploadError.
     */
    public static void upload(Context context, String key, File file, final IncidentUploadListener listener,
                               final Runnable onCompleted) {
        Log.e("uploadKey", "" + key);
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(context.getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        // Each call builds its own TransferUtility from the started AWSMobileClient. upload(key,
        // file) queues the transfer, and the listener receives its state changes.
        TransferObserver uploadObserver = transferUtility.upload(key, file);
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED moves on; other states such as waiting or in progress are
                // ignored, and failures arrive through onError.
                if (TransferState.COMPLETED == state) {
                    onCompleted.run();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Progress is logged as a whole percentage: 512 of 2048 bytes gives 25.0, cast
                // down to 25.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;

                Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failure reports to the listener and does not run onCompleted, so a chained
                // upload stops at this file.
                listener.onUploadError();
            }
        });
    }

    /**
     * The body that reports a draft event, with the keys of ReportIncidentActivity's request; the auto
     * sync service sends it too. The context is for GPSTracker's lat/lon.
     */
    public static JsonObject createRequestJson(CreateIncident createIncident, String imageKey, String videoKey, Context context) {
        // Coordinates default to the text "0.0" when the tracker cannot get a location; otherwise
        // the tracker's values are sent as text.
        GPSTracker gpsTracker = new GPSTracker(context);
        String latitude = "0.0", longitude = "0.0";
        if (gpsTracker.canGetLocation()) {
            latitude = String.valueOf(gpsTracker.getLatitude());
            longitude = String.valueOf(gpsTracker.getLongitude());
        }
        JsonObject object = new JsonObject();
        // Type and place fields are copied from the draft as stored. The note is trimmed, a null
        // note becomes an empty string, and the anonymous flag is sent as text.
        object.addProperty("incident_type", createIncident.getInc_type_id());
        object.addProperty("sub_categorie_id", createIncident.getSub_inc_type_id());
        object.addProperty("state", createIncident.getState_name());
        object.addProperty("lga", createIncident.getLga_name());
        object.addProperty("ward", createIncident.getWard_name());
        object.addProperty("polling_unit", createIncident.getPu_name());
        object.addProperty("description", createIncident.getNote() == null ? "" : createIncident.getNote().trim());
        object.addProperty("isAnonymous", String.valueOf(createIncident.getIsAnnonymous()));
        // An image draft fills only image. A video fills video and, when a thumbnail exists, image
        // too; the unused key is an empty string.
        object.addProperty("image", imageKey);
        object.addProperty("video", videoKey);
        object.addProperty("lat", latitude);
        object.addProperty("lon", longitude);
        Log.e("Object", "" + object.toString());
        return object;
    }
}
