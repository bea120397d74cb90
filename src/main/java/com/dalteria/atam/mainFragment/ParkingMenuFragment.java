/*
 * Shows either the sign-in form or the parking menu, and onResume decides which from
 * SharedPreference.isUserLogged. A successful login stores the token and profile, then builds the
 * menu in place. The menu shows the active parking entry and the balance, opens the parking
 * activities, and sends coupon and sticker requests through their interactors. Login, coupon and
 * sticker requests share the progress field: each stores its own dialog there, and that request's
 * callback or onDestroyView closes it. Every callback checks isAdded before it touches views,
 * because a reply can arrive after the view is gone.
 */
package com.dalteria.atam.mainFragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.LoginResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.ManageVehiclesActivity;
import com.dalteria.atam.activity.ParkingDetailActivity;
import com.dalteria.atam.activity.ParkingSubscriptionsActivity;
import com.dalteria.atam.activity.StopHistoryActivity;
import com.dalteria.atam.activity.SubscriptionsPurchaseActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.apiCommunication.services.balance.BalanceInteractor;
import com.dalteria.atam.apiCommunication.services.balance.OnBalanceReadyCallback;
import com.dalteria.atam.apiCommunication.services.coupons.add.CouponInteractor;
import com.dalteria.atam.apiCommunication.services.coupons.add.OnCouponReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.sticker.OnStickerReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.sticker.StickerInteractor;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.mainFragment.parking.AddressDataSingleton;
import com.dalteria.atam.utils.ApiErrorUtils;
import com.dalteria.atam.utils.SharedPreference;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parking section of MainActivity: the sign-in form for a signed-out user, the parking menu for a signed-in one.
 */
public class ParkingMenuFragment extends Fragment {

    /**
     * Kept as a field because the click listeners, onResume and the callbacks look up views long
     * after onCreateView has returned.
     */
    private View rootView;
    private TextView balance;
    /**
     * Holds the dialog of the latest request only; it stays null until the first request is made,
     * hence the null check in onDestroyView.
     */
    private ProgressDialog progress;

