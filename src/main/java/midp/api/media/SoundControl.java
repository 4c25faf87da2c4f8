package midp.api.media;

/**
 * A control obtained from a player by type name.
 */
public interface SoundControl {

}
