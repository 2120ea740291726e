/*
 * Binds the activity_tree_select layout, whose root is a CoordinatorLayout, and exposes its
 * TabLayout, Toolbar and CanScrollViewPager as final fields. inflate creates the view tree from
 * the layout and gives the root to bind. bind finds tab_bar, toolbar and view_pager in that order
 * and throws a NullPointerException with the resource name of the first one missing.
 */
package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.mm.whiteboard.R;
import com.mm.whiteboard.ui.CanScrollViewPager;

public final class ActivityTreeSelectBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CanScrollViewPager canScrollViewPager;

  public ActivityTreeSelectBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
      @NonNull CanScrollViewPager canScrollViewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.canScrollViewPager = canScrollViewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTreeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTreeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attachment happens through addView below, so bind always
    // receives the inflated root.
    View root = inflater.inflate(R.layout.activity_tree_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTreeSelectBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // tabLayout is read from the id tab_bar, and canScrollViewPager from view_pager.
      id = R.id.tab_bar;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // findViewById returns the type of the target variable through a generic cast. A view under
      // view_pager that is not a CanScrollViewPager therefore throws ClassCastException here
      // rather than reaching the null check.
      CanScrollViewPager canScrollViewPager = rootView.findViewById(id);
      if (canScrollViewPager == null) {
        break missingId;
      }

      // This root is cast to CoordinatorLayout, so the layout must keep that root type.
      return new ActivityTreeSelectBinding((CoordinatorLayout) rootView, tabLayout, toolbar,
          canScrollViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
