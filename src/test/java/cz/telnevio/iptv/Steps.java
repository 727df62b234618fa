package cz.telnevio.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;
import cz.telnevio.iptv.view.RewindTimeCounterToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user does on the lists, and the device's part in the players, for the player tests. */
class Steps {

    /** novak opens the archive of the first channel, ČT1, from the channel list's menu. */
    static ListArchiveTabs archive(Device device) throws Exception {
        menu(device, page(ChannelMenuTest.channelList(device, "novak")), 0, "Archiv");
        return device.current(ListArchiveTabs.class);
    }

    /** The list on the shown page of a tabbed screen, as its fragment picks it for the menu. */
    static ListView page(FragmentActivity screen) {
        // The screen's first fragment holds the tabs and their list views.
        Fragment tabs = screen.getSupportFragmentManager().getFragments().get(0);
        int current = ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem();
        // One list per tab, indexed by the pager's current page.
        return ((ListView[]) field(tabs, "listViewFragment"))[current];
    }

    /** Taps a row and picks the entry of its menu; returns the menu's entries. */
    static List<String> menu(Device device, ListView list, int row, String entry) {
        // getChildAt counts visible rows only, so the row must be on screen.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        device.settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            entries.add(items.getAdapter().getItem(i).toString());
        }
        // Fails with the entries shown, rather than clicking indexOf's -1.
        assertTrue(entries + " has " + entry, entries.contains(entry));
        shadowOf(items).performItemClick(entries.indexOf(entry));
        device.settle();
        return entries;
    }

    /** The screen as Android makes it again after the app's process died: from its saved state, read back from a parcel. */
    static <T extends Activity> ActivityController<T> restore(Class<T> type, Activity screen) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        Parcel parcel = Parcel.obtain();
        // Written to a parcel and read back, so that parcelables really go through their parcel
        // code as after a process death.
        state.writeToParcel(parcel, 0);
        // Rewinds to read from the start.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, its parcelable classes cannot be read back.
        restored.setClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, screen.getIntent()).setup(restored);
    }

    /** The stream the player gave its video view. */
    static String stream(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoviewer)).getVideoURIString();
    }

    /** The device opens the player's stream, of that length, and reports it prepared. */
    static MediaPlayer prepare(Device device, Activity player, int lengthMs) throws Exception {
        VideoView view = player.findViewById(R.id.videoviewer);
        Uri uri = Uri.parse(stream(player));
        // Gives the stream its duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(RuntimeEnvironment.getApplication(), uri);
        view.seekTo(0); // a new stream starts at its beginning
        // Called directly, as the device would once the stream is ready.
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        device.settle();
        return mp;
    }

    /**
     * The user presses a button of the player. ButterKnife's click guard is static and is re-armed
     * by a post of the main looper, which a former test may have left undone: it is re-armed first.
     */
    static void click(Device device, Activity player, int id) {
        try {
            Field armed = DebouncingOnClickListener.class.getDeclaredField("enabled");
            armed.setAccessible(true);
            // Field name as in ButterKnife's DebouncingOnClickListener.
            armed.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        player.findViewById(id).performClick();
        device.settle();
    }

    /** The user presses and releases a key of the remote control. */
    static void key(Activity screen, int code) {
        // Both down and up, because the screen may act on either.
        screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The rewind counter's second without a key passes: it hands its offset to the player. */
    static void counterEnds(Device device, Activity player) {
        ((RewindTimeCounterToast) field(player, "rewindTimeCounterToast")).hide();
        device.settle();
    }

    /** A text of the toast on screen. */
    static String toast(int id) {
        return text(ShadowToast.getLatestToast().getView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
