/*
 * Shows its own copy of a song list as track rows in a RecyclerView, with ad rows at the positions
 * AdSlots marks, a tail row for lists of 10 or fewer and a single empty row when the list is
 * empty. The list is filled by the constructor and by setTracks, and both bind methods read it
 * through AdSlots.toDataIndex. The highlight compares selectedId with each song's id.
 * setSelectedTrack rebinds just the previous and the new row with payload 1, which bindItemPartial
 * handles by refreshing text and colors without reloading the thumbnail. Row clicks reach the
 * public listener as data positions.
 */
package app.ui.adapter;

import app.music.AdManager;
import app.music.AdSlots;
import app.music.DefaultCover;
import app.music.DimensionUtils;
import app.music.ScreenUtils;
import app.player.ColorIds;
import app.player.LayoutIds;
import app.player.MusicApplication;
import app.player.ViewIds;
import base.BaseRecyclerAdapter;
import logging.AppLog;
import model.Song;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that displays songs as track list items.
 */
public class TrackListAdapter extends BaseRecyclerAdapter {

   private final String tag = "ML9_TracksAdapter";

   private Activity activity;
   /**
    * Owned copy: callers' later changes to the list they passed are not seen until setTracks. A
    * null list given to the constructor throws from addAll.
    */
   private List<Song> tracks = new ArrayList<>();
   private MusicApplication app;
   /**
    * Thumbnail size, computed once in the constructor from the activity.
    */
   private int imageSize;
   private int selectedPosition = -1;
   /**
    * -1 means no highlight, and every row is drawn in the normal colors. Clearing through
    * setSelectedPosition stores 0, which is not negative, so rows are then compared against id 0.
    */
   private long selectedId = -1;
   private boolean selectionEnabled = false;

   public TrackListAdapter(Activity activity, List<Song> list) {
      this.activity = activity;
      this.tracks.clear();
      this.tracks.addAll(list);

      this.app = MusicApplication.getInstance();

      // The size is read only once, so a configuration change needs a new adapter to pick up a
      // different value.
      this.imageSize = DimensionUtils.trackListImage(activity);

   }

