/*
 * Carries a map of string keys to Epg_Model lists; the constructor stores the given map reference
 * without copying it.
 */
package cz.telnevio.iptv.events;

import cz.telnevio.iptv.models.Epg_Model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Event with arhive program
 */
public class GetArchiveEvent {

    public final HashMap<String, ArrayList<Epg_Model>> archiveListMap;

    public GetArchiveEvent(final HashMap<String, ArrayList<Epg_Model>> archiveListMap){
        this.archiveListMap = archiveListMap;
    }
}
