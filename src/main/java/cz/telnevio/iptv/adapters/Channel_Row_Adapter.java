/*
 * Feeds a list view with one row per channel. Each row shows the channel logo loaded by Picasso,
 * the name with a star for favourites, and the current and next programme lines. Rows come either
 * from a list handed to the constructor or, when none was given, from the ChannelsListTabs
 * activity's map keyed by shortcut. That map is looked up again on every call, so later changes to
 * it show up. Row views are recycled through a ViewHolder stored as the view's tag.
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

import cz.telnevio.iptv.ChannelsListTabs;
import cz.telnevio.iptv.R;
import cz.telnevio.iptv.models.Channel_Model;

import java.util.ArrayList;

public class Channel_Row_Adapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater layoutInflater;
    /**
     * Null when the list constructor is used.
     */
    private final ChannelsListTabs channelsListTabsActivity;
    private String shortcut;
    private ArrayList<Channel_Model> listData;
    private Resources res;

    static class ViewHolder {
        ImageView channel_Picture;
        TextView channel_Name;
        TextView channel_Epg_Now;
        TextView channel_Epg_Next;
        int position;
        String ch_id;
    }

    public Channel_Row_Adapter(Context context, String shortcut, ChannelsListTabs channelsListTabsActivity) {
        this.context = context;
        this.shortcut = shortcut;
        this.channelsListTabsActivity = channelsListTabsActivity;
        layoutInflater = LayoutInflater.from(context);

        res = context.getResources();
    }

    /**
     * Rows are the given list itself, so the caller refills it in place.
     */
    public Channel_Row_Adapter(Context context, ArrayList<Channel_Model> listData, String session) {
        this.context = context;
        this.listData = listData;
        this.channelsListTabsActivity = null;
        layoutInflater = LayoutInflater.from(context);

        res = context.getResources();
    }

    private ArrayList<Channel_Model> getRows() {
        // The given list wins; otherwise the activity's map entry for shortcut is used, which is
        // null when the map has no such key.
        return listData != null ? listData : channelsListTabsActivity.getChannelsCountriesMap().get(shortcut);
    }

    @Override
    public int getCount() {

        // A null row list makes size() throw; the catch leaves size at 0, so the list shows no
        // rows.
        int size = 0;
        try
        {
            size = getRows().size();
        }
        catch( NullPointerException e ) {

        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return getRows().get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel_Model channel_model;
        ViewHolder holder;

        // A recycled view without a holder tag is inflated anew rather than reused.
        if (convertView == null || convertView.getTag() == null) {

            convertView = layoutInflater.inflate(R.layout.channel_row, parent, false);
            holder = new ViewHolder();
            holder.channel_Picture = convertView.findViewById(R.id.channel_picture);
            holder.channel_Name = convertView.findViewById(R.id.channel_name);
            holder.channel_Epg_Now = convertView.findViewById(R.id.channel_epg_now);
            holder.channel_Epg_Next = convertView.findViewById(R.id.channel_epg_next);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String text;

        channel_model = getRows().get(position);

        Picasso.with(convertView.getContext())
                .load(channel_model.getCh_Logoicon_Uri())
                .into(holder.channel_Picture);

        // A favourite flag of 1 prefixes the name with a star, e.g. "★ News"; any other value
        // shows the plain name.
        if (channel_model.getCh_cust_favorite() == 1) {
            holder.channel_Name.setText("★ " + channel_model.getCh_Name());
        } else {
            holder.channel_Name.setText(channel_model.getCh_Name());
        }
        if (channel_model.getEpg_Model_Now() != null) {
            text = channel_model.getEpg_Model_Now().getTimeFormatted_Start() + " - " + channel_model.getEpg_Model_Now().getProgram_Name();
            // The archive state text is appended only when it is longer than three characters,
            // giving e.g. "20:00 - News (<state>)"; shorter text, including an empty string, is
            // left out.
            if (channel_model.getEpg_Model_Now().getEpg_persarchive_state_Text(res).length() > 3) {
                text = text + " (" + channel_model.getEpg_Model_Now().getEpg_persarchive_state_Text(res) + ")";
            }
        } else {
            // With no current programme, the missing-EPG string is shown instead.
            text = res.getString(R.string.missing_epg_data);
        }
        String text_next;

        if (channel_model.getEpg_Model_Next() != null) {
            text_next = channel_model.getEpg_Model_Next().getTimeFormatted_Start() + " - " + channel_model.getEpg_Model_Next().getProgram_Name();

            if (channel_model.getEpg_Model_Next().getEpg_persarchive_state_Text(res).length() > 3) {
                text_next = text_next + " (" + channel_model.getEpg_Model_Next().getEpg_persarchive_state_Text(res) + ")";
            }
        } else {
            text_next = res.getString(R.string.missing_epg_data);
        }
        // The position and the channel id, as a string, are kept on the holder alongside the
        // views.
        holder.position = position;
        holder.ch_id = Integer.toString(channel_model.getCh_Id());
        holder.channel_Epg_Now.setText(text);
        holder.channel_Epg_Next.setText(text_next);

        ViewGroup.LayoutParams params = holder.channel_Picture.getLayoutParams();
        // Every row's logo gets height 132 and 60% opacity. This is set on each bind because
        // recycled views also pass through here.
        params.height = 132;
        holder.channel_Picture.setAlpha(.6f);

        return convertView;
    }
}
