/*
 * Binds the record_stat and records fields of an ActivityRecords to views found by id in the given
 * source view, failing if either is absent, and clears both fields again on unbind.
 */
package cz.telnevio.iptv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityRecords_ViewBinding<T extends ActivityRecords> implements Unbinder {
  protected T target;

  @UiThread
  public ActivityRecords_ViewBinding(T target, View source) {
    this.target = target;

    target.record_stat = Utils.findRequiredViewAsType(source, R.id.record_stat, "field 'record_stat'", TextView.class);
    target.records = Utils.findRequiredViewAsType(source, R.id.records, "field 'records'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.record_stat = null;
    target.records = null;

    this.target = null;
  }
}
