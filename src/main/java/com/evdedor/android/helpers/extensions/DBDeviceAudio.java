/*
 * Singleton around `AudioManager` with two jobs. It can silence the music stream while it plays
 * through the built-in speaker and later restore the earlier level. It can also remember whether
 * other music was playing and later broadcast a play command. `init` must run before the other
 * methods, which all use `manager`.
 */
package com.evdedor.android.helpers.extensions;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class DBDeviceAudio {
    private AudioManager manager;
    /**
     * -1 means no level is saved. A value of 0 or more is the music volume from before muting.
     */
    private int volume = -1;

	private static DBDeviceAudio deviceAudio = new DBDeviceAudio();

	public static DBDeviceAudio getInstance() { return deviceAudio; }

	private boolean mWasPlaying = false;

	public void init(Context context) {
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

    /**
     * Nothing happens unless music is active and audio goes to the speaker. Muting saves a level
     * only when none is held, so two mutes in a row keep the first level. Unmuting while a headset
     * is plugged in leaves the volume at 0 and keeps the saved level.
     */
    public void setMuteIfOnSpeaker(boolean muted) {
        if (manager.isMusicActive() && isOnSpeaker()) {
            if (muted && volume < 0) {
                volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else if (!muted && volume >= 0) {
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                volume = -1;
            }
        }
    }

    @SuppressWarnings("deprecation")
	private boolean isOnSpeaker() {
        return !manager.isWiredHeadsetOn() && !manager.isSpeakerphoneOn() &&
                !manager.isBluetoothA2dpOn() && !manager.isBluetoothScoOn();
    }

	public void setExternalPlayingStatus() {
		mWasPlaying = manager.isMusicActive();
	}

	/**
	 * The flag is cleared before the broadcast, so each `setExternalPlayingStatus` call that saw
	 * music playing leads to at most one play command.
	 */
	public void resumeExternalPlay(Context context) {
		if (!mWasPlaying) return;
		mWasPlaying = false;

		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "play");
		context.sendBroadcast(i);
	}
}
