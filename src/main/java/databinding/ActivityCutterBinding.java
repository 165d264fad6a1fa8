/*
 * Binds the activity_cutter layout. bind looks up each required child view by id, in field order,
 * and builds the binding only when all are found; otherwise it throws with the first missing id's
 * resource name. The inflate overloads inflate the layout unattached, add it to the parent on
 * request, then bind. The binding keeps the LinearLayout root and exposes every child as a public
 * final field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvaro.basscutter.view.CutterWaveformView;

import res.R;

/**
 * Instances come only from bind, through the private constructor, so every field holds a view that
 * was found and is non-null.
 */
public final class ActivityCutterBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given or inflated root to this type.
   */
  private final LinearLayout rootView;

  /**
   * These fields are public, final and set once, so callers read the views directly with no lookup
   * after binding.
   */
  public final TextView backButton;
  public final TextView titleView;
  public final TextView saveButton;
  public final CutterWaveformView waveformView;
  public final TextView startTimeView;
  public final TextView durationView;
  public final TextView endTimeView;
  public final TextView selectStartButton;
  public final TextView selectEndButton;
  public final TextView trimOnButton;
  public final TextView trimOffButton;
  public final TextView seekLeftButton;
  public final TextView seekRightButton;
  public final TextView scrollLeftButton;
  public final TextView scrollRightButton;
  public final TextView jumpStartButton;
  public final TextView playButton;
  public final TextView jumpEndButton;
  public final TextView zoomInButton;
  public final TextView zoomOutButton;
  public final TextView volumeButton;
  public final TextView tempoButton;
  public final TextView pitchButton;
  public final TextView fadeButton;

  /**
   * Views are passed by position, and most share the type TextView, so the order here must match
   * the constructor call at the end of bind.
   */
  private ActivityCutterBinding(@NonNull LinearLayout rootView, @NonNull TextView backButton, @NonNull TextView titleView, @NonNull TextView saveButton, @NonNull CutterWaveformView waveformView, @NonNull TextView startTimeView, @NonNull TextView durationView, @NonNull TextView endTimeView, @NonNull TextView selectStartButton, @NonNull TextView selectEndButton, @NonNull TextView trimOnButton, @NonNull TextView trimOffButton, @NonNull TextView seekLeftButton, @NonNull TextView seekRightButton, @NonNull TextView scrollLeftButton, @NonNull TextView scrollRightButton, @NonNull TextView jumpStartButton, @NonNull TextView playButton, @NonNull TextView jumpEndButton, @NonNull TextView zoomInButton, @NonNull TextView zoomOutButton, @NonNull TextView volumeButton, @NonNull TextView tempoButton, @NonNull TextView pitchButton, @NonNull TextView fadeButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleView = titleView;
    this.saveButton = saveButton;
    this.waveformView = waveformView;
    this.startTimeView = startTimeView;
    this.durationView = durationView;
    this.endTimeView = endTimeView;
    this.selectStartButton = selectStartButton;
    this.selectEndButton = selectEndButton;
    this.trimOnButton = trimOnButton;
    this.trimOffButton = trimOffButton;
    this.seekLeftButton = seekLeftButton;
    this.seekRightButton = seekRightButton;
    this.scrollLeftButton = scrollLeftButton;
    this.scrollRightButton = scrollRightButton;
    this.jumpStartButton = jumpStartButton;
    this.playButton = playButton;
    this.jumpEndButton = jumpEndButton;
    this.zoomInButton = zoomInButton;
    this.zoomOutButton = zoomOutButton;
    this.volumeButton = volumeButton;
    this.tempoButton = tempoButton;
    this.pitchButton = pitchButton;
    this.fadeButton = fadeButton;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers get the concrete root
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Also works on a view inflated elsewhere: it only looks up children of rootView. It throws
   * NullPointerException rather than returning null when one is missing.
   */
  @NonNull
  public static ActivityCutterBinding bind(@NonNull View rootView) {
    // Set before each lookup; only the last value assigned matters, because the lookups stop at
    // the first failure.
    int id;
    // A failed lookup breaks out with id holding the id that failed.
    missingId: {
      // Example: a layout with back_button and title_view but no save_button passes the first two
      // checks. It breaks at the third with id equal to R.id.save_button, and the error names that
      // id.
      id = R.id.back_button;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The generic return type is inferred from the variable. So a view of another class under
      // this id throws ClassCastException here, not the missing-view error.
      id = R.id.waveform_view;
      CutterWaveformView waveformView = ViewBindings.findChildViewById(rootView, id);
      if (waveformView == null) {
        break missingId;
      }

      // From here on, every lookup is the same TextView check; the order only decides which id is
      // reported when several are missing.
      id = R.id.start_time_view;
      TextView startTimeView = ViewBindings.findChildViewById(rootView, id);
      if (startTimeView == null) {
        break missingId;
      }

      id = R.id.duration_view;
      TextView durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.end_time_view;
      TextView endTimeView = ViewBindings.findChildViewById(rootView, id);
      if (endTimeView == null) {
        break missingId;
      }

      id = R.id.select_start_button;
      TextView selectStartButton = ViewBindings.findChildViewById(rootView, id);
      if (selectStartButton == null) {
        break missingId;
      }

      id = R.id.select_end_button;
      TextView selectEndButton = ViewBindings.findChildViewById(rootView, id);
      if (selectEndButton == null) {
        break missingId;
      }

      id = R.id.trim_on_button;
      TextView trimOnButton = ViewBindings.findChildViewById(rootView, id);
      if (trimOnButton == null) {
        break missingId;
      }

      id = R.id.trim_off_button;
      TextView trimOffButton = ViewBindings.findChildViewById(rootView, id);
      if (trimOffButton == null) {
        break missingId;
      }

      id = R.id.seek_left_button;
      TextView seekLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (seekLeftButton == null) {
        break missingId;
      }

      id = R.id.seek_right_button;
      TextView seekRightButton = ViewBindings.findChildViewById(rootView, id);
      if (seekRightButton == null) {
        break missingId;
      }

      id = R.id.scroll_left_button;
      TextView scrollLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (scrollLeftButton == null) {
        break missingId;
      }

      id = R.id.scroll_right_button;
      TextView scrollRightButton = ViewBindings.findChildViewById(rootView, id);
      if (scrollRightButton == null) {
        break missingId;
      }

      // A layout missing both jump_start_button and fade_button reports only jump_start_button,
      // the earlier lookup.
      id = R.id.jump_start_button;
      TextView jumpStartButton = ViewBindings.findChildViewById(rootView, id);
      if (jumpStartButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      TextView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.jump_end_button;
      TextView jumpEndButton = ViewBindings.findChildViewById(rootView, id);
      if (jumpEndButton == null) {
        break missingId;
      }

      id = R.id.zoom_in_button;
      TextView zoomInButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomInButton == null) {
        break missingId;
      }

      id = R.id.zoom_out_button;
      TextView zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      id = R.id.volume_button;
      TextView volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      id = R.id.tempo_button;
      TextView tempoButton = ViewBindings.findChildViewById(rootView, id);
      if (tempoButton == null) {
        break missingId;
      }

      id = R.id.pitch_button;
      TextView pitchButton = ViewBindings.findChildViewById(rootView, id);
      if (pitchButton == null) {
        break missingId;
      }

      // This is the last lookup; getting past it means all 24 child views were found.
      id = R.id.fade_button;
      TextView fadeButton = ViewBindings.findChildViewById(rootView, id);
      if (fadeButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root isn't a LinearLayout, even after every
      // lookup has succeeded.
      return new ActivityCutterBinding((LinearLayout) rootView, backButton, titleView, saveButton, waveformView, startTimeView, durationView, endTimeView, selectStartButton, selectEndButton, trimOnButton, trimOffButton, seekLeftButton, seekRightButton, scrollLeftButton, scrollRightButton, jumpStartButton, playButton, jumpEndButton, zoomInButton, zoomOutButton, volumeButton, tempoButton, pitchButton, fadeButton);
    }
    // getResourceName gives the name in package:type/entry form, for example ending in
    // id/save_button, and the message carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Same as the three-argument form with no parent, so the root gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityCutterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater only takes layout params from
    // parent, and the code adds the view itself below.
    View root = inflater.inflate(R.layout.activity_cutter, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      // The view is added before bind runs, so if bind throws, the root stays in the parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
