/*
 * Shows a partner's AppOrder items as rows with a name, a price, an icon and a label that appears
 * only when the order has the required status. The list given to the constructor is ArrayAdapter's
 * backing store. replaceOrders swaps its contents and addOrders appends, and each notifies once at
 * the end. Rows are recycled through a PartnerOrderHolder kept as the row's tag, which also
 * records the package, order id and status code of the bound order.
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

public class AppOrderPartnerAdapter extends ArrayAdapter<AppOrder> {
    private final Activity activity;
    private final View.OnClickListener clickListener;
    private ImageLoader imageLoader;

    public AppOrderPartnerAdapter(Activity activity, List<AppOrder> orders, View.OnClickListener clickListener, ImageLoader imageLoader) {
        super(activity, R.layout.cell_app_short_info, orders);
        this.activity = activity;
        this.clickListener = clickListener;
        this.imageLoader = imageLoader;
    }

    /**
     * Passing the list given to the constructor empties it in clear() before the loop reads it,
     * which leaves the adapter empty.
     */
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
     * Besides the cached views, this holds the bound order's package, id and status code, so code
     * holding the row view can tell which order it shows.
     */
    public class PartnerOrderHolder {
        public String appPackage;
        public TextView name;
        public TextView price;
        public ImageView icon;
        public TextView status;
        public int orderId;
        public int statusCode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PartnerOrderHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.cell_app_short_info, null);
            holder = new PartnerOrderHolder();
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.price = (TextView) rowView.findViewById(R.id.price);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.status = (TextView) rowView.findViewById(R.id.status);
            holder.orderId = 0;
            holder.statusCode = 0;
            rowView.setTag(holder);
        } else {
            holder = (PartnerOrderHolder) rowView.getTag();
        }

        CellView layout = (CellView) rowView;
        layout.setOnClickListener(clickListener);

        AppOrder order = getItem(position);

        holder.appPackage = order.getAppPackage();
        holder.name.setText(order.getName());
        if ("partners://".equals(holder.appPackage)) {
            holder.price.setText(order.getPrice());
        } else {
            holder.price.setText(order.getPrice() + " " + AppUtils.formatRubles(activity, order.getPrice()));
        }
        holder.orderId = order.getIdOrder();
        holder.statusCode = order.getStatus();
        if (holder.statusCode == AppOrder.STATUS_REQUIRED) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(activity.getResources().getString(R.string.tym_orders_list_need_application_title));
            holder.status.setTextColor(activity.getResources().getColor(R.color.status_required));
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without the
            // label share the same layout.
            holder.status.setVisibility(View.INVISIBLE);
        }
        imageLoader.displayImage(order.getIcon(), holder.icon,  R.drawable.loading);
        return rowView;
    }
}
