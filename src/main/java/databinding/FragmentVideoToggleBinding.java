/*
 * Typed references to the fragment_video_toggle layout's views. These are an app bar with a
 * TopBarView, a permission panel with its grant Button, a recent-items title, clear control and
 * RecyclerView, a SwipeRefreshLayout, a ViewPager2 and a FrameLayout. inflate builds the tree and
 * passes it to bind, which looks all ten ids up in a fixed order and returns a binding only when
 * every one is found. The first missing id stops the lookup and is reported by its resource name
 * in a NullPointerException, so later ids are never checked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.fenvaro.videolibrary.widget.view.TopBarView;
import com.google.android.material.appbar.AppBarLayout;
import res.R;

/** Binding for the fragment_video_toggle layout: one field per view that the code binds, plus the root. */
public final class FragmentVideoToggleBinding implements ViewBinding {
  /**
   * Must be a ConstraintLayout, since bind casts the root to it after the lookups.
   */
  private final ConstraintLayout rootView;

  public final AppBarLayout appBarLayout;
  public final TopBarView topBar;
  public final LinearLayout permissionLayout;
  public final Button grantPermissionButton;
  public final TextView recentTitle;
  public final TextView clearRecentButton;
  public final RecyclerView recentRecyclerView;
  public final SwipeRefreshLayout swipeRefreshLayout;
  public final ViewPager2 viewPager;
  public final FrameLayout layoutAds;

  private FragmentVideoToggleBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull TopBarView topBar, @NonNull LinearLayout permissionLayout, @NonNull Button grantPermissionButton, @NonNull TextView recentTitle, @NonNull TextView clearRecentButton, @NonNull RecyclerView recentRecyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ViewPager2 viewPager, @NonNull FrameLayout layoutAds) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.topBar = topBar;
    this.permissionLayout = permissionLayout;
    this.grantPermissionButton = grantPermissionButton;
    this.recentTitle = recentTitle;
    this.clearRecentButton = clearRecentButton;
    this.recentRecyclerView = recentRecyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.viewPager = viewPager;
    this.layoutAds = layoutAds;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoToggleBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the code after it can still read the last id tried.
    int id;
    missingId: {
      // Each lookup searches every descendant of the root, not just its direct children, so how
      // deeply a view sits in the layout doesn't matter.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.grant_permission_button;
      Button grantPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (grantPermissionButton == null) {
        break missingId;
      }

      id = R.id.recent_title;
      TextView recentTitle = ViewBindings.findChildViewById(rootView, id);
      if (recentTitle == null) {
        break missingId;
      }

      id = R.id.clear_recent_button;
      TextView clearRecentButton = ViewBindings.findChildViewById(rootView, id);
      if (clearRecentButton == null) {
        break missingId;
      }

      id = R.id.recent_recycler_view;
      RecyclerView recentRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recentRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.layout_ads;
      FrameLayout layoutAds = ViewBindings.findChildViewById(rootView, id);
      if (layoutAds == null) {
        break missingId;
      }

      // Reached only when all ten views were found; the cast throws a ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new FragmentVideoToggleBinding((ConstraintLayout) rootView, appBarLayout, topBar, permissionLayout, grantPermissionButton, recentTitle, clearRecentButton, recentRecyclerView, swipeRefreshLayout, viewPager, layoutAds);
    }
    // For example, if everything down to view_pager is found but layout_ads is absent, id holds
    // R.id.layout_ads and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentVideoToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are dropped and it is left unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params here, but the view is not attached until addView below, and
    // only when asked.
    View root = inflater.inflate(R.layout.fragment_video_toggle, parent, false);
    // A true attachToParent with a null parent throws a NullPointerException on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
