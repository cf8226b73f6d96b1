/*
 * Shows payment cards in a list with one selectable radio mark, a type icon, a label and a masked
 * number, and lets each row delete its card. The selected row is tracked by position in
 * selectedPosition. getItem() reads it to return the chosen card, setSelectedPosition sets it from
 * outside, and the delete handler shifts it when earlier rows are removed. Rows reuse their
 * inflated views through a CardViewHolder kept in the view's tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.Locale;

public class CardSelectionAdapter extends ArrayAdapter<PaymentCard> {
    private final Context context;
    private final OnDeleteClickListener listener;

    /**
     * -1 means no card is chosen; otherwise it is an index into the adapter's items.
     */
    private int selectedPosition = -1;

    public CardSelectionAdapter(Context context, OnDeleteClickListener listener) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        CardViewHolder holder;
        // A recycled view already carries its holder in the tag, so the view lookups run once per
        // inflated row.
        if (view == null) {
            holder = new CardViewHolder();
            view = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.card_selection_item, parent, false);
            holder.defaultCheck = (RadioButton) view.findViewById(R.id.cbDefault);
            holder.cardHolder = (TextView) view.findViewById(R.id.tvCardHolder);
            holder.cardNumber = (TextView) view.findViewById(R.id.tvCardNumber);
            holder.cardImage = (ImageView) view.findViewById(R.id.imCardImage);
            holder.deleteButton = (ImageView) view.findViewById(R.id.btnDelete);
            view.setTag(holder);
        } else {
            holder = (CardViewHolder) view.getTag();
        }
        final PaymentCard card = getItem(position);
        assert card != null;
        // Lower-casing with a fixed locale keeps the matching below independent of the device's
        // default locale.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        // Any card type not listed below, such as "visa", keeps this Visa icon.
        int resDrawable = R.drawable.ic_visa;
        switch (cardType) {
            case "mastercard":
                resDrawable = R.drawable.ic_master;
                break;
            case "american express":
                resDrawable = R.drawable.ic_amex;
                break;
            case "discover":
                resDrawable = R.drawable.ic_discover;
                break;
            case "jcb":
                resDrawable = R.drawable.ic_jcb;
                break;
            case "cash":
                resDrawable = R.drawable.ic_cash;
                break;
            case "directbilling":
                resDrawable = R.drawable.ic_direct;
                break;
            case "fleetcard":
                resDrawable = R.drawable.ic_fleet_card;
                break;
            case "prepaid":
                resDrawable = R.drawable.ic_pre_paid;
                break;
        }

        Drawable drawable = ContextCompat.getDrawable(context, resDrawable);

        // The card-type checks take precedence over getType, so a cash entry is labelled cash
        // whatever its type number. Only the other card types fall through to corporate (1) or
        // personal (0).
        if (cardType.equals("cash")) {
            holder.cardHolder.setText(R.string.cash);
        } else if (cardType.equals("directbilling")) {
            holder.cardHolder.setText(R.string.direct_billing);
        } else if (cardType.equals("fleetcard")) {
            holder.cardHolder.setText(R.string.fleet_card);
        } else if (cardType.equals("prepaid")) {
            holder.cardHolder.setText(R.string.corp_pre_paid);
        } else if (card.getType() == 1) {
            holder.cardHolder.setText(R.string.corporate_card);
        } else if (card.getType() == 0) {
            holder.cardHolder.setText(R.string.personal_card);
        }

        // The listener is notified before the card leaves the adapter; selectedPosition is
        // adjusted so the check mark stays on the chosen card, or cleared if that card is removed.
        holder.deleteButton.setOnClickListener(v -> {
            CardSelectionAdapter.this.listener.onDeleteClick(card);
            int removed = CardSelectionAdapter.this.getPosition(card);
            // Example: with card 3 selected, deleting card 1 moves the mark to index 2, while
            // deleting card 5 leaves it at 3.
            if (removed >= 0) {
                if (removed == selectedPosition) {
                    selectedPosition = -1;
                } else if (removed < selectedPosition) {
                    selectedPosition--;
                }
            }
            CardSelectionAdapter.this.remove(card);
            CardSelectionAdapter.this.notifyDataSetChanged();
        });

        holder.cardImage.setImageDrawable(drawable);

        if (!TextUtils.isEmpty(card.getCardMask())) {
            String mask = card.getCardMask();
            // Corporate cards with a mask longer than four characters show the holder and the last
            // four characters, e.g. mask "xxxx-xxxx-9876" becomes "<holder> *9876"; other masks
            // are shown as given.
            if (card.getType() == 1 && mask.length() > 4) {
                mask = String.format(Locale.US, "%s *%s", card.getCardHolder(), mask.substring(mask.length() - 4, mask.length()));
            }
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardNumber.setText(mask);
        } else {
            // Hiding the number also clears whatever a recycled row showed before.
            holder.cardNumber.setVisibility(View.GONE);
        }
        // Every row is rechecked on each bind, so recycled radio buttons never keep a stale mark.
        holder.defaultCheck.setChecked(selectedPosition == position);
        return view;
    }

    /**
     * Returns the selected card, or null when nothing is selected or the position no longer fits
     * the list, because the index lookup throws and the exception is caught.
     */
    public PaymentCard getItem() {
        try {
            return super.getItem(selectedPosition);
        } catch (Throwable tr) {
            return null;
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redraws all rows so the radio marks move to the new position.
        notifyDataSetChanged();
    }

    final class CardViewHolder {
        RadioButton defaultCheck;
        TextView cardHolder;
        TextView cardNumber;
        ImageView cardImage;
        ImageView deleteButton;
    }

    /**
     * Called from the delete button before the card is removed from the adapter.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(PaymentCard card);
    }
}
