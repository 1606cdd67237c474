/*
 * Holds the sound and vibration settings and one media player. At class load, both settings
 * default to on and are then read from record 1 of the "options" store, one byte each, where
 * nonzero means on. Each setter writes both bytes straight back. Only one player exists at a time:
 * playSound closes any earlier one first. queueSound keeps a single waiting id, and the shared
 * listener starts it when the current sound reaches its end.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * The sound and vibration settings, kept in the record store "options", and the sound player.
 * A media or record store failure is caught and never ends the game.
 */
public final class Options implements PlayerListener
{
    
    /**
     * Set by GameMIDlet; vibrate needs it.
     */
    public static Display display;
    private static boolean soundOn;
    private static boolean vibrationOn;
    private static Player player;
    /**
     * -1 means nothing is waiting. There is one slot, so a later queueSound replaces an earlier
     * one.
     */
    private static int queued;
    /**
     * One instance is registered with every player it creates.
     */
    private static final Options listener;
    
    static {
        Options.soundOn = true;
        Options.vibrationOn = true;
        Options.queued = -1;
        listener = new Options();
        // Runs after the defaults, so a missing store leaves both settings on.
        load();
    }
    
    public static final void load() {
        try {
            final RecordStore store = RecordStore.openRecordStore("options", true);
            if (store.getNumRecords() > 0) {
                final byte[] record = store.getRecord(1);
                Options.soundOn = (record[0] != 0);
                Options.vibrationOn = (record[1] != 0);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    private static void save() {
        try {
            // Sound goes in byte 0 and vibration in byte 1, the order load reads them in.
            GameHost.saveRecord("options", new byte[] { (byte)(Options.soundOn ? 1 : 0), (byte)(Options.vibrationOn ? 1 : 0) });
        }
        catch (Exception ex) {}
    }
    
    public static final boolean isSoundOn() {
        return Options.soundOn;
    }
    
    public static final void setSoundOn(final boolean soundOn) {
        Options.soundOn = soundOn;
        save();
        if (!soundOn) {
            // Closes the playing sound and drops any queued one.
            stopSound();
        }
    }
    
    public static final boolean isVibrationOn() {
        return Options.vibrationOn;
    }
    
    public static final void setVibrationOn(final boolean vibrationOn) {
        Options.vibrationOn = vibrationOn;
        save();
    }
    
    /**
     * Plays /id.wav, over and over when loop is set, while sound is on.
     */
    public static final void playSound(final int id, final boolean loop) {
        stopSound();
        if (!Options.soundOn) {
            return;
        }
        try {
            // Id 7, for example, loads the resource "/7.wav".
            Options.player = Manager.createPlayer(Options.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
            Options.player.addPlayerListener(Options.listener);
            if (loop) {
                // A loop count of -1 repeats without end.
                Options.player.setLoopCount(-1);
            }
            Options.player.start();
        }
        catch (Exception ex) {
            // With no player, a later queueSound plays its sound at once.
            Options.player = null;
        }
    }
    
    /**
     * Plays sound id after the one playing now, or at once when none is.
     */
    public static final void queueSound(final int id) {
        if (Options.player != null && Options.player.getState() == Player.STARTED) {
            Options.queued = id;
            return;
        }
        playSound(id, false);
    }
    
    public static final void stopSound() {
        Options.queued = -1;
        if (Options.player != null) {
            try {
                Options.player.close();
            }
            catch (Exception ex) {}
            Options.player = null;
        }
    }
    
    public static final void vibrate() {
        if (Options.display != null) {
            // Vibrates for 200 milliseconds.
            Options.display.vibrate(200);
        }
    }
    
    public final void playerUpdate(final Player player, final String event, final Object data) {
        // Comparing against the current player ignores events from a player that has already been
        // replaced.
        if (event.equals(PlayerListener.END_OF_MEDIA) && player == Options.player && Options.queued >= 0) {
            // The id is copied before playSound, because playSound's stopSound resets queued.
            final int id = Options.queued;
            Options.queued = -1;
            playSound(id, false);
        }
    }
}
