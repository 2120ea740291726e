// Stand-in for a base dialog library (FlycoDialog's BaseDialog): content from onCreateView(),
// setup in setUiBeforShow() before showing, widthScale(scale) sets the width as a share of the
// screen width.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected float widthScale;

    public BaseDialog(Context context) {
        super(context);
    }

    /** The content view. */
    public abstract View onCreateView();

    /** Wires the content; runs once, after the content is set. */
    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
        setUiBeforShow();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = widthScale > 0
                ? (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
