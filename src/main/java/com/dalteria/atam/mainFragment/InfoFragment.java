package com.dalteria.atam.mainFragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.AdvertisingActivity;
import com.dalteria.atam.activity.AssistanceActivity;
import com.dalteria.atam.activity.GenericWebViewActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.model.Info;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.RecyclerViewUtils.DividerItemDecoration;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.adapters.InfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment {

    /**
     * The adapter is given this same list object, and prepareInfoList refills it each time the
     * view is created.
     */
    private List<Info> infoList = new ArrayList<>();
    private ImageView logo;
    private TextView copyright;
    private RecyclerView recycler;
    /**
     * Set in onCreate, which runs before onCreateView and the click handlers that read versionName
     * from it.
     */
    private PackageInfo packageInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.trackAnalyticsScreen(getActivity(), getString(R.string.info_fragment_tracker));

        PackageManager packageManager = getContext().getPackageManager();
        packageInfo = null;
        try {
            // Flags 0 ask only for basic package data, which includes versionName.
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.info_menu));

        recycler = (RecyclerView) rootView.findViewById(R.id.info_list);

        copyright = (TextView) rootView.findViewById(R.id.copyright);
        copyright.setText(String.format(getString(R.string.copyright), "2018"));

        logo = (ImageView) rootView.findViewById(R.id.logo);
        // A tap logs the click and opens the dalteria_site URL with ACTION_VIEW.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.logAnalyticsEvent(getActivity(), "info", "DalteriaLogo", "click");
                String url = getResources().getString(R.string.dalteria_site);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // The list must be filled before setupRecycler builds the adapter over it.
        prepareInfoList();
        setupRecycler();

        return rootView;
    }

    private void setupRecycler() {
        recycler.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        // Draws a divider between the rows of the vertical list.
        recycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        InfoAdapter adapter = new InfoAdapter(infoList);
        recycler.setAdapter(adapter);

        // ItemClickSupport attaches the click listener to the RecyclerView itself rather than to
        // each row view.
        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                // The Handler binds to the main thread, where click callbacks run. Each action
                // starts 250 ms after the tap, and getContext is read only then, so nothing is
                // done if the user has left the screen by that time.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;

                        String appPackageName = getContext().getPackageName();

                        // Positions match the row order in prepareInfoList: 0 is the version row
                        // and falls to default with no action, and 1 to 6 are vote, feedback, FAQ,
                        // assistance, privacy and advertising; reordering or adding rows there
                        // means changing these cases.
                        switch (position) {
                            case 1:
                                // voto
                                AnalyticsUtils.logAnalyticsEvent(getActivity(), "info", "vote", "click");
                                try {
                                    // The market: link opens the store app; if no app handles it,
                                    // ActivityNotFoundException sends the same package id to the
                                    // store's web page instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                break;
                            case 2:
                                // inviare feedback
                                AnalyticsUtils.logAnalyticsEvent(getActivity(), "info", "sendFeedback", "click");
                                // Addressed to the email_feedback address; the body starts with
                                // four blank lines for the user's text, followed by the Android
                                // version, app version, device brand and model.
                                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email_feedback), null));
                                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_feedback_subject));
                                feedbackIntent.putExtra(Intent.EXTRA_TEXT,
                                        "\n\n\n\n" +
                                                getString(R.string.send_feedback_version) + " " + Build.VERSION.RELEASE + "\n" +
                                                getString(R.string.send_feedback_version_app) + " " + packageInfo.versionName + "\n" +
                                                getString(R.string.send_feedback_device_type) + " " + Build.BRAND + "\n" +
                                                getString(R.string.send_feedback_device_model) + " " + Build.MODEL);
                                startActivity(feedbackIntent);
                                break;
                            case 3:
                                //faq
                                if (Connectivity.isOnline(AtamApplication.getAppContext())) {
                                    Intent i = new Intent(getContext(), GenericWebViewActivity.class);
                                    i.putExtra("com.posytron.atam.webview.title", getString(R.string.faq_title));
                                    i.putExtra("com.posytron.atam.webview.url", getString(R.string.server_url) + "faq");
                                    i.putExtra("com.posytron.atam.webview.tracker", "faq");
                                    startActivity(i);
                                } else {
                                    Toast.makeText(AtamApplication.getAppContext(),
                                            R.string.toast_text_no_internet_connection,
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                // assistenza
                                Intent i = new Intent(getContext(), AssistanceActivity.class);
                                startActivity(i);
                                break;
                            case 5:
                                if (Connectivity.isOnline(AtamApplication.getAppContext())) {
                                    Intent ip = new Intent(getContext(), GenericWebViewActivity.class);
                                    ip.putExtra("com.posytron.atam.webview.title", getString(R.string.registration_privacy));
                                    ip.putExtra("com.posytron.atam.webview.url", getString(R.string.server_url) + "privacy-policy");
                                    ip.putExtra("com.posytron.atam.webview.tracker", "privacyPolicy");
                                    startActivity(ip);
                                } else {
                                    Toast.makeText(AtamApplication.getAppContext(),
                                            R.string.toast_text_no_internet_connection,
                                            Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 6:
                                // pubblicità
                                Intent intent = new Intent(getContext(), AdvertisingActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;

                        }

                    }
                }, 250);
            }
        });
    }

    /**
     * Fills the list with seven rows in fixed order, dropping those of an earlier view. The first
     * shows the version name; the rest show a "next" icon and act by position in the click switch.
     */
    private void prepareInfoList() {
        // Clearing first keeps a recreated view from adding the seven rows a second time.
        infoList.clear();
        // The version row takes a text value where the other rows take a drawable id.
        Info oInfo = new Info(getString(R.string.version), packageInfo.versionName);
        infoList.add(oInfo);
        oInfo = new Info(getString(R.string.vote), R.drawable.ic_next_grey);
        infoList.add(oInfo);
        oInfo = new Info(getString(R.string.send_feedback), R.drawable.ic_next_grey);
        infoList.add(oInfo);
        oInfo = new Info(getString(R.string.faq), R.drawable.ic_next_grey);
        infoList.add(oInfo);
        oInfo = new Info(getString(R.string.assistance), R.drawable.ic_next_grey);
        infoList.add(oInfo);
        oInfo = new Info(getString(R.string.privacy), R.drawable.ic_next_grey);
        infoList.add(oInfo);
        oInfo = new Info(getString(R.string.advertising), R.drawable.ic_next_grey);
        infoList.add(oInfo);
    }

}
