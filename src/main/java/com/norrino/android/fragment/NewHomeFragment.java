/*
 * Shows the home dashboard as a grid of cards, each leading to another screen. onCreate caches the
 * host activity and the session, and onCreateView inflates the cards, points all of them at this
 * fragment as click listener and hides three of them for session role 2. onClick tells cards apart
 * by view id and does one of three things: starts an activity, shows the logout dialog, or creates
 * a fragment that HomeActivity.pushFragment displays. onCreate must run before onCreateView
 * because the role check reads appSession, and the host must be a HomeActivity for the fragment
 * cases.
 */
package com.norrino.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.norrino.android.R;
import com.norrino.android.activity.FilterActivity;
import com.norrino.android.activity.HomeActivity;
import com.norrino.android.activity.ReportIncidentActivity;
import com.norrino.android.activity.SponsorActivity;
import com.norrino.android.activity.TermsOfServiceActivity;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;

public class NewHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreate; it is used to build intents, to run the slide transition
     * and, cast to HomeActivity, to push child fragments.
     */
    private Activity mActivity;
    /**
     * Session from AppSession.getMySession; its role decides which cards are visible, and it is
     * handed to the logout dialog.
     */
    private AppSession appSession;
    private CardView ll_view_res;


    private CardView ll_my_results;


    private CardView ll_my_incident;

    private CardView ll_my_drafts;
    private TextView tv_draft_count;


    private CardView ll_send_res;
    private CardView ll_repo_inci;
    private CardView ll_view_inci;
    private CardView ll_sponsors;
    private CardView ll_terms;
    private CardView ll_logout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Must be set before onCreateView, which calls appSession.getKeyRole() while building the
        // view.
        appSession = AppSession.getMySession(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_new_home, container, false);

        ll_view_res = (CardView) view.findViewById(R.id.layout_nav_ll_view_res);

        ll_my_results = (CardView) view.findViewById(R.id.layout_nav_ll_my_results);

        ll_my_incident = (CardView) view.findViewById(R.id.layout_nav_ll_my_incident);
        ll_my_drafts = (CardView) view.findViewById(R.id.layout_nav_ll_my_drafts);
        ll_send_res = (CardView) view.findViewById(R.id.layout_nav_ll_send_res);
        ll_repo_inci = (CardView) view.findViewById(R.id.layout_nav_ll_repo_inci);
        ll_view_inci = (CardView) view.findViewById(R.id.layout_nav_ll_view_inci);
        ll_sponsors = (CardView) view.findViewById(R.id.layout_nav_ll_sponsors);
        ll_terms = (CardView) view.findViewById(R.id.layout_nav_ll_terms);
        ll_logout = (CardView) view.findViewById(R.id.layout_nav_ll_logout);
        tv_draft_count = (TextView) view.findViewById(R.id.layout_nav_tv_draft_count);


        // All ten cards share this fragment as listener, so onClick needs a case for each of their
        // ids.
        ll_view_res.setOnClickListener(this);
        ll_my_incident.setOnClickListener(this);
        ll_my_results.setOnClickListener(this);
        ll_my_drafts.setOnClickListener(this);
        ll_send_res.setOnClickListener(this);
        ll_repo_inci.setOnClickListener(this);
        ll_view_inci.setOnClickListener(this);
        ll_sponsors.setOnClickListener(this);
        ll_terms.setOnClickListener(this);
        ll_logout.setOnClickListener(this);

        // For role 2 the view-results, view-incidents and my-results cards are set GONE, which
        // removes them from layout so the remaining cards close up; every other role keeps all
        // cards visible.
        if (appSession.getKeyRole() == 2) {
            ll_view_res.setVisibility(View.GONE);
            ll_view_inci.setVisibility(View.GONE);
            ll_my_results.setVisibility(View.GONE);
        } else if (appSession.getKeyRole() == 3) {


        }

        return view;
    }



    @Override
    public void onClick(View view) {
        // frag stays null in the cases that start an activity or show a dialog, so only the
        // fragment cases reach pushFragment below.
        Fragment frag = null;
        switch (view.getId()) {
            case R.id.layout_nav_ll_view_res:
                // Results are viewed through FilterActivity, launched with from "Result",
                // electionType 0 and isRequired false as extras.
                Intent intent1 = new Intent(mActivity, FilterActivity.class);
                intent1.putExtra("from", "Result");
                intent1.putExtra("electionType", 0);
                intent1.putExtra("isRequired", false);
                startActivity(intent1);
                // Called right after startActivity so the slide-left animations replace the
                // default transition; no other card gets this animation.
                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            case R.id.layout_nav_ll_my_results:
                frag = new MyResultsFragment();
                break;

            case R.id.layout_nav_ll_my_incident:
                frag = new MyReportsFragment();
                break;

            case R.id.layout_nav_ll_my_drafts:
                frag = new MyDraftFragment();
                break;


            case R.id.layout_nav_ll_send_res:
                frag = new SendResultFragment();
                break;

            case R.id.layout_nav_ll_repo_inci:
                startActivity(new Intent(mActivity, ReportIncidentActivity.class));
                break;

            case R.id.layout_nav_ll_view_inci:
                frag = new ViewIncidentFragment();
                break;

            case R.id.layout_nav_ll_sponsors:
                startActivity(new Intent(mActivity, SponsorActivity.class));
                break;

            case R.id.layout_nav_ll_terms:
                startActivity(new Intent(mActivity, TermsOfServiceActivity.class));
                break;

            case R.id.layout_nav_ll_logout:
                // Logout is handed to AppAlertDialogs together with the session; this fragment
                // does nothing else for it.
                AppAlertDialogs.showLogoutDialog(mActivity, appSession);
                break;
        }
        // The cast means the host must be a HomeActivity; any other host throws ClassCastException
        // on the first fragment card tapped.
        if (frag != null)
            ((HomeActivity) mActivity).pushFragment(frag);
    }


}
