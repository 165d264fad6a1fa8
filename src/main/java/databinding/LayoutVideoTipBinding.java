/*
 * Typed reference to the layout_video_tip layout: a LinearLayout root holding one TextView,
 * btn_tip. It is built on its own through inflate or taken from an included copy through bind,
 * which throws naming btn_tip if it is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import res.R;

/** Binding for the layout_video_tip layout: one field per view that the code binds, plus the root. */
public final class LayoutVideoTipBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView btnTip;

  private LayoutVideoTipBinding(@NonNull LinearLayout rootView, @NonNull TextView btnTip) {
    this.rootView = rootView;
    this.btnTip = btnTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoTipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_tip;
      TextView btnTip = ViewBindings.findChildViewById(rootView, id);
      if (btnTip == null) {
        break missingId;
      }

      // The cast fails unless the included or inflated root is a LinearLayout.
      return new LayoutVideoTipBinding((LinearLayout) rootView, btnTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutVideoTipBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's XML layout params are dropped and it stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_video_tip, parent, false);
    // With attachToParent true, a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
