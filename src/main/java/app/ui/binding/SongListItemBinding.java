/*
 * Binds a song list row layout, turning the ids it contains into typed fields for a
 * ConstraintLayout root. inflate inflates the row, optionally adds it to a parent, and hands the
 * root to bind, which looks up each required child in a fixed order. The first absent id ends the
 * lookup and is reported by name in a NullPointerException. The root is stored both as the private
 * root and as the public itemLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class SongListItemBinding implements ViewBinding {
  /**
   * The root given to bind, cast to ConstraintLayout; itemLayout refers to the same object.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout artworkLayout;

  public final ConstraintLayout infoLayout;

  public final ConstraintLayout actionLayout;

  /**
   * Not resolved by id: bind assigns the root itself here, so it always equals what getRoot
   * returns.
   */
  public final ConstraintLayout itemLayout;

  public final ConstraintLayout swipeLayout;

  public final ConstraintLayout detailLayout;

  public final ConstraintLayout selectionLayout;

  public final ImageView artworkImage;

  public final ImageView menuImage;

  public final ImageView playingImage;

  public final RecyclerView songRecyclerView;

  public final TextView titleText;

  public final TextView artistText;

  public final TextView albumText;

  public final TextView durationText;

  public final TextView sizeText;

  public final TextView dateText;

  public final TextView indexText;

  /**
   * Typed as plain View, so the lookup's cast accepts any view class under this id; only absence
   * can make it fail. The same holds for bottomDivider and clMyContent.
   */
  public final View topDivider;

  public final View bottomDivider;

  public final ConstraintLayout dividerLayout;

  public final View clMyContent;

  /**
   * Private, so only bind creates instances, and only after all of its lookups have returned
   * non-null views.
   */
  private SongListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout artworkLayout, @NonNull ConstraintLayout infoLayout,
      @NonNull ConstraintLayout actionLayout, @NonNull ConstraintLayout itemLayout,
      @NonNull ConstraintLayout swipeLayout, @NonNull ConstraintLayout detailLayout,
      @NonNull ConstraintLayout selectionLayout, @NonNull ImageView artworkImage,
      @NonNull ImageView menuImage, @NonNull ImageView playingImage,
      @NonNull RecyclerView songRecyclerView, @NonNull TextView titleText,
      @NonNull TextView artistText, @NonNull TextView albumText, @NonNull TextView durationText,
      @NonNull TextView sizeText, @NonNull TextView dateText, @NonNull TextView indexText,
      @NonNull View topDivider, @NonNull View bottomDivider, @NonNull ConstraintLayout dividerLayout,
      @NonNull View clMyContent) {
    this.rootView = rootView;
    this.artworkLayout = artworkLayout;
    this.infoLayout = infoLayout;
    this.actionLayout = actionLayout;
    this.itemLayout = itemLayout;
    this.swipeLayout = swipeLayout;
    this.detailLayout = detailLayout;
    this.selectionLayout = selectionLayout;
    this.artworkImage = artworkImage;
    this.menuImage = menuImage;
    this.playingImage = playingImage;
    this.songRecyclerView = songRecyclerView;
    this.titleText = titleText;
    this.artistText = artistText;
    this.albumText = albumText;
    this.durationText = durationText;
    this.sizeText = sizeText;
    this.dateText = dateText;
    this.indexText = indexText;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.dividerLayout = dividerLayout;
    this.clMyContent = clMyContent;
  }

  /**
   * Returns the same instance that is stored in itemLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SongListItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the failing id for
    // the error message.
    int id;
    missingId: {
      // Every lookup stores its id before searching, which keeps the failing id available when a
      // break leaves the block.
      id = ViewIds.artworkLayout;
      // The generic result is cast to ConstraintLayout at this assignment, so a view with this id
      // but another class throws ClassCastException instead of breaking.
      ConstraintLayout artworkLayout = ViewBindings.findChildViewById(rootView, id);
      if (artworkLayout == null) {
        break missingId;
      }

      id = ViewIds.infoLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ViewIds.actionLayout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      // A cast of the root rather than a lookup, placed after three lookups, so a missing
      // artworkLayout, infoLayout or actionLayout is reported before a root of the wrong class can
      // throw ClassCastException.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = ViewIds.swipeLayout;
      ConstraintLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = ViewIds.detailLayout;
      ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = ViewIds.selectionLayout;
      ConstraintLayout selectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectionLayout == null) {
        break missingId;
      }

      id = ViewIds.artworkImage;
      ImageView artworkImage = ViewBindings.findChildViewById(rootView, id);
      if (artworkImage == null) {
        break missingId;
      }

      id = ViewIds.menuImage;
      ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      id = ViewIds.playingImage;
      ImageView playingImage = ViewBindings.findChildViewById(rootView, id);
      if (playingImage == null) {
        break missingId;
      }

      id = ViewIds.songRecyclerView;
      // Looked up like any other child; the row cannot be bound unless its layout contains a
      // RecyclerView with this id.
      RecyclerView songRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (songRecyclerView == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.artistText;
      TextView artistText = ViewBindings.findChildViewById(rootView, id);
      if (artistText == null) {
        break missingId;
      }

      id = ViewIds.albumText;
      TextView albumText = ViewBindings.findChildViewById(rootView, id);
      if (albumText == null) {
        break missingId;
      }

      id = ViewIds.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = ViewIds.sizeText;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = ViewIds.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = ViewIds.indexText;
      // Lookups stop at the first null. For example, if sizeText and indexText are both absent,
      // the lookups before sizeText succeed, the search for sizeText yields null, id holds
      // ViewIds.sizeText, and indexText is never searched.
      TextView indexText = ViewBindings.findChildViewById(rootView, id);
      if (indexText == null) {
        break missingId;
      }

      id = ViewIds.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = ViewIds.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = ViewIds.dividerLayout;
      ConstraintLayout dividerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dividerLayout == null) {
        break missingId;
      }

      id = ViewIds.clMyContent;
      // The final lookup; passing its check means every required child id in the row was found.
      View clMyContent = ViewBindings.findChildViewById(rootView, id);
      if (clMyContent == null) {
        break missingId;
      }

      // itemLayout appears twice, as the root argument and as the itemLayout argument, so both
      // fields point to the row's root view.
      return new SongListItemBinding(itemLayout, artworkLayout, infoLayout, actionLayout,
          itemLayout, swipeLayout, detailLayout, selectionLayout, artworkImage, menuImage,
          playingImage, songRecyclerView, titleText, artistText, albumText, durationText,
          sizeText, dateText, indexText, topDivider, bottomDivider, dividerLayout, clMyContent);
    }
    // Reached only through a break; turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning a binding with null fields, so every field of a constructed
    // binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SongListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so parent only supplies layout params; attaching, if
    // requested, is done separately after inflation.
    View root = inflater.inflate(LayoutIds.songListItem, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true. Because the root is added before bind
      // runs, a row that fails binding is already attached when the exception is thrown.
      parent.addView(root);
    }
    return bind(root);
  }
}
