/*
 * Shows Transaction items as rows of cell_transaction, each with a time, a title and an amount
 * followed by the currency word from AppUtils.formatRubles. The constructor's list becomes
 * ArrayAdapter's backing store, and replaceTransactions swaps its contents in place. Rows are
 * recycled: views are found once per inflated row and kept in a TransactionHolder set as the row's
 * tag.
 */
package ru.velretix.presentation.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.data.api.protocol.v1.Transaction;

public class TransactionAdapter extends ArrayAdapter<Transaction> {
    private final Activity activity;

    public TransactionAdapter(Activity activity, List<Transaction> transactions) {
        super(activity, R.layout.cell_transaction, transactions);
        this.activity = activity;
    }

    /**
     * The new rows are copied first, so the adapter's own list can be passed too. A null list
     * throws before the adapter is cleared.
     */
    public void replaceTransactions(List<Transaction> transactions) {
        transactions = new ArrayList<>(transactions);
        clear();
        for (Transaction t : transactions) {
            add(t);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds only TextViews and carries no data about the bound transaction.
     */
    public class TransactionHolder {
        public TextView time;
        public TextView title;
        public TextView amount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        TransactionHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.cell_transaction, null);
            holder = new TransactionHolder();
            holder.time = (TextView) rowView.findViewById(R.id.transaction_time);
            holder.title = (TextView) rowView.findViewById(R.id.transaction_title);
            holder.amount = (TextView) rowView.findViewById(R.id.transaction_amount);
            rowView.setTag(holder);
        } else {
            holder = (TransactionHolder) rowView.getTag();
        }

        Transaction transaction = getItem(position);

        holder.time.setText(transaction.getTime());
        // getItem is called again here and returns the same transaction as above, since nothing
        // changes the list in between.
        holder.title.setText(getItem(position).getTitle());
        // Example: an amount of 10 shows "10", a space, then the word that formatRubles returns
        // for 10.
        holder.amount.setText(transaction.getAmount() + " " + AppUtils.formatRubles(activity, transaction.getAmount()));

        return rowView;
    }
}
