/*
 * Shows one library category from a RecentSongStore as a two-column RecyclerView grid that mixes
 * data cells with ad cells, a tail cell for short lists and, optionally, a single empty-state
 * cell. The category string fixed at construction decides which store list getItemCount and
 * getItemViewType count and which branch of bindItem fills a cell. AdSlots converts between
 * adapter positions and data indices on that path. The view type is the thread through the class:
 * the span lookup sizes cells by it, onCreateViewHolder picks the layout by it, and GridViewHolder
 * looks up only the views that type needs. Clicks reach the public listener as data positions, and
 * setSelection decides which song cell bindItem paints in the accent color.
 */
package app.ui.adapter;

import app.music.AdManager;
import app.music.AdSlots;
import app.music.DefaultCover;
import app.music.MusicRepository;
import util.DisplayUtil;
import app.music.ScreenUtils;
import app.music.TextFormatter;
import app.music.DimensionUtils;
import app.player.ColorIds;
import app.player.DrawableIds;
import app.player.LayoutIds;
import app.player.MusicApplication;
import app.player.StringIds;
import app.player.ViewIds;
import base.BaseRecyclerAdapter;
import data.RecentSongStore;
import model.Album;
import model.Artist;
import model.Folder;
import model.Genre;
import model.Playlist;
import model.Song;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Grid adapter for one library category: tracks, artists, albums, genres,
 * folders, recently played items or playlists.
 */
public class LibraryGridAdapter extends BaseRecyclerAdapter {

   private final String tag = "ML9_LibraryGridAdapter";

   private Activity activity;
   private RecentSongStore source;
   private String category;
   /**
    * Default artwork, kept for any category that neither constructor chain matches; "playlist" is
    * one, though its cells set their own icons in bindItem and never read this field.
    */
   private int placeholderRes = DrawableIds.iconUpload;
   /**
    * Adapter position of the highlighted cell; -1 means no selection yet, and while it is negative
    * bindItem leaves the text colors of track and recent cells untouched.
    */
   private int selectedPosition = -1;
   /**
    * Id of the highlighted song. Cells are matched by id rather than by position, so the highlight
    * follows the song wherever it sits in the list.
    */
   private long selectedId = -1;
   /**
    * Read only when a type 0 holder is built, where it reveals the action icon and the action
    * label of the empty cell.
    */
   private boolean showAction = false;
   /**
    * When true and the category list is empty, getItemCount reports 1 and getItemViewType gives
    * that single position type 0, the empty cell.
    */
   private boolean showEmptyItem = false;

    /**
     * This constructor leaves showEmptyItem and showAction false. The round screen style is tested
     * first, and each category then picks its own placeholder from that style's chain.
     */
    public LibraryGridAdapter(Activity activity, RecentSongStore source, String category) {
       this.activity = activity;
       this.source = source;
       this.category = category;

       // Placeholder artwork depends on the screen style and the category
       if (ScreenUtils.isRoundStyle(activity)) {
          // "recently" holds songs too, so it shares the track placeholder in both style chains.
          if ("track".equals(this.category) || "recently".equals(this.category)) {
             placeholderRes = DrawableIds.iconMenuDark;

          } else if ("album".equals(this.category)) {
             placeholderRes = DrawableIds.iconLyric;

          } else if ("artist".equals(this.category)) {
             placeholderRes = DrawableIds.iconWave;

          } else if ("genre".equals(this.category)) {
             placeholderRes = DrawableIds.iconLockDark;

          } else if ("folder".equals(this.category)) {
             placeholderRes = DrawableIds.iconJoinDark;

          }

       } else {

          if ("track".equals(this.category) || "recently".equals(this.category)) {
             // Outside the round style, tracks and albums both take whatever DefaultCover returns
             // for this activity.
             placeholderRes = DefaultCover.getDefaultCover(this.activity);

          } else if ("album".equals(this.category)) {
             placeholderRes = DefaultCover.getDefaultCover(this.activity);

          } else if ("artist".equals(this.category)) {
             placeholderRes = DrawableIds.iconExit;

          } else if ("genre".equals(this.category)) {
             placeholderRes = DrawableIds.iconMicDark;

          } else if ("folder".equals(this.category)) {
             placeholderRes = DrawableIds.iconKeyDark;

         }

        }
   }

