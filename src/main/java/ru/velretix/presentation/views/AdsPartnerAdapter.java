/*
 * Binds a list of AdsPartner items to rows of cell_app_short_info, showing each partner's title
 * and icon and enabling the row only for active partners. Rows are recycled. A row is inflated
 * once, its child views are cached in an AdsPartnerHolder stored as the view's tag, and later
 * calls reuse them. One click listener, supplied by the caller, is attached to every row, and
 * icons go through the shared ImageLoader.
 */
package ru.velretix.presentation.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.velretix.R;
import ru.velretix.common.utils.ImageLoader;
import ru.velretix.data.api.protocol.v1.AdsPartner;
import ru.velretix.presentation.views.layout.CellView;

public class AdsPartnerAdapter extends ArrayAdapter<AdsPartner> {
    private final Activity activity;
    private final View.OnClickListener clickListener;
    private ImageLoader imageLoader;

    public AdsPartnerAdapter(Activity activity, List<AdsPartner> partners, View.OnClickListener clickListener, ImageLoader imageLoader) {
        super(activity, R.layout.cell_app_short_info, partners);
        this.activity = activity;
        this.clickListener = clickListener;
        this.imageLoader = imageLoader;
    }

    /**
     * The list given to the constructor becomes ArrayAdapter's backing store. Passing that same
     * list here empties it in clear() before the loop reads it, so the adapter ends up empty.
     */
    public void replacePartners(List<AdsPartner> partners) {
        clear();
        notifyDataSetChanged();
        for (AdsPartner partner : partners) {
            add(partner);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the cached views of one row plus the intent of the partner bound to it. It lives as
     * the row view's tag, so code holding the row view can read which partner the row shows.
     */
    public class AdsPartnerHolder {
        public View row;
        public Intent intent;
        public TextView name;
        public TextView price;
        public ImageView icon;
        public int id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AdsPartnerHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.cell_app_short_info, null);
            holder = new AdsPartnerHolder();
            holder.row = rowView.findViewById(R.id.linear_layout_row);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.price = (TextView) rowView.findViewById(R.id.price);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.id = 0;
            rowView.setTag(holder);
        } else {
            holder = (AdsPartnerHolder) rowView.getTag();
        }

        // The root of cell_app_short_info must be a CellView, or this cast throws.
        CellView layout = (CellView) rowView;
        layout.setOnClickListener(clickListener);

        AdsPartner partner = getItem(position);
        holder.row.setEnabled(partner.active);
        holder.intent = partner.intent;
        holder.name.setText(partner.title);
        holder.price.setVisibility(View.GONE);
        imageLoader.displayImage(partner.icon, holder.icon,  R.drawable.loading);
        return rowView;
    }
}
