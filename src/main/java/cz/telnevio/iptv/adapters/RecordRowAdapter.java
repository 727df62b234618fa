/*
 * Feeds a list view with one row per recording, reading directly from the list given to the
 * constructor. Each row shows the channel logo loaded by Picasso, the programme name with its
 * state unless it is recorded, the start and end times with the duration, and the programme info.
 * Row views are recycled through a ViewHolder kept as the view's tag.
 */
package cz.telnevio.iptv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.telnevio.iptv.R;
import cz.telnevio.iptv.models.RecordModel;

import java.util.ArrayList;

public class RecordRowAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Declared with a wildcard, but getView casts every element to RecordModel, so each element
     * must be one or binding throws ClassCastException.
     */
    private ArrayList<?> listData;
    private Resources res;

    static class ViewHolder {
        ImageView rec_channel_logoicon;
        TextView rec_program_name;
        TextView rec_time;
        TextView rec_program_info;
        int position;
    }

    public RecordRowAdapter(Context context, ArrayList<?> listData) {
        this.layoutInflater = LayoutInflater.from(context);
        this.listData = listData;
        res = context.getResources();
    }

    @Override
    public int getCount() {
        // The size is read on each call, so changes the caller makes to the shared list appear
        // once the adapter is notified.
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

        if (convertView == null || convertView.getTag() == null) {

            convertView = layoutInflater.inflate(R.layout.record_row, parent, false);
            holder = new ViewHolder();
            holder.rec_channel_logoicon = convertView.findViewById(R.id.rec_channel_logoicon);
            holder.rec_program_name = convertView.findViewById(R.id.rec_program_name);
            holder.rec_time = convertView.findViewById(R.id.rec_time);
            holder.rec_program_info = convertView.findViewById(R.id.rec_program_info);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;

        Picasso.with(convertView.getContext())
                .load(((RecordModel) listData.get(position)).getRec_channel_logoicon())
                .into(holder.rec_channel_logoicon);

        // Only the exact state "recorded" shows the bare name; any other state appends its text,
        // e.g. "News (<state text>)".
        if (((RecordModel) listData.get(position)).getRec_state().equals("recorded")) {
            holder.rec_program_name.setText(((RecordModel) listData.get(position)).getRec_program_name());
        } else {
            holder.rec_program_name.setText(((RecordModel) listData.get(position)).getRec_program_name() + " (" + ((RecordModel) listData.get(position)).getRec_state_Text(res) + ")");
        }
        // Formatted as start - end followed by the duration in brackets, with each piece coming
        // from the model's formatters.
        holder.rec_time.setText(((RecordModel) listData.get(position)).getRec_time_start_Formatted() + " - " + ((RecordModel) listData.get(position)).getRec_time_end_Formatted() + " (" + ((RecordModel) listData.get(position)).getRec_seconds_Formatted() + ")");
        holder.rec_program_info.setText(((RecordModel) listData.get(position)).getRec_program_info());

        ViewGroup.LayoutParams params = holder.rec_channel_logoicon.getLayoutParams();
        // The logo height is set to 132 and its opacity to 60% on every bind, including recycled
        // rows.
        params.height = 132;
        holder.rec_channel_logoicon.setAlpha(.6f);

        return convertView;
    }

}
