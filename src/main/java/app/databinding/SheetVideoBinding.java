/*
 * Binds the seven text views of the sheet_video layout, a title, a count and five more, to typed
 * fields on a LinearLayout root. inflate builds the layout and hands the root to bind. bind looks
 * up each view by id in a fixed order and fails on the first one that is absent. The binding only
 * holds references; text and click handling are set by whoever owns it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import res.R;

/** Binding for the sheet_video layout: one field per view that the code binds, plus the root. */
public final class SheetVideoBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView tvTitle;
  public final TextView tvCount;
  public final TextView tvPlay;
  public final TextView tvRename;
  public final TextView tvShare;
  public final TextView tvOpenFolder;
  public final TextView tvDelete;

  private SheetVideoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvCount, @NonNull TextView tvPlay, @NonNull TextView tvRename, @NonNull TextView tvShare, @NonNull TextView tvOpenFolder, @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvCount = tvCount;
    this.tvPlay = tvPlay;
    this.tvRename = tvRename;
    this.tvShare = tvShare;
    this.tvOpenFolder = tvOpenFolder;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetVideoBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each missing view jump straight to the throw below, with id still
    // holding the id that failed; on success the return leaves before reaching it.
    missingId: {
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_play;
      TextView tvPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay == null) {
        break missingId;
      }

      id = R.id.tv_rename;
      TextView tvRename = ViewBindings.findChildViewById(rootView, id);
      if (tvRename == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tv_open_folder;
      TextView tvOpenFolder = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenFolder == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root view is not a LinearLayout.
      return new SheetVideoBinding((LinearLayout) rootView, tvTitle, tvCount, tvPlay, tvRename, tvShare, tvOpenFolder, tvDelete);
    }
    // getResourceName turns the failed id into its package:type/name form for the message, so a
    // missing tv_share is reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SheetVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false, so the returned view is the layout's own
    // root and not the parent, and attaching is done by hand afterwards. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.sheet_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
