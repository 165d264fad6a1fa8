/*
 * Binds the progress layout's views in a fixed order: title, message, progress bar, cancel button.
 * The first view that is missing stops the lookup and raises a NullPointerException naming it.
 * inflate never attaches during inflation; it adds the root to the parent afterwards when asked,
 * then binds. The root must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import res.R;

/** Binding for the progress layout: one field per view that the code binds, plus the root. */
public final class ProgressBinding implements ViewBinding {
  /**
   * Returned by getRoot; all four views are looked up inside it.
   */
  private final LinearLayout rootView;

  public final TextView titleView;
  public final TextView messageView;
  public final ProgressBar progressBar;
  public final TextView cancelButton;

  /**
   * Private, so instances only come from bind, after every view has been found.
   */
  private ProgressBinding(@NonNull LinearLayout rootView, @NonNull TextView titleView, @NonNull TextView messageView, @NonNull ProgressBar progressBar, @NonNull TextView cancelButton) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.messageView = messageView;
    this.progressBar = progressBar;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // A labeled block: any break jumps past the return to the throw below.
    missingId: {
      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.message_view;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Reached only when all four views were found. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ProgressBinding((LinearLayout) rootView, titleView, messageView, progressBar, cancelButton);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller adds the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout params, while false keeps inflate returning this
    // layout's own root.
    View root = inflater.inflate(R.layout.progress, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, or this line throws.
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing view throws with the root already in the parent.
    return bind(root);
  }
}
