/*
 * Inflates or binds the fragment_online_question layout, exposing its ConstraintLayout root, an
 * EditText found under id editText and an ImageView under id image_view. The inflate overloads
 * delegate to bind, which checks editText before image_view and throws a NullPointerException
 * naming the first id missing.
 */
package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mm.whiteboard.R;

public final class FragmentOnlineQuestionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText etQuestion;

  @NonNull
  public final ImageView ivResult;

  public FragmentOnlineQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etQuestion, @NonNull ImageView ivResult) {
    this.rootView = rootView;
    this.etQuestion = etQuestion;
    this.ivResult = ivResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnlineQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_online_question, parent, false);
    // parent must be non-null here; it is only added to after inflation has returned the detached
    // layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineQuestionBinding bind(@NonNull View rootView) {
    // Every required child view must be present, otherwise the missing id is reported.
    int id;
    missingId: {
      id = R.id.editText;
      EditText etQuestion = rootView.findViewById(id);
      if (etQuestion == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView ivResult = rootView.findViewById(id);
      if (ivResult == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a view of another type passed to bind fails with
      // a ClassCastException after both children were found.
      return new FragmentOnlineQuestionBinding((ConstraintLayout) rootView, etQuestion, ivResult);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
