/*
 * Wraps a list of archive title strings, exposed both as a public final field and through a getter
 * that returns that same list.
 */
package cz.telnevio.iptv.events;

import java.util.ArrayList;

/**
 *
 * Event with arhive titles
 */
public class GetArchiveTitlesEvent {

    public final ArrayList<String> archiveTitles;

    public GetArchiveTitlesEvent(final ArrayList<String> archiveTitles){
        this.archiveTitles = archiveTitles;
    }

    public ArrayList<String> getArchiveTitles() {
        return archiveTitles;
    }
}
