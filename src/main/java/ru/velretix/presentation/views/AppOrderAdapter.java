/*
 * Shows AppOrder items as rows with a name, a price followed by its currency word, an icon and a
 * coloured payment status label. The adapter starts empty and is filled through replaceOrders,
 * which swaps the whole list, or addOrders, which appends. Both notify the list once at the end.
 * Rows are recycled through an AppOrderHolder kept as the row's tag, and every row gets the same
 * caller-supplied click listener.
 */
package ru.velretix.presentation.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.AppUtils;
import ru.velretix.common.utils.ImageLoader;
import ru.velretix.data.api.protocol.v1.AppOrder;
import ru.velretix.presentation.views.layout.CellView;

public class AppOrderAdapter extends ArrayAdapter<AppOrder> {
    private final Activity activity;
    private final View.OnClickListener clickListener;
    private final ImageLoader imageLoader;
    private static final String TAG = AppOrderAdapter.class.getSimpleName();

    public AppOrderAdapter(Activity activity, View.OnClickListener clickListener, ImageLoader imageLoader) {
        // No list is passed, so ArrayAdapter keeps its own internal list and only reads the lists
        // handed to replaceOrders and addOrders.
        super(activity, R.layout.cell_app_short_info);
        this.activity = activity;
        this.clickListener = clickListener;
        this.imageLoader = imageLoader;
    }

    public void replaceOrders(List<AppOrder> orders) {
        clear();
        for (AppOrder order : orders) {
            add(order);
        }
        notifyDataSetChanged();
    }

    public void addOrders(List<AppOrder> orders) {
        for (AppOrder order : orders) {
            add(order);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the cached views of one row plus the id of the order bound to it. The holder is the
     * row view's tag, so the id can be read back from the row.
     */
    public class AppOrderHolder {
        public TextView name;
        public TextView price;
        public ImageView icon;
        public int orderId;
        public TextView status;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AppOrderHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.cell_app_short_info, null);
            holder = new AppOrderHolder();
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.price = (TextView) rowView.findViewById(R.id.price);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.status = (TextView) rowView.findViewById(R.id.status);
            holder.orderId = 0;
            rowView.setTag(holder);
        } else {
            holder = (AppOrderHolder) rowView.getTag();
        }

        // The cast requires the root of cell_app_short_info to be a CellView.
        CellView layout = (CellView) rowView;
        layout.setOnClickListener(clickListener);

        AppOrder order = getItem(position);

        holder.name.setText(order.getName());
        // The price is printed first, then a space, then the currency word that
        // AppUtils.formatRubles picks for that same value.
        holder.price.setText(order.getPrice() + " " + AppUtils.formatRubles(activity, order.getPrice()));
        // This is overwritten on every bind, so a recycled row never reports the previous order's
        // id.
        holder.orderId = order.getIdOrder();
        // Only codes 1, 2 and 4 set and show the label. Any other code hides it, so a recycled
        // row does not keep the text and colour it had before.
        holder.status.setVisibility(order.getStatus() == AppOrder.STATUS_PAID
                || order.getStatus() == AppOrder.STATUS_ERROR
                || order.getStatus() == AppOrder.STATUS_NOT_PAID ? View.VISIBLE : View.INVISIBLE);
        // Each branch sets both text and colour, since a recycled label may still carry the values
        // of another status.
        if (order.getStatus() == AppOrder.STATUS_ERROR) {
            holder.status.setText(activity.getString(R.string.error));
            holder.status.setTextColor(activity.getResources().getColor(R.color.status_error));
        }
        if (order.getStatus() == AppOrder.STATUS_NOT_PAID) {
            holder.status.setText(activity.getString(R.string.not_paid));
            holder.status.setTextColor(activity.getResources().getColor(R.color.status_notpaid));
        }
        if (order.getStatus() == AppOrder.STATUS_PAID) {
            holder.status.setText(activity.getString(R.string.paid));
            holder.status.setTextColor(activity.getResources().getColor(R.color.status_paid));
        }
        imageLoader.displayImage(order.getIcon(), holder.icon,  R.drawable.loading);
        return rowView;
    }
}
