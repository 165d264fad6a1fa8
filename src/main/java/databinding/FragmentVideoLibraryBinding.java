/*
 * Binds the video library fragment's tree: a RecyclerView, a search-empty label and two included
 * layouts, empty-state and tip, each wrapped in its own binding. Lookups run rv_video,
 * tv_search_empty, layout_empty, layout_tip. Each include is bound as soon as it is found, so a
 * fault inside the empty-state layout is raised before layout_tip is looked up.
 */
package databinding;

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

/** Binding for the fragment_video_library layout: one field per view that the code binds, plus the root. */
public final class FragmentVideoLibraryBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView rvVideo;
  public final TextView tvSearchEmpty;
  public final LayoutVideoEmptyBinding layoutEmpty;
  public final LayoutVideoTipBinding layoutTip;

  private FragmentVideoLibraryBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvVideo, @NonNull TextView tvSearchEmpty, @NonNull LayoutVideoEmptyBinding layoutEmpty, @NonNull LayoutVideoTipBinding layoutTip) {
    this.rootView = rootView;
    this.rvVideo = rvVideo;
    this.tvSearchEmpty = tvSearchEmpty;
    this.layoutEmpty = layoutEmpty;
    this.layoutTip = layoutTip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoLibraryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_video;
      RecyclerView rvVideo = ViewBindings.findChildViewById(rootView, id);
      if (rvVideo == null) {
        break missingId;
      }

      id = R.id.tv_search_empty;
      TextView tvSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchEmpty == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      View layoutEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyView == null) {
        break missingId;
      }
      // The nested bind throws on its own ids and needs the include's root to be a LinearLayout.
      LayoutVideoEmptyBinding layoutEmpty = LayoutVideoEmptyBinding.bind(layoutEmptyView);

      id = R.id.layout_tip;
      View layoutTipView = ViewBindings.findChildViewById(rootView, id);
      if (layoutTipView == null) {
        break missingId;
      }
      // Requires btn_tip inside the include; if it is absent, the error names btn_tip and not
      // layout_tip.
      LayoutVideoTipBinding layoutTip = LayoutVideoTipBinding.bind(layoutTipView);

      // Reached only when all four lookups and both nested binds succeed; the cast needs a
      // FrameLayout root.
      return new FragmentVideoLibraryBinding((FrameLayout) rootView, rvVideo, tvSearchEmpty, layoutEmpty, layoutTip);
    }
    // For example, with rv_video found and tv_search_empty absent, id is R.id.tv_search_empty at
    // the break and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentVideoLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root keeps no XML layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent here only shapes the root's layout params; attaching waits for addView below.
    View root = inflater.inflate(R.layout.fragment_video_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
