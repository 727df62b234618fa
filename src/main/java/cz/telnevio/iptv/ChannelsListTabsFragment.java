/*
 * Shows the channel list as one tab per country, each tab a ListView page in a ViewPager under a
 * SlidingTabLayout strip. Tapping a row opens a context menu whose entries depend on the channel's
 * permission flags and on the recording state of its current and next programme. Choosing an entry
 * does one of three things: it starts the player or archive activity with extras, it shows an info
 * dialog, or it runs an AsyncTask that calls HttpClient and reports the result in a dialog. The
 * pager adapter fills the listViewFragment array, and the menu handlers read it by the pager's
 * current index. The session and the per-country channel map come from the host ChannelsListTabs
 * activity, and the arguments set by newInstance must be read in onCreateView before onViewCreated
 * builds the adapter.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.telnevio.iptv.adapters.Channel_Row_Adapter;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.models.ChannelCountriesModel;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The host activity must be a ChannelsListTabs, because onCreateView, onContextItemSelected and
 * the pager adapter all cast getActivity() to it.
 */
public class ChannelsListTabsFragment extends Fragment {
    private Context applicationContext;
    private ChannelCountriesModel[] tabTitles;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    public ListChannelsPagerAdapter listChannelsPagerAdapter;
    /**
     * Holds one ListView per tab index. The pager adapter's constructor allocates it and
     * instantiateItem fills it, so entries stay null for pages not built yet. Both menu callbacks
     * index it by the pager's current item.
     */
    private ListView[] listViewFragment;
    /**
     * Copied from the activity each time a menu item is chosen. The record dialogs read it later,
     * when their button is pressed.
     */
    private String session;
    /**
     * Read from the arguments and passed on unchanged to the player as the "time_offset" extra.
     */
    private long time_offset;

    /**
     * The empty map only lasts until onCreateView replaces it with the activity's map. It is
     * looked up by the channel's getCurrent_country() value to give the player the whole channel
     * list of that country.
     */
    private HashMap<String, ArrayList<Channel_Model >> channelsCountriesMap = new HashMap<>();

