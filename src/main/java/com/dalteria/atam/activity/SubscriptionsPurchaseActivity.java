package com.dalteria.atam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get.OnSubscriptionsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get.SubscriptionsInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.model.ScheduleNotification;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.local_notification.LocalNotification;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

public class SubscriptionsPurchaseActivity extends AppCompatActivity {
    /**
     * Loading dialog shared by the first page load and the subscriptions download; each new show
     * replaces the reference, and onPageFinished and the API callbacks dismiss whatever it holds
     * at that moment.
     */
    ProgressDialog progress;

    WebView webView;
    /**
     * Start page of the shop; set only from the intent extra, so it stays null when the extra is
     * missing.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Must run before loadUrl below, which reads the url field this call fills.
        getDataFromExtras();

        // Read once at creation; the URL handler uses these two lists to decide whether the user
        // owns any vehicle at all.
        List<Vehicles> activeVehicles = DatabaseManager.getActiveVehicles();
        List<Vehicles> archivedVehicle = DatabaseManager.getArchivedVehicles();
        /**
         * Toolbar Setup
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        ((TextView) findViewById(R.id.main_title)).setText(getString(R.string.title_activity_purchase));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // Indeterminate and cancelable (last two arguments); the first onPageFinished dismisses
        // it.
        progress = ProgressDialog.show(SubscriptionsPurchaseActivity.this, getString(R.string.app_name), getString(R.string.loading), true, true);
        // With multiple windows enabled, links that open a new window call onCreateWindow instead
        // of being ignored.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A bare WebView is handed back through the transport message so the popup request
                // completes; this code adds it to no layout.
                WebView newWebView = new WebView(getApplicationContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Returns true on every path, so the WebView never navigates by itself; ordinary links
            // are loaded explicitly at the end, which makes each navigation pass through these
            // checks.
            private boolean handleUrl(WebView view, final String url) {

                // Tests the page being left (view.getUrl()), not the target link, so the cart
                // event fires whenever the user navigates away from the checkout page.
                if (view.getUrl() != null && view.getUrl().toLowerCase().equals(getString(R.string.shop_url) + "/checkout/")) {
                    AnalyticsUtils.logAnalyticsEvent(SubscriptionsPurchaseActivity.this, "parkingSubscriptionShop", "cart", "cart");
                }
                if (url.toLowerCase().contains("/prodotto")) {
                    // The label is the last path segment of the product link, so "…/prodotto/abc"
                    // logs "abc".
                    AnalyticsUtils.logAnalyticsEvent(SubscriptionsPurchaseActivity.this, "parkingSubscriptionShop", "productDetail", url.toLowerCase().substring(url.toLowerCase().lastIndexOf("/") + 1));
                }
                // Hiding the arrow matches the back handlers below, which ignore back presses
                // while a PayPal page is shown.
                if(url.toLowerCase().contains("paypal.com")){
                    getSupportActionBar().setHomeAsUpIndicator(android.R.color.transparent);
                } else {
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
                }
                if (url.toLowerCase().contains("/prodotto")) {
                    // With no active and no archived vehicle, the product page is not opened;
                    // vehicle creation starts instead and receives the product link under the same
                    // extra key this activity reads.
                    if (activeVehicles.size() <= 0 && archivedVehicle.size() <= 0) {
                        Intent intent = new Intent(SubscriptionsPurchaseActivity.this, NewVehicleActivity.class);
                        intent.putExtra("com.posytron.atam.calling.activity", SubscriptionsPurchaseActivity.class.getName());
                        intent.putExtra("com.posytron.atam.shop.url", url);
                        startActivity(intent);

                        return true;
                    }
                }

                // Custom-scheme link that ends the purchase flow; it is never loaded into the
                // WebView.
                if (url.toLowerCase().startsWith("atam://my-parking-subscriptions")) {
                    if (Connectivity.isOnline(SubscriptionsPurchaseActivity.this))
                        getMySubscriptionsFromApi();
                    else {
                        Intent i = new Intent(SubscriptionsPurchaseActivity.this, ParkingSubscriptionsActivity.class);
                        // CLEAR_TOP makes an existing subscriptions screen in the task come to the
                        // front and removes the activities above it, this one included.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
            // Older callback that takes a plain string; both overloads share handleUrl, so
            // behaviour does not depend on the Android version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page, including after the dialog is gone; errors
                // from dismiss are swallowed so a late call cannot crash the page.
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                trackBack();

                // While PayPal is shown the event is consumed (true) but the activity stays open,
                // so the payment cannot be abandoned from the toolbar.
                if(webView.getUrl() == null || !webView.getUrl().toLowerCase().contains("paypal.com")) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void getDataFromExtras() {
        Bundle extras = getIntent().getExtras();
        // Without the extra, url stays null.
        if (extras != null && extras.containsKey("com.posytron.atam.shop.url")) {
            url = extras.getString("com.posytron.atam.shop.url");
        }
    }

    @Override
    public void onBackPressed() {
        trackBack();

        // Same PayPal rule as the toolbar arrow: the back press is swallowed rather than closing
        // the activity.
        if(webView.getUrl() == null || !webView.getUrl().toLowerCase().contains("paypal.com"))
            super.onBackPressed();
        else
            return;
    }

    private void trackBack() {
        // Order matters: "order-received" must be tested before the broader "/checkout" match,
        // which also contains it. Before the first page has committed there is no URL to track.
        if (webView.getUrl() == null) {
            return;
        } else if (webView.getUrl().toLowerCase().equals(getString(R.string.shop_url) + "categoria-prodotto/abbonamenti-sosta/")) {
            AnalyticsUtils.logAnalyticsEvent(this, "parkingSubscriptionShop", "catalogBack", "catalogBack");
        } else if (webView.getUrl().toLowerCase().contains(getString(R.string.shop_url) + "/checkout/order-received")) {
            AnalyticsUtils.logAnalyticsEvent(this, "parkingSubscriptionShop", "orderFinalized", "thankYouPage");
        } else if (webView.getUrl().toLowerCase().contains(getString(R.string.shop_url) + "/checkout")) {
            AnalyticsUtils.logAnalyticsEvent(this, "parkingSubscriptionShop", "cartBack", "cartBack");
        }
    }

    /**
     * Stores the server's subscriptions with their vehicles and reminders, scheduling each reminder
     * never seen before.
     */
    static void storeSubscriptions(Context context, List<ParkingSubscription> parkingSubscriptions) {
        // Clears all stored subscriptions first, so ones the server no longer returns disappear.
        // Vehicles and reminders are only upserted, never cleared here.
        AtamApplication.getDaoSession().deleteAll(ParkingSubscription.class);
        for (ParkingSubscription current : parkingSubscriptions) {
            List<String> list = new ArrayList<String>();
            for (Vehicles v : current.getVehicles()) {
                // Vehicle ids are kept as strings; for example, vehicles 7 and 12 give ["7",
                // "12"].
                list.add(String.valueOf(v.getId()));
                AtamApplication.getDaoSession().insertOrReplace(v);

            }

            current.setVehicleIds(list);
            // The active vehicle id is set only when pickActiveVehicle finds one; otherwise the
            // previous value on the object is left as is.
            if (current.pickActiveVehicle() != null) {
                current.setActiveVehicleId(current.pickActiveVehicle().getId());
            }
            for (ParkingSubscriptionNotification pSN : current.getSchedule_notifications()) {
                pSN.setParkingSubscriptionId(current.getId());
                ParkingSubscriptionNotification storedNotification = AtamApplication.getDaoSession().getParkingSubscriptionNotificationDao().load(pSN.getNotification_id());
                // Keeps the user's on/off choice from the stored row; a reminder with no stored
                // row or no stored flag starts as off.
                pSN.setActive(storedNotification == null || storedNotification.getActive() == null ? false : storedNotification.getActive());
                // A reminder id not yet recorded in shared preferences is new. It is recorded,
                // switched on and scheduled once, with its date as both start and end. Later syncs
                // find the id and do not schedule it again.
                if (!SharedPreference.getNotifications().contains(pSN.getNotification_id())) {
                    SharedPreference.addNotification(pSN.getNotification_id());
                    pSN.setActive(true);
                    List<ScheduleNotification> scheduleNotifications = new ArrayList<ScheduleNotification>();
                    scheduleNotifications.add(new ScheduleNotification(pSN.getDate(), pSN.getDate(), pSN.getMessage(), "parking_subscription"));
                    LocalNotification.scheduledNotification(context, scheduleNotifications);
                }
                // Written synchronously, so reminders are stored before the subscriptions
                // themselves are written asynchronously by the caller.
                AtamApplication.getDaoSession().insertOrReplace(pSN);
            }
        }
    }

