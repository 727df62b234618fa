/*
 * Turns the server's JSON replies into model objects for login, skin, channels, archive, offers,
 * messages, recording space and recordings. Each public method makes its own HttpClient, fetches
 * one reply and maps its fields onto a fresh model. List methods walk the top-level keys of the
 * reply as separate entries, skip entries that fail to parse, and sort the result with one of the
 * inner comparators before returning it. Methods share no state, so they can be called in any
 * order. Only login needs no session; the other list and detail methods take the session string
 * from a successful login.
 */
package cz.telnevio.iptv.classes;

import cz.telnevio.iptv.exceptions.UnableToLoginException;
import cz.telnevio.iptv.models.Channel_Model;
import cz.telnevio.iptv.models.Epg_Model;
import cz.telnevio.iptv.models.LoginModel;
import cz.telnevio.iptv.models.MessageModel;
import cz.telnevio.iptv.models.OfferModel;
import cz.telnevio.iptv.models.RecordModel;
import cz.telnevio.iptv.models.RecordStatModel;
import cz.telnevio.iptv.models.SkinModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	/**
	 * Starts from a model with login status false unless every field below parses; a "badcode"
	 * reply or any missing key leaves the status false. Integer.parseInt is outside the
	 * JSONException catch, so a non-numeric ses_id, us_id or us_partner_id throws
	 * NumberFormatException to the caller.
	 */
	public LoginModel login(String username, String password, String mac, String client_ip) {
		LoginModel loginModel = new LoginModel();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getLoginData(username, password, mac, client_ip);
		if(!data.equals("badcode")){
			try {
				JSONObject jObj = new JSONObject(data);
				loginModel.setSession(jObj.getString("session"));
				loginModel.setSes_id(Integer.parseInt(jObj.getString("ses_id")));
				loginModel.setSes_bandwitchclass(jObj.getString("ses_bandwitchclass"));
				loginModel.setSes_family(jObj.getString("ses_family"));
				loginModel.setSes_place(jObj.getString("ses_place"));
				loginModel.setSes_country(jObj.getString("ses_country"));
				loginModel.setUs_id(Integer.parseInt(jObj.getString("us_id")));
				loginModel.setUs_name(jObj.getString("us_name"));
				loginModel.setUs_suggested_upgrade(Boolean.parseBoolean(jObj.getString("us_suggested_upgrade")));
				loginModel.setTa_name(jObj.getString("ta_name"));
				loginModel.setTa_description(jObj.getString("ta_description"));
				loginModel.setTa_rights_live(jObj.getString("ta_rights_live"));
				loginModel.setTa_rights_history(jObj.getString("ta_rights_history"));
				loginModel.setTa_rights_recording(jObj.getString("ta_rights_recording"));
				loginModel.setUs_street(jObj.getString("us_street"));
				loginModel.setUs_streetnum(jObj.getString("us_streetnum"));
				loginModel.setUs_town(jObj.getString("us_town"));
				loginModel.setUs_zip(jObj.getString("us_zip"));
				loginModel.setUs_partner_id(Integer.parseInt(jObj.getString("us_partner_id")));
				loginModel.setUs_admin_access(jObj.getString("us_admin_access"));
				// Set last so the status turns true only after every getString above has
				// succeeded.
				loginModel.setLogin_status(true);
			} catch (JSONException e) {
				loginModel.setLogin_status(false);
			}
		}else{
			loginModel.setLogin_status(false);
		}
		return loginModel;
	}
	
	// sort channels by int channel order
	public class ChannelsComparator implements Comparator<Channel_Model> {
	    /**
	     * Ascending order, so a channel whose order value is 1 comes before one whose value is 3.
	     */
	    public int compare(Channel_Model left, Channel_Model right) {
	        Integer prvni = left.getCh_Order();
	        Integer druha = right.getCh_Order();
	        return prvni.compareTo(druha);
	    }
	}
	
	/**
	 * Builds the channel list from an object whose keys are passed to setCh_Order and whose values
	 * are channel objects. A channel missing any required key, including those read after the EPG
	 * block, is dropped with a stack trace. Only channels whose media type is "tv" are kept, and
	 * the list is sorted by ChannelsComparator.
	 */
	public ArrayList<Channel_Model> getChannelListAll(String session) {
		ArrayList<Channel_Model> channelModels = new ArrayList<Channel_Model>();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getListChannels(session, 2, "", "");
		
		try {
			JSONObject jChannels = new JSONObject(data);
			Iterator<?> iteratorChannels = jChannels.keys();
			
			while (iteratorChannels.hasNext()) {
				String keyChannels = (String) iteratorChannels.next();

				try {
					Object valueChannels = jChannels.get(keyChannels);
					JSONObject jChannel = new JSONObject(valueChannels.toString());
					
					Channel_Model channel_Model = new Channel_Model();
					channel_Model.setCh_Id(jChannel.getString("ch_id"));
					channel_Model.setCh_Media_Type(jChannel.getString("ch_media_type"));
					channel_Model.setCh_Type(jChannel.getString("ch_type"));
					channel_Model.setCh_Name(jChannel.getString("ch_name"));
					channel_Model.setCh_Description(jChannel.getString("ch_description"));
					channel_Model.setCh_Live_Uri(jChannel.getString("ch_live_uri"));
					channel_Model.setCh_Chunked_Live_Uri(jChannel.getString("ch_chunked_live_uri"));
					// The order comes from the entry's key, not from a field inside the channel
					// object.
					channel_Model.setCh_Order(keyChannels);
					channel_Model.setCh_Allowed_Live(jChannel.getString("ch_allowed_live"));
					channel_Model.setCh_Allowed_History(jChannel.getString("ch_allowed_history"));
					channel_Model.setCh_allowed_recording(jChannel.getString("ch_allowed_recording"));
					channel_Model.setCh_Epg_Code(jChannel.getString("ch_epg_code"));
					channel_Model.setCh_Logoicon_Uri(jChannel.getString("ch_logoicon_uri"));
					
					// A missing or unparsable "epg" value skips both EPG entries but keeps the
					// channel.
					try {
						String epg = jChannel.getString("epg");
						JSONObject jEpg_Models_Down = new JSONObject(epg);
						
						try {
							// Key "2" fills the next-programme entry; any failure here, caught as
							// Exception, leaves that entry unset without affecting the current
							// one.
							JSONObject jEpg_Models_Next = jEpg_Models_Down.getJSONObject("2");
							Epg_Model epg_Model_Next = new Epg_Model();
							epg_Model_Next.setCh_Id(jEpg_Models_Next.getString("epg_channel_id"));
							epg_Model_Next.setEpg_Id(jEpg_Models_Next.getString("epg_id"));
							epg_Model_Next.setProgram_Name(jEpg_Models_Next.getString("epg_program_name"));
							epg_Model_Next.setProgram_Info(jEpg_Models_Next.getString("epg_program_info"));
							epg_Model_Next.setProgram_Html_Uri(jEpg_Models_Next.getString("epg_program_htmluri"));
							epg_Model_Next.setTags(jEpg_Models_Next.getString("epg_tags"));
							epg_Model_Next.setTime_Start(jEpg_Models_Next.getString("epg_time_start"));
							epg_Model_Next.setEpg_start_dayofweek(jEpg_Models_Next.getString("epg_start_dayofweek"));
							epg_Model_Next.setTime_End(jEpg_Models_Next.getString("epg_time_end"));
							epg_Model_Next.setEpg_Recording_Start(jEpg_Models_Next.getString("epg_recording_start"));
							epg_Model_Next.setEpg_Recording_End(jEpg_Models_Next.getString("epg_recording_end"));
							epg_Model_Next.setEpg_Recording_State(jEpg_Models_Next.getString("epg_recording_state"));
							epg_Model_Next.setEpg_Record_Uri(jEpg_Models_Next.getString("epg_record_uri"));
							epg_Model_Next.setEpg_persarchive_state(jEpg_Models_Next.getString("epg_persarchive_state"));
							epg_Model_Next.setEpg_persarchive_id(jEpg_Models_Next.getString("epg_persarchive_id"));
							epg_Model_Next.setEpg_persarchive_uri(jEpg_Models_Next.getString("epg_persarchive_uri"));
							epg_Model_Next.setEpg_icon_uri(jEpg_Models_Next.getString("epg_icon_uri"));
							channel_Model.setEpg_Model_Next(epg_Model_Next);
						} catch (Exception e) {
							// next epg is optional
							e.printStackTrace();
						}
						
						try {
							// Key "1" fills the current-programme entry, handled the same way as
							// the next one above.
							JSONObject jEpg_Models_Now = jEpg_Models_Down.getJSONObject("1");
							Epg_Model epg_Model_Now = new Epg_Model();
							epg_Model_Now.setCh_Id(jEpg_Models_Now.getString("epg_channel_id"));
							epg_Model_Now.setEpg_Id(jEpg_Models_Now.getString("epg_id"));
							epg_Model_Now.setProgram_Name(jEpg_Models_Now.getString("epg_program_name"));
							epg_Model_Now.setProgram_Info(jEpg_Models_Now.getString("epg_program_info"));
							epg_Model_Now.setProgram_Html_Uri(jEpg_Models_Now.getString("epg_program_htmluri"));
							epg_Model_Now.setTags(jEpg_Models_Now.getString("epg_tags"));
							epg_Model_Now.setTime_Start(jEpg_Models_Now.getString("epg_time_start"));
							epg_Model_Now.setEpg_start_dayofweek(jEpg_Models_Now.getString("epg_start_dayofweek"));
							epg_Model_Now.setTime_End(jEpg_Models_Now.getString("epg_time_end"));
							epg_Model_Now.setEpg_Recording_Start(jEpg_Models_Now.getString("epg_recording_start"));
							epg_Model_Now.setEpg_Recording_End(jEpg_Models_Now.getString("epg_recording_end"));
							epg_Model_Now.setEpg_Recording_State(jEpg_Models_Now.getString("epg_recording_state"));
							epg_Model_Now.setEpg_Record_Uri(jEpg_Models_Now.getString("epg_record_uri"));
							epg_Model_Now.setEpg_persarchive_state(jEpg_Models_Now.getString("epg_persarchive_state"));
							epg_Model_Now.setEpg_persarchive_id(jEpg_Models_Now.getString("epg_persarchive_id"));
							epg_Model_Now.setEpg_persarchive_uri(jEpg_Models_Now.getString("epg_persarchive_uri"));
							epg_Model_Now.setEpg_icon_uri(jEpg_Models_Now.getString("epg_icon_uri"));
							channel_Model.setEpg_Model_Now(epg_Model_Now);
						} catch (Exception e) {
							// now epg is optional
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
						// epg is optional
						e.printStackTrace();
					}
					// These keys are still required: if one is missing, the JSONException goes to
					// the per-channel catch and the channel is dropped even though its EPG was
					// read.
					channel_Model.setCh_Recording(jChannel.getString("ch_recording"));
					channel_Model.setCh_Recorded_Hours(jChannel.getString("ch_recorded_hours"));
					channel_Model.setCh_Genre(jChannel.getString("ch_genre"));
					channel_Model.setCh_Country(jChannel.getString("ch_country"));
					channel_Model.setCh_cust_favorite(jChannel.getString("ch_cust_favorite"));
					
					// compareTo returns 0 only on an exact, case-sensitive match, so "TV" would be
					// filtered out.
					if(channel_Model.getCh_Media_Type().compareTo("tv") == 0){
						channelModels.add(channel_Model);
					}
	 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when parsing of the whole reply failed, in which case it sorts and returns an
		// empty list.
		Collections.sort(channelModels, new ChannelsComparator());
		return channelModels;
	}
	
	/**
	 * Linear scan that stops at the first equal element; an empty array gives false. Each element
	 * calls equals, so a null element throws NullPointerException, while a null target simply
	 * never matches.
	 */
	public static boolean checkArrayExists(String[] arr,String targetValue){
		boolean return_val = false;
		for(String s: arr){
			if(s.equals(targetValue)){
				return_val = true;
				break;
			}
		}
		return return_val;
	}
	
	/**
	 * Parse errors only print a stack trace and return the model with whatever fields were set
	 * before the failing key. A login failure from HttpClient is rethrown as a new
	 * UnableToLoginException carrying the same message.
	 */
	public SkinModel getSkin() throws UnableToLoginException {
		SkinModel skinModel = new SkinModel();
		HttpClient httpClient = new HttpClient();
		String skin_json = "";
		try {
			skin_json = httpClient.getSkin();
			JSONObject jObj = new JSONObject(skin_json);
			skinModel.setSkin(jObj.getString("skin"));
			skinModel.setSkin_url(jObj.getString("skin_url"));
			skinModel.setGetinternalip_uri(jObj.getString("getinternalip_uri"));
			skinModel.setProductname(jObj.getString("productname"));
			skinModel.setQuote(jObj.getString("quote"));
			skinModel.setPlatform_time(jObj.getString("platform_time"));
			// Read with getLong, unlike the other fields, which are read as strings.
			skinModel.setPlatform_timestamp(jObj.getLong("platform_timestamp"));
		} catch(JSONException ex) {
			ex.printStackTrace();
		} catch (UnableToLoginException uex) {
			throw new UnableToLoginException(uex.getMessage());
		}
		
		return skinModel;
	}
	
	// sort EPG by start time, newest first
	public class EpgChannelsComparator implements Comparator<Epg_Model>{
	    /**
	     * Compares the start strings as text with the arguments swapped, so larger strings sort
	     * first; e.g. "2" before "10" because text order compares character by character.
	     */
	    public int compare(Epg_Model left, Epg_Model right) {
	        String prvni = left.getTime_Start();
	        String druha = right.getTime_Start();
	        return druha.compareTo(prvni);
	    }
	}
	
	/**
	 * Requests EPG for one channel over a fixed pair of time offsets, keeps only entries whose
	 * recording state is exactly "recorded", and sorts them with EpgChannelsComparator.
	 * Entry-level and reply-level JSON errors are silently ignored, so a bad reply gives an empty
	 * list.
	 */
	public ArrayList<Epg_Model> getArchiveAll(String session, int ch_id) {
		ArrayList<Epg_Model> epg_Models = new ArrayList<Epg_Model>();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getEpgForChannels(session, Integer.toString(ch_id), "-604800", "%2b0");
		
		try {
			JSONObject jEpg_Models = new JSONObject(data);
			Iterator<?> iteratorEpg_Models = jEpg_Models.keys();
			
			while (iteratorEpg_Models.hasNext()) {
				String keyEpg_Models = (String) iteratorEpg_Models.next();

				try {
					Object valueEpg_Models = jEpg_Models.get(keyEpg_Models);
					JSONObject jEpg_Model = new JSONObject(valueEpg_Models.toString());
					
					Epg_Model epg_Model = new Epg_Model();
					epg_Model.setCh_Id(jEpg_Model.getString("epg_channel_id"));
					epg_Model.setEpg_Id(jEpg_Model.getString("epg_id"));
					epg_Model.setProgram_Name(jEpg_Model.getString("epg_program_name"));
					epg_Model.setProgram_Info(jEpg_Model.getString("epg_program_info"));
					epg_Model.setProgram_Html_Uri(jEpg_Model.getString("epg_program_htmluri"));
					epg_Model.setTags(jEpg_Model.getString("epg_tags"));
					epg_Model.setTime_Start(jEpg_Model.getString("epg_time_start"));
					epg_Model.setEpg_start_dayofweek(jEpg_Model.getString("epg_start_dayofweek"));
					epg_Model.setTime_End(jEpg_Model.getString("epg_time_end"));
					epg_Model.setEpg_Recording_Start(jEpg_Model.getString("epg_recording_start"));
					epg_Model.setEpg_Recording_End(jEpg_Model.getString("epg_recording_end"));
					epg_Model.setEpg_Recording_State(jEpg_Model.getString("epg_recording_state"));
					epg_Model.setEpg_Record_Uri(jEpg_Model.getString("epg_record_uri"));
					epg_Model.setEpg_persarchive_state(jEpg_Model.getString("epg_persarchive_state"));
					epg_Model.setEpg_persarchive_id(jEpg_Model.getString("epg_persarchive_id"));
					epg_Model.setEpg_persarchive_uri(jEpg_Model.getString("epg_persarchive_uri"));
					epg_Model.setEpg_icon_uri(jEpg_Model.getString("epg_icon_uri"));

					if(epg_Model.getEpg_Recording_State().equals("recorded")){
						epg_Models.add(epg_Model);
					}
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		Collections.sort(epg_Models, new EpgChannelsComparator());
		return epg_Models;
	}
	
	// sort offers by order, highest first
	public class OffersComparator implements Comparator<OfferModel>{
	    /**
	     * Arguments are swapped, so an offer with order 5 comes before one with order 2.
	     */
	    public int compare(OfferModel left, OfferModel right) {
	        Integer prvni = left.getOf_order();
	        Integer druha = right.getOf_order();
	        return druha.compareTo(prvni);
	    }
	}
	
	/**
	 * Every offer in the reply is kept, unlike the channel and archive lists. JSON errors are
	 * swallowed, but Integer.parseInt on of_id, of_tarif or of_order is outside those catches, so
	 * a non-numeric value there throws NumberFormatException out of this method.
	 */
	public ArrayList<OfferModel> getOffers(String session) {
		ArrayList<OfferModel> offerModels = new ArrayList<OfferModel>();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getOffers(session);

		try {
			JSONObject jOfferModels = new JSONObject(data);
			Iterator<?> iteratorOfferModels = jOfferModels.keys();
			
			while (iteratorOfferModels.hasNext()) {
				String keyOfferModels = (String) iteratorOfferModels.next();

				try {
					Object valueOfferModels = jOfferModels.get(keyOfferModels);
					JSONObject jOfferModel = new JSONObject(valueOfferModels.toString());
					
					OfferModel offerModel = new OfferModel();
					offerModel.setOf_id(Integer.parseInt(jOfferModel.getString("of_id")));
					offerModel.setOf_partner(jOfferModel.getString("of_partner"));
					offerModel.setOf_tarif(Integer.parseInt(jOfferModel.getString("of_tarif")));
					offerModel.setOf_user(jOfferModel.getString("of_user"));
					offerModel.setOf_handler(jOfferModel.getString("of_handler"));
					offerModel.setOf_name(jOfferModel.getString("of_name"));
					offerModel.setOf_format(jOfferModel.getString("of_format"));
					offerModel.setOf_data(jOfferModel.getString("of_data"));
					offerModel.setOf_question(jOfferModel.getString("of_question"));
					offerModel.setOf_comment(jOfferModel.getString("of_comment"));
					offerModel.setOf_order(Integer.parseInt(jOfferModel.getString("of_order")));
					// Boolean.parseBoolean yields true only for "true" in any case; anything else,
					// such as "1", becomes false.
					offerModel.setOf_accepted(Boolean.parseBoolean(jOfferModel.getString("of_accepted")));
					
					offerModels.add(offerModel);

				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		Collections.sort(offerModels, new OffersComparator());
		return offerModels;
	}
	
	/**
	 * The "message" value is read with getString and parsed again as its own JSON object. On any
	 * JSON error the model is returned without its fields set, and the caller cannot tell this
	 * apart from a message that was never sent.
	 */
	public MessageModel getMessages(String session) {
		MessageModel messageModel = new MessageModel();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getMessages(session);

		try {
			JSONObject jmessageModel = new JSONObject(data);
			JSONObject jMessage = new JSONObject(jmessageModel.getString("message"));
			
			messageModel.setMsg_id(Integer.parseInt(jMessage.getString("msg_id")));
			messageModel.setMsg_type(jMessage.getString("msg_type"));
			messageModel.setMsg_body(jMessage.getString("msg_body"));
			messageModel.setMsg_format(jMessage.getString("msg_format"));
			messageModel.setMsg_action(jMessage.getString("msg_action"));
			
		} catch (JSONException e) {
		}
		return messageModel;
	}
	
	/**
	 * Both values are kept as strings; a JSON error returns the model with neither set.
	 */
	public RecordStatModel getRecordStat(String session) {
		RecordStatModel recordStatModel = new RecordStatModel();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getRecordStat(session);

		try {
			JSONObject jrecordStatModel = new JSONObject(data);
			recordStatModel.setSpace_used(jrecordStatModel.getString("space_used"));
			recordStatModel.setSpace_allocated(jrecordStatModel.getString("space_allocated"));
		} catch (JSONException e) {
		}
		return recordStatModel;
	}
	
	public class RecordsComparator implements Comparator<RecordModel>{
	    /**
	     * Ascending by the order taken from each entry's key in getRecordings.
	     */
	    public int compare(RecordModel left, RecordModel right) {
	        Integer prvni = left.getRec_order();
	        Integer druha = right.getRec_order();
	        return prvni.compareTo(druha);
	    }
	}
	
	/**
	 * Each key of the reply must be an integer string, since it becomes the record's order; a
	 * non-numeric key or numeric field throws NumberFormatException, which the JSONException
	 * catches do not stop. The list is sorted ascending by that order.
	 */
	public ArrayList<RecordModel> getRecordings(String session) {
		ArrayList<RecordModel> recordModels = new ArrayList<RecordModel>();
		HttpClient httpClient = new HttpClient();
		String data = httpClient.getRecordings(session);

		try {
			JSONObject jRecordingsModels = new JSONObject(data);
			Iterator<?> iteratorRecordingsModels = jRecordingsModels.keys();
			
			while (iteratorRecordingsModels.hasNext()) {
				String keyRecordingsModels = (String) iteratorRecordingsModels.next();

				try {
					Object valueRecordingsModels = jRecordingsModels.get(keyRecordingsModels);
					JSONObject jRecordingsModel = new JSONObject(valueRecordingsModels.toString());

					RecordModel recordModel = new RecordModel();
					recordModel.setRec_id(Integer.parseInt(jRecordingsModel.getString("rec_id")));
					recordModel.setRec_order(Integer.parseInt(keyRecordingsModels));
					recordModel.setRec_type(jRecordingsModel.getString("rec_type"));
					recordModel.setRec_user_id(Integer.parseInt(jRecordingsModel.getString("rec_user_id")));
					recordModel.setRec_channel_id(Integer.parseInt(jRecordingsModel.getString("rec_channel_id")));
					recordModel.setRec_epg_id(Integer.parseInt(jRecordingsModel.getString("rec_epg_id")));
					recordModel.setRec_time_start(jRecordingsModel.getString("rec_time_start"));
					recordModel.setRec_time_end(jRecordingsModel.getString("rec_time_end"));
					recordModel.setRec_seconds(Integer.parseInt(jRecordingsModel.getString("rec_seconds")));
					recordModel.setRec_state(jRecordingsModel.getString("rec_state"));
					recordModel.setRec_program_name(jRecordingsModel.getString("rec_program_name"));
					recordModel.setRec_program_info(jRecordingsModel.getString("rec_program_info"));
					recordModel.setRec_channel_name(jRecordingsModel.getString("rec_channel_name"));
					recordModel.setRec_uri(jRecordingsModel.getString("rec_uri"));
					recordModel.setRec_channel_logoicon(jRecordingsModel.getString("rec_channel_logoicon"));
					
					recordModels.add(recordModel);
				} catch (JSONException e) {
				}
			}
		} catch (JSONException e) {
		}
		Collections.sort(recordModels, new RecordsComparator());
		return recordModels;
	}
}
