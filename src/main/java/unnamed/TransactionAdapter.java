/*
 * Lists balance transactions. Each row shows a formatted date, a description and a status label
 * chosen by the transaction type, and an amount coloured by its sign. getView stores the row's
 * record in the transaction field before calling describeTransaction, which reads the reason from
 * that field, so the two must run in that order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

public class TransactionAdapter extends ArrayAdapter<TransactionRecord> {
    private Context context;
    /**
     * Holds the record of the row being bound; each getView call overwrites it.
     */
    TransactionRecord transaction;

    public TransactionAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        TransactionViewHolder holder;
        // Inflates the row and caches the four text views only for a new row; recycled rows reuse
        // the holder from the tag.
        if (view == null) {
            holder = new TransactionViewHolder();
            view = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.transaction_item, parent, false);
            holder.date = (TextView) view.findViewById(R.id.tvDate);
            holder.description = (TextView) view.findViewById(R.id.tvDescription);
            holder.amount = (TextView) view.findViewById(R.id.tvAmount);
            holder.status = (TextView) view.findViewById(R.id.tvStatus);
            view.setTag(holder);
        } else {
            holder = (TransactionViewHolder) view.getTag();
        }

        transaction = getItem(position);
        assert transaction != null;
        holder.date.setText(DateFormatter.formatDate(transaction.getDateAndTime(), context));
        holder.description.setText(describeTransaction(transaction.getType()));
        // Negative amounts show red, while zero and positive amounts show green, e.g. -5 is red
        // and 0 is green.
        if (transaction.getAmount() < 0) {
            holder.amount.setText(NumberFormatter.roundNumber(transaction.getCurrency(), transaction.getAmount()));
            holder.amount.setTextColor(Color.RED);
        } else {
            holder.amount.setText(NumberFormatter.roundNumber(transaction.getCurrency(), transaction.getAmount()));
            holder.amount.setTextColor(Color.GREEN);
        }
        holder.status.setText(getTypeLabel(transaction.getType()));
        return view;
    }

    class TransactionViewHolder {
        private TextView date;
        private TextView description;
        private TextView amount;
        private TextView status;
    }

    // type: 0 = top up by card, 1 = balance edit, 2 = booking deduction
    private String describeTransaction(int type) {
        // Types outside 0 to 2 give an empty description. The reason text comes from the
        // transaction field, not from an argument.
        String result = "";
        switch (type) {
            case 0:
                result = context.getString(R.string.credit_card) + " " + transaction.getReason();
                break;
            case 1:
                result = transaction.getReason();
                break;
            case 2:
                result = context.getString(R.string.bookId) + " " + transaction.getReason();
                break;

        }

        return result;
    }

    private int getTypeLabel(int type) {
        // Maps the type to a string resource ID and leaves 0 for any other type.
        int result = 0;
        switch (type) {
            case 0:
                result = R.string.top_up;
                break;
            case 1:
                result = R.string.edit_balance;
                break;
            case 2:
                result = R.string.book_deduction;
                break;
        }
        return result;
    }
}
