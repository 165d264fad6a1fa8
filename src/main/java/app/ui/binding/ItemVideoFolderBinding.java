/*
 * Binds a folder row's three text views to fields. inflate builds the row and passes it to bind,
 * which looks each view up in turn and wraps them with the LinearLayout root. The first view not
 * found ends the lookups with an exception naming it.
 */
package app.ui.binding;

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

/** Binding for the item_video_folder layout: a folder's name, its video count and its menu. */
public final class ItemVideoFolderBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView folderName;

  public final TextView folderCount;

  public final TextView folderMore;

  private ItemVideoFolderBinding(@NonNull LinearLayout rootView, @NonNull TextView folderName,
      @NonNull TextView folderCount, @NonNull TextView folderMore) {
    this.rootView = rootView;
    this.folderName = folderName;
    this.folderCount = folderCount;
    this.folderMore = folderMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoFolderBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order name, count, more; if folderCount is absent, id still holds
    // R.id.folderCount when the block is left, and the message reports that resource name.
    missingId: {
      id = R.id.folderName;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folderCount;
      TextView folderCount = ViewBindings.findChildViewById(rootView, id);
      if (folderCount == null) {
        break missingId;
      }

      id = R.id.folderMore;
      TextView folderMore = ViewBindings.findChildViewById(rootView, id);
      if (folderMore == null) {
        break missingId;
      }

      // Casting the root throws if the row's top view is not a LinearLayout.
      return new ItemVideoFolderBinding((LinearLayout) rootView, folderName, folderCount,
          folderMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemVideoFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the view is added by hand after inflating
    // unattached.
    View root = inflater.inflate(R.layout.item_video_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
