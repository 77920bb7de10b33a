// Stand-in for material's CollapsingToolbarLayout: a FrameLayout that shows its title, in a
// TextView over its children, in the expanded colour and gravity. Nothing here (no AppBarLayout)
// scrolls it to its collapsed state, so it always shows expanded.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CollapsingToolbarLayout extends FrameLayout {

    private final TextView title;

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Large);
        title.setGravity(Gravity.BOTTOM | Gravity.START);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the children from the layout file, so it is drawn over them.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setExpandedTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setExpandedTitleGravity(int gravity) {
        title.setGravity(gravity);
    }

    public void setCollapsedTitleTextColor(int color) {
        // The collapsed title is never shown here (see above), so this colour has nothing to paint.
    }
}