    /**
     * Constructor with empty item options
     */
    public LibraryGridAdapter(Activity activity, RecentSongStore source, String category,
                              boolean showEmptyItem, boolean showAction) {
       // Delegating first means the placeholder is chosen before the two flags are stored; neither
       // flag affects that choice.
       this(activity, source, category);
       this.showEmptyItem = showEmptyItem;
       this.showAction = showAction;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
      super.onAttachedToRecyclerView(recyclerView);
      // Two-column grid
      GridLayoutManager manager = new GridLayoutManager(recyclerView.getContext(), 2);
      recyclerView.setLayoutManager(manager);
      // Only type 1 data cells share a row. Ads, the empty cell and the tail cell each fill a
      // whole row, so the data cells at positions 0 and 1 sit side by side while an ad cell
      // occupies both columns alone.
      manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {
             // Type 1 items take one column, all other types the whole row
             return (getItemViewType(position) == 1) ? 1 : 2;
         }
      });
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Type 2 inflates the resource id returned by AdManager.getAdItemLayout(). Every type other
      // than 1 and 2, including the tail type, inflates the empty-item layout.
      int resId = viewType == 2 ? AdManager.getAdItemLayout() : (viewType == 1 ?
              LayoutIds.gridItem : LayoutIds.emptyItem);
      // attachToRoot is false because RecyclerView attaches the view itself; the parent is passed
      // only so the layout parameters resolve.
      View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
      // The holder keeps the view type so that bindItem branches on the layout that was actually
      // inflated.
      return new GridViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Raw size of the category list before ad slots are added; a null store, a null list or an
        // unknown category all count as 0.
        int itemCount;
        if (source != null) {
            if ("track".equals(category)) {
                itemCount = source.getTracks() != null ? source.getTracks().size() : 0;
            } else if ("artist".equals(category)) {
                itemCount = source.getArtists() != null ? source.getArtists().size() : 0;
            } else if ("album".equals(category)) {
                itemCount = source.getAlbums() != null ? source.getAlbums().size() : 0;
            } else if ("genre".equals(category)) {
                itemCount = source.getGenres() != null ? source.getGenres().size() : 0;
            } else if ("folder".equals(category)) {
                itemCount = source.getFolders() != null ? source.getFolders().size() : 0;
            } else if ("recently".equals(category)) {
                itemCount = source.getRecent() != null ? source.getRecent().size() : 0;
            } else if ("playlist".equals(category)) {
                itemCount = source.getPlaylists() != null ? source.getPlaylists().size() : 0;
            } else {
                itemCount = 0;
            }
        } else {
            itemCount = 0;
        }

        // Type 0 comes only from this branch, and only when the category list is empty, matching
        // the single item getItemCount reports.
        if (showEmptyItem) {
            // Empty item is displayed when no data exists
            if (itemCount > 0) {
                // Only lists of 10 or fewer entries get a tail: with 4 tracks, the last adapter
                // position returns the tail type instead of a data or ad type; with 11 tracks no
                // position does.
                if (itemCount <= 10 && position == getItemCount() - 1) {
                    return BaseRecyclerAdapter.tailViewType();
                } else if (AdSlots.isAdSlot(position)) {
                    // Ad positions are decided by AdSlots alone, the same rule getItemCount and
                    // bindItem rely on through countWithAds and toDataIndex.
                    return 2;
                } else {
                    return 1;
                }
            } else {
                // Empty item
                return 0;

            }
        } else {
            // Without the empty cell the same tail rule applies, including for an empty list,
            // because 0 is also at most 10.
            if (itemCount <= 10 && position == getItemCount() - 1) {
                return BaseRecyclerAdapter.tailViewType();
            }

            if (AdSlots.isAdSlot(position)) {
                return 2;
            } else {
                return 1;
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a GridViewHolder.
        bindItem((GridViewHolder) holder, position);
    }

    /**
     * Type 2 cells go to AdManager, type 1 cells are filled from the category list, and type 0
     * cells get the empty-state icon and text; any other type, such as the tail, is left as
     * inflated.
     */
    public void bindItem(GridViewHolder holder, int position) {
        if (holder.getViewType() == 2) {
            // The return skips all data binding, so ad cells never index into the category list.
            AdManager.showAd(activity, holder.itemView, false);
            return;
        }

        if (holder.getViewType() == 1) {
            // Converts the adapter position into an index into the category list. The list is read
            // without a null check here, relying on getItemCount having counted it.
            int validPosition = AdSlots.toDataIndex(position);
            if ("track".equals(category)) {
                List<Song> tracks = source.getTracks();
                holder.titleView.setText(tracks.get(validPosition).getTitle());
                holder.subtitleView.setText(tracks.get(validPosition).getArtist());
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(DisplayUtil.formatTime(tracks.get(validPosition).getDuration()));

                // Colors are set in both directions, accent for the match and the normal colors
                // otherwise, so a recycled cell does not keep a stale highlight once a selection
                // exists.
                if (selectedPosition >= 0) {
                    if (tracks.get(validPosition).getId() == selectedId) {
                        holder.titleView.setTextColor(MusicApplication.getInstance().getAccentColor());
                        holder.subtitleView.setTextColor(MusicApplication.getInstance().getAccentColor());
                        holder.durationView.setTextColor(MusicApplication.getInstance().getAccentColor());

                    } else {
                        holder.titleView.setTextColor(activity.getResources().getColor(ColorIds.colorLink));
                        holder.subtitleView.setTextColor(activity.getResources().getColor(ColorIds.colorIcon));
                        holder.durationView.setTextColor(activity.getResources().getColor(ColorIds.colorIcon));

                    }

                }


                // The badge is shown for song and album cells and hidden for artists, genres,
                // folders and playlists.
                holder.badgeView.setVisibility(View.VISIBLE);
                BaseRecyclerAdapter.loadTrackArt(activity, holder.artView, tracks.get(validPosition), placeholderRes);

            } else if ("artist".equals(category)) {
                List<Artist> artists = source.getArtists();
                holder.titleView.setText(artists.get(validPosition).getName());
                holder.subtitleView.setText(TextFormatter.Companion.formatCount(activity, artists.get(validPosition).getSongCount()));
                holder.durationView.setVisibility(View.GONE);
                holder.badgeView.setVisibility(View.GONE);
                // The data index is stored as the image tag and also passed to loadArtistArt. The
                // placeholder is set first, so a recycled cell does not keep the previous artist's
                // image while the new one loads.
                holder.artView.setTag(Integer.valueOf(validPosition));
                holder.artView.setImageResource(placeholderRes);

                loadArtistArt(activity, holder.artView, artists.get(validPosition).getId(), artists.get(validPosition).getName(), placeholderRes, validPosition);

            } else if ("album".equals(category)) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.durationView.setVisibility(View.VISIBLE);
                List<Album> albums = source.getAlbums();
                holder.titleView.setText(albums.get(validPosition).getTitle());
                holder.subtitleView.setText(albums.get(validPosition).getArtist());
                // Caps the subtitle width at 4 ems; recent cells apply the same cap.
                holder.subtitleView.setMaxEms(4);
                holder.durationView.setText(TextFormatter.Companion.formatCount(activity, albums.get(validPosition).getSongCount()));

                // As with artists, the placeholder replaces any recycled image before loadAlbumArt
                // runs.
                holder.artView.setImageResource(placeholderRes);
                loadAlbumArt(activity, holder.artView, albums.get(validPosition).getId(), albums.get(validPosition).getArtist(), albums.get(validPosition).getTitle(), placeholderRes);

            } else if ("genre".equals(category)) {
                holder.badgeView.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.GONE);
                List<Genre> genres = source.getGenres();
                holder.titleView.setText(genres.get(validPosition).getName());
                holder.subtitleView.setText(TextFormatter.Companion.formatCount(activity, genres.get(validPosition).getSongCount()));
                // Genres get no loaded artwork, only the category placeholder.
                holder.artView.setImageResource(placeholderRes);

            } else if ("folder".equals(category)) {
                holder.badgeView.setVisibility(View.GONE);
                List<Folder> folders = source.getFolders();
                holder.titleView.setText(folders.get(validPosition).getName());
                holder.artView.setImageResource(placeholderRes);
                // The folder's song count goes into the duration view, and the badge is hidden.
                holder.durationView.setText(TextFormatter.Companion.formatCount(activity, folders.get(validPosition).getSongCount()));

            } else if ("recently".equals(category)) {
                List<Song> tracks = source.getRecent();
                holder.titleView.setText(tracks.get(validPosition).getTitle());
                holder.subtitleView.setText(tracks.get(validPosition).getArtist());
                holder.subtitleView.setMaxEms(4);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(DisplayUtil.formatTime(tracks.get(validPosition).getDuration()));

                if (selectedPosition >= 0) {
                    if (tracks.get(validPosition).getId() == selectedId) {
                        holder.titleView.setTextColor(MusicApplication.getInstance().getAccentColor());
                        holder.subtitleView.setTextColor(MusicApplication.getInstance().getAccentColor());
                        holder.durationView.setTextColor(MusicApplication.getInstance().getAccentColor());

                    } else {
                        holder.titleView.setTextColor(activity.getResources().getColor(ColorIds.colorLink));
                        holder.subtitleView.setTextColor(activity.getResources().getColor(ColorIds.colorIcon));
                        holder.durationView.setTextColor(activity.getResources().getColor(ColorIds.colorIcon));

                    }
                }


                holder.badgeView.setVisibility(View.VISIBLE);
                BaseRecyclerAdapter.loadTrackArt(activity, holder.artView, tracks.get(validPosition), placeholderRes);

            } else if ("playlist".equals(category)) {
                holder.badgeView.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.GONE);
                List<Playlist> playlists = source.getPlaylists();
                holder.titleView.setText(playlists.get(validPosition).getName());
                holder.subtitleView.setText(TextFormatter.Companion.formatCount(activity, playlists.get(validPosition).getSongCount()));

                // Playlist icons depend on the style and the playlist's index, not on
                // placeholderRes.
                if (ScreenUtils.isRoundStyle(activity)) {
                   // The first three playlists use fixed icons
                  if (validPosition == 0) {
                     holder.artView.setImageResource(DrawableIds.iconWifi);

                  } else if (validPosition == 1) {
                     holder.artView.setImageResource(DrawableIds.iconTrashDark);

                  } else if (validPosition == 2) {
                     holder.artView.setImageResource(DrawableIds.iconStarDark);

                  } else {
                        // Playlists from index 3 on show the artwork of their first song, found by
                        // id through MusicRepository; a playlist with no song ids gets
                        // iconDownloadDark instead.
                        long[] trackIds = playlists.get(validPosition).getSongIds();
                        if (trackIds.length > 0) {
                            Song song = MusicRepository.getSongById(activity, trackIds[0]);
                            BaseRecyclerAdapter.loadSongArt(activity, holder.artView, song, DrawableIds.iconDownloadDark);
                        } else {
                            holder.artView.setImageResource(DrawableIds.iconDownloadDark);
                        }
                    }

                } else {
                  // Outside the round style, only the first playlist has its own icon; every later
                  // one shares iconEditDark.
                  if (validPosition == 0) {
                     holder.artView.setImageResource(DrawableIds.iconCloseDark);

                  } else {
                     holder.artView.setImageResource(DrawableIds.iconEditDark);

                  }
               }
            }

        } else if (holder.getViewType() == 0) {
            // Bind the empty item content
            if ("artist".equals(category)) {
                // Type 0 cells exist only in empty-item mode. Track, recently and playlist have no
                // branch here, so their empty cell keeps the icon and text of the inflated layout.
                holder.iconView.setImageResource(DrawableIds.iconInfoDark);
                holder.labelView.setText(StringIds.noArtists);

            } else if ("album".equals(category)) {
                holder.iconView.setImageResource(DrawableIds.iconHeartDark);
                holder.labelView.setText(StringIds.noAlbums);

            } else if ("genre".equals(category)) {
                holder.iconView.setImageResource(DrawableIds.iconKeepDark);
                holder.labelView.setText(StringIds.noGenres);

            } else if ("folder".equals(category)) {
                holder.iconView.setImageResource(DrawableIds.iconJumpDark);
                holder.labelView.setText(StringIds.noFolders);

            }

        }

    }

    /**
     * The listener is read when a click happens, not when the holder is built, so setting it after
     * the cells exist still takes effect.
     */
    public void setListener(OnGridItemListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the highlight to the given position. A negative position clears
     * the highlighted id and refreshes all items.
     */
    public void setSelection(int position, Song song) {
        // The old position is notified before it is overwritten, so both the old and the new cell
        // rebind; a null song moves the position but keeps the previous selectedId.
        if (position >= 0) {
            // Remove from current selection and refresh.
            notifyItemChanged(selectedPosition);

            selectedPosition = position;
            if (song != null) {
                selectedId = song.getId();
            }

            // Select song and refresh.
            notifyItemChanged(selectedPosition);

        } else {
            // selectedPosition keeps its last value, so bindItem goes on recoloring song cells and
            // now compares every id against 0.
            this.selectedId = 0;
            // Refresh all items.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Recomputes the raw list size on each call, so changes in the store show up without any
        // setter here.
        int itemCount = 0;
        if (source != null) {
            if ("track".equals(category)) {
                itemCount = source.getTracks() != null ? source.getTracks().size() : 0;
            } else if ("artist".equals(category)) {
                itemCount = source.getArtists() != null ? source.getArtists().size() : 0;
            } else if ("album".equals(category)) {
                itemCount = source.getAlbums() != null ? source.getAlbums().size() : 0;
            } else if ("genre".equals(category)) {
                itemCount = source.getGenres() != null ? source.getGenres().size() : 0;
            } else if ("folder".equals(category)) {
                itemCount = source.getFolders() != null ? source.getFolders().size() : 0;
            } else if ("recently".equals(category)) {
                itemCount = source.getRecent() != null ? source.getRecent().size() : 0;
            } else if ("playlist".equals(category)) {
                itemCount = source.getPlaylists() != null ? source.getPlaylists().size() : 0;
            }
        }

        // Check if empty item mode is enabled
        if (showEmptyItem) {
            // If itemCount > 0, display the whole data
            // Else, displays one item
            return itemCount > 0 ? AdSlots.countWithAds(itemCount) : 1;
        }

        // Ad slots are added to the raw count through AdSlots, the same helper whose isAdSlot and
        // toDataIndex the other methods rely on.
        return AdSlots.countWithAds(itemCount);
    }

    /**
     * An inner class rather than a static one, so holders read the adapter's activity, showAction
     * and listener directly.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept because bindItem branches on the holder's own type, which always matches the
         * inflated layout.
         */
        private final int viewType;

       public int getViewType() {
         return viewType;

       }

       /**
        * The cell views are looked up only for type 1, so they stay null in type 0, ad and tail
        * holders.
        */
       TextView titleView;
      TextView subtitleView;
      ImageView artView;
      ImageView menuButton;
      TextView durationView;

      TextView badgeView;

      /**
       * These two are set only for type 0 holders.
       */
      ImageView iconView;
      TextView labelView;

      /**
       * These are looked up only when showAction is true; otherwise they stay null and the action
       * stays as the layout defines it.
       */
      ImageView checkIcon;
      TextView actionView;

      public GridViewHolder(final View view, int viewType) {
          super(view);
            this.viewType = viewType;

            if (viewType == 1) {
               subtitleView = view.findViewById(ViewIds.gridSubtitle);
               titleView = view.findViewById(ViewIds.gridTitle);
               artView = view.findViewById(ViewIds.gridArt);
               menuButton = view.findViewById(ViewIds.gridMenu);
               durationView = view.findViewById(ViewIds.gridDuration);
               badgeView = view.findViewById(ViewIds.gridBadge);
               CardView cardView = view.findViewById(ViewIds.card);

               // Corner radius follows the screen style
               if (ScreenUtils.isCompactStyle(activity)) {
                 // The compact and card radii are passed to setRadius as raw pixel values, while
                 // the round style converts 30 dp to pixels first.
                 cardView.setRadius(6);

               } else if (ScreenUtils.isRoundStyle(activity)) {
                 cardView.setRadius(DimensionUtils.dpToPx(activity, 30));

               } else if (ScreenUtils.isCardStyle(activity)) {
                 cardView.setRadius(16);

               }

               view.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View view) {
                     final LibraryGridAdapter adapter = getOuter();

                     if (adapter.listener != null) {
                        // The holder's adapter position goes through getDataPosition before
                        // reaching the listener, so callers receive an index into the category
                        // list rather than an adapter position.
                        adapter.listener.onItemClick(adapter.getDataPosition(getBindingAdapterPosition()));

                     }

                  }

               });

               view.setOnLongClickListener(new View.OnLongClickListener() {

                  @Override
                  public boolean onLongClick(View v) {
                     final LibraryGridAdapter adapter = getOuter();

                     if (adapter.listener != null) {
                        // Long presses report the same data index as clicks.
                        adapter.listener.onItemLongClick(adapter.getDataPosition(getBindingAdapterPosition()));

                     }

                     // The long press is consumed, so lifting the finger does not also click.
                     return true;
                  }
               });

               // The menu button passes its own view along, for example as an anchor for a popup.
               menuButton.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View view) {
                    final LibraryGridAdapter adapter = getOuter();

                    if (adapter.listener != null) {
                       adapter.listener.onItemMenuClick(view, adapter.getDataPosition(getBindingAdapterPosition()));

                    }

                 }

               });

            } else if (viewType == 0) {
               // itemView is the same view passed to the constructor.
               iconView = itemView.findViewById(ViewIds.emptyIcon);
               labelView = itemView.findViewById(ViewIds.emptyLabel);

                if (showAction) {
                    checkIcon = view.findViewById(ViewIds.emptyActionIcon);
                    // SRC_IN tints the icon with the accent color while keeping its shape.
                    checkIcon.setColorFilter(new PorterDuffColorFilter(MusicApplication.getInstance().getAccentColor(), PorterDuff.Mode.SRC_IN));
                    actionView = view.findViewById(ViewIds.emptyAction);
                    checkIcon.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                          if (listener != null) {
                             listener.onActionClick();
                          }
                       }
                    });
                }

            }

        }

       /**
        * Lets the anonymous listeners reach the enclosing adapter; inside them, this refers to the
        * listener itself.
        */
       final LibraryGridAdapter getOuter() {
           return LibraryGridAdapter.this;

       }

    }

    /**
     * Null until setListener is called; every callback checks it first, so clicks are ignored
     * until then.
     */
    public OnGridItemListener listener;

     /**
      * Positions given to the three item callbacks are data indices, not adapter positions.
      */
     public interface OnGridItemListener {
          public void onItemClick(int position);
          
          public void onItemMenuClick(View view, int position);

          public void onItemLongClick(int position);

         /**
          * Fired only from the action label of the empty cell when showAction is true.
          */
         public void onActionClick();

    }

}
