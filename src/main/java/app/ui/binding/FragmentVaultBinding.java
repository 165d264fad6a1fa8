/*
 * Ties the vault layout's views to typed fields. inflate builds the layout and hands it to bind,
 * bind finds each required child by id and builds the binding, and the nested EmptyBinding wraps
 * the included empty text. A missing child stops bind with an exception that names it.
 */
package app.ui.binding;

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

/** Binding for the fragment_vault layout: the private videos' list and the included empty text. */
public final class FragmentVaultBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RecyclerView vaultList;

  public final EmptyBinding includedLayout;

  private FragmentVaultBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView vaultList,
      @NonNull EmptyBinding includedLayout) {
    this.rootView = rootView;
    this.vaultList = vaultList;
    this.includedLayout = includedLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVaultBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so a break out of this block leaves it naming the
    // view that was not found, for example R.id.includedLayout when only the list exists.
    missingId: {
      id = R.id.vaultList;
      RecyclerView vaultList = ViewBindings.findChildViewById(rootView, id);
      if (vaultList == null) {
        break missingId;
      }

      id = R.id.includedLayout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }

      // The casts throw ClassCastException if the root is not a FrameLayout or the included view
      // is not a TextView.
      return new FragmentVaultBinding((FrameLayout) rootView, vaultList,
          new EmptyBinding((TextView) includedLayout));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FragmentVaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand; with attachToParent true, a null parent
    // throws when addView is called.
    View root = inflater.inflate(R.layout.fragment_vault, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Binding for the included vault_empty layout, a single text. */
  public static final class EmptyBinding implements ViewBinding {
    private final TextView rootView;

    EmptyBinding(@NonNull TextView rootView) {
      this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
      return rootView;
    }
  }
}
