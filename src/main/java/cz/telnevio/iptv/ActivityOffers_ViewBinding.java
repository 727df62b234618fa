/*
 * Binds the offers ListView from the layout root into ActivityOffers and later clears it. The
 * constructor must run before unbind, and unbind works once, since a second call throws.
 */
package cz.telnevio.iptv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityOffers_ViewBinding<T extends ActivityOffers> implements Unbinder {
  protected T target;

  @UiThread
  public ActivityOffers_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if R.id.offers is missing or is not a ListView, so the activity never holds a wrong
    // view.
    target.offers = Utils.findRequiredViewAsType(source, R.id.offers, "field 'offers'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.offers = null;

    this.target = null;
  }
}
