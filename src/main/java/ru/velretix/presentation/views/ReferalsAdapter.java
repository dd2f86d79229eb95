/*
 * Lists ReferalsListMessage entries as transaction-style rows, each with a time, a username and an
 * amount followed by its currency word, optionally preceded by a single header row. The public
 * showHeader flag decides whether the header appears. getCount turns it into headerCount, and
 * getItem subtracts that offset, so when the header is shown each later position maps to list
 * index position minus one. Rows are inflated from cell_transaction and recycled through a
 * ReferralHolder tag.
 */
package ru.velretix.presentation.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.data.api.protocol.v1.ReferalsListMessage;
import ru.velretix.data.api.protocol.v1.ReferalsMessage;

public class ReferalsAdapter  extends BaseAdapter {

    private List<ReferalsListMessage> referrals;
    private Activity activity;
    private static final String TAG = ReferalsAdapter.class.getSimpleName();
    public boolean showHeader;
    View headerView;
    private int headerCount;

    public ReferalsAdapter(Activity activity, ReferalsMessage referalsMessage) {
        this.activity = activity;
        // A null message, or a null list inside it, yields an empty list, so getCount never sees
        // null.
        if (referalsMessage != null && referalsMessage.getReferalsList() != null) {
            referrals = referalsMessage.getReferalsList();
        } else {
            referrals = new ArrayList<ReferalsListMessage>();
        }
    }

    @Override
    public int getCount() {
        // headerCount is refreshed only here, so getItem relies on the list having called getCount
        // since showHeader last changed. Example: showHeader true with 3 entries gives a count of
        // 4, and position 1 reads entry 0.
        headerCount = showHeader ? 1 : 0;
        return referrals.size() + headerCount;
    }

    @Override
    public Object getItem(int position) {
        return referrals.get(position - headerCount);
    }

    @Override
    public long getItemId(int position) {
        if (position == 0 && showHeader) {
            // The header gets a fixed id of Integer.MAX_VALUE, and every other row reports 0.
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    public class ReferralHolder {
        public TextView time;
        public TextView title;
        public TextView amount;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ReferralHolder holder;

        if (position == 0 && showHeader) {
            if (headerView == null) {
                headerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_partners, null);
            }
            return headerView;
        }
        else {
            holder = new ReferralHolder();
            // The cached header can come back as convertView for an ordinary row. It carries no
            // holder tag, so a fresh cell is inflated instead.
            if (rowView == null || rowView == headerView) {
                rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_transaction, null);
                holder.time = (TextView) rowView.findViewById(R.id.transaction_time);
                holder.title = (TextView) rowView.findViewById(R.id.transaction_title);
                holder.amount = (TextView) rowView.findViewById(R.id.transaction_amount);
                rowView.setTag(holder);
            }
            holder = (ReferralHolder) rowView.getTag();

            ReferalsListMessage referralItem = (ReferalsListMessage) getItem(position);

            holder.time.setText(referralItem.getTime());
            holder.title.setText(referralItem.getUsername());
            holder.amount.setText(referralItem.getAmount() + " " + AppUtils.formatRubles(activity, referralItem.getAmount()));

            return rowView;
        }
    }
}
