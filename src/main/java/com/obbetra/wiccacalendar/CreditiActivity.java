/*
 * Fills the credits layout, then styles it through BaseActivity helpers: the theme background, a
 * font and a fade-in on the title, and the theme text colour on both texts. The menu view acts as
 * the back key.
 */
package com.obbetra.wiccacalendar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's credits over the current theme.
 */
public class CreditiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_crediti);

        findViewById(R.id.sfondo_crediti).setBackgroundResource(getSfondo());

        TextView title = findViewById(R.id.title);
        title.setText(R.string.crediti_titolo);
        setFont(title);
        title.startAnimation(getFedInAnimation());

        TextView testo = findViewById(R.id.testo_crediti);
        testo.setText(R.string.crediti_testo);
        getWiccaApplication().getTemaManager().setColoreTesto(title, testo);

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
