/*
 * Feeds a list view with one row per programme, showing its name and its start time as formatted
 * by the model. Rows come either from a list given to the constructor or, when none was given,
 * from the ListArchiveTabs activity's archive map keyed by shortcut. That map is read again on
 * every call. Row views are recycled through a ViewHolder kept in the view's tag.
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

import cz.telnevio.iptv.ListArchiveTabs;
import cz.telnevio.iptv.R;
import cz.telnevio.iptv.models.Epg_Model;

import java.util.ArrayList;

public class Channel_Row_Adapter_Archive extends BaseAdapter {
    private final Context context;
    private LayoutInflater layoutInflater;
    private final ListArchiveTabs listArchiveTabsActivity;
    private String shortcut;
    private String channel_logo;
    private ArrayList<Epg_Model> listData;
    private Resources res;

    static class ViewHolder {
        ImageView channel_Picture;
        TextView channel_Name;
        TextView channel_Epg_Start;
    }


    public Channel_Row_Adapter_Archive(Context context, String shortcut, ListArchiveTabs listArchiveTabsActivity) {
        this.context = context;
        this.shortcut = shortcut;
        this.listArchiveTabsActivity = listArchiveTabsActivity;

        layoutInflater = LayoutInflater.from(context);

        res = context.getResources();
    }

    /**
     * Rows are the given list itself, so the caller refills it in place.
     */
    public Channel_Row_Adapter_Archive(Context context, ArrayList<Epg_Model> listData, String channel_logo) {
        this.context = context;
        this.listData = listData;
        this.channel_logo = channel_logo;
        this.listArchiveTabsActivity = null;

        layoutInflater = LayoutInflater.from(context);

        res = context.getResources();
    }

    private ArrayList<Epg_Model> getRows() {
        // The given list wins; otherwise the map entry for shortcut is used, which is null when
        // absent.
        return listData != null ? listData : listArchiveTabsActivity.getArchiveListMap().get(shortcut);
    }

    @Override
    public int getCount() {

        // A null row list makes getRows().size() throw; the catch leaves size at 0, so the list is
        // shown empty.
        int size = 0;
        try {
            size = getRows().size();
        } catch (NullPointerException e) {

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


        ViewHolder holder;

        // Recycled views without a holder tag are inflated anew.
        if (convertView == null || convertView.getTag() == null) {

            convertView = layoutInflater.inflate(R.layout.channel_row_archive, parent, false);
            holder = new ViewHolder();
            holder.channel_Picture = convertView.findViewById(R.id.channel_picture);
            holder.channel_Name = convertView.findViewById(R.id.channel_name);
            holder.channel_Epg_Start = convertView.findViewById(R.id.channel_epg_start);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // State text longer than three characters is appended in brackets, e.g. "Movie (<state>)";
        // shorter text shows the bare name. getRows is called for each access, so the lookup
        // repeats on every line.
        if (getRows().get(position).getEpg_persarchive_state_Text(res).length() > 3) {
            holder.channel_Name.setText(getRows().get(position).getProgram_Name() +
                    " (" + getRows().get(position).getEpg_persarchive_state_Text(res) + ")");
        } else {
            holder.channel_Name.setText(getRows().get(position).getProgram_Name());
        }

        // The value false is passed to the model's start-time formatter; its effect is defined in
        // Epg_Model.
        holder.channel_Epg_Start.setText(getRows().get(position).getTimeFormatted_Start(false));
        return convertView;
    }

}
