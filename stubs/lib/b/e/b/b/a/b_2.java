// Stand-in for a base dialog library (FlycoDialog's BottomBaseDialog, shrunk name): a dialog
// at the bottom of the screen, full width unless j(scale) says otherwise.
package b.e.b.b.a;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

public abstract class b_2<T extends b_2<T>> extends a<T> {
    public b_2(Context context) {
        super(context);
        widthScale = 1f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