   @Override
   public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Type 1 inflates the track row, type 2 the ad layout, and all other types, the empty row
      // and the tail included, the empty layout.
      int resId = viewType == 2 ? AdManager.getAdItemLayout() : (viewType == 1 ?
              LayoutIds.trackItem : LayoutIds.emptyItem);
      View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
      return new TrackViewHolder(view, viewType);

   }

   @Override
   public int getItemViewType(int position) {
      // The raw song count; it is 0 when the list is empty, and in that case getItemCount reports
      // 1 and this method returns type 0 for it.
      int itemCount = tracks != null ? tracks.size() : 0;
      if (itemCount > 0) {
         // With 4 songs, the last adapter position returns the tail type; with 11 or more, no
         // position does.
         if (itemCount <= 10 && position == getItemCount() - 1) {
            return BaseRecyclerAdapter.tailViewType();
         }

         if (AdSlots.isAdSlot(position)) {
            return 2;
         } else {
            return 1;
         }

      }
      // Empty list
      return 0;

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder always returns a TrackViewHolder.
      bindItem((TrackViewHolder) holder, position);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      // RecyclerView calls this overload for every bind; an empty payload list falls back to the
      // full bind in bindItem.
      bindItemPartial((TrackViewHolder) holder, position, payloads);
   }

   /**
     * Binds a track row, including its artwork.
     */
   public void bindItem(TrackViewHolder holder, int position) {
      AppLog.debug("position=" + position);
      if (holder.getViewType() == 2) {
         AdManager.showAd(activity, holder.itemView, true);
         return;
      }

      if (holder.getViewType() == 1) {
         // Adapter position to list index, skipping the ad rows placed before this position.
         int validPosition = AdSlots.toDataIndex(position);
         holder.titleView.setText(tracks.get(validPosition).getTitle());
         holder.artistView.setText(tracks.get(validPosition).getArtist());
         holder.trackNumberView.setText(String.valueOf(tracks.get(validPosition).getTrackNumber()));

         // Colors are set on both sides, accent for the matching id and link or icon color
         // otherwise, so recycled rows never keep a stale highlight.
         if (selectedId >= 0) {
            if (tracks.get(validPosition).getId() == selectedId) {
               holder.titleView.setTextColor(MusicApplication.getInstance().getAccentColor());
               holder.artistView.setTextColor(MusicApplication.getInstance().getAccentColor());

            } else {
               holder.titleView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorLink));
               holder.artistView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorIcon));

            }

         } else {
            holder.titleView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorLink));
            holder.artistView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorIcon));

         }

         // Only the full bind loads the thumbnail, at the size fixed in the constructor.
         BaseRecyclerAdapter.loadTrackThumb(activity, holder.artView, tracks.get(validPosition), imageSize);

      }
   }

   // With a payload of 1 only the texts and the highlight are rebound, not the artwork
   public void bindItemPartial(TrackViewHolder holder, int position, List<Object> payloads) {
      // An empty payload list means a full rebind was requested, for example by notifyItemChanged
      // without a payload.
      if (payloads.isEmpty()) {
         bindItem(holder, position);

      } else {

         for (Object payload : payloads) {
            // Non-Integer payloads and Integer values other than 1 are skipped. Several payloads
            // that are each 1 repeat the same light rebind.
            if (payload instanceof Integer) {
               int flag = (Integer) payload;

               if (flag == 1) {

                  if (holder.getViewType() == 2) {
                     AdManager.showAd(activity, holder.itemView, true);
                     // continue moves on to the next payload instead of returning, so the rest of
                     // the payload list is still processed.
                     continue;
                  }

                  if (holder.getViewType() == 1) {
                     int validPosition = AdSlots.toDataIndex(position);
                     AppLog.debug("validPosition=" + validPosition);
                     holder.titleView.setText(tracks.get(validPosition).getTitle());
                     holder.artistView.setText(tracks.get(validPosition).getArtist());
                     holder.trackNumberView.setText(String.valueOf(tracks.get(validPosition).getTrackNumber()));

                     if (selectedId >= 0) {
                        if (tracks.get(validPosition).getId() == selectedId) {
                           holder.titleView.setTextColor(MusicApplication.getInstance().getAccentColor());
                           holder.artistView.setTextColor(MusicApplication.getInstance().getAccentColor());

                        } else {
                           holder.titleView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorLink));
                           holder.artistView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorIcon));

                        }

                     } else {
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorLink));
                        holder.artistView.setTextColor(ContextCompat.getColor(activity, ColorIds.colorIcon));

                     }

                  }

               }

            }

         }

      }

   }

   /**
     * Set all tracks to be listed and highlighted the current one.
     */
   public void setTracks(List<Song> tracks, Song selected) {
      // A null list keeps the current songs, but indexOfTrack still receives the null argument and
      // so finds no position.
      if (tracks != null) {
         this.tracks.clear();
         this.tracks.addAll(tracks);
      }
      if (selected != null) {
         // A null selected song keeps the previous selectedId while selectedPosition is still
         // recomputed.
         this.selectedId = selected.getId();
      }
      // The list index of the selected song is turned into an adapter position, then every row
      // rebinds.
      this.selectedPosition = AdSlots.toPosition(indexOfTrack(tracks, selected));
      notifyDataSetChanged();
   }

   /**
     * Sets the current track and highlights it in the list.
     */
   public void setSelectedTrack(Song selected) {
      // Restore previous selection color, make sure update the previous item
      notifyItemChanged(selectedPosition, 1);

      if (selected != null) {
         this.selectedId = selected.getId();
      }
      // The adapter position of the song: rows after the ad slot sit one further down.
      selectedPosition = AdSlots.toPosition(indexOfTrack(tracks, selected));
      // Highlight new selection.
      if (selectedPosition >= 0) {
         notifyItemChanged(selectedPosition, 1);
      }
   }

   /**
     * Moves the highlight to the given position.
     * A negative position clears the highlighted id and refreshes all items.
     */
   public void setSelectedPosition(int position) {
      // When the position is unchanged nothing happens; otherwise the old and new rows get a full
      // rebind without a payload.
      if (position >=0) {
         // Check if position has changed.
         if (selectedPosition != position) {

            // Remove selection color in selected item
            notifyItemChanged(selectedPosition);

            selectedPosition = position;
            // The bound check avoids an index error; past the end of the list, selectedId keeps
            // its previous value.
            if (position < tracks.size()) {
               selectedId = tracks.get(position).getId();
            }

            // Add selection color in selected item
            notifyItemChanged(selectedPosition);

         }

      } else {
         // selectedPosition is not reset here, only the id and the whole list.
         this.selectedId = 0;
         notifyDataSetChanged();
      }

   }

   /**
     * Enables or disables item selection.
     */
   public void setSelectionEnabled(boolean enabled) {
      selectionEnabled = enabled;
      // Refresh selected item
      notifyItemChanged(selectedPosition, 0);
   }

   /**
    * The listener is read at click time, so it can be set after rows are already bound.
    */
   public void setListener(OnTrackItemListener listener) {
      this.listener = listener;
   }

   /**
     * Finds index of track in current list.
     * Tracks are matched by their id.
     */
   private int indexOfTrack(List<Song> tracks, Song track) {
      // Returns -1 for a null song or list; null entries are skipped, and when ids repeat the
      // first match wins.
      if (track != null && tracks != null) {
         for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i) != null && tracks.get(i).getId() == track.getId()) {
               return i;
            }
         }
      }
      return -1;
   }

   /**
     * Returns total item count for adapter.
     * An empty list still shows one item.
    */
   @Override
   public int getItemCount() {
      int itemCount = tracks != null ? tracks.size() : 0;
      // An empty list still reports 1, the row getItemViewType gives type 0.
      return itemCount > 0 ? AdSlots.countWithAds(itemCount) : 1;
   }

   /**
     * View holder for track rows.
    */
   class TrackViewHolder extends RecyclerView.ViewHolder {

      /**
       * Kept so both bind methods branch on the layout that was actually inflated.
       */
      private final int viewType;

      public int getViewType() {
         return viewType;

      }

      /**
       * These views are looked up only for type 1 holders and stay null in the others.
       */
      TextView titleView;
      TextView artistView;
      ImageView artView;
      TextView trackNumberView;

      ImageView menuButton;

      public TrackViewHolder(View view, int viewType) {
         super(view);
         this.viewType = viewType;

         if (viewType == 1) {
            titleView = view.findViewById(ViewIds.trackTitle);
            artistView = view.findViewById(ViewIds.trackArtist);
            artView = view.findViewById(ViewIds.trackArt);
            menuButton = view.findViewById(ViewIds.trackMenu);
            trackNumberView = view.findViewById(ViewIds.trackNumber);
            CardView cardView = view.findViewById(ViewIds.card);

            // Corner radius follows the screen style
            if (ScreenUtils.isCompactStyle(activity)) {
               // Radii are raw pixel values here; the round style uses 26, unlike the grid
               // adapter's 30 dp.
               cardView.setRadius(6);

            } else if (ScreenUtils.isRoundStyle(activity)) {
               cardView.setRadius(26);

            } else if (ScreenUtils.isCardStyle(activity)) {
               cardView.setRadius(16);

            }

            view.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                  final TrackListAdapter adapter = getOuter();

                  if (adapter.listener != null) {
                     // The adapter position goes through getDataPosition before reaching the
                     // listener, so it is an index into the song list.
                     adapter.listener.onItemClick(adapter.getDataPosition(getBindingAdapterPosition()));

                  }

               }

            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

               @Override
               public boolean onLongClick(View v) {
                  final TrackListAdapter adapter = getOuter();

                  if (adapter.listener != null) {
                     adapter.listener.onItemLongClick(adapter.getDataPosition(getBindingAdapterPosition()));

                  }

                  // Returning false leaves the long press unconsumed, so lifting the finger can
                  // still deliver onClick after onItemLongClick.
                  return false;
               }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                  final TrackListAdapter adapter = getOuter();

                  if (adapter.listener != null) {
                     // The menu button passes its own view with the data index.
                     adapter.listener.onItemMenuClick(view, adapter.getDataPosition(getBindingAdapterPosition()));

                  }

               }

            });

         }
      }

      /**
       * Lets the anonymous listeners reach the enclosing adapter; inside them, this refers to the
       * listener.
       */
      final TrackListAdapter getOuter() {
         return TrackListAdapter.this;

      }

   }

   /**
    * Null until setListener is called; every callback checks for null first.
    */
   public OnTrackItemListener listener;

   /**
    * All positions given to these callbacks are data indices, not adapter positions.
    */
   public interface OnTrackItemListener {
      public void onItemClick(int position);

      public void onItemMenuClick(View view, int position);

      public void onItemLongClick(int position);

   }

}
