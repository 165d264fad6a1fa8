/*
 * Binds the activity_toggle_search layout. bind finds each of seven child views by id, stops at
 * the first missing one and throws with its resource name. inflate creates the layout unattached,
 * adds it to a parent on request, then binds.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenvaro.videolibrary.widget.view.SearchHostView;
import res.R;

/** Binding for the activity_toggle_search layout: one field per view that the code binds, plus the root. */
public final class ActivityToggleSearchBinding implements ViewBinding {
  /**
   * The root must be a LinearLayout; bind casts it only after all seven lookups succeed.
   */
  private final LinearLayout rootView;

  public final Toolbar toolbar;
  public final LinearLayout layoutSearch;
  public final ImageView ivBack;
  public final EditText etSearch;
  public final ImageView ivClear;
  public final SearchHostView searchView;
  public final FrameLayout layoutAds;

  /**
   * Private, so only bind builds a binding, and only after checking every argument is non-null.
   */
  private ActivityToggleSearchBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull LinearLayout layoutSearch, @NonNull ImageView ivBack, @NonNull EditText etSearch, @NonNull ImageView ivClear, @NonNull SearchHostView searchView, @NonNull FrameLayout layoutAds) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.layoutSearch = layoutSearch;
    this.ivBack = ivBack;
    this.etSearch = etSearch;
    this.ivClear = ivClear;
    this.searchView = searchView;
    this.layoutAds = layoutAds;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToggleSearchBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block, and the code after it turns the last id set into
    // the error. So a layout without iv_clear reports iv_clear even if later views are missing
    // too.
    missingId: {
      id = R.id.toolbar;
      // Toolbar here is the androidx appcompat class, so a platform Toolbar under this id fails
      // the cast.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.layout_search;
      LinearLayout layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchHostView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.layout_ads;
      FrameLayout layoutAds = ViewBindings.findChildViewById(rootView, id);
      if (layoutAds == null) {
        break missingId;
      }

      return new ActivityToggleSearchBinding((LinearLayout) rootView, toolbar, layoutSearch, ivBack, etSearch, ivClear, searchView, layoutAds);
    }
    // Reached only through a break; the message carries the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityToggleSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToggleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false whatever the argument, so parent only supplies layout params; the view
    // is added just below.
    View root = inflater.inflate(R.layout.activity_toggle_search, parent, false);
    // parent must be non-null when attaching, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
