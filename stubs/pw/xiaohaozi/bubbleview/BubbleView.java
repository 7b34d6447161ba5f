// Stand-in for the BubbleView library's chat bubble (pw.xiaohaozi:bubbleview, JitPack, not served): a
// container that stacks its children like the library's view; the bubble shape is not drawn.
package pw.xiaohaozi.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleView extends FrameLayout {
    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
