// Stand-in for androidx.appcompat's AppCompatActivity: a framework Activity whose support action
// bar is the framework's own toolbar action bar.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Puts the toolbar up as this activity's action bar (the window must have none of its own, as
     * with a NoActionBar theme); a press on its navigation button reaches onSupportNavigateUp.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Unlike appcompat, a null toolbar throws here.
        setActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSupportNavigateUp();
            }
        });
    }

    /**
     * Navigates up to the parent activity named in the manifest; false when there is none.
     */
    public boolean onSupportNavigateUp() {
        return onNavigateUp();
    }
}
