package com.dalteria.atam.mainFragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.MyWalletResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.TicketDetailActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.configuration.BundleConstant;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.utils.ApiErrorUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.TicketsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tickets section of MainActivity: the signed-in user's wallet, stored from GET api/v2/my-wallet
 * and listed from the database. A row opens its ticket's detail; the row's own button validates
 * (TicketsAdapter). A signed-out user is sent to the parking menu, where the sign-in is.
 */
public class TicketsFragment extends Fragment {

    private RecyclerView recycler;
    private ProgressDialog progress;
    private List<Wallet> wallets = new ArrayList<>();

    public TicketsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tickets, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.tickets_menu));

        recycler = (RecyclerView) rootView.findViewById(R.id.ticket_list);
        recycler.setHasFixedSize(false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(new TicketsAdapter(getActivity(), wallets));
        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The adapter has bound the row, so the wallet carries its ticket into the bundle.
                Intent i = new Intent(getContext(), TicketDetailActivity.class);
                i.putExtra(BundleConstant.WALLET, wallets.get(position));
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * The stored wallet is shown at once and replaced by the server's when it arrives. Offline, only
     * the stored one is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!SharedPreference.isUserLogged()) {
            Intent i = new Intent(getContext(), MainActivity.class);
            i.putExtra(BundleConstant.TO_PARKING_MENU, true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            return;
        }
        setupRecycler();
        if (Connectivity.isOnline(getContext())) {
            getWalletFromApi();
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A request still running when the section goes leaves its progress dialog, so it is closed
     * here. The rows' countdowns stop with the section too: at a ticket's expiry each would
     * otherwise bring the tickets list back over whatever section is shown then.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progress != null) {
            progress.dismiss();
        }
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TicketsAdapter.ViewHolder holder = (TicketsAdapter.ViewHolder) recycler.getChildViewHolder(recycler.getChildAt(i));
            if (holder.timer != null) {
                holder.timer.cancel();
            }
        }
    }

    /**
     * The adapter keeps this list, so it is refilled in place; rebinding stops each row's old
     * countdown.
     */
    private void setupRecycler() {
        wallets.clear();
        wallets.addAll(DatabaseManager.listTickets(SharedPreference.getUserProfile().getId()));
        recycler.getAdapter().notifyDataSetChanged();
    }

    private void getWalletFromApi() {
        progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);
        ApiService service = ServiceGenerator.createService(ApiService.class);
        service.getMyWallet().enqueue(new Callback<MyWalletResponse>() {
            @Override
            public void onResponse(Call<MyWalletResponse> call, Response<MyWalletResponse> response) {
                progress.dismiss();
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful() && response.body().getData() != null) {
                    storeWallet(response.body().getData());
                    setupRecycler();
                } else if (response.errorBody() != null) {
                    // 401 signs the user out; any other code shows the server's message.
                    ErrorResponse error = ApiErrorUtils.parseError(response);
                    if (response.code() == 401) {
                        ApiErrorUtils.forceLogout(getContext());
                    } else {
                        ApiErrorUtils.showDialog(getContext(), error.getError());
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MyWalletResponse> call, Throwable t) {
                progress.dismiss();
                Log.d("onFailure", t.toString());
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wallets the server no longer lists are removed; each ticket is stored before the wallet that
     * refers to it. revalidated_at is the device's own (the server does not send it), so the stored
     * value is kept and TicketDetailActivity's revalidation age is not reset by a refresh.
     */
    private void storeWallet(List<Wallet> serverWallets) {
        Map<Long, Long> revalidated = new HashMap<>();
        for (Wallet stored : DatabaseManager.listTickets(SharedPreference.getUserProfile().getId())) {
            revalidated.put(stored.getId(), stored.getRevalidated_at());
        }
        List<Long> ids = new ArrayList<>();
        for (Wallet wallet : serverWallets) {
            ids.add(wallet.getId());
            wallet.setTicketId(wallet.pickTicket().getId());
            wallet.setRevalidated_at(revalidated.get(wallet.getId()));
            DatabaseManager.insertOrUpdateTicket(wallet.pickTicket());
            DatabaseManager.insertOrUpdateWallet(wallet);
        }
        DatabaseManager.removeTicket(ids);
    }

}
