package app.media;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to whole pixels, rounded. At density 2.0, 300 dp gives 600 px.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
