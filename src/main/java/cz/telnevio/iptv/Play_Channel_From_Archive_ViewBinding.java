/*
 * Connects the archive player's layout to Play_Channel_From_Archive. The constructor looks up each
 * required view by id, stores the typed widget in the target's field, and attaches a listener that
 * forwards clicks or toggle changes to the target's handler. Every view that gets a listener is
 * also kept in a private field, so unbind can detach it after the target's fields are cleared.
 * unbind nulls the fields, removes the listeners and drops the target, so a second call throws.
 */
package cz.telnevio.iptv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Play_Channel_From_Archive_ViewBinding<T extends Play_Channel_From_Archive> implements Unbinder {
  protected T target;

  /**
   * These private copies exist only for unbind. The target's fields are nulled before the
   * listeners are removed, and info_short has no target field at all.
   */
  private View playPauseView;

  private View infoView;

  private View resizeView;

  private View plus1minView;

  private View plus5minView;

  private View minus1minView;

  private View minus5minView;

  private View infoShortView;

  @UiThread
  public Play_Channel_From_Archive_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not a
    // ToggleButton. The message names the field and method so a broken layout is easy to trace.
    view = Utils.findRequiredView(source, R.id.playtogglebutton, "field 'playtogglebutton' and method 'playpause'");
    target.playtogglebutton = Utils.castView(view, R.id.playtogglebutton, "field 'playtogglebutton'", ToggleButton.class);
    playPauseView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.playpause(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.info, "field 'info' and method 'info'");
    target.info = Utils.castView(view, R.id.info, "field 'info'", Button.class);
    infoView = view;
    // ButterKnife's DebouncingOnClickListener ignores further debounced clicks until the main
    // thread has run once after the first one, so a fast double tap calls info only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.info();
      }
    });
    view = Utils.findRequiredView(source, R.id.resizetogglebutton, "field 'resizetogglebutton' and method 'resize'");
    target.resizetogglebutton = Utils.castView(view, R.id.resizetogglebutton, "field 'resizetogglebutton'", ToggleButton.class);
    resizeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.resize(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.plus1min, "field 'plus1min' and method 'setPlus1min'");
    target.plus1min = Utils.castView(view, R.id.plus1min, "field 'plus1min'", Button.class);
    plus1minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPlus1min();
      }
    });
    view = Utils.findRequiredView(source, R.id.plus5min, "field 'plus5min' and method 'setPlus5min'");
    target.plus5min = Utils.castView(view, R.id.plus5min, "field 'plus5min'", Button.class);
    plus5minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPlus5min();
      }
    });
    view = Utils.findRequiredView(source, R.id.minus1min, "field 'minus1min' and method 'setMinus1min'");
    target.minus1min = Utils.castView(view, R.id.minus1min, "field 'minus1min'", Button.class);
    minus1minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMinus1min();
      }
    });
    view = Utils.findRequiredView(source, R.id.minus5min, "field 'minus5min' and method 'setMinus5min'");
    target.minus5min = Utils.castView(view, R.id.minus5min, "field 'minus5min'", Button.class);
    minus5minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setMinus5min();
      }
    });
    // pause_info is only looked up, with no listener, so it needs no private copy and nothing to
    // detach.
    target.pause_info = Utils.findRequiredViewAsType(source, R.id.pause_info, "field 'pause_info'", ImageView.class);
    // This view gets a click handler but no target field, so infoShortView is the only reference
    // to it.
    view = Utils.findRequiredView(source, R.id.info_short, "method 'info_short'");
    infoShortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.info_short();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playtogglebutton = null;
    target.info = null;
    target.resizetogglebutton = null;
    target.plus1min = null;
    target.plus5min = null;
    target.minus1min = null;
    target.minus5min = null;
    target.pause_info = null;

    ((CompoundButton) playPauseView).setOnCheckedChangeListener(null);
    playPauseView = null;
    infoView.setOnClickListener(null);
    infoView = null;
    ((CompoundButton) resizeView).setOnCheckedChangeListener(null);
    resizeView = null;
    plus1minView.setOnClickListener(null);
    plus1minView = null;
    plus5minView.setOnClickListener(null);
    plus5minView = null;
    minus1minView.setOnClickListener(null);
    minus1minView = null;
    minus5minView.setOnClickListener(null);
    minus5minView = null;
    infoShortView.setOnClickListener(null);
    infoShortView = null;

    // The target is cleared last, and that is what makes a later unbind throw.
    this.target = null;
  }
}
