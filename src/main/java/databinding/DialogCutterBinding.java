/*
 * Typed references to the dialog_cutter layout's views: a close control, then a time label and a
 * ProgressSeekBar for the start, and another pair for the end. inflate builds the tree and passes
 * it to bind. bind looks the five ids up in a fixed order and returns a binding with every field
 * set, or throws naming the first id not found.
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

import com.fenvaro.basscutter.view.ProgressSeekBar;

import res.R;

/**
 * The constructor is private, so instances come only from bind, and every field of one is
 * non-null.
 */
public final class DialogCutterBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView closeButton;
  public final TextView startTimeText;
  public final ProgressSeekBar startSeekBar;
  public final TextView endTimeText;
  public final ProgressSeekBar endSeekBar;

  private DialogCutterBinding(@NonNull LinearLayout rootView, @NonNull TextView closeButton, @NonNull TextView startTimeText, @NonNull ProgressSeekBar startSeekBar, @NonNull TextView endTimeText, @NonNull ProgressSeekBar endSeekBar) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.startTimeText = startTimeText;
    this.startSeekBar = startSeekBar;
    this.endTimeText = endTimeText;
    this.endSeekBar = endSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCutterBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id holding the id that failed.
    missingId: {
      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.start_time_text;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.start_seek_bar;
      ProgressSeekBar startSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (startSeekBar == null) {
        break missingId;
      }

      id = R.id.end_time_text;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.end_seek_bar;
      ProgressSeekBar endSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (endSeekBar == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout; any other root type fails here
      // with a ClassCastException even when all five ids were found.
      return new DialogCutterBinding((LinearLayout) rootView, closeButton, startTimeText, startSeekBar, endTimeText, endSeekBar);
    }
    // Reached only by a break, so id holds the lookup that failed; if only end_seek_bar is absent,
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogCutterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without attaching it; addView then attaches it with those params when asked.
    View root = inflater.inflate(R.layout.dialog_cutter, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
