/*
 * Binds the sheet_menu layout's thirteen views in a fixed order, from the thumbnail down to
 * delete. The first view that is missing stops the lookup and raises a NullPointerException naming
 * its resource. All fields are final and filled only through bind, so a binding that exists holds
 * every view. inflate always inflates without attaching, adds the root to the parent afterwards
 * when asked, then binds. The root must be a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import res.R;

/** Binding for the sheet_menu layout: one field per view that the code binds, plus the root. */
public final class SheetMenuBinding implements ViewBinding {
  /**
   * Returned by getRoot; every lookup searches inside this view.
   */
  private final LinearLayout rootView;

  /**
   * Every public field is set once, in the constructor, and bind never passes null, so callers
   * need no null checks.
   */
  public final ImageView ivThumbnail;
  public final TextView tvTitle;
  public final TextView tvInfo;
  public final TextView tvEditVideo;
  public final TextView tvRename;
  public final TextView tvShare;
  public final TextView tvShareVideo;
  public final TextView tvCast;
  public final TextView tvDownload;
  public final TextView tvFavorite;
  public final TextView tvCastVideo;
  public final TextView tvEdit;
  public final TextView tvDelete;

  /**
   * Private, so bind is the only way in, and only after every lookup has succeeded.
   */
  private SheetMenuBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivThumbnail, @NonNull TextView tvTitle, @NonNull TextView tvInfo, @NonNull TextView tvEditVideo, @NonNull TextView tvRename, @NonNull TextView tvShare, @NonNull TextView tvShareVideo, @NonNull TextView tvCast, @NonNull TextView tvDownload, @NonNull TextView tvFavorite, @NonNull TextView tvCastVideo, @NonNull TextView tvEdit, @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.tvTitle = tvTitle;
    this.tvInfo = tvInfo;
    this.tvEditVideo = tvEditVideo;
    this.tvRename = tvRename;
    this.tvShare = tvShare;
    this.tvShareVideo = tvShareVideo;
    this.tvCast = tvCast;
    this.tvDownload = tvDownload;
    this.tvFavorite = tvFavorite;
    this.tvCastVideo = tvCastVideo;
    this.tvEdit = tvEdit;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetMenuBinding bind(@NonNull View rootView) {
    // Holds the id under lookup, so after a break it still names the view that was missing.
    int id;
    // A labeled block: a break skips the return and falls through to the throw.
    missingId: {
      // The thumbnail is checked first, so when several views are missing it is the one reported.
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      // tv_title and tv_info hold the sheet's header text.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // Each remaining lookup follows the same pattern: set id, find the view, break on null.
      id = R.id.tv_edit_video;
      TextView tvEditVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvEditVideo == null) {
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

      id = R.id.tv_share_video;
      TextView tvShareVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvShareVideo == null) {
        break missingId;
      }

      id = R.id.tv_cast;
      TextView tvCast = ViewBindings.findChildViewById(rootView, id);
      if (tvCast == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_favorite;
      TextView tvFavorite = ViewBindings.findChildViewById(rootView, id);
      if (tvFavorite == null) {
        break missingId;
      }

      id = R.id.tv_cast_video;
      TextView tvCastVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvCastVideo == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      // tv_delete is checked last, so it is reported only when every earlier view was found.
      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new SheetMenuBinding((LinearLayout) rootView, ivThumbnail, tvTitle, tvInfo, tvEditVideo, tvRename, tvShare, tvShareVideo, tvCast, tvDownload, tvFavorite, tvCastVideo, tvEdit, tvDelete);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Shows the missing view's resource name, not its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SheetMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the caller must add the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout params, while false keeps inflate returning the
    // sheet's own root.
    View root = inflater.inflate(R.layout.sheet_menu, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    // Binds after attaching, so a missing view throws with the root already in the parent.
    return bind(root);
  }
}
