/*
 * Shows a channel's recorded programmes, newest start time first, and keeps the list current while
 * the screen is in front. onCreate reads the channel and session from the intent and starts
 * GetEpgChannelsTask, which fetches and filters the guide off the main thread, then builds the
 * list, its click handler and a Timer. Each Timer tick posts a GetEpgChannelsTaskEpg run to the
 * main thread, and that task refills the same list in place. onPause stops the Timer and onRestart
 * repeats the first load, which makes a new Timer.
 */
package cz.telnevio.iptv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.telnevio.iptv.adapters.Channel_Row_Adapter_Archive;
import cz.telnevio.iptv.classes.Database_TV;
import cz.telnevio.iptv.classes.HttpClient;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the "channelModel" parcelable and "session" string extras; onCreate fails without an
 * extras bundle.
 */
public class ListArchive extends ActionBarActivity {

	private ProgressBar loading;
	private TextView loading_text;
	private Channel_Model channel;
	/**
	 * The one list the adapter was given: the refresh task changes its contents in place so the
	 * adapter sees them, and only the first-load task replaces it, together with a new adapter.
	 */
	public ArrayList<Epg_Model> epg_models;
	private Channel_Row_Adapter_Archive channel_Row_Adapter_Archive;
	/**
	 * Null until the first load succeeds, so cancelling it in onPause or onDestroy before then
	 * throws inside those methods' catch blocks.
	 */
	private Timer timer;
	private TimerTask task;
	private String session = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fixed to landscape, so a rotation never recreates the activity and restarts the load.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.setContentView(R.layout.activity_list_archive);
        loading = (ProgressBar)findViewById(R.id.loading);
        loading_text =(TextView)findViewById(R.id.loading_text);
        
