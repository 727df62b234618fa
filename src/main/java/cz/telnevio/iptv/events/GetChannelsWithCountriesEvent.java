/*
 * Bundles an array of ChannelCountriesModel entries with a map from string keys to Channel_Model
 * lists, so a receiver gets both in one object. Both are stored by reference, and the getters
 * return the same objects as the public fields.
 */
package cz.telnevio.iptv.events;

import cz.telnevio.iptv.models.ChannelCountriesModel;
import cz.telnevio.iptv.models.Channel_Model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Event with Channels and countries
 */
public class GetChannelsWithCountriesEvent {

    public final ChannelCountriesModel[] channelCountries;
    public final HashMap<String, ArrayList<Channel_Model>> channelsCountriesMap;

    public GetChannelsWithCountriesEvent(final ChannelCountriesModel[] channelCountries, final HashMap<String, ArrayList<Channel_Model>> channelsCountriesMap){
        this.channelCountries = channelCountries;
        this.channelsCountriesMap = channelsCountriesMap;
    }

    public ChannelCountriesModel[] getChannelCountries() {
        return channelCountries;
    }

    public HashMap<String, ArrayList<Channel_Model>> getChannelsCountriesMap() {
        return channelsCountriesMap;
    }
}
