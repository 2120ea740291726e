package com.mm.whiteboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mm.whiteboard.R;

/**
 * Holds the views of R.layout.activity_upload_video: a button, five MaterialSpinners and several
 * TextViews. Every one must exist for bind to succeed.
 */
public final class ActivityUploadVideoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final MaterialSpinner firstSpinner;

  @NonNull
  public final MaterialSpinner spinner;

  @NonNull
  public final MaterialSpinner thirdSpinner;

  @NonNull
  public final MaterialSpinner spinner1;

  @NonNull
  public final MaterialSpinner spinner2;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView labelSix;

  @NonNull
  public final TextView textView2;

  public ActivityUploadVideoBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull Guideline guideline, @NonNull TextView captionText,
      @NonNull MaterialSpinner firstSpinner, @NonNull MaterialSpinner spinner,
      @NonNull MaterialSpinner thirdSpinner, @NonNull MaterialSpinner spinner1,
      @NonNull MaterialSpinner spinner2, @NonNull TextView labelOne, @NonNull TextView textView,
      @NonNull TextView labelThree, @NonNull TextView labelFour, @NonNull TextView labelFive,
      @NonNull TextView labelSix, @NonNull TextView textView1, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.button = button;
    this.captionText = captionText;
    this.firstSpinner = firstSpinner;
    this.spinner = spinner;
    this.thirdSpinner = thirdSpinner;
    this.spinner1 = spinner1;
    this.spinner2 = spinner2;
    this.labelOne = labelOne;
    this.textView = textView;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.labelSix = labelSix;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUploadVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUploadVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so bind gets the inflated root and not the parent.
    View root = inflater.inflate(R.layout.activity_upload_video, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUploadVideoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // The lookups run in the order of the constructor arguments. The first missing id ends the
    // block and is the only one reported.
    missingId: {
      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      // The guideline is required too. If guide_line is missing from the layout, bind throws just
      // as for any other view.
      id = R.id.guide_line;
      Guideline guideLine = rootView.findViewById(id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = rootView.findViewById(id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.first_spinner;
      MaterialSpinner firstSpinner = rootView.findViewById(id);
      if (firstSpinner == null) {
        break missingId;
      }

      id = R.id.spinner;
      MaterialSpinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.third_spinner;
      MaterialSpinner thirdSpinner = rootView.findViewById(id);
      if (thirdSpinner == null) {
        break missingId;
      }

      id = R.id.spinner_1;
      MaterialSpinner spinner1 = rootView.findViewById(id);
      if (spinner1 == null) {
        break missingId;
      }

      id = R.id.spinner_2;
      MaterialSpinner spinner2 = rootView.findViewById(id);
      if (spinner2 == null) {
        break missingId;
      }

      // labelOne is read from header_start, so that id must be a TextView in this layout.
      id = R.id.header_start;
      TextView labelOne = rootView.findViewById(id);
      if (labelOne == null) {
        break missingId;
      }

      // The field textView is read from the id label_two.
      id = R.id.label_two;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.label_three;
      TextView labelThree = rootView.findViewById(id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four;
      TextView labelFour = rootView.findViewById(id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_five;
      TextView labelFive = rootView.findViewById(id);
      if (labelFive == null) {
        break missingId;
      }

      // labelSix is read from the id fourth_text.
      id = R.id.fourth_text;
      TextView labelSix = rootView.findViewById(id);
      if (labelSix == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView1 = rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.fifth_text;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      // The arguments must keep the constructor's order. Several of them share a type, so a swap
      // would still compile but bind the wrong views.
      return new ActivityUploadVideoBinding((ConstraintLayout) rootView, button, guideLine,
          captionText, firstSpinner, spinner, thirdSpinner, spinner1, spinner2, labelOne, textView,
          labelThree, labelFour, labelFive, labelSix, textView1, textView2);
    }
    // id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
