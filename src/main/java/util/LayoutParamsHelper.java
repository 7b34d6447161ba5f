package util;

import android.view.View;
import android.view.ViewGroup;

public class LayoutParamsHelper {

    /** Gives the view the size width x height (px) and the margins left, top, right, bottom (px). */
    public static void setLayoutParams(View view, int width, int height, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams current = view.getLayoutParams();
        // Existing margin params are reused, keeping their other fields such as weight or gravity;
        // otherwise new plain MarginLayoutParams are made.
        ViewGroup.MarginLayoutParams params = current instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) current : new ViewGroup.MarginLayoutParams(width, height);
        params.width = width;
        params.height = height;
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }
}
