/*
 * Binds the folder page's list and empty text. inflate builds the layout, bind finds both children
 * by id and wraps them with the FrameLayout root, and getRoot returns that root. A child that
 * cannot be found makes bind throw with its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.R;

/** Binding for the video_folder_list layout: the folder page's list and its empty text. */
public final class VideoFolderListBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView folderList;

  public final TextView folderEmpty;

  private VideoFolderListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView folderList,
      @NonNull TextView folderEmpty) {
    this.rootView = rootView;
    this.folderList = folderList;
    this.folderEmpty = folderEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFolderListBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the return and reaches the throw with id set to
    // the lookup that failed, folderList first and then folderEmpty.
    missingId: {
      id = R.id.folderList;
      RecyclerView folderList = ViewBindings.findChildViewById(rootView, id);
      if (folderList == null) {
        break missingId;
      }

      id = R.id.folderEmpty;
      TextView folderEmpty = ViewBindings.findChildViewById(rootView, id);
      if (folderEmpty == null) {
        break missingId;
      }

      return new VideoFolderListBinding((FrameLayout) rootView, folderList, folderEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static VideoFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that bind always gets the layout's own root; a null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.video_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
