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

public class Channel_Row_Adapter_Archive extends BaseAdapter {
    private final Context context;
    private LayoutInflater layoutInflater;
    private final ListArchiveTabs listArchiveTabsActivity;
    private String shorcut;
    private String channel_logo;
    private Resources res;

    static class ViewHolder {
        ImageView reporterChannel_Picture;
        TextView reportedChannel_Name;
        TextView reportedChannel_Epg_Start;
    }


    public Channel_Row_Adapter_Archive(Context context, String shorcut, ListArchiveTabs listArchiveTabsActivity) {
        this.context = context;
        this.shorcut = shorcut;
        this.listArchiveTabsActivity = listArchiveTabsActivity;

        layoutInflater = LayoutInflater.from(context);

        res = context.getResources();
    }

    @Override
    public int getCount() {

        int size = 0;
        try {
            size = (listArchiveTabsActivity.getArchiveListMap().get(shorcut).size());
        } catch (NullPointerException e) {

        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return listArchiveTabsActivity.getArchiveListMap().get(shorcut).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;

        if (convertView == null || convertView.getTag() == null) {

            convertView = layoutInflater.inflate(R.layout.channel_row_archive, parent, false);
            holder = new ViewHolder();
            holder.reporterChannel_Picture = convertView.findViewById(R.id.channel_picture);
            holder.reportedChannel_Name = convertView.findViewById(R.id.channel_name);
            holder.reportedChannel_Epg_Start = convertView.findViewById(R.id.channel_epg_start);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (listArchiveTabsActivity.getArchiveListMap().get(shorcut).get(position).getEpg_persarchive_state_Text(res).length() > 3) {
            holder.reportedChannel_Name.setText(listArchiveTabsActivity.getArchiveListMap().get(shorcut).get(position).getProgram_Name() +
                    " (" + listArchiveTabsActivity.getArchiveListMap().get(shorcut).get(position).getEpg_persarchive_state_Text(res) + ")");
        } else {
            holder.reportedChannel_Name.setText(listArchiveTabsActivity.getArchiveListMap().get(shorcut).get(position).getProgram_Name());
        }

        holder.reportedChannel_Epg_Start.setText(listArchiveTabsActivity.getArchiveListMap().get(shorcut).get(position).getTimeFormatted_Start(false));
        return convertView;
    }

}
