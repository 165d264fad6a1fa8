/*
 * Typed references to the dialog_pitch layout's views: a close control, a pitch label, and a
 * ProgressSeekBar between decrease and increase controls. inflate builds the tree and passes it to
 * bind. bind checks the five ids in order and returns a binding only when all are found, otherwise
 * it throws naming the first one absent.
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
 * Instances come only from bind, because the constructor is private, so a binding never holds a
 * null view.
 */
public final class DialogPitchBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView closeButton;
  public final TextView pitchText;
  public final TextView decreaseButton;
  public final ProgressSeekBar pitchSeekBar;
  public final TextView increaseButton;

  private DialogPitchBinding(@NonNull LinearLayout rootView, @NonNull TextView closeButton, @NonNull TextView pitchText, @NonNull TextView decreaseButton, @NonNull ProgressSeekBar pitchSeekBar, @NonNull TextView increaseButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.pitchText = pitchText;
    this.decreaseButton = decreaseButton;
    this.pitchSeekBar = pitchSeekBar;
    this.increaseButton = increaseButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPitchBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id holding the id that failed.
    missingId: {
      id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.pitch_text;
      TextView pitchText = ViewBindings.findChildViewById(rootView, id);
      if (pitchText == null) {
        break missingId;
      }

      id = R.id.decrease_button;
      TextView decreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (decreaseButton == null) {
        break missingId;
      }

      id = R.id.pitch_seek_bar;
      ProgressSeekBar pitchSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (pitchSeekBar == null) {
        break missingId;
      }

      id = R.id.increase_button;
      TextView increaseButton = ViewBindings.findChildViewById(rootView, id);
      if (increaseButton == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws a ClassCastException if the
      // layout's root is not a LinearLayout.
      return new DialogPitchBinding((LinearLayout) rootView, closeButton, pitchText, decreaseButton, pitchSeekBar, increaseButton);
    }
    // For example, with close_button and pitch_text found but decrease_button absent, id still
    // holds decrease_button here and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DialogPitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root, but the root is attached only by the addView
    // below.
    View root = inflater.inflate(R.layout.dialog_pitch, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
