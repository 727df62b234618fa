/*
 * Fills ListArchiveTabs' channelName and channelPicture fields: the constructor finds both views
 * by id in the source view and fails if either is missing or of another type. unbind sets both
 * fields to null and drops the target, so a second call throws IllegalStateException.
 */
package cz.telnevio.iptv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Třída pro vazbu View prvků kontextu této aktivity.
 */
public class ListArchiveTabs_ViewBinding<T extends ListArchiveTabs> implements Unbinder {
    protected T target;

    @UiThread
    public ListArchiveTabs_ViewBinding(T target, View source) {
        this.target = target;

        target.channelName = Utils.findRequiredViewAsType(source, R.id.channel_name, "field 'channelName'", TextView.class);
        target.channelPicture = Utils.findRequiredViewAsType(source, R.id.channel_picture, "field 'channelPicture'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.channelName = null;
        target.channelPicture = null;

        this.target = null;
    }
}
