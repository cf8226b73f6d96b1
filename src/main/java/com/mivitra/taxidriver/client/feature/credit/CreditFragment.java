/*
 * Shows the driver's credit balance for each currency, loaded with a "getCreditDriverBalances"
 * socket request when the view is created, on pull-to-refresh, and after a successful top-up. The
 * reply clears the refresh spinner, replaces the adapter's rows, and picks the description by
 * whether any balance is above zero. The last loaded balances list is handed to TopUpActivity;
 * when it returns RESULT_OK for request code 101, the list reloads and a confirmation message
 * appears. The top-up button is shown only when the locally stored "credit" payment method exists
 * and is active.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;

import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.DatabaseManager;
import unnamed.CurrencyValue;
import unnamed.PaymentMethod;
import unnamed.SocketResponse;
import unnamed.DialogHelper;

public class CreditFragment extends SocketFragment {

    @BindView(R.id.lvCredit)
    ListView mCreditsView;
    @BindView(R.id.tvDescription)
    TextView tvDescription;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.btnTopUp)
    Button btnTopUp;

    private CreditBalanceAdapter balanceAdapter;
    /**
     * Stays null until the first successful load, and is then replaced on each reply.
     */
    private ArrayList<CurrencyValue> balances;

    /**
     * The same value must come back in onActivityResult; results for other codes are ignored.
     */
    private final int requestCode = 101;

    @Override
    public int getLayoutId() {
        return R.layout.credit_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.menu_credit);

        balanceAdapter = new CreditBalanceAdapter(getActivity());
        mCreditsView.setAdapter(balanceAdapter);
        loadBalances();
        swipe_refresh_list.setOnRefreshListener(() -> {
            // Old rows are removed as soon as the refresh starts, so only the new reply fills the
            // list.
            if (balanceAdapter != null) {
                balanceAdapter.clear();
            }
            swipe_refresh_list.setColorSchemeResources(R.color.red,
                    R.color.green,
                    R.color.yellow);
            loadBalances();
        });

        // A missing "credit" method and an inactive one both hide the top-up button.
        PaymentMethod creditMethod = DatabaseManager.getInstance(getActivity()).getPaymentMethods("credit");
        if (creditMethod != null && creditMethod.isActive()) {
            btnTopUp.setVisibility(View.VISIBLE);
        } else {
            btnTopUp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the history item is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.action_history) {
            return super.onOptionsItemSelected(item);
        }
        openActivity(CreditHistoryActivity.class);
        return true;
    }

    private void loadBalances() {
        callSocket(new SocketRequest("getCreditDriverBalances", this));
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {
        // On failure the spinner stops and the list keeps what it had, which is empty after a
        // pull-to-refresh or a top-up reload because both clear it first.
        if (!response.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            return;
        }
        switch (action) {
            case "getCreditDriverBalances":
                swipe_refresh_list.setRefreshing(false);
                // Copied into an ArrayList, the type later sent as the top-up extra.
                balances = new ArrayList<>(CurrencyValue.get(response.getModel()));

                //set text description
                boolean isNoCredit = true;
                // For balances 0, 0 and 5.5 the loop stops at 5.5 and description_credit is shown;
                // all zero or negative values, or an empty list, give description_no_credit.
                for (CurrencyValue value: balances) {
                    double balance = value.getValue();
                    if(balance > 0){
                        isNoCredit = false;
                        break;
                    }
                }
                tvDescription.setText(isNoCredit ? R.string.description_no_credit : R.string.description_credit);

                //reset and add new data
                balanceAdapter.clear();
                // The adapter is cleared first, so a reply replaces the rows and never adds to
                // them.
                balanceAdapter.addAll(balances);
                balanceAdapter.notifyDataSetChanged();
                break;
        }
    }

    @OnClick(R.id.btnTopUp)
    void onTopUpClick() {
        Intent intent = new Intent(getActivity(), TopUpActivity.class);
        // TopUpActivity gets the balances under the key "balance"; it is null if no load has
        // succeeded yet.
        intent.putExtra("balance", balances);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed top-up leaves the list unchanged and shows no message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                balanceAdapter.clear();
                loadBalances();
                DialogHelper.showMessage(getActivity(), R.string.your_balance_updated);
            }
        }
    }
}