    /**
     * The values go into the arguments Bundle so they come back when the fragment is recreated.
     * The keys "tabTitles" and "time_offset" must match those read in onCreateView.
     */
    public static ChannelsListTabsFragment newInstance(ChannelCountriesModel[] tabTitles, long time_offset) {
        ChannelsListTabsFragment fragment = new ChannelsListTabsFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("tabTitles", tabTitles);
        args.putLong("time_offset", time_offset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for building the player and archive Intents in
        // onContextItemSelected.
        applicationContext = getActivity().getApplicationContext();
        // Any exception here, such as missing arguments or a null array, is only printed. The
        // offset read first stays set, while tabTitles stays null.
        try {
            this.time_offset = getArguments().getLong("time_offset");
            // Read back from a parcel the array is a Parcelable[], so it is copied into the typed one.
            Parcelable[] titles = getArguments().getParcelableArray("tabTitles");
            this.tabTitles = Arrays.copyOf(titles, titles.length, ChannelCountriesModel[].class);
        } catch (Exception ex) {
            System.out.println("Nepodarilo se nacist data z platformy");
        }
        // This cast is the first place that needs the host to be a ChannelsListTabs.
        channelsCountriesMap = ((ChannelsListTabs) getActivity()).getChannelsCountriesMap();
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.channels_list_tabs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView, so tabTitles is already set when the adapter is created;
        // its constructor also allocates listViewFragment.
        mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
        listChannelsPagerAdapter = new ListChannelsPagerAdapter(this.tabTitles);
        mViewPager.setAdapter(listChannelsPagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Both colour callbacks ignore the position, so every tab's indicator and divider use the
        // same colour.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.toolbar_divider);
            }
            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.toolbar_divider);
            }
        });
        // Links the tab strip to the pager, whose adapter supplies each tab's text through
        // getPageTitle.
        mSlidingTabLayout.setViewPager(mViewPager);
        // Keeps the tab strip from taking focus, while each page's list asks for focus when it is
        // built.
        mSlidingTabLayout.setFocusable(false);
    }

    /*
    * Nastaveni kontextoveho menu podle opravneni vybraneho kanalu.
    * */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Every page inflates the same layout, so the list on any tab has this id, and the menu is
        // built the same way on all of them.
        if (v.getId() == R.id.channelList)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The current item is the visible tab's index. It selects which stored ListView to
            // read, and info.position is the row within that list.
            ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
            int currentItem = viewPager.getCurrentItem();

            final Channel_Model channelModel = (Channel_Model) listViewFragment[currentItem].getItemAtPosition(info.position);
            menu.setHeaderTitle( channelModel.getCh_Name() );

            // Each permission flag counts as granted only when it equals 1; any other value adds
            // the disabled variant with its own id. The order values 0 to 5 and 90 fix the menu
            // order: play, from beginning, archive, favourites, record now, record next, back.
            if(channelModel.getCh_Allowed_Live() == 1) {
                menu.add(0, R.integer.play_channel, 0, R.string.play_channel);
            } else {
                menu.add(0, R.integer.play_channel_onlybox, 0, R.string.play_disabled);
            }

            // The history flag decides both the from-beginning entry here and the archive entry
            // below.
            if(channelModel.getCh_Allowed_History() == 1) {
                menu.add(0, R.integer.play_channel_from_beginning, 1, R.string.play_channel_from_beginning);
            } else {
                menu.add(0, R.integer.play_channel_from_beginning_disabled, 1, R.string.play_channel_from_beginning_disabled);
            }

            if(channelModel.getCh_Allowed_History() == 1) {
                menu.add(0, R.integer.archive, 2, R.string.archive);
            } else {
                menu.add(0, R.integer.archive_disabled, 2, R.string.archive_disabled);
            }

            // A favourite value of 0 offers adding; any other value offers removal.
            if(channelModel.getCh_cust_favorite() == 0) {
                menu.add(0, R.integer.add_channel_to_favorites, 3, R.string.channel_favorites_add);
            } else {
                menu.add(0, R.integer.remove_channel_from_favorites, 3, R.string.channel_favorites_remove);
            }

            // The recording entries appear only when an EPG entry exists. A persarchive state
            // equal to "none" offers recording, which is disabled unless the recording flag is 1,
            // and any other state offers removal of the recording.
            if(channelModel.getEpg_Model_Now() != null) {
                if(channelModel.getEpg_Model_Now().getEpg_persarchive_state().equals("none")) {
                    if(channelModel.getCh_allowed_recording() == 1) {
                        menu.add(0, R.integer.records_do_now, 4, R.string.action_records_do_now);
                    } else {
                        menu.add(0, R.integer.records_do_now_disabled, 4, R.string.action_records_do_now_disabled);
                    }
                } else {
                    menu.add(0, R.integer.records_remove_now, 4, R.string.action_records_remove_now);
                }
            }

            if(channelModel.getEpg_Model_Next() != null) {
                if(channelModel.getEpg_Model_Next().getEpg_persarchive_state().equals("none")) {
                    if(channelModel.getCh_allowed_recording() == 1) {
                        menu.add(0, R.integer.records_do_next, 5, R.string.action_records_do_next);
                    } else {
                        menu.add(0, R.integer.records_do_next_disabled, 5, R.string.action_records_do_next_disabled);
                    }
                } else {
                    menu.add(0, R.integer.records_remove_next, 5, R.string.action_records_remove_next);
                }
            }
            // The back entry has order 90, so it always comes last. onContextItemSelected has no
            // case for it, so choosing it only closes the menu.
            menu.add(0, R.integer.back, 90, R.string.dialog_close_application_button_cancel);
        }
    }

    /*
    *  Ziskava index vybrane polozky kontextoveho menu a provede prislusnou akci
    * */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        // Context item selections reach every fragment until one returns true. Only the visible
        // one handles it; returning false lets the others try.
        if (getUserVisibleHint())
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int menuItemId = item.getItemId();
            ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
            int currentItem = viewPager.getCurrentItem();

            // The same lookup as in onCreateContextMenu: the row is found again through the
            // pager's current item and the menu's row position.
            Channel_Model channelModel = (Channel_Model) listViewFragment[currentItem].getItemAtPosition(info.position);
            // The session is read fresh from the activity's public field each time, and the tasks
            // and dialogs started below use this copy.
            session = ((ChannelsListTabs) getActivity()).session;
            switch(menuItemId)
            {
                // The third argument is the set flag: 1 adds the channel to favourites and 0
                // removes it, as in the remove case below.
                case R.integer.add_channel_to_favorites:
                    SwitchFavoritesTask switchFavoritesTaskAdd = new SwitchFavoritesTask(session, channelModel.getCh_Id(), 1);
                    switchFavoritesTaskAdd.execute();
                    break;
                case R.integer.archive:
                    Intent ListArchive = new Intent(applicationContext, ListArchiveTabs.class);
                    ListArchive.putExtra("channelModel", channelModel);
                    ListArchive.putExtra("session", session);
                    // Request code 120 marks the archive screen, while the playback cases below
                    // use 110.
                    startActivityForResult(ListArchive, 120);
                    break;
                case R.integer.archive_disabled:
                    showUnsupportedActionDialog();
                    break;
                case R.integer.play_channel:
                    Intent Play_Channel = new Intent(applicationContext, Play_Channel.class);
                    Play_Channel.putExtra("channelModel", channelModel);
                    Play_Channel.putExtra("epgModel", channelModel.getEpg_Model_Now());
                    Play_Channel.putExtra("session", session);
                    Play_Channel.putExtra("from_beginning", false);
                    Play_Channel.putExtra("time_offset", time_offset);
                    // Passes the whole channel list of the channel's country from the shared map,
                    // together with the tapped row's index in the visible list.
                    Play_Channel.putExtra("channelListFragment", channelsCountriesMap.get(channelModel.getCurrent_country()));
                    Play_Channel.putExtra("position", info.position);
                    startActivityForResult(Play_Channel, 110);
                    break;
                case R.integer.play_channel_from_beginning:
                    Intent Play_Channel_From_Beginning = new Intent(applicationContext, Play_Channel.class);
                    Play_Channel_From_Beginning.putExtra("channelModel", channelModel);
                    Play_Channel_From_Beginning.putExtra("epgModel", channelModel.getEpg_Model_Now());
                    Play_Channel_From_Beginning.putExtra("session", session);
                    // This case differs from play_channel only in from_beginning being true.
                    Play_Channel_From_Beginning.putExtra("from_beginning", true);
                    Play_Channel_From_Beginning.putExtra("time_offset", time_offset);
                    Play_Channel_From_Beginning.putExtra("channelListFragment", channelsCountriesMap.get(channelModel.getCurrent_country()));
                    Play_Channel_From_Beginning.putExtra("position", info.position);
                    startActivityForResult(Play_Channel_From_Beginning, 110);
                    break;
                case R.integer.play_channel_from_beginning_disabled:
                    showUnsupportedActionDialog();
                    break;
                // This is shown when live playback is not allowed, that is when the live flag was
                // not 1.
                case R.integer.play_channel_onlybox:
                    showOnlyboxActionDialog();
                    break;
                case R.integer.records_do_next:
                    showRecordsDoActionDialog(channelModel.getEpg_Model_Next());
                    break;
                case R.integer.records_do_next_disabled:
                    showUnsupportedActionDialog();
                    break;
                case R.integer.records_do_now:
                    showRecordsDoActionDialog(channelModel.getEpg_Model_Now());
                    break;
                case R.integer.records_do_now_disabled:
                    showUnsupportedActionDialog();
                    break;
                case R.integer.records_remove_next:
                    showRecordsRemoveActionDialog(channelModel.getEpg_Model_Next());
                    break;
                case R.integer.records_remove_now:
                    showRecordsRemoveActionDialog(channelModel.getEpg_Model_Now());
                    break;
                case R.integer.remove_channel_from_favorites:
                    SwitchFavoritesTask switchFavoritesTaskRemove = new SwitchFavoritesTask(session, channelModel.getCh_Id(), 0);
                    switchFavoritesTaskRemove.execute();
                    break;
            }
            // Any item handled in a visible fragment returns true, including the back entry, which
            // no case matches.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * setCancelable(false) blocks dismissal with back or an outside tap, so the button, whose
     * listener does nothing, is the only way to close it.
     */
    protected void showUnsupportedActionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_show_unsupported_action_title);
        builder.setMessage(R.string.dialog_show_unsupported_action_text);
        builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }


    /**
     * This uses the same title and locking as showUnsupportedActionDialog and differs only in its
     * message.
     */
    protected void showOnlyboxActionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_show_unsupported_action_title);
        builder.setMessage(R.string.dialog_show_onlybox_action_text);
        builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The message is the prefix, a space, the programme name, a space and the suffix. The confirm
     * button starts a RecordsDoTask with the EPG id and the session field as it is at click time.
     */
    protected void showRecordsDoActionDialog(final Epg_Model epg_Model)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.action_records_do);
        builder.setMessage(getResources().getString(R.string.dialog_records_do_text_prefix) + " " + epg_Model.getProgram_Name() + " " + getResources().getString(R.string.dialog_records_do_text_suffix));
        builder.setPositiveButton(R.string.dialog_button_records_do, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RecordsDoTask recordsDoTask = new RecordsDoTask(session, epg_Model.getEpg_Id());
                recordsDoTask.execute();
            }
        });
        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Removal is sent with the entry's persarchive id, not its EPG id, because RecordsRemoveTask
     * names a record.
     */
    protected void showRecordsRemoveActionDialog(final Epg_Model epg_Model)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.action_records_remove);
        builder.setMessage(getResources().getString(R.string.dialog_records_remove_text_prefix) + " " + epg_Model.getProgram_Name() + " " + getResources().getString(R.string.dialog_records_remove_text_suffix));
        builder.setPositiveButton(R.string.dialog_button_records_remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RecordsRemoveTask recordsRemoveTask = new RecordsRemoveTask(session, epg_Model.getEpg_persarchive_id());
                recordsRemoveTask.execute();
            }
        });
        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /*
    *  HttpClient converzace voci serveru
    * */
    private class RecordsRemoveTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Each task keeps its own copy of the session and the record id, given at construction,
         * and ignores the execute() params.
         */
        private final String session;
        private final int rec_id;

        RecordsRemoveTask(String session, int rec_id) {
            this.session = session;
            this.rec_id = rec_id;
        }

        /**
         * Runs on a background thread. Any reply except exactly "badcode" or "unknown" counts as
         * success.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = new HttpClient( );
            String data = httpClient.recordsRemove(session, rec_id);
            if(!data.equals("badcode") && !data.equals("unknown")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The user has left the screen meanwhile: there is nothing to show the result on.
            if (getActivity() == null) {
                return;
            }

            // onPostExecute runs on the UI thread, so the dialog can be built here. Success and
            // failure use the same title and close button and differ only in the message.
            if(success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_remove);
                builder.setMessage(R.string.dialog_records_remove_start_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_remove);
                builder.setMessage(R.string.dialog_records_remove_start_failed_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /*
    *  HttpClient converzace voci serveru
    * */
    private class RecordsDoTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Mirrors RecordsRemoveTask but sends an EPG id to request a recording.
         */
        private final String session;
        private final int epg_id;

        RecordsDoTask(String session, int epg_id) {
            this.session = session;
            this.epg_id = epg_id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = new HttpClient( );
            String data = httpClient.recordsDo(session, epg_id);
            if(!data.equals("badcode") && !data.equals("unknown")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The user has left the screen meanwhile: there is nothing to show the result on.
            if (getActivity() == null) {
                return;
            }

            // The same dialog pattern as removal, with the record-start success or failure
            // message.
            if(success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_do);
                builder.setMessage(R.string.dialog_records_do_start_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_do);
                builder.setMessage(R.string.dialog_records_do_start_failed_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /*
    *  HttpClient converzace voci serveru
    * */
    private class SwitchFavoritesTask extends AsyncTask<String, Void, Boolean> {

        private final String session;
        private final int ch_id;
        /**
         * 1 means add and 0 means remove. It is used both for the request and to pick the result
         * dialog.
         */
        private final int set;

        SwitchFavoritesTask(String session, int ch_id, int set) {
            this.session = session;
            this.ch_id = ch_id;
            this.set = set;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = new HttpClient( );
            httpClient.channelFavorites(session, Integer.toString(ch_id), set);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean finished) {
            super.onPostExecute(finished);
            // The user has left the screen meanwhile: there is nothing to show the result on.
            if (getActivity() == null) {
                return;
            }

            // A set value other than 0 or 1 matches neither branch, and no dialog appears.
            if(finished && set == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.channel_favorites_add);
                builder.setMessage(R.string.channel_favorites_added);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else if(finished && set == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.channel_favorites_remove);
                builder.setMessage(R.string.channel_favorites_removed);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }

    /**
     * Serves one list page per country tab. Each page object is the inflated view itself, and the
     * page positions match the indexes of tabTitles, channel_Row_Adapters and listViewFragment.
     */
    class ListChannelsPagerAdapter extends PagerAdapter {

        private ChannelCountriesModel[] tabTitles;
        private ListView listViewInAdapter;
        private String session;
        public Channel_Row_Adapter[] channel_Row_Adapters;

        public ListChannelsPagerAdapter(ChannelCountriesModel[] tabTitles) {
            this.tabTitles = tabTitles;
            this.session = session;
            // Both arrays are sized to the tab count, so position p of a page is slot p in each.
            this.channel_Row_Adapters = new Channel_Row_Adapter[tabTitles.length];
            // Writes the fragment's field, so building a new adapter replaces the lists the menu
            // handlers look up.
            listViewFragment = new ListView[tabTitles.length];
        }

        @Override
        public int getCount() {
            // If tabTitles is null, the exception from reading its length is swallowed and the
            // pager shows 0 pages.
            int pocet = 0;
            try {
                pocet = tabTitles.length;
            } catch(Exception ex) { }

            return pocet;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's view as its key object, so a plain identity check
            // is enough.
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position].getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page is added to the container here, as the PagerAdapter contract expects of
            // instantiateItem.
            View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_tabs_pager_item, container, false);
            container.addView(view);

            // This field is overwritten for each new page, so after several pages it only points
            // to the last one built.
            listViewInAdapter = (ListView) view.findViewById(R.id.channelList);
            listViewInAdapter.requestFocus();

            // A fresh row adapter is made whenever the page is built, given the tab's shortcut and
            // the host activity. It replaces any earlier one in the same slot.
            this.channel_Row_Adapters[position] = new Channel_Row_Adapter(listViewInAdapter.getContext(), tabTitles[position].getShortcut(), (ChannelsListTabs) getActivity());
            listViewInAdapter.setAdapter(this.channel_Row_Adapters[position]);
            // This registers the list with this fragment, so long presses open the menu built in
            // onCreateContextMenu.
            registerForContextMenu(listViewInAdapter);

            // Stored so the menu handlers can find this list from the pager's current item.
            listViewFragment[position] = listViewInAdapter;
            listViewInAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    try {
                        // A plain tap opens the same context menu as a long press; any exception
                        // it throws is ignored.
                        getActivity().openContextMenu(v);
                    } catch (Exception ex) { }
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the slots in listViewFragment and channel_Row_Adapters
            // keep their entries for this position.
            container.removeView((View) object);
        }

        /**
         * Asks every row adapter built so far to redraw its rows and skips the null slots of pages
         * never built. Adapters of removed pages are still notified, because destroyItem leaves
         * them in the array.
         */
        public void updateList() {
            for(Channel_Row_Adapter channelRowAdapter : this.channel_Row_Adapters) {
                if(channelRowAdapter != null)
                    channelRowAdapter.notifyDataSetChanged();
            }
        }
    }
}
