package unnamed;

/**
 * Gives SoundManager the WAV bytes of a sound id.
 */
public interface SoundSource {

    /**
     * WAV bytes, played as audio/x-wav and asked for once per id.
     */
    byte[] loadSound(int soundId);
}
