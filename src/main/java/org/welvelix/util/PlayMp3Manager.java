package org.welvelix.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.R;

public class PlayMp3Manager {

    private static PlayMp3Manager mp3Manager;
    private MediaPlayer mediaPlayer;
    List<MediaPlayer> list = new ArrayList<>();
    private Context context;

    private PlayMp3Manager(Context context) {
        this.context = context;

    }

    /**
     * Only the first context is kept. Later calls return the same player manager regardless of the
     * argument.
     */
    public static PlayMp3Manager newInstance(Context context) {
        if (mp3Manager == null) {
            synchronized (PlayMp3Manager.class) {
                if (mp3Manager == null) mp3Manager = new PlayMp3Manager(context);
            }

        }
        return mp3Manager;
    }

    public void play() {

        // MediaPlayer.create returns null on failure, which makes start throw. A player still
        // held is released first; on completion the player is released and the field cleared, so
        // play(int) plays again.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(context, R.raw.order);
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release();
            mediaPlayer = null;
        });

        mediaPlayer.start();
    }

    public void play(int id) {

        // Only one sound at a time: calls while one plays are dropped until completion clears the
        // field.
        if (mediaPlayer != null) return;
        mediaPlayer = MediaPlayer.create(context, id);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                PlayMp3Manager.this.mediaPlayer = null;
            }
        });
        mediaPlayer.start();
    }

    public void stop() {
        // The player is released and the field cleared, so play(int) plays again after a stop.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }





}
