/*
 * Binds the activity_upload_video layout, exposing an upload button, five MaterialSpinner views
 * and several text views as final fields. inflate builds the view tree and gives the root to bind.
 * bind checks sixteen ids one after another and builds the binding only after every lookup
 * succeeds. The first id that finds no view is reported by resource name in a
 * NullPointerException, so no partly filled binding is returned.
 */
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

public final class ActivityUploadVideoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnUpload;

  @NonNull
  public final TextView selectChapter;

  @NonNull
  public final MaterialSpinner selectLink;

  @NonNull
  public final MaterialSpinner selectPhrase;

  @NonNull
  public final MaterialSpinner selectSlip;

  @NonNull
  public final MaterialSpinner selectSubject;

  @NonNull
  public final MaterialSpinner selectVersion;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView tvChapter;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView tvSlip;

  @NonNull
  public final TextView labelSix;

  @NonNull
  public final TextView tvVersion;

  public ActivityUploadVideoBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnUpload,
      @NonNull Guideline guideline, @NonNull TextView selectChapter,
      @NonNull MaterialSpinner selectLink, @NonNull MaterialSpinner selectPhrase,
      @NonNull MaterialSpinner selectSlip, @NonNull MaterialSpinner selectSubject,
      @NonNull MaterialSpinner selectVersion, @NonNull TextView labelOne,
      @NonNull TextView tvChapter,
      @NonNull TextView labelThree, @NonNull TextView labelFour, @NonNull TextView tvSlip,
      @NonNull TextView labelSix, @NonNull TextView textView1, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnUpload = btnUpload;
    this.selectChapter = selectChapter;
    this.selectLink = selectLink;
    this.selectPhrase = selectPhrase;
    this.selectSlip = selectSlip;
    this.selectSubject = selectSubject;
    this.selectVersion = selectVersion;
    this.labelOne = labelOne;
    this.tvChapter = tvChapter;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.tvSlip = tvSlip;
    this.labelSix = labelSix;
    this.tvVersion = tvVersion;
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
    // The parent only supplies layout params. The inflater returns the layout root, and addView
    // attaches it afterwards when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_upload_video, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUploadVideoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // If button and guide_line exist but caption_text does not, the break leaves id at
    // R.id.caption_text, that name appears in the exception, and later ids are never looked up.
    missingId: {
      id = R.id.button;
      Button btnUpload = rootView.findViewById(id);
      if (btnUpload == null) {
        break missingId;
      }

      id = R.id.guide_line;
      Guideline guideLine = rootView.findViewById(id);
      if (guideLine == null) {
        break missingId;
      }

      // selectChapter is a TextView read from caption_text. The other select fields are
      // MaterialSpinner views.
      id = R.id.caption_text;
      TextView selectChapter = rootView.findViewById(id);
      if (selectChapter == null) {
        break missingId;
      }

      // Spinner ids map to fields as follows: first_spinner to selectLink, spinner to
      // selectPhrase, third_spinner to selectSlip, spinner_1 to selectSubject and spinner_2 to
      // selectVersion. Renaming an id in the layout needs the matching change here.
      id = R.id.first_spinner;
      MaterialSpinner selectLink = rootView.findViewById(id);
      if (selectLink == null) {
        break missingId;
      }

      id = R.id.spinner;
      MaterialSpinner selectPhrase = rootView.findViewById(id);
      if (selectPhrase == null) {
        break missingId;
      }

      id = R.id.third_spinner;
      MaterialSpinner selectSlip = rootView.findViewById(id);
      if (selectSlip == null) {
        break missingId;
      }

      id = R.id.spinner_1;
      MaterialSpinner selectSubject = rootView.findViewById(id);
      if (selectSubject == null) {
        break missingId;
      }

      id = R.id.spinner_2;
      MaterialSpinner selectVersion = rootView.findViewById(id);
      if (selectVersion == null) {
        break missingId;
      }

      // labelOne is read from header_start.
      id = R.id.header_start;
      TextView labelOne = rootView.findViewById(id);
      if (labelOne == null) {
        break missingId;
      }

      // The field tvChapter is read from the id label_two.
      id = R.id.label_two;
      TextView tvChapter = rootView.findViewById(id);
      if (tvChapter == null) {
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

      // labelThree and labelFour match their ids by name. tvSlip comes from label_five, and
      // labelSix from fourth_text.
      id = R.id.label_five;
      TextView tvSlip = rootView.findViewById(id);
      if (tvSlip == null) {
        break missingId;
      }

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

      // tvVersion comes from fifth_text.
      id = R.id.fifth_text;
      TextView tvVersion = rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, and the cast needs a ConstraintLayout
      // root.
      return new ActivityUploadVideoBinding((ConstraintLayout) rootView, btnUpload, guideLine,
          selectChapter, selectLink, selectPhrase, selectSlip, selectSubject, selectVersion,
          labelOne, tvChapter, labelThree, labelFour, tvSlip, labelSix, textView1, tvVersion);
    }
    // getResourceName gives the full package, type and entry name of the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
