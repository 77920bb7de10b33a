// Stand-in for androidx.recyclerview's RecyclerView: a ViewGroup that shows every item of its
// Adapter in one line (vertical or horizontal, from its LinearLayoutManager) and scrolls along that
// line, by a touch drag or scrollBy, telling its OnScrollListeners of each scroll. All items are
// bound at once (no recycling of off-screen views); on a change reported by the adapter the items
// are bound again, reusing the holders of the same view type.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final int touchSlop;
    /** Furthest scroll along the line, from the last layout. */
    private int maxScroll;
    private int pendingPosition = -1;
    private boolean inLayout;
    private boolean dragging;
    private float touchStart;
    private float lastTouch;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A layout file names its manager with app:layoutManager (LinearLayoutManager, the only one
        // here) and its direction with android:orientation (vertical by default).
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Only the attribute's name is checked here: any app:layoutManager value gives a
            // LinearLayoutManager, while the real RecyclerView builds the class that the value
            // names.
            if ("layoutManager".equals(attrs.getAttributeName(i))) {
                setLayoutManager(new LinearLayoutManager(context,
                        attrs.getAttributeIntValue(ANDROID_NS, "orientation", LinearLayoutManager.VERTICAL), false));
            }
        }
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        populate();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        holders.clear();
        populate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Puts the item at the start of the list at the next layout (a jump: no onScrolled).
     */
    public void scrollToPosition(int position) {
        // The real LinearLayoutManager scrolls only as far as needed to bring the item into view;
        // this stub lines the item up with the list's start, as far as the content allows.
        pendingPosition = position;
        requestLayout();
    }

    /** Makes one child per adapter item, bound to its position. */
    private void populate() {
        if (adapter == null || layoutManager == null) {
            return;
        }
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (ViewHolder candidate : old) {
                if (candidate.itemViewType == type) {
                    holder = candidate;
                    break;
                }
            }
            if (holder != null) {
                old.remove(holder);
            } else {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private boolean isVertical() {
        return layoutManager == null || layoutManager.orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int along = 0;
        int across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            int verticalMargins = lp.topMargin + lp.bottomMargin;
            // Along the line an item takes its own size; across it, the list's.
            if (vertical) {
                child.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + horizontalMargins, lp.width),
                        alongSpec(lp.height));
                along += child.getMeasuredHeight() + verticalMargins;
                across = Math.max(across, child.getMeasuredWidth() + horizontalMargins);
            } else {
                child.measure(alongSpec(lp.width),
                        getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + verticalMargins, lp.height));
                along += child.getMeasuredWidth() + horizontalMargins;
                across = Math.max(across, child.getMeasuredHeight() + verticalMargins);
            }
        }
        int width = (vertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int height = (vertical ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightSpec));
    }

    private static int alongSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int end = vertical ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (vertical) {
                int top = end + lp.topMargin;
                int left = getPaddingLeft() + lp.leftMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                end = child.getBottom() + lp.bottomMargin;
            } else {
                int left = end + lp.leftMargin;
                int top = getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                end = child.getRight() + lp.rightMargin;
            }
        }
        end += vertical ? getPaddingBottom() : getPaddingRight();
        maxScroll = Math.max(0, end - (vertical ? getHeight() : getWidth()));

        int target = vertical ? getScrollY() : getScrollX();
        if (pendingPosition >= 0 && pendingPosition < getChildCount()) {
            View child = getChildAt(pendingPosition);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            target = vertical ? child.getTop() - lp.topMargin - getPaddingTop()
                    : child.getLeft() - lp.leftMargin - getPaddingLeft();
        }
        pendingPosition = -1;
        // Keeps the scroll inside the (maybe changed) content, or jumps to the pending position.
        inLayout = true;
        scrollTo(target, target);
        inLayout = false;
    }

    /**
     * Scrolls along the line only, within the content. Items changed since the last layout are
     * laid out first, at the list's current size, so the scroll and the listeners see them.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (!inLayout && isLayoutRequested() && isLaidOut()) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
        if (isVertical()) {
            // The real RecyclerView does not support scrollTo and leaves the scroll unchanged;
            // this stub moves there, clamped to 0..maxScroll along the line.
            super.scrollTo(0, Math.max(0, Math.min(y, maxScroll)));
        } else {
            super.scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The real RecyclerView also calls onScrolled with 0, 0 after a layout that changes the
        // visible items; this stub reports no scroll made during layout.
        if (!inLayout) {
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrolled(this, l - oldl, t - oldt);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /** Follows a finger along the line once it has moved past the touch slop. */
    private boolean drag(MotionEvent event) {
        float at = isVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStart = at;
                lastTouch = at;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(at - touchStart) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    int by = (int) (lastTouch - at);
                    lastTouch -= by;
                    scrollBy(by, by);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // On release a drag here goes straight back to idle, with no fling and no
                    // settling state, unlike the real RecyclerView.
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        return dragging;
    }

    private void setScrollState(int state) {
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrollStateChanged(this, state);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        return lp instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            rebind();
        }

        /**
         * Unlike the real adapter, each of these notices rebinds every item, with no item
         * animation.
         */
        public final void notifyItemInserted(int position) {
            rebind();
        }

        public final void notifyItemRemoved(int position) {
            rebind();
        }

        private void rebind() {
            if (recyclerView != null) {
                recyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
