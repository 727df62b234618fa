/*
 * Shows the user's TV channels in landscape, one action-bar tab per country, and keeps them
 * refreshed while the screen is in use. onCreate reads the session and starts
 * GetChanCountriesTask, whose result goes to onTaskCompleted; that starts GetListChannelsTask,
 * whose result goes to onChannelListCompleted, which builds the pager and tabs. The static fields
 * session, tabTitles, channelList and defaultTabId are shared state: the tasks write them and the
 * nested fragments read them. While resumed, each tab's fragment copies its country's channels out
 * of channelList once a minute. After a restart, the activity reloads channelList once a minute.
 * onDestroy starts LogoutService with the session.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.telnevio.iptv.adapters.Channel_Row_Adapter;
import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.interfaces.OnTaskCompleted;
import cz.telnevio.iptv.models.ChannelCountriesModel;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.services.LogoutService;
import cz.telnevio.iptv.services.PingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ListChannelsTabbed extends ActionBarActivity implements ActionBar.TabListener, OnTaskCompleted {

	/**
	 * Static so the static PlaceholderFragment and the dialogs can read it without an activity
	 * reference; it is set once in onCreate from the launching intent.
	 */
	public static String session = "";
	/**
	 * Countries in tab order, sorted by their sort value. It must be set before
	 * SectionsPagerAdapter or PlaceholderFragment.newInstance runs, since both index it directly.
	 */
	public static ChannelCountriesModel[] tabTitles;
	/**
	 * Master list of "tv" channels sorted by order. GetListChannelsTask replaces the list object,
	 * GetListChannelsTaskEpg refills it in place, and fragments copy from it on each timer tick.
	 */
	public static ArrayList<Channel_Model> channelList = new ArrayList<Channel_Model>();
	/**
	 * Index in tabTitles of the country with shortcut "cz". It stays at its current value when no
	 * such country is present.
	 */
	public static int defaultTabId = 0;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private Timer timer;
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.activity_list_channels_tabbed);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		session = getIntent().getExtras().getString("session");

		mViewPager = (ViewPager) findViewById(R.id.pager);

		// Starts the chain countries, then channel list, then tabs. The pager stays without an
		// adapter until onChannelListCompleted runs.
		GetChanCountriesTask task_countries = new GetChanCountriesTask(session, ListChannelsTabbed.this);
		task_countries.execute();

		// start service
		Intent pingServiceIntent = new Intent(this, PingService.class);
		// PingService receives the session under its own MSG_IN key.
		pingServiceIntent.putExtra(PingService.MSG_IN, session);
		startService(pingServiceIntent);
		System.out.println("onCreate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("list channels onConfigurationChanged");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("list channels onStart");
	}

	/**
	 * timer and task are only created in onRestart, so on the first stop after onCreate they are
	 * still null; the catch absorbs that NullPointerException. Cancelled on stop, as onRestart
	 * starts them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			timer.cancel();
			timer.purge();
			task.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("onStop app");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The Handler binds to the main thread because onRestart runs there. The timer thread
		// therefore posts to it, so AsyncTask.execute is called on the UI thread.
		final Handler handler = new Handler();
		// A fresh Timer and TimerTask are made on each restart, because onStop cancelled the
		// previous ones and a cancelled Timer cannot be rescheduled.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						GetListChannelsTaskEpg getListChannelsTaskEpg = new GetListChannelsTaskEpg(session , true); 
						getListChannelsTaskEpg.execute();
						System.out.println("timer app");
					}
				});
			}
		};
		// First run after 1 ms, then every 60000 ms (one minute) until onStop cancels it.
		timer.schedule(task, 1, 60000);
		System.out.println("onRestart app");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// log out the session
		Intent logoutServiceIntent = new Intent(this, LogoutService.class);
		// The session is handed to LogoutService, which is started as a separate service and not
		// run in this activity.
		logoutServiceIntent.putExtra(LogoutService.MSG_IN, session);
		startService(logoutServiceIntent);
		// Stops the activity's refresh timer, with the same null case as in onStop when the
		// activity was never restarted.
		try {
			timer.cancel();
			timer.purge();
			task.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("onDestroy app");
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_channels_tabbet, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		showCloseApplicationDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int id = item.getItemId();
		// The settings item consumes the event after showing the about dialog. Clear-credentials
		// shows its dialog and then still returns whatever the superclass returns.
		if (id == R.id.action_settings) {
			showAbout();
			return ret;
		}
		if (id == R.id.action_clear_credentials) {
			showClearCredentialsDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Tab position equals pager page index; the page listener set in onChannelListCompleted
		// syncs in the other direction.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTaskCompleted(ChannelCountriesModel[] channelCountries) {
		// doInBackground swallows parse errors and returns an empty list. An empty array here is
		// therefore the only sign of a failed countries request.
		tabTitles = channelCountries;
		if (tabTitles.length == 0) {
			Toast.makeText(ListChannelsTabbed.this, R.string.message_network_problem, Toast.LENGTH_LONG).show();
			ListChannelsTabbed.this.finish();
		}
		GetListChannelsTask task_list_channels = new GetListChannelsTask(session, ListChannelsTabbed.this);
		task_list_channels.execute();
	}

	@Override
	public void onChannelListCompleted() {
		// Runs only after both tasks have finished, so tabTitles and channelList are both filled
		// when the adapter and its fragments are created.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// One tab per entry of tabTitles, added in the same order as the pages so that tab i and
		// page i match.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
		// Opens the "cz" tab, or page 0 when there is none. Through the page listener, the
		// matching tab is selected too.
		mViewPager.setCurrentItem(defaultTabId);
	}

	/**
	 * Pages are built from tabTitles, and each page shows one country's channels.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page index is passed 1-based. For example, position 0 becomes section 1, and
			// newInstance reads tabTitles[0].
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position].getName();
		}
	}

	/**
	 * Holds one country's channel list. It keeps its own copy, rebuilt from the shared channelList
	 * on a one-minute timer while the fragment is resumed.
	 */
	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";
		private Context applicationContext;
		private ArrayList<Channel_Model> channelListFragment;
		private ListView lv1;
		private Channel_Row_Adapter channel_Row_Adapter;
		private ChannelCountriesModel channelCountriesModel;
		private Timer timer;
		private TimerTask task;

		public PlaceholderFragment() {
		}

		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			// The country is stored in the arguments, so the fragment later reads it from there
			// and not from the static array.
			args.putParcelable("country", tabTitles[sectionNumber - 1]);
			fragment.setArguments(args);
			System.out.println("ChannelsListTabsFragment");
			return fragment;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_tabbet, container, false);
			System.out.println("onCreateView");
			applicationContext = this.getActivity().getApplicationContext();
			channelCountriesModel = getArguments().getParcelable("country");
			// The adapter is given this list, and the timer refills this same object in place
			// before calling notifyDataSetChanged. It starts empty and is filled on the first tick
			// after onResume.
			channelListFragment = new ArrayList<Channel_Model>();
			lv1 = (ListView) rootView.findViewById(R.id.channelList);
			lv1.requestFocus();
			channel_Row_Adapter = new Channel_Row_Adapter(lv1.getContext(), channelListFragment, session);
			lv1.setAdapter(channel_Row_Adapter);
			registerForContextMenu(lv1);
			// A short tap opens the same context menu as a long press. Any exception from opening
			// it is ignored.
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					try {
						getActivity().openContextMenu(v);
					} catch (Exception e) {
					}
				}
			});
			return rootView;
		}

		public void onResume() {
			super.onResume();

			// First tick after 1 ms, so the list is filled almost at once on each resume, then
			// every minute until onPause cancels it.
			final Handler handler = new Handler();
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							System.out.println("timer fragment");
							// Removing the list from itself empties it before it is rebuilt.
							channelListFragment.removeAll(channelListFragment);
							// The shortcut "vsecicko" takes every channel unfiltered. Any other
							// shortcut keeps only channels whose country list contains it.
							if (channelCountriesModel.getShortcut().equals("vsecicko")) {
								channelListFragment.addAll(channelList);
							} else {

								for (int i = 0; i < channelList.size(); i++) {
									// ch_country is comma-separated and matched exactly, with no
									// trimming. For example, "cz,sk" splits to ["cz","sk"] and
									// matches "sk", but "cz, sk" yields " sk", which does not.
									String[] separated_channel_countries = channelList.get(i).getCh_Country().split(",");
									if (checkArrayExists(separated_channel_countries, channelCountriesModel.getShortcut())) {
										channelListFragment.add(channelList.get(i));
									}
								}
							}
							channel_Row_Adapter.notifyDataSetChanged();
						}
					});
				}
			};
			timer.schedule(task, 1, 60000);
			System.out.println("onResume fragment");
		}

		public void onPause() {
			super.onPause();
			try {
				// Pairs with onResume, which creates a new Timer each time, so each pause stops
				// that resume's refresh.
				timer.cancel();
				timer.purge();
				task.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("onPause fragment");
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// Item ids are indices into R.array.menu. onContextItemSelected maps id 0 to play and
			// id 1 to archive.
			if (v.getId() == R.id.channelList) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Channel_Model channelModel = (Channel_Model) lv1.getItemAtPosition(info.position);
				menu.setHeaderTitle(channelModel.getCh_Name());
				String[] menuItems = getResources().getStringArray(R.array.menu);
				for (int i = 0; i < menuItems.length; i++) {
					menu.add(Menu.NONE, i, i, menuItems[i]);
				}
			}
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean ret = false;
			// FragmentPagerAdapter keeps neighbouring pages alive, and every fragment receives
			// context item callbacks. Only the visible page acts; the others return false so
			// dispatch continues.
			if (getUserVisibleHint()) {
				ret = true;
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int menuItemId = item.getItemId();
				Channel_Model channelModel = (Channel_Model) lv1.getItemAtPosition(info.position);

				switch (menuItemId) {
				// play
				case 0: {
					// The player gets the tapped channel, its current EPG entry, the session, this
					// tab's filtered list and the tapped row's index in that list.
					Intent Play_Channel = new Intent(applicationContext, Play_Channel.class);
					Play_Channel.putExtra("channelModel", channelModel);
					Play_Channel.putExtra("epgModel", channelModel.getEpg_Model_Now());
					Play_Channel.putExtra("session", session);
					Play_Channel.putExtra("channelListFragment", channelListFragment);
					Play_Channel.putExtra("position", info.position);
					startActivityForResult(Play_Channel, 110);
					break;
				}
				// archive
				case 1: {
					Intent ListArchive = new Intent(applicationContext, ListArchive.class);
					ListArchive.putExtra("channelModel", channelModel);
					ListArchive.putExtra("session", session);
					startActivityForResult(ListArchive, 120);
					break;
				}
				}
			}
			return ret;
		}
	}

	/**
	 * Formats the instant as wall-clock text in the device's default zone, then parses that text
	 * as Europe/Prague time. For example, with the device on UTC and Prague at UTC+1, 12:00 UTC is
	 * read as 12:00 Prague, so the result is 3600000 ms smaller. On parse failure the input is
	 * returned unchanged.
	 */
	public long getTimestamp(long timeStamp) {

		SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date_in = new Date(timeStamp);
		String inputString = sdf_in.format(date_in);
		SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf_out.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
		try {
			Date date_out = sdf_out.parse(inputString);
			timeStamp = date_out.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	protected void showAbout() {
		// Stays null if the package lookup throws; the dialog is still shown.
		String app_version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			app_version = info.versionName;
		} catch (Exception e) {
		}
		View messageView = getLayoutInflater().inflate(R.layout.about, null, false);
		TextView textView = (TextView) messageView.findViewById(R.id.about_credits);
		TextView app_version_text = (TextView) messageView.findViewById(R.id.app_version);
		// Applies the credits view's default text colour to both views, so the version line
		// matches the credits.
		int defaultColor = textView.getTextColors().getDefaultColor();
		textView.setTextColor(defaultColor);
		app_version_text.setTextColor(defaultColor);
		app_version_text.setText("Verze aplikace: " + app_version);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		// The close button has an empty listener; pressing it only dismisses the dialog.
		builder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create();
		builder.show();
	}

	public void listChannelsClickHandler(View v) {
		// Expects a view whose tag holds a Channel_Model, and opens the archive with the same
		// extras and request code as context-menu item 1.
		Channel_Model channelModel = (Channel_Model) v.getTag();

		Intent ListArchive = new Intent(getApplicationContext(), ListArchive.class);
		ListArchive.putExtra("channelModel", channelModel);
		ListArchive.putExtra("session", session);
		startActivityForResult(ListArchive, 120);
	}

	/**
	 * Linear, case-sensitive search that stops at the first match. An empty array gives false, and
	 * a null element in arr throws.
	 */
	public static boolean checkArrayExists(String[] arr, String targetValue) {
		boolean ret = false;
		for (String s : arr) {
			if (s.equals(targetValue)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	protected void showCloseApplicationDialog() {
		// Back no longer closes the screen directly. Leaving goes through this dialog, and
		// finishing leads to onDestroy, which starts the logout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_close_application_title);
		builder.setMessage(R.string.dialog_close_application_message);
		builder.setPositiveButton(R.string.dialog_close_application_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				try {
					ListChannelsTabbed.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_close_application_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				// Only dismiss the dialog.
			}
		});
		// Not cancelable, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.create().show();
	}
	
	protected void showClearCredentialsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.action_clear_credenitals);
		builder.setMessage(R.string.dialog_clear_credentials_message);
		builder.setPositiveButton(R.string.dialog_clear_credentials_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				try {
					// Clears stored credentials, then returns to MainActivity and finishes this
					// screen. If any step throws, the exception is printed and the screen stays.
					Database_TV db = new Database_TV(getApplicationContext());
					db.clearCredentials();
					db.close();
					Intent MainActivity = new Intent(getApplicationContext(), cz.telnevio.iptv.MainActivity.class);
					startActivity(MainActivity);
					ListChannelsTabbed.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_close_application_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				// Only dismiss the dialog.
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	// //////////////////////////////////// AsyncTasks
	// CHANNEL LIST
	private class GetListChannelsTask extends AsyncTask<String, Void, Channel_Model[]> {

		private final OnTaskCompleted listener;
		private final String msession;

		GetListChannelsTask(String session, OnTaskCompleted listener) {
			msession = session;
			this.listener = listener;
		}

		/**
		 * The response is a JSON object whose keys are channel order values and whose values are
		 * channel objects. The array is sized by key count, and i advances only on a successful
		 * parse. For example, with 5 keys and the 2nd failing, slots 0–3 are filled and slot 4
		 * stays null. If the whole response fails to parse, a one-slot array holding null is
		 * returned.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Channel_Model[] doInBackground(String... message) {
			HttpClient httpClient = new HttpClient();
			int i = 0;
			String data = httpClient.getListChannels(msession, 2, "", "");
			Channel_Model[] channels = new Channel_Model[1];
			try {
				JSONObject jChannels = new JSONObject(data);
				channels = new Channel_Model[jChannels.length()];
				for (Iterator iteratorChannels = jChannels.keys(); iteratorChannels.hasNext();) {
					String keyChannels = (String) iteratorChannels.next();
					try {
						Object valueChannels = jChannels.get(keyChannels);
						JSONObject jChannel = new JSONObject(valueChannels.toString());
						Channel_Model channel = new Channel_Model();
						channel.setCh_Id(jChannel.getString("ch_id"));
						channel.setCh_Media_Type(jChannel.getString("ch_media_type"));
						channel.setCh_Type(jChannel.getString("ch_type"));
						channel.setCh_Name(jChannel.getString("ch_name"));
						channel.setCh_Description(jChannel.getString("ch_description"));
						channel.setCh_Live_Uri(jChannel.getString("ch_live_uri"));
						channel.setCh_Chunked_Live_Uri(jChannel.getString("ch_chunked_live_uri"));
						// The object key, not a field of the channel, becomes its order, which
						// ChannelsComparator sorts on.
						channel.setCh_Order(keyChannels);
						channel.setCh_Allowed_Live(jChannel.getString("ch_allowed_live"));
						channel.setCh_Allowed_History(jChannel.getString("ch_allowed_history"));
						channel.setCh_Epg_Code(jChannel.getString("ch_epg_code"));
						channel.setCh_Logoicon_Uri(jChannel.getString("ch_logoicon_uri"));
						channel.setCh_Recording(jChannel.getString("ch_recording"));
						channel.setCh_Recorded_Hours(jChannel.getString("ch_recorded_hours"));
						channel.setCh_Genre(jChannel.getString("ch_genre"));
						channel.setCh_Country(jChannel.getString("ch_country"));
						channels[i++] = channel;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
			}
			return channels;
		}

		@Override
		protected void onPostExecute(Channel_Model[] channels) {
			super.onPostExecute(channels);
			// A new list object replaces the static one. Fragments read channelList afresh on
			// every tick, so they pick up this list.
			channelList = new ArrayList<Channel_Model>();

			for (int i = 0; i < channels.length; i++) {
				// entries that failed to parse stay null
				if (channels[i] != null && channels[i].getCh_Media_Type().compareTo("tv") == 0) {
					channelList.add(channels[i]);
				}
			}
			// Sorting happens before the listener runs, so the tabs are built from an ordered
			// list.
			Collections.sort(channelList, new ChannelsComparator());
			listener.onChannelListCompleted();
		}
	}

	// Class for komparing channel list
	public class ChannelsComparator implements Comparator<Channel_Model> {

		public int compare(Channel_Model left, Channel_Model right) {

			// getCh_Order is an int, so ordering is numeric: key "10" sorts after "9".
			Integer prvni = left.getCh_Order();
			Integer druha = right.getCh_Order();

			return prvni.compareTo(druha);
		}
	}

	private class GetListChannelsTaskEpg extends AsyncTask<String, Void, Channel_Model[]> {

		private final String msession;
		private final boolean save_channels;

		GetListChannelsTaskEpg(String session, boolean save_channels) {
			msession = session;
			this.save_channels = save_channels;
		}

		/**
		 * Same parsing as GetListChannelsTask, but with a different getListChannels call, and
		 * per-channel parse errors are dropped silently.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Channel_Model[] doInBackground(String... message) {
			HttpClient httpClient = new HttpClient();
			int i = 0;
			String data = httpClient.getListChannels(msession, 2);
			Channel_Model[] channels = new Channel_Model[1];
			try {
				JSONObject jChannels = new JSONObject(data);
				channels = new Channel_Model[jChannels.length()];
				for (Iterator iteratorChannels = jChannels.keys(); iteratorChannels.hasNext();) {
					String keyChannels = (String) iteratorChannels.next();
					try {
						Object valueChannels = jChannels.get(keyChannels);
						JSONObject jChannel = new JSONObject(valueChannels.toString());
						Channel_Model channel = new Channel_Model();
						channel.setCh_Id(jChannel.getString("ch_id"));
						channel.setCh_Media_Type(jChannel.getString("ch_media_type"));
						channel.setCh_Type(jChannel.getString("ch_type"));
						channel.setCh_Name(jChannel.getString("ch_name"));
						channel.setCh_Description(jChannel.getString("ch_description"));
						channel.setCh_Live_Uri(jChannel.getString("ch_live_uri"));
						channel.setCh_Chunked_Live_Uri(jChannel.getString("ch_chunked_live_uri"));
						channel.setCh_Order(keyChannels);
						channel.setCh_Allowed_Live(jChannel.getString("ch_allowed_live"));
						channel.setCh_Allowed_History(jChannel.getString("ch_allowed_history"));
						channel.setCh_Epg_Code(jChannel.getString("ch_epg_code"));
						channel.setCh_Logoicon_Uri(jChannel.getString("ch_logoicon_uri"));
						channel.setCh_Recording(jChannel.getString("ch_recording"));
						channel.setCh_Recorded_Hours(jChannel.getString("ch_recorded_hours"));
						channel.setCh_Genre(jChannel.getString("ch_genre"));
						channel.setCh_Country(jChannel.getString("ch_country"));
						channels[i++] = channel;
					} catch (JSONException e) {
					}
				}
			} catch (JSONException e) {
			}
			return channels;
		}

		@Override
		protected void onPostExecute(Channel_Model[] channels) {
			super.onPostExecute(channels);
			// A failed or malformed response, which leaves no channel in the first slot, keeps
			// the channels shown until the next refresh. A null slot throws, and the catch stops
			// the loop, keeping only the channels added before it.
			if (channels.length == 0 || channels[0] == null) {
				return;
			}
			// Empties the shared list in place, keeping the same list object. Fragments see the
			// new contents at their next one-minute tick.
			channelList.removeAll(channelList);
			try {
				for (int i = 0; i < channels.length; i++) {
					if (channels[i].getCh_Media_Type().compareTo("tv") == 0) {
						channelList.add(channels[i]);
					}
				}
				Collections.sort(channelList, new ChannelsComparator());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// //////////////////////////////////// AsyncTasks
	// CHANNEL COUNTRIES
	private class GetChanCountriesTask extends AsyncTask<String, Void, ArrayList<ChannelCountriesModel>> {

		private final OnTaskCompleted listener;
		private final String session;

		GetChanCountriesTask(String session, OnTaskCompleted listener) {
			this.session = session;
			this.listener = listener;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected ArrayList<ChannelCountriesModel> doInBackground(String... message) {
			// Makes a separate getMessages request whose result is only printed.
			System.out.println(new HttpClient().getMessages(session)); 
			HttpClient httpClient = new HttpClient();
			String data = httpClient.getChanCountries(session);
			// Entries that fail to parse are skipped. A failed request leaves the list empty,
			// which onTaskCompleted treats as a network problem.
			ArrayList<ChannelCountriesModel> channelCountries = new ArrayList<ChannelCountriesModel>();
			try {
				JSONObject jChannelCountries = new JSONObject(data);
				for (Iterator iteratorChannels = jChannelCountries.keys(); iteratorChannels.hasNext();) {
					String keyChannels = (String) iteratorChannels.next();
					try {
						Object valueChannels = jChannelCountries.get(keyChannels);
						JSONObject jChannel = new JSONObject(valueChannels.toString());
						ChannelCountriesModel channelCountry = new ChannelCountriesModel();
						channelCountry.setName(jChannel.getString("country_name"));
						channelCountry.setShortcut(jChannel.getString("country_shortcut"));
						channelCountry.setIconURL(jChannel.getString("country_iconurl"));
						channelCountry.setSort(jChannel.getString("country_sort"));
						channelCountries.add(channelCountry);
					} catch (JSONException e) {
					}
				}
			} catch (JSONException e) {
			}
			// Sorting happens here, on the background thread, so the index picked for "cz" below
			// refers to the final tab order.
			Collections.sort(channelCountries, new ChannelCountriesComparator());
			return channelCountries;
		}

		@Override
		protected void onPostExecute(ArrayList<ChannelCountriesModel> channelCountriesArraylist) {
			super.onPostExecute(channelCountriesArraylist);
			ChannelCountriesModel[] channelCountries = new ChannelCountriesModel[channelCountriesArraylist.size()];
			for (int i = 0; i < channelCountriesArraylist.size(); i++) {
				channelCountries[i] = channelCountriesArraylist.get(i);
				// If several entries have shortcut "cz", the last one in sorted order wins.
				if (channelCountries[i].getShortcut().equals("cz")) {
					defaultTabId = i;
				}
			}
			listener.onTaskCompleted(channelCountries);
		}
	}

	// Class for komparing channel countries
	public class ChannelCountriesComparator implements Comparator<ChannelCountriesModel> {

		public int compare(ChannelCountriesModel left, ChannelCountriesModel right) {

			// Numeric ordering by the int getSort; equal values keep their relative order because
			// Collections.sort is stable.
			Integer prvni = left.getSort();
			Integer druha = right.getSort();

			return prvni.compareTo(druha);
		}
	}
}
