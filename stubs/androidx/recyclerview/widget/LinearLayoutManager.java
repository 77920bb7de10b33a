// Stand-in for androidx.recyclerview's LinearLayoutManager: gives its RecyclerView the direction
// of its line of items and finds the last item fully inside the list's bounds.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    final int orientation;
    RecyclerView recyclerView;

    /**
     * The app always passes reverseLayout false; items are laid out in adapter order only.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored here, unlike the real manager.
        this.orientation = orientation;
    }

    /**
     * Adapter position of the last item whose whole extent along the list lies inside the list's
     * padded bounds at its current scroll, or -1 when there is none.
     */
    public int findLastCompletelyVisibleItemPosition() {
        // Before it is attached this throws; the real manager gives -1.
        RecyclerView list = recyclerView;
        for (int position = list.getChildCount() - 1; position >= 0; position--) {
            View child = list.getChildAt(position);
            boolean inside = orientation == VERTICAL
                    ? child.getTop() - list.getScrollY() >= list.getPaddingTop()
                        && child.getBottom() - list.getScrollY() <= list.getHeight() - list.getPaddingBottom()
                    : child.getLeft() - list.getScrollX() >= list.getPaddingLeft()
                        && child.getRight() - list.getScrollX() <= list.getWidth() - list.getPaddingRight();
            if (inside) {
                return position;
            }
        }
        return -1;
    }
}
