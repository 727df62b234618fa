/*
 * Immutable carrier of a rewind counter offset plus two flags for begin and end; all three are
 * fixed in the constructor and read through getters.
 */
package cz.telnevio.iptv.events;

/**
 *
 * Event with rewind offset and begin/end flags
 */
public class RewindTimeEvent {

    private final int rewind_counter_offset;
    private final boolean rewind_counter_begin;
    private final boolean rewind_counter_end;

    /**
     * The constructor does not check the flags against each other or against the offset, so both
     * flags may be true at once.
     */
    public RewindTimeEvent(final int rewind_counter_offset,
                           final boolean rewind_counter_begin,
                           final boolean rewind_counter_end) {

        this.rewind_counter_offset = rewind_counter_offset;
        this.rewind_counter_begin = rewind_counter_begin;
        this.rewind_counter_end = rewind_counter_end;
    }

    public int getRewind_counter_offset() {
        return rewind_counter_offset;
    }

    public boolean isRewind_counter_begin() {
        return rewind_counter_begin;
    }

    public boolean isRewind_counter_end() {
        return rewind_counter_end;
    }
}
