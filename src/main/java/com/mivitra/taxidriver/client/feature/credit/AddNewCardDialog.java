/*
 * Builds a card-picker dialog for TopUpActivity from the driver's saved cards.
 * CardSelectionAdapter tracks the highlighted row, and the first card is selected when the list is
 * not empty. Tapping Yes passes the selected card back through setSelectedCard. Adding and
 * deleting cards are passed to the activity. show keeps the created dialog so that dismissDialog
 * can close it later.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;

import java.util.List;

import unnamed.PaymentCard;
import unnamed.CardSelectionAdapter;

public class AddNewCardDialog extends AlertDialog.Builder implements CardSelectionAdapter.OnDeleteClickListener {

    private TopUpActivity topUpActivity;
    @BindView(R.id.lvCards)
    ListView lvCards;

    private AlertDialog dialog;

    AddNewCardDialog(TopUpActivity topUpActivity, List<PaymentCard> cards) {
        super(topUpActivity, R.style.AppCompat_AlertDialog);
        this.topUpActivity = topUpActivity;

        View view = topUpActivity.getLayoutInflater().inflate(R.layout.dialog_card_management, null, false);
        // Binding must happen before lvCards is used below, because the field is null until
        // ButterKnife fills it from the inflated view.
        ButterKnife.bind(this, view);
        setView(view);

        CardSelectionAdapter adapter = new CardSelectionAdapter(topUpActivity, this);
        adapter.addAll(cards);
        // An empty list leaves nothing selected, and Yes then passes nothing back.
        if (!cards.isEmpty()) {
            adapter.setSelectedPosition(0);
        }
        lvCards.setAdapter(adapter);
        lvCards.setOnItemClickListener((adapterView, view1, position, id) -> adapter.setSelectedPosition(position));

        setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // A null selection skips the update; in either case the dialog closes on the next
            // step.
            PaymentCard selectedCard = adapter.getItem();
            if (selectedCard != null) {
                topUpActivity.setSelectedCard(selectedCard);
            }
            dialogInterface.cancel();
        });
        setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        if (dialog.getWindow() != null) {
            // Clearing these two flags lets views inside the dialog take focus and bring up the
            // soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    void dismissDialog() {
        // Does nothing if show was never called or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @OnClick(R.id.tvAddNewCard)
    void onAddCardClick() {
        topUpActivity.addNewCard();
    }

    @Override
    public void onDeleteClick(PaymentCard card) {
        topUpActivity.deleteCard(card);
    }
}