    public ParkingMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_parking_menu, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.blue_stop_menu));

        balance = (TextView) rootView.findViewById(R.id.balance);

        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is tapped, so whatever the user typed last
                // is sent, empty strings included.
                login(((EditText) rootView.findViewById(R.id.email)).getText().toString(),
                        ((EditText) rootView.findViewById(R.id.password)).getText().toString());
            }
        });

        rootView.findViewById(R.id.menu_new_parking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the map's parking button does: the address data of an earlier flow is cleared.
                AddressDataSingleton.deleteInstance();

                // MainActivity is restarted with the to.parking extra instead of opening a section
                // directly; FLAG_ACTIVITY_CLEAR_TOP reuses the running MainActivity and drops any
                // activities above it.
                Intent i = new Intent(getContext(), MainActivity.class);
                i.putExtra("com.posytron.atam.to.parking", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        rootView.findViewById(R.id.menu_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), StopHistoryActivity.class));
            }
        });
        rootView.findViewById(R.id.menu_subscriptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ParkingSubscriptionsActivity.class));
            }
        });
        rootView.findViewById(R.id.menu_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SubscriptionsPurchaseActivity.class);
                // The shop address comes from resources and reaches the purchase activity as an
                // extra under this key.
                i.putExtra("com.posytron.atam.shop.url", getString(R.string.shop_url));
                startActivity(i);
            }
        });
        rootView.findViewById(R.id.menu_vehicles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ManageVehiclesActivity.class));
            }
        });
        rootView.findViewById(R.id.menu_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSticker();
            }
        });
        rootView.findViewById(R.id.add_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCoupon(((EditText) rootView.findViewById(R.id.coupon_code)).getText().toString());
            }
        });

        return rootView;
    }

    /**
     * The form or the menu is chosen on every resume, so a forced logout or a parking started or
     * ended elsewhere shows here when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharedPreference.isUserLogged()) {
            showParkingMenu();
        } else {
            // Hiding the menu matters as well as showing the form: the same view can come back
            // from a session where the menu was visible.
            rootView.findViewById(R.id.parking_menu).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_form).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A 401 leaves the progress dialog open (the interactors skip the listener) while the section
     * is replaced by the sign-in form, so it is closed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void showParkingMenu() {
        rootView.findViewById(R.id.login_form).setVisibility(View.GONE);
        rootView.findViewById(R.id.parking_menu).setVisibility(View.VISIBLE);

        // A null result means no parking is running, so the entry is hidden. The parking is final
        // so the listener can pass its id to ParkingDetailActivity.
        final Parking parking = DatabaseManager.getActiveParking();
        View activeParking = rootView.findViewById(R.id.menu_active_parking);
        if (parking != null) {
            activeParking.setVisibility(View.VISIBLE);
            // The listener is set again on each resume; it replaces the old one, so it always
            // points at the current active parking.
            activeParking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), ParkingDetailActivity.class);
                    i.putExtra("com.posytron.atam.parking_id", parking.getId());
                    startActivity(i);
                }
            });
        } else {
            activeParking.setVisibility(View.GONE);
        }

        // The stored balance is shown at once and replaced by the server's when it arrives.
        balance.setText(String.format(getString(R.string.parking_menu_balance), SharedPreference.getCurrentBalance()));
        updateBalance();
    }

    /**
     * The token and the profile are stored where SharedPreference.isUserLogged reads them; the
     * server's error (a wrong password, for one) is shown in a dialog.
     */
    private void login(String email, String password) {
        // The last two arguments make the dialog indeterminate and cancelable. Backing out closes
        // it, but the request keeps running and its callback still calls dismiss.
        progress = ProgressDialog.show(getContext(), null, getString(R.string.loading), true, true);
        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        apiService.login(email, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // has been detached while waiting.
                progress.dismiss();
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    // These two keys are what isUserLogged and getUserProfile read, so the menu
                    // and other sections see the user as signed in from here on.
                    SharedPreference.addToSharedPreferencesByKey(Constant.USER_ACCESSTOKEN, loginResponse.getAccessToken());
                    SharedPreference.addToSharedPreferencesByKey(Constant.USER_PROFILE, new Gson().toJson(loginResponse.getData()));
                    // Called directly because onResume does not run again after a login made on
                    // this screen.
                    showParkingMenu();
                } else if (response.errorBody() != null) {
                    // The error body is parsed into ErrorResponse, and its message (for example, a
                    // wrong password) is shown as the server worded it.
                    ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                    ApiErrorUtils.showDialog(getContext(), errorResponse.getError());
                } else {
                    // A failed response without a body still gets a generic message rather than
                    // nothing.
                    ApiErrorUtils.showDialog(getContext(), getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Reached on network or conversion failures, where there is no HTTP response to
                // read.
                Log.d("onFailure", t.toString());
                progress.dismiss();
                if (isAdded()) {
                    ApiErrorUtils.showDialog(getContext(), getString(R.string.error));
                }
            }
        });
    }

    private void updateBalance() {
        BalanceInteractor balanceInteractor = new BalanceInteractor();
        balanceInteractor.getBalance(getContext(), new OnBalanceReadyCallback.OnBalanceReady() {
            @Override
            public void OnBalanceSuccess(String currentBalance) {
                // Stored even when the view is gone, so the next showParkingMenu starts from this
                // value instead of an older one.
                SharedPreference.setCurrentBalance(currentBalance);
                if (isAdded()) {
                    balance.setText(String.format(getString(R.string.parking_menu_balance), currentBalance));
                }
            }

            // Errors are ignored; the stored balance already on screen stays.
            @Override
            public void OnBalanceServiceError(String errorMessage) {
            }
        });
    }

    /**
     * Success shows the server's message and refreshes the balance; a wrong code (422) shows the
     * server's message in a dialog.
     */
    private void addCoupon(String couponCode) {
        // Empty codes are sent as typed; the server's answer decides through one of the three
        // callbacks below.
        progress = ProgressDialog.show(getContext(), null, getString(R.string.loading), true, true);
        CouponInteractor couponInteractor = new CouponInteractor();
        couponInteractor.addCoupon(getContext(), couponCode, new OnCouponReadyCallback.OnCouponReady() {
            @Override
            public void OnCouponSuccess(String message) {
                progress.dismiss();
                if (isAdded()) {
                    ((EditText) rootView.findViewById(R.id.coupon_code)).setText("");
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    // A coupon can change the balance, so the server's figure is fetched again
                    // rather than the one shown being kept.
                    updateBalance();
                }
            }

            @Override
            public void OnCouponServiceError(String errorMessage) {
                progress.dismiss();
                if (isAdded()) {
                    // Errors other than a wrong code get a short toast, whereas a wrong code gets
                    // a dialog.
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnCouponWrongCode(String errorMessage) {
                progress.dismiss();
                if (isAdded()) {
                    ApiErrorUtils.showDialog(getContext(), errorMessage);
                }
            }
        });
    }

    private void requestSticker() {
        // The request takes no input; the server works out the sticker for the signed-in account.
        progress = ProgressDialog.show(getContext(), null, getString(R.string.loading), true, true);
        StickerInteractor stickerInteractor = new StickerInteractor();
        stickerInteractor.getSticker(getContext(), new OnStickerReadyCallback.OnStickerReady() {
            @Override
            public void OnStickerSuccess(String message) {
                progress.dismiss();
                if (isAdded()) {
                    // A dialog is used instead of a toast so the server's message stays until the
                    // user closes it.
                    ApiErrorUtils.showDialog(getContext(), message);
                }
            }

            @Override
            public void OnStickerServiceError(String message) {
                progress.dismiss();
                if (isAdded()) {
                    // Failures show the interactor's message briefly and leave the menu as it was.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
