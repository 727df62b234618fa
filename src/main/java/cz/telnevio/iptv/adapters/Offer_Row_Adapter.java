/*
 * Supplies OfferModel rows to a list view: each row shows an offer's name and data in an inflated
 * offer_row layout. Recycled rows are reused through a ViewHolder stored in the view's tag. The
 * adapter keeps the list it was given rather than a copy, and the item id is simply the position.
 */
package cz.telnevio.iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.telnevio.iptv.R;
import cz.telnevio.iptv.models.OfferModel;

import java.util.ArrayList;

public class Offer_Row_Adapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<OfferModel> listData;

    /**
     * Holds both TextViews so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView offer_name;
        TextView offer_data;
    }

    public Offer_Row_Adapter(Context context, ArrayList<OfferModel> listData) {
        this.layoutInflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled view without a tag was not inflated here, so a fresh row replaces it instead
        // of being cast.
        if (convertView == null || convertView.getTag() == null) {

            // Passing the parent with attachToRoot false applies the row's layout params while
            // leaving the list to add the row itself.
            convertView = layoutInflater.inflate(R.layout.offer_row, parent, false);
            holder = new ViewHolder();
            holder.offer_name = convertView.findViewById(R.id.offer_name);
            holder.offer_data = convertView.findViewById(R.id.offer_data);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.offer_name.setText(listData.get(position).getOf_name());
        holder.offer_data.setText(listData.get(position).getOf_data());

        return convertView;
    }

}
