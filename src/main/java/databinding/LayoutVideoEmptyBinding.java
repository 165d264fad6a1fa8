/*
 * Typed references to the layout_video_empty layout: an ImageView and a TextView under a
 * LinearLayout root. Other bindings call bind on an included copy of this layout, and inflate
 * builds it on its own. Both paths need iv_empty and then tv_empty to be present.
 */
package databinding;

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

/** Binding for the layout_video_empty layout: one field per view that the code binds, plus the root. */
public final class LayoutVideoEmptyBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivEmpty;
  public final TextView tvEmpty;

  private LayoutVideoEmptyBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEmpty, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.ivEmpty = ivEmpty;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast rejects a root that is not a LinearLayout. Through an include, that also makes
      // the enclosing binding's bind fail.
      return new LayoutVideoEmptyBinding((LinearLayout) rootView, ivEmpty, tvEmpty);
    }
    // For example, with iv_empty found and tv_empty absent, id is R.id.tv_empty at the break and
    // that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutVideoEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root keeps no layout params from XML and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_video_empty, parent, false);
    // A true attachToParent with a null parent throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