    private void getMySubscriptionsFromApi() {
        // Replaces the page-load dialog reference with a new dialog for the download.
        progress = ProgressDialog.show(SubscriptionsPurchaseActivity.this, getString(R.string.app_name), getString(R.string.loading), true, true);
        SubscriptionsInteractor subscriptionsInteractor = new SubscriptionsInteractor();
        subscriptionsInteractor.getSubscriptions(SubscriptionsPurchaseActivity.this, new OnSubscriptionsReadyCallback.OnSubscriptionsReady() {
            @Override
            public void OnSubscriptionsSuccess(List<ParkingSubscription> parkingSubscriptions) {
                progress.dismiss();
                // The synchronous store wipes the subscription table and saves vehicles and
                // reminders. The subscription rows are then written in the async transaction
                // below.
                storeSubscriptions(SubscriptionsPurchaseActivity.this, parkingSubscriptions);
                AsyncSession asyncSession = AtamApplication.getDaoSession().startAsyncSession();
                // The listener is attached before the operation is queued so its completion cannot
                // be missed; the subscriptions screen opens only after the rows are written.
                asyncSession.setListener(new AsyncOperationListener() {
                    @Override
                    public void onAsyncOperationCompleted(AsyncOperation operation) {
                        // The async session calls the listener off the main thread, so starting
                        // the activity is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(SubscriptionsPurchaseActivity.this, ParkingSubscriptionsActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        });
                    }
                });
                asyncSession.insertOrReplaceInTx(ParkingSubscription.class, parkingSubscriptions);
            }

            @Override
            public void OnSubscriptionsServiceError(String message) {
                // On failure nothing is stored; the list opens with whatever data is already on
                // the device.
                progress.dismiss();
                Intent i = new Intent(SubscriptionsPurchaseActivity.this, ParkingSubscriptionsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }
}
