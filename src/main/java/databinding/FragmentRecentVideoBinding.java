/*
 * Binds the recent-video fragment's tree: a RecyclerView and an included empty-state layout, which
 * is wrapped in its own LayoutVideoEmptyBinding. bind looks up recycler_view first, then
 * layout_empty; the first id not found is reported by its resource name in a NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import res.R;

/** Binding for the fragment_recent_video layout: one field per view that the code binds, plus the root. */
public final class FragmentRecentVideoBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView recyclerView;
  public final LayoutVideoEmptyBinding layoutEmpty;

  private FragmentRecentVideoBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView, @NonNull LayoutVideoEmptyBinding layoutEmpty) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.layoutEmpty = layoutEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.layout_empty;
      View layoutEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyView == null) {
        break missingId;
      }
      // The include is bound in turn, so a missing iv_empty or tv_empty inside it throws from
      // LayoutVideoEmptyBinding.bind with that inner id rather than layout_empty.
      LayoutVideoEmptyBinding layoutEmpty = LayoutVideoEmptyBinding.bind(layoutEmptyView);

      // The cast fails with a ClassCastException unless the layout's root is a FrameLayout.
      return new FragmentRecentVideoBinding((FrameLayout) rootView, recyclerView, layoutEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentRecentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own XML layout params are dropped and it stays unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_recent_video, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
