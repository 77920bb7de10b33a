// Stand-in for androidx.appcompat's Toolbar: the framework's android.widget.Toolbar. Inside a
// CollapsingToolbarLayout it shows no title of its own, as in the real library: that layout draws it.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(getParent() instanceof CollapsingToolbarLayout ? null : title);
    }
}
