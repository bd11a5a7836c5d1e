package com.gallenex.mymohid;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: starts the update of the masjid's data.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; the activity only starts the update.
        UpdateHelper.getInstance(this).updateData();
    }
}