		Bundle extras = getIntent().getExtras();
		channel = extras.getParcelable("channelModel");
		session = extras.getString("session");
		// The loading views from the layout stay visible until this task's onPostExecute hides
		// them.
		GetEpgChannelsTask getEpgChannelsTask = new GetEpgChannelsTask(session,channel.getCh_Id());
		getEpgChannelsTask.execute();
	}
	
	/**
	 * Orders by the start time as text, descending: for starts "120" and "340", compare returns
	 * "340".compareTo("120") > 0, so "340" comes first. Strings of unequal length compare by
	 * character, not by number.
	 */
	public class EpgChannelsComparator implements Comparator<Epg_Model> {
	 
		public int compare(Epg_Model e1, Epg_Model e2) {
	        
	    	String prvni = e1.getTime_Start();
	    	String druha = e2.getTime_Start();
	    	
			return druha.compareTo(prvni);
	    }
	 
	}
	
	/**
	 * Runs once per load: on create and on each restart.
	 */
	private class GetEpgChannelsTask extends AsyncTask<String, Void, ArrayList<Epg_Model>> {
		
		private final String msession;
		private final int mch_id;

		public GetEpgChannelsTask(String session, int ch_id) {
			msession = session;
			mch_id = ch_id;				
		}
		
		@Override
		protected  ArrayList<Epg_Model> doInBackground(String... params) {
			
			// Blocks this background thread on the request; both tasks pass the same fixed range
			// arguments.
			String data = new HttpClient().getEpgForChannels(msession,Integer.toString(mch_id),"-604800","%2b0");
			ArrayList<Epg_Model> epg_models_remote = new ArrayList<Epg_Model>();
	        try {
	        	JSONObject jEpg_Models = new JSONObject(data);
	        	// Each top-level key holds one programme; the keys' order carries no meaning here,
	        	// which is why the result is sorted later.
	        	Iterator<?> keysEpg_Models = jEpg_Models.keys();
	            while( keysEpg_Models.hasNext() ){
	            	String keyEpg_Models = (String)keysEpg_Models.next();
	            	try{
	            		Object valueEpg_Models = jEpg_Models.get(keyEpg_Models);
	            		// The value is turned back into text and parsed again, so each entry must
	            		// be a JSON object itself.
	            		JSONObject jEpg_Model = new JSONObject(valueEpg_Models.toString());
	            		
	            		Epg_Model epg_model = new Epg_Model();
	            		
	            		epg_model.setCh_Id(jEpg_Model.getString("epg_channel_id"));
	            		epg_model.setEpg_Id(jEpg_Model.getString("epg_id"));
	            		epg_model.setProgram_Name(jEpg_Model.getString("epg_program_name"));
	            		epg_model.setProgram_Info(jEpg_Model.getString("epg_program_info"));
	            		epg_model.setProgram_Html_Uri(jEpg_Model.getString("epg_program_htmluri"));
	            		epg_model.setTags(jEpg_Model.getString("epg_tags"));
	            		epg_model.setTime_Start(jEpg_Model.getString("epg_time_start"));
	            		epg_model.setTime_End(jEpg_Model.getString("epg_time_end"));
	            		epg_model.setEpg_Recording_Start(jEpg_Model.getString("epg_recording_start"));
	            		epg_model.setEpg_Recording_End(jEpg_Model.getString("epg_recording_end"));
	            		epg_model.setEpg_Recording_State(jEpg_Model.getString("epg_recording_state"));
	            		epg_model.setEpg_Record_Uri(jEpg_Model.getString("epg_record_uri"));
	            		epg_model.setEpg_persarchive_state(jEpg_Model.getString("epg_persarchive_state"));
		            	
	            		// Only finished recordings are kept; an entry missing any of the fields
	            		// above throws in getString and is skipped by the inner catch, while the
	            		// rest still load.
	            		if (epg_model.getEpg_Recording_State().equals("recorded")) {
		            		epg_models_remote.add(epg_model);
	            		}
		
	            	}catch (JSONException e) {
	            	}
	            	
	            }          
	        }catch (JSONException e) {
	        	// A failed or malformed response: no list, told apart from an empty one.
	        	return null;
	        }
			
			return epg_models_remote;
		}
		
		@Override
		protected void onPostExecute( final ArrayList<Epg_Model> epg_models_remote) {
			super.onPostExecute(epg_models_remote);
			// The user has left the screen meanwhile: no list and no refresh timer.
			if (isFinishing()) {
				return;
			}
			// A failed first request is said, as on the archive tabs, and ends the screen.
			if (epg_models_remote == null) {
				Toast.makeText(getApplicationContext(), R.string.message_network_problem, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			// A fresh list, so an adapter from an earlier load keeps its own and this load's
			// adapter gets the new one.
			epg_models = new ArrayList<Epg_Model>();			
			epg_models.addAll(epg_models_remote);
			Collections.sort(epg_models, new EpgChannelsComparator());
			
			// Inflates the layout again, so the views found in onCreate belong to a replaced
			// hierarchy and must be looked up anew before being hidden.
			setContentView(R.layout.activity_list_archive);
	        loading = (ProgressBar)findViewById(R.id.loading);
	        loading_text =(TextView)findViewById(R.id.loading_text);
	        loading.setVisibility(View.GONE);
	        loading_text.setVisibility(View.GONE);
			
	        final ListView lv1 = (ListView) findViewById(R.id.channelListArchive);
	    	lv1.requestFocus();
			// The adapter keeps a reference to epg_models, which the refresh task then updates in
			// place.
			channel_Row_Adapter_Archive = new Channel_Row_Adapter_Archive(lv1.getContext(), epg_models,channel.getCh_Logoicon_Uri());
			lv1.setAdapter(channel_Row_Adapter_Archive);
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            @Override
	            public void onItemClick(AdapterView<?> parent, View v,
	            int position, long id)
	            {
	                //get item at position
	                Epg_Model epgModel = (Epg_Model) lv1.getItemAtPosition(position);
	                
	                Intent Play_Channel_From_Archive = new Intent(getApplicationContext(),Play_Channel_From_Archive.class);
	    			Play_Channel_From_Archive.putExtra("epg_model", epgModel);
	    			Play_Channel_From_Archive.putExtra("channelModel", channel);
	    			// The whole sorted list and the tapped position go along together, so the
	    			// player can find neighbouring programmes from the same order.
	    			Play_Channel_From_Archive.putExtra("epgModels", epg_models);
	    			
	    			Play_Channel_From_Archive.putExtra("position", position);

	    			// Opens the player for a result with request code 130; leaving for it pauses
	    			// this screen and stops the refresh.
	    			startActivityForResult(Play_Channel_From_Archive,130);
	            }
	        });
			
			// Created here on the main thread, so its posts run there and the refresh task is
			// started from the main thread, not the Timer's own thread.
			final Handler handler = new Handler();
			// A timer started while the screen was away is replaced, not left running.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerTask() {
			    @Override
			    public void run() {
			        handler.post(new Runnable() {
			            public  void run() {
			            	GetEpgChannelsTaskEpg getEpgChannelsTaskEpg = new GetEpgChannelsTaskEpg(session,channel.getCh_Id());
			            	getEpgChannelsTaskEpg.execute();
			            }
			        });
			    }
			};
			// The first tick comes after 1 ms, so a refresh fetch follows the first load almost at
			// once.
			timer.schedule(task, 1,20000); 	// interval of 20 seconds		
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			timer.cancel();
			timer.purge();
			task.cancel();
		} catch (Exception e) {
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer accepts no new tasks, so after a pause the periodic refresh stays
		// stopped until onRestart loads again and a new Timer is created.
		try{
			timer.cancel();
			timer.purge();
			task.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** Back from the player: loads again, which starts the refresh that onPause stopped. */
	@Override
	protected void onRestart() {
		super.onRestart();
		new GetEpgChannelsTask(session, channel.getCh_Id()).execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_archive, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the settings item is reported as handled here; the clear-credentials item opens its
		// dialog and still returns whatever the superclass reports.
		boolean ret = false;
		
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			showAbout();
			ret = true;
		} else {
			if (id == R.id.action_clear_credentials) {
				showClearCredentialsDialog();
			}
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	protected void showAbout() {
		
		// Stays null if the package lookup fails, and the concatenation below then prints "null"
		// as the version.
		String app_version = null;
		try{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			app_version = info.versionName;
		}catch(Exception e){
		}
		
		View messageView = getLayoutInflater().inflate(R.layout.about, null, false);

		TextView textView = (TextView) messageView.findViewById(R.id.about_credits);
		TextView app_version_text = (TextView) messageView.findViewById(R.id.app_version);
		// Both text views get the about-credits view's default colour.
		int defaultColor = textView.getTextColors().getDefaultColor();
		
		textView.setTextColor(defaultColor);
		app_version_text.setTextColor(defaultColor);
		
		app_version_text.setText("Verze aplikace: "+app_version);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		builder.setNeutralButton(R.string.button_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.create();

		builder.show();
	}
	
	/**
	 * Confirms before clearing the stored credentials; setCancelable(false) means only one of the
	 * two buttons closes it.
	 */
	protected void showClearCredentialsDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.action_clear_credenitals);
		builder.setMessage(R.string.dialog_clear_credentials_message);
		
		builder.setPositiveButton(R.string.dialog_clear_credentials_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
				try{
					// Clears the credentials, closes the database, opens MainActivity and finishes
					// this screen; any exception there only prints its stack trace and leaves this
					// screen open.
					Database_TV db = new Database_TV(getApplicationContext());  
					db.clearCredentials();
					db.close();
					Intent MainActivity = new Intent(getApplicationContext(),MainActivity.class);
					startActivity(MainActivity);
					finish();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		builder.setNegativeButton(R.string.dialog_close_application_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int id) {
			}
		});
		
		builder.setCancelable(false);
		builder.create().show();
	}
	
	/**
	 * Runs on each Timer tick; it parses exactly like GetEpgChannelsTask but updates the shown
	 * list instead of rebuilding the screen.
	 */
	private class GetEpgChannelsTaskEpg extends AsyncTask<String, Void, ArrayList<Epg_Model>> {
		
		private final String msession;
		private final int mch_id;

		public GetEpgChannelsTaskEpg(String session, int ch_id) {
			msession = session;
			mch_id = ch_id;				
		}
		
		@Override
		protected  ArrayList<Epg_Model> doInBackground(String... params) {
			
			String data = new HttpClient().getEpgForChannels(msession,Integer.toString(mch_id),"-604800","%2b0");
			ArrayList<Epg_Model> epg_models_remote = new ArrayList<Epg_Model>();
	        try {
	        	JSONObject jEpg_Models = new JSONObject(data);
	        	Iterator<?> keysEpg_Models = jEpg_Models.keys();
	            while( keysEpg_Models.hasNext() ){
	            	String keyEpg_Models = (String)keysEpg_Models.next();
	            	try{
	            		Object valueEpg_Models = jEpg_Models.get(keyEpg_Models);
	            		JSONObject jEpg_Model = new JSONObject(valueEpg_Models.toString());
	            		
	            		Epg_Model epg_model = new Epg_Model();
	            		
	            		epg_model.setCh_Id(jEpg_Model.getString("epg_channel_id"));
	            		epg_model.setEpg_Id(jEpg_Model.getString("epg_id"));
	            		epg_model.setProgram_Name(jEpg_Model.getString("epg_program_name"));
	            		epg_model.setProgram_Info(jEpg_Model.getString("epg_program_info"));
	            		epg_model.setProgram_Html_Uri(jEpg_Model.getString("epg_program_htmluri"));
	            		epg_model.setTags(jEpg_Model.getString("epg_tags"));
	            		epg_model.setTime_Start(jEpg_Model.getString("epg_time_start"));
	            		epg_model.setTime_End(jEpg_Model.getString("epg_time_end"));
	            		epg_model.setEpg_Recording_Start(jEpg_Model.getString("epg_recording_start"));
	            		epg_model.setEpg_Recording_End(jEpg_Model.getString("epg_recording_end"));
	            		epg_model.setEpg_Recording_State(jEpg_Model.getString("epg_recording_state"));
	            		epg_model.setEpg_Record_Uri(jEpg_Model.getString("epg_record_uri"));
	            		epg_model.setEpg_persarchive_state(jEpg_Model.getString("epg_persarchive_state"));

	            		if (epg_model.getEpg_Recording_State().equals("recorded")) {
		            		epg_models_remote.add(epg_model);
	            		}

	            	}catch (JSONException e) {
	            	}
	            }
	           
	        }catch (JSONException e) {
	        	// A failed or malformed response: no list, told apart from an empty one.
	        	return null;
	        }
			
			return epg_models_remote;
		}
		
		@Override
		protected void onPostExecute( ArrayList<Epg_Model> epg_models_remote) {
			super.onPostExecute(epg_models_remote);
			// A failed or malformed response keeps the list shown.
			if (epg_models_remote == null) {
				return;
			}
			
			// Passing the list itself empties it, so the adapter's list is cleared and refilled
			// without being replaced.
			epg_models.removeAll(epg_models);
			epg_models.addAll(epg_models_remote);
			// The fresh entries are sorted again, since the server's key order is not kept.
			Collections.sort(epg_models, new EpgChannelsComparator());
			
			// Redraws from the refilled list; because the list object is unchanged, the click
			// handler and the player extras use the same data.
			channel_Row_Adapter_Archive.notifyDataSetChanged();
		}
	}
}
