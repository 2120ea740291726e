// Stand-in for a base dialog library (FlycoDialog's BaseDialog, shrunk name): content from e(),
// setup in h() before showing, j(scale) sets the width as a share of the screen width.
package b.e.b.b.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class a<T extends a<T>> extends Dialog {
    protected float widthScale;

    public a(Context context) {
        super(context);
    }

    /** The content view. */
    public abstract View e();

    /** Wires the content; runs once, after the content is set. */
    public abstract void h();

    @SuppressWarnings("unchecked")
    public T j(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(e());
        h();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = widthScale > 0
                ? (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
