/*
 * Acts on each broadcast AlarmHelper schedules, according to its action. A mute alarm switches the
 * ringer to vibrate; alert and reminder alarms pass their text and title extras to UpdateHelper to
 * post a notification.
 */
package com.gallenex.mymohid.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.gallenex.mymohid.UpdateHelper;

/**
 * Takes the alarms AlarmHelper sets: a mute alarm mutes the ringer, the others show their notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AlarmHelper.ACTION_MUTE.equals(intent.getAction())) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            UpdateHelper.getInstance(context).sendNotification(intent.getStringExtra(AlarmHelper.EXTRA_TEXT),
                    intent.getStringExtra(AlarmHelper.EXTRA_TITLE));
        }
    }
}
