/*
 * Holds typed references to the views of the main screen layout so callers can reach each one
 * without their own id lookups. Instances come only from bind, either directly on an existing view
 * tree or through inflate, which inflates the layout and then binds it. bind resolves every
 * required child by id in a fixed order and, if any one is absent, throws with that child's
 * resource name instead of returning a partial binding. The root view doubles as the mainLayout
 * field, so both refer to one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.marquee.view.MarqueeView;
import com.fenvaro.musiclib.view.PermissionRequestDetailView;
import com.google.android.material.navigation.NavigationView;

import app.res.LayoutIds;
import app.res.ViewIds;
import music.player.equalizer.bass.boost.view.MyAppBarLayout;
import music.player.equalizer.bass.boost.view.SlideView;

public final class MainScreenBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout; the same object is also exposed publicly as
   * mainLayout.
   */
  private final ConstraintLayout rootView;

  public final MyAppBarLayout appBarLayout;

  public final ConstraintLayout equalizerLayout;

  public final ConstraintLayout bassBoostLayout;

  public final ConstraintLayout seekBarLayout;

  public final ConstraintLayout playerControlsLayout;

  public final ConstraintLayout bottomPanelLayout;

  /**
   * Not looked up by id: bind fills it with the root itself, so it is always the same instance
   * that getRoot returns.
   */
  public final ConstraintLayout mainLayout;

  public final ConstraintLayout miniPlayerLayout;

  public final ConstraintLayout statusLayout;

  public final ConstraintLayout visualizerLayout;

  public final DrawerLayout drawerLayout;

  public final FrameLayout fragmentContainer;

  public final FrameLayout frameContainer;

  public final ImageView menuIcon;

  public final TextView mainTitleText;

  public final ImageView searchIcon;

  public final TextView subtitleText;

  public final ImageView shuffleIcon;

  public final ImageView repeatIcon;

  public final LottieAnimationView iconAnimation;

  public final RelativeLayout contentLayout;

  public final NavigationView navigationView;

  public final PermissionRequestDetailView permissionView;

  public final LottieAnimationView loadingAnimation;

  public final LottieAnimationView progressAnimation;

  public final LottieAnimationView effectAnimation;

  public final SlideView sttSlideView;

  public final NestedScrollView sttZaloScrollView;

  public final MarqueeView marqueeView;

  public final ConstraintLayout toolbarLayout;

  public final Toolbar toolbar;

  public final TextView titleLabel;

  public final TextView albumLabel;

  public final TextView artistLabel;

  public final ViewPager2 viewPager;

  /**
   * Private, so bind is the only way to build one; every field therefore holds a view that bind
   * found to be non-null, and the fields never change afterwards.
   */
  private MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull MyAppBarLayout appBarLayout,
      @NonNull ConstraintLayout equalizerLayout, @NonNull ConstraintLayout bassBoostLayout,
      @NonNull ConstraintLayout seekBarLayout, @NonNull ConstraintLayout playerControlsLayout,
      @NonNull ConstraintLayout bottomPanelLayout, @NonNull ConstraintLayout mainLayout,
      @NonNull ConstraintLayout miniPlayerLayout, @NonNull ConstraintLayout statusLayout,
      @NonNull ConstraintLayout visualizerLayout, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout frameContainer,
      @NonNull ImageView menuIcon, @NonNull TextView mainTitleText, @NonNull ImageView searchIcon,
      @NonNull TextView subtitleText, @NonNull ImageView shuffleIcon,
      @NonNull ImageView repeatIcon, @NonNull LottieAnimationView iconAnimation,
      @NonNull RelativeLayout contentLayout, @NonNull NavigationView navigationView,
      @NonNull PermissionRequestDetailView permissionView,
      @NonNull LottieAnimationView loadingAnimation,
      @NonNull LottieAnimationView progressAnimation,
      @NonNull LottieAnimationView effectAnimation, @NonNull SlideView sttSlideView,
      @NonNull NestedScrollView sttZaloScrollView, @NonNull MarqueeView marqueeView,
      @NonNull ConstraintLayout toolbarLayout, @NonNull Toolbar toolbar,
      @NonNull TextView titleLabel, @NonNull TextView albumLabel, @NonNull TextView artistLabel,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.equalizerLayout = equalizerLayout;
    this.bassBoostLayout = bassBoostLayout;
    this.seekBarLayout = seekBarLayout;
    this.playerControlsLayout = playerControlsLayout;
    this.bottomPanelLayout = bottomPanelLayout;
    this.mainLayout = mainLayout;
    this.miniPlayerLayout = miniPlayerLayout;
    this.statusLayout = statusLayout;
    this.visualizerLayout = visualizerLayout;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.frameContainer = frameContainer;
    this.menuIcon = menuIcon;
    this.mainTitleText = mainTitleText;
    this.searchIcon = searchIcon;
    this.subtitleText = subtitleText;
    this.shuffleIcon = shuffleIcon;
    this.repeatIcon = repeatIcon;
    this.iconAnimation = iconAnimation;
    this.contentLayout = contentLayout;
    this.navigationView = navigationView;
    this.permissionView = permissionView;
    this.loadingAnimation = loadingAnimation;
    this.progressAnimation = progressAnimation;
    this.effectAnimation = effectAnimation;
    this.sttSlideView = sttSlideView;
    this.sttZaloScrollView = sttZaloScrollView;
    this.marqueeView = marqueeView;
    this.toolbarLayout = toolbarLayout;
    this.toolbar = toolbar;
    this.titleLabel = titleLabel;
    this.albumLabel = albumLabel;
    this.artistLabel = artistLabel;
    this.viewPager = viewPager;
  }

  /**
   * Returns the object stored as rootView, which is identical to mainLayout, so attaching or
   * removing either one moves the whole screen.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed and the error message below can name it.
    int id;
    // The block can only complete by returning a binding; every failed lookup leaves it through a
    // break, and control then falls to the exception after it.
    missingId: {
      // Each lookup first stores its id in id, so a break always leaves behind the id of the child
      // that was not found.
      id = ViewIds.appBarLayout;
      // findChildViewById is generic and its result is cast to the declared type at this
      // assignment, so a view that has this id but a different class throws ClassCastException
      // here rather than returning null.
      MyAppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in source order and stop at the first null. For example, if menuIcon and
      // toolbar are both absent, every lookup up to frameContainer succeeds, menuIcon returns
      // null, id holds ViewIds.menuIcon, and the message names only that id; toolbar is never
      // checked.
      if (appBarLayout == null) {
        break missingId;
      }

      id = ViewIds.equalizerLayout;
      ConstraintLayout equalizerLayout = ViewBindings.findChildViewById(rootView, id);
      if (equalizerLayout == null) {
        break missingId;
      }

      id = ViewIds.bassBoostLayout;
      ConstraintLayout bassBoostLayout = ViewBindings.findChildViewById(rootView, id);
      if (bassBoostLayout == null) {
        break missingId;
      }

      id = ViewIds.seekBarLayout;
      ConstraintLayout seekBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLayout == null) {
        break missingId;
      }

      id = ViewIds.playerControlsLayout;
      ConstraintLayout playerControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsLayout == null) {
        break missingId;
      }

      id = ViewIds.bottomPanelLayout;
      ConstraintLayout bottomPanelLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelLayout == null) {
        break missingId;
      }

      // A plain cast of the root, not a lookup, so id is not updated. Because it runs after the
      // first six lookups, a missing child among those is reported as a missing view before a root
      // of the wrong class can throw ClassCastException here.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = ViewIds.miniPlayerLayout;
      ConstraintLayout miniPlayerLayout = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerLayout == null) {
        break missingId;
      }

      id = ViewIds.statusLayout;
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = ViewIds.visualizerLayout;
      ConstraintLayout visualizerLayout = ViewBindings.findChildViewById(rootView, id);
      if (visualizerLayout == null) {
        break missingId;
      }

      id = ViewIds.drawerLayout;
      // Found by searching under the root like the other children, so this DrawerLayout is a
      // descendant of the root ConstraintLayout, not the root itself.
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = ViewIds.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ViewIds.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ViewIds.menuIcon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = ViewIds.mainTitleText;
      TextView mainTitleText = ViewBindings.findChildViewById(rootView, id);
      if (mainTitleText == null) {
        break missingId;
      }

      id = ViewIds.searchIcon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.shuffleIcon;
      ImageView shuffleIcon = ViewBindings.findChildViewById(rootView, id);
      if (shuffleIcon == null) {
        break missingId;
      }

      id = ViewIds.repeatIcon;
      ImageView repeatIcon = ViewBindings.findChildViewById(rootView, id);
      if (repeatIcon == null) {
        break missingId;
      }

      id = ViewIds.iconAnimation;
      // This is the first of four lookups typed LottieAnimationView; the other three are
      // loadingAnimation, progressAnimation and effectAnimation further down. A view with this id
      // but a different class fails at this cast, not at the null check.
      LottieAnimationView iconAnimation = ViewBindings.findChildViewById(rootView, id);
      if (iconAnimation == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = ViewIds.permissionView;
      // Typed with a view class from an external library; the unchecked cast means the view under
      // this id must be that exact class or one of its subclasses.
      PermissionRequestDetailView permissionView = ViewBindings.findChildViewById(rootView, id);
      if (permissionView == null) {
        break missingId;
      }

      id = ViewIds.loadingAnimation;
      LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimation == null) {
        break missingId;
      }

      id = ViewIds.progressAnimation;
      LottieAnimationView progressAnimation = ViewBindings.findChildViewById(rootView, id);
      if (progressAnimation == null) {
        break missingId;
      }

      id = ViewIds.effectAnimation;
      LottieAnimationView effectAnimation = ViewBindings.findChildViewById(rootView, id);
      if (effectAnimation == null) {
        break missingId;
      }

      id = ViewIds.sttSlideView;
      SlideView sttSlideView = ViewBindings.findChildViewById(rootView, id);
      if (sttSlideView == null) {
        break missingId;
      }

      id = ViewIds.sttZaloScrollView;
      // The name is used exactly as it is spelled in the id constant and the field.
      NestedScrollView sttZaloScrollView = ViewBindings.findChildViewById(rootView, id);
      if (sttZaloScrollView == null) {
        break missingId;
      }

      id = ViewIds.marqueeView;
      MarqueeView marqueeView = ViewBindings.findChildViewById(rootView, id);
      if (marqueeView == null) {
        break missingId;
      }

      id = ViewIds.toolbarLayout;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = ViewIds.albumLabel;
      TextView albumLabel = ViewBindings.findChildViewById(rootView, id);
      if (albumLabel == null) {
        break missingId;
      }

      id = ViewIds.artistLabel;
      TextView artistLabel = ViewBindings.findChildViewById(rootView, id);
      if (artistLabel == null) {
        break missingId;
      }

      // The last lookup; getting past its check means every child id in this method was found.
      id = ViewIds.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // mainLayout is passed twice, once as the root and once as the mainLayout field, which is
      // why getRoot and mainLayout give the same object.
      return new MainScreenBinding(mainLayout, appBarLayout, equalizerLayout, bassBoostLayout,
          seekBarLayout, playerControlsLayout, bottomPanelLayout, mainLayout, miniPlayerLayout,
          statusLayout, visualizerLayout, drawerLayout, fragmentContainer, frameContainer,
          menuIcon, mainTitleText, searchIcon, subtitleText, shuffleIcon, repeatIcon,
          iconAnimation, contentLayout, navigationView, permissionView, loadingAnimation,
          progressAnimation, effectAnimation, sttSlideView, sttZaloScrollView, marqueeView,
          toolbarLayout, toolbar, titleLabel, albumLabel, artistLabel, viewPager);
    }
    // Reached only through a break, so id is the first id in lookup order that was not found;
    // getResourceName converts it into the readable resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that lacks a required view, for example because the layout file and this
    // class no longer match, rather than handing back a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the layout is inflated with nothing to build layout
    // params from and the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false; parent, when given, only supplies layout params,
    // and attaching is handled separately below.
    View root = inflater.inflate(LayoutIds.mainScreen, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws before bind runs.
      parent.addView(root);
    }
    // Binding happens after attaching, so if a required child is missing, the exception is thrown
    // while the root is already a child of parent.
    return bind(root);
  }
}
