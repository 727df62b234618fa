/*
 * Builds the tabbed archive view inside ListArchiveTabs: one ViewPager page per tab title, each
 * page a ListView filled by a Channel_Row_Adapter_Archive for that title. Titles, time offset and
 * channel come in through the arguments bundle set by newInstance and are read back in
 * onCreateView; onViewCreated then builds the pager adapter. The pager adapter and the fragment
 * share listViewFragment, indexed by page position, which the context menu handlers use to find
 * the chosen EPG entry. An entry can be played, or a recording started or removed on an AsyncTask
 * that reports the server answer in a dialog.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import cz.telnevio.iptv.adapters.Channel_Row_Adapter_Archive;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class ListArchiveTabsFragment extends Fragment{


    /**
     * Created in onViewCreated; the activity calls its updateList directly when new archive data
     * arrives.
     */
    public ListArchivePagerAdapter listArchivePagerAdapter;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * One slot per tab, allocated by the pager adapter's constructor and filled as pages are
     * instantiated; a slot stays null until its page has been built.
     */
    private ListView[] listViewFragment;

    private Context applicationContext;

    /**
     * Raw list of tab titles from the arguments; each element is turned into a string for the tab
     * label and for the row adapter.
     */
    private ArrayList tabTitles;
    private  long time_offset;
    /**
     * Copied from the activity in onContextItemSelected and passed to the recording tasks when a
     * dialog is confirmed.
     */
    private String session;
    public Channel_Model channel;

    // Static factory method for creating new fragment
    public static ListArchiveTabsFragment newInstance (ArrayList tabTitles, long time_offset, Channel_Model channel)
    {
        // The values go into the arguments bundle rather than fields so the framework hands them
        // back when it recreates the fragment.
        ListArchiveTabsFragment fragment = new ListArchiveTabsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("tabTitles", tabTitles);
        args.putParcelable("channel", channel);
        args.putLong("time_offset", time_offset);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        System.out.println("onCreateView");
        applicationContext = getActivity().getApplicationContext();


        // Read on every view creation, so the fields are ready before onViewCreated builds the
        // adapter.
        tabTitles = getArguments().getParcelableArrayList("tabTitles");
        time_offset = getArguments().getLong("time_offset");
        channel = getArguments().getParcelable("channel");

        return inflater.inflate(R.layout.list_archive_tabs_fragment,container,false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The adapter constructor also allocates listViewFragment with one slot per title, so it
        // must run before any page or context menu uses that array.
        listArchivePagerAdapter = new ListArchivePagerAdapter(tabTitles);
        mViewPager.setAdapter(listArchivePagerAdapter);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Indicator and divider use the same colour resource for every position.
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
        // Called once the adapter is in place; update_tabs calls it again after the titles change
        // so the strip gets the changed pager.
        mSlidingTabLayout.setViewPager(mViewPager);

        // Odstavení fokusu ze slidingTab Layoutu
        mSlidingTabLayout.setFocusable(false);

    }


    /**
     * Does nothing before onViewCreated. The adapter arrays take the new number of titles, so a
     * day added later gets its slots.
     */
    public void update_tabs(ArrayList tabTitles){

        // Update zobrazení pro nové hodnoty tabů
        if(mViewPager != null) {
            listArchivePagerAdapter.tabTitles = tabTitles;
            // For example, going from 3 to 4 titles keeps the three existing adapters and list
            // views and adds a null fourth slot; going down drops the trailing ones.
            listArchivePagerAdapter.channel_Row_Adapters_Archive = Arrays.copyOf(listArchivePagerAdapter.channel_Row_Adapters_Archive, tabTitles.size());
            listViewFragment = Arrays.copyOf(listViewFragment, tabTitles.size());
            listArchivePagerAdapter.notifyDataSetChanged();
            mSlidingTabLayout.setViewPager(mViewPager);

        }

    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Context menu pro položku archivu televizního programu
        if(v.getId() == R.id.channelListArchive){

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
            int currentItem = viewPager.getCurrentItem();

            // Získání aktuálního epg
            Epg_Model epg_Model = (Epg_Model) listViewFragment[currentItem].getItemAtPosition(info.position);

            menu.setHeaderTitle(epg_Model.getProgram_Name());
            // The order values 0, 10 and 90 keep play first, the recording action second and
            // cancel last.
            menu.add(0, R.integer.play_archive, 0, R.string.play);
            // A recording state of "none" offers to record the programme; any other state offers
            // to remove the recording.
            if(epg_Model.getEpg_persarchive_state().equals("none")){
                menu.add(0, R.integer.records_do, 10, R.string.action_records_do);
            }
            else{
                menu.add(0, R.integer.records_remove, 10, R.string.action_records_remove);
            }

            menu.add(0, R.integer.back, 90, R.string.dialog_close_application_button_cancel);

        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only the fragment visible to the user handles the choice; returning false leaves the
        // item to other receivers of the same callback.
        if (this.getUserVisibleHint()){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            int menuItemId = item.getItemId();


            ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
            int currentItem = viewPager.getCurrentItem();

            // Získání aktuálního epg
            Epg_Model epg_Model = (Epg_Model) listViewFragment[currentItem].getItemAtPosition(info.position);

            // Získání session z rodičovské aktivity
            session = ((ListArchiveTabs)getActivity()).session;


            // The session has just been copied from the activity so the recording dialogs use the
            // latest LoginEvent value. The back item has no case and only closes the menu, and
            // every handled choice returns true.
            switch(menuItemId){

                case R.integer.play_archive:

                    Intent playArchiveIntent = new Intent(applicationContext, Play_Channel_From_Archive.class);
                    playArchiveIntent.putExtra("epg_model", epg_Model);
                    playArchiveIntent.putExtra("channelModel", channel);
                    playArchiveIntent.putExtra("position", info.position);
                    // The entry, channel and row position go to the player as extras, with 130 as
                    // the request code.
                    startActivityForResult(playArchiveIntent, 130);
                    break;

                case R.integer.records_do:

                    showRecordsDoActionDialog(epg_Model);
                    break;

                case R.integer.records_remove:

                    showRecordsRemoveActionDialog(epg_Model);
                    break;

            }

            return true;
        }
        else {
            return false;
        }

    }

    // Dialog pro nahrání pořadu
    protected void showRecordsDoActionDialog(final Epg_Model epg_Model) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.action_records_do);

        // The message is the prefix resource, the programme name and the suffix resource, joined
        // by single spaces.
        builder.setMessage(getResources().getString(R.string.dialog_records_do_text_prefix) + " " +
                            epg_Model.getProgram_Name() +
                            " " + getResources().getString(R.string.dialog_records_do_text_suffix));

        builder.setPositiveButton(R.string.dialog_button_records_do, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {

                // Uses the fragment's session field as it stands when the button is pressed,
                // together with the programme's EPG id.
                RecordsDoTask recordsDoTask = new RecordsDoTask(session, epg_Model.getEpg_Id());
                recordsDoTask.execute();

            }
        });

        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {


            }
        });


        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.create().show();


    }



    // Dialog pro odstranění nahrávky
    protected void showRecordsRemoveActionDialog(final Epg_Model epg_Model) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.action_records_remove);

        builder.setMessage(getResources().getString(R.string.dialog_records_remove_text_prefix) + " " +
                epg_Model.getProgram_Name() +
                " " + getResources().getString(R.string.dialog_records_remove_text_suffix));

        builder.setPositiveButton(R.string.dialog_button_records_remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {

                // Removal sends the entry's recording id rather than its EPG id, which the record
                // dialog uses.
                RecordsRemoveTask recordsRemoveTask = new RecordsRemoveTask(session, epg_Model.getEpg_persarchive_id());
                recordsRemoveTask.execute();

            }
        });

        builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {

            }
        });


        builder.setCancelable(false);
        builder.create().show();


    }


    // Adaptér pro zobrazení
    class ListArchivePagerAdapter extends PagerAdapter {

        /**
         * Replaced by update_tabs when titles change; getCount and getPageTitle read it.
         */
        private ArrayList tabTitles;

        /**
         * Holds the list view of the most recently instantiated page and is overwritten on each
         * call.
         */
        private ListView listViewInAdapter;


        /**
         * Indexed by page position like listViewFragment; update_tabs resizes both together.
         */
        public Channel_Row_Adapter_Archive[] channel_Row_Adapters_Archive;


        public ListArchivePagerAdapter(ArrayList tabTitles) {
            this.tabTitles = tabTitles;

            // Pole adapterů
            channel_Row_Adapters_Archive = new Channel_Row_Adapter_Archive[tabTitles.size()];

            // Pole ListView z pageru
            listViewFragment = new ListView[tabTitles.size()];

        }



        @Override
        public int getCount() {
            // Num. of pages
            int return_val = 0;

            try{
                // A null title list is reported as zero pages instead of throwing.
                return_val = tabTitles.size();
            }
            catch (Exception e){


                return_val = 0;
            }

            return return_val;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position).toString();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflate a new layout from list_archive_tabs_pager_item.xml
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View itemLayout = inflater.inflate(R.layout.list_archive_tabs_pager_item, container, false);

            // Add the layout to the ViewGroup
            container.addView(itemLayout);



            listViewInAdapter = (ListView) itemLayout.findViewById(R.id.channelListArchive);
            listViewInAdapter.requestFocus();


            // Each page gets a new row adapter built from its tab title and the host activity,
            // stored by position so updateList can refresh it later.
            channel_Row_Adapters_Archive[position] = new Channel_Row_Adapter_Archive(listViewInAdapter.getContext(), tabTitles.get(position).toString(),((ListArchiveTabs)getActivity()));
            listViewInAdapter.setAdapter(channel_Row_Adapters_Archive[position]);

            // The registration makes a long press open the context menu; the click listener below
            // opens the same menu on a plain click.
            registerForContextMenu(listViewInAdapter);

            // Pomocné pole listViews
            listViewFragment[position] = listViewInAdapter;


            // Kliknutí na položku otevře kontextové menu
            listViewInAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    try{
                        // If opening the menu throws, the click is ignored.
                        getActivity().openContextMenu(v);
                    }
                    catch (Exception ex){}

                }
            });

            // Vrácení view
            return itemLayout;
        }

        /**
         * Removes the page's view only; its adapter and list view stay in the arrays, so
         * updateList still notifies them and the context menu can still index them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page when destroyed

            container.removeView((View) object);


        }


        /**
         * Notifies every row adapter created so far; slots for pages not yet built are null and
         * skipped.
         */
        public void updateList(){

            // Aktualizace všech adapterů v adaptéru pagru
            for(Channel_Row_Adapter_Archive adapter : channel_Row_Adapters_Archive)
            {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }


        }


    }


    // ------------------------------------------------   Akce na pozadí --------------------------------------------------------


    /**
     * Asynchronní odstranění nahrávky
     */
    private class RecordsRemoveTask extends AsyncTask<String, Void, Boolean> {

        private final String session;
        private final int rec_id;


        RecordsRemoveTask(String session, int rec_id) {
            this.session = session;
            this.rec_id = rec_id;

        }

        @Override
        protected Boolean doInBackground(String... params) {

            HttpClient httpClient = new HttpClient();
            String data = httpClient.recordsRemove(session, rec_id);

            // Any answer other than "badcode" or "unknown" counts as success: an answer of "ok"
            // gives true, "unknown" gives false.
            if (data.equals("badcode") || data.equals("unknown")){
                return false;
            } else {
                return true;
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {

            super.onPostExecute(success);
            // The user has left the screen meanwhile: there is nothing to show the result on.
            if (getActivity() == null) {
                return;
            }

            // Both outcomes show the same non-cancelable dialog with one close button and differ
            // only in the message.
            if(success){

                // Uses getActivity() when the task finishes, after the check above that the
                // fragment is still attached.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_remove);
                builder.setMessage(R.string.dialog_records_remove_start_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {}
                });
                builder.setCancelable(false);
                builder.create().show();


            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_remove);
                builder.setMessage(R.string.dialog_records_remove_start_failed_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {}
                });
                builder.setCancelable(false);
                builder.create().show();

            }

        }
    }


    /**
     * Asynchronní zadání nahrávky pořadu
     */
    private class RecordsDoTask extends AsyncTask<String, Void, Boolean> {

        private final String session;
        private final int epg_id;


        RecordsDoTask(String session, int epg_id) {
            this.session = session;
            this.epg_id = epg_id;

        }

        @Override
        protected Boolean doInBackground(String... params) {

            HttpClient httpClient = new HttpClient();
            String data = httpClient.recordsDo(session, epg_id);

            // Same mapping as the removal task: only "badcode" and "unknown" mean failure.
            if (data.equals("badcode") || data.equals("unknown")){
                return false;
            } else {
                return true;
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {

            super.onPostExecute(success);
            // The user has left the screen meanwhile: there is nothing to show the result on.
            if (getActivity() == null) {
                return;
            }

            // Shows the started or failed message; building the dialog relies on the attachment
            // check above.
            if(success){

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_do);
                builder.setMessage(R.string.dialog_records_do_start_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {}
                });
                builder.setCancelable(false);
                builder.create().show();


            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.action_records_do);
                builder.setMessage(R.string.dialog_records_do_start_failed_text);
                builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {}
                });
                builder.setCancelable(false);
                builder.create().show();

            }

        }
    }

}
