/*
 * Callback contract with two methods: one takes no data, and one receives ChannelCountriesModel
 * entries.
 */
package cz.telnevio.iptv.interfaces;

import cz.telnevio.iptv.models.ChannelCountriesModel;

public interface OnTaskCompleted {
    void onChannelListCompleted();
    void onTaskCompleted(ChannelCountriesModel[] channelCountries);
}
