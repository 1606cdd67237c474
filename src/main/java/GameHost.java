import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * The fonts, the high-score table and the level to continue from. The table and the level are
 * kept in the record store "scores" and read back by the constructor.
 */
public final class GameHost
{
    
    public static TextFont softKeyFont;
    public TextFont titleFont;
    public TextFont bodyFont;
    public TextFont listFont;
    public TextFont highlightFont;
    public TextFont digitFont;
    public String[] names;
    public int[] scores;
    public byte[] levels;
    public byte savedLevel;
    /**
     * The image id of the column under a boss, drawn by Platform.drawTiles.
     */
    public int tiles;
    
    static {
        GameHost.softKeyFont = new TextFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 16777215);
    }
    
    public GameHost() {
        this.titleFont = new TextFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 16777215);
        this.bodyFont = new TextFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 16777215);
        this.listFont = new TextFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 16777215);
        this.highlightFont = new TextFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 16776960);
        this.digitFont = new TextFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 16777215);
        this.names = new String[] { "AAAAA", "AAAAA", "AAAAA", "AAAAA", "AAAAA" };
        this.scores = new int[] { 5000, 4000, 3000, 2000, 1000 };
        this.levels = new byte[] { 1, 1, 1, 1, 1 };
        this.savedLevel = 1;
        this.tiles = 37;
        try {
            final RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                this.savedLevel = in.readByte();
                for (int i = 0; i < this.names.length; ++i) {
                    this.names[i] = in.readUTF();
                    this.levels[i] = in.readByte();
                    this.scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * The row a score of this level takes: below every higher score, and below an equal score
     * of the same or a higher level. The table's length when it makes no row.
     */
    public final int findRank(final int level, final int score) {
        int i;
        for (i = 0; i < this.scores.length && (this.scores[i] > score || (this.scores[i] == score && this.levels[i] >= level)); ++i) {}
        return i;
    }
    
    public final boolean qualifies(final int level, final int score) {
        return this.findRank(level, score) < this.scores.length;
    }
    
    /**
     * The name entry has already moved the rows below and written this one in place, so only the
     * table is stored.
     */
    public final void addScore(final String name, final byte level, final int score) {
        this.save();
    }
    
    public final void save() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(this.savedLevel);
            for (int i = 0; i < this.names.length; ++i) {
                out.writeUTF(this.names[i]);
                out.writeByte(this.levels[i]);
                out.writeInt(this.scores[i]);
            }
            saveRecord("scores", bytes.toByteArray());
        }
        catch (Exception ex) {}
    }
    
    /**
     * Writes record as record 1 of the record store name, creating either when missing.
     */
    static void saveRecord(final String name, final byte[] record) throws Exception {
        final RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
        }
        else {
            store.addRecord(record, 0, record.length);
        }
        store.closeRecordStore();
    }
}
