/*
 * One shared instance caches a realized Player for each of six sound ids. Each Player is built the
 * first time play asks for it, from the WAV bytes of the SoundSource, which must be set before
 * then. Replaying stops and rewinds the cached Player. Pausing stops them all and turns play into
 * a no-op until it is unpaused.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds: one Player per sound id, made the first time from the source's WAV
 * bytes.
 */
public final class SoundManager {

    private static SoundManager instance;
    private SoundSource source;
    private int volume;
    private boolean paused;
    private final Player[] players = new Player[6];

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final void setSource(SoundSource soundSource) {
        source = soundSource;
    }

    public final void setVolume(int level) {
        volume = level;
    }

    public final void play(int soundId) throws Exception {
        if (paused) {
            return;
        }
        Player player = players[soundId];
        if (player == null) {
            player = Manager.createPlayer(new ByteArrayInputStream(source.loadSound(soundId)), "audio/x-wav");
            player.realize();
            // The volume is applied only when a Player is made, so a later setVolume leaves cached
            // Players at their old level until unload drops them.
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            players[soundId] = player;
        }
        // Stopping and rewinding first lets a sound restart from its beginning even while it is
        // still playing.
        player.stop();
        player.setMediaTime(0);
        player.start();
    }

    public final void unload(int soundId) {
        if (players[soundId] != null) {
            players[soundId].close();
            players[soundId] = null;
        }
    }

    public final void stopAll() {
        for (int i = 0; i < players.length; i++) {
            // Each Player's failure is caught on its own, so the others are still stopped.
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void setPaused(boolean on) {
        paused = on;
        if (on) {
            stopAll();
        }
    }

    public final boolean isReady() {
        return source != null && !paused;
    }

    public final void signal(int ms) {
        try {
            // Plays MIDI note 69 for ms milliseconds at the stored volume; any failure is ignored.
            Manager.playTone(69, ms, volume);
        } catch (Exception e) {
        }
    }
}
