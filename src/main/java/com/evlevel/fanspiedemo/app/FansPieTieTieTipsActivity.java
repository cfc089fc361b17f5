/*
 * Shows a tips screen whose only control, an OK frame layout, closes the activity when tapped.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class FansPieTieTieTipsActivity extends Activity {

    private FrameLayout tips_tietie_ok_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_tie_tie_tips);
        tips_tietie_ok_btn = (FrameLayout)findViewById(R.id.tips_tietie_ok_btn);
        // No result is set, so the caller only sees the activity finish.
        tips_tietie_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FansPieTieTieTipsActivity.this.finish();
            }
        });
    }

}
