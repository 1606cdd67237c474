/*
 * Ends games with chosen scores to check entry into the high score table, and checks
 * GameHost.findRank and qualifies on a table set directly. A new GameHost is built to read what
 * has been stored, so the entry test sees the table as saved.
 */
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

public class HighScoreTest
{
    static GameCanvas canvas;

    @BeforeClass
    public static void startToTitle() {
        canvas = Phone.startToTitle();
    }

    /** A game that ends with this score, then NEXT on the arrest. */
    static void arrestWith(int score) {
        Phone.play(canvas, 1);
        synchronized (canvas) {
            Constants.score = score;
            // Energy at 0 brings the arrest, state 9, with the chosen score.
            Constants.time = 0;
        }
        Phone.waitFor(() -> Phone.state(canvas) == 9);
        Phone.next(canvas);
    }

    @Test
    public void anArrestWithATableScoreEntersTheNameAtItsRankAndKeepsIt() {
        arrestWith(4500);
        Phone.waitFor(() -> canvas.current == 10);
        // 4500 is below the 5000 at rank 0 and above 4000, so rank 1 is highlighted.
        assertEquals((byte) 1, Phone.field(canvas.scenes[10], "highlight"));
        // B, then right and up twice from A (to 9 by way of the space), then fire
        Phone.press(canvas, -2, -4, -1, -1, -5);
        assertEquals(7, canvas.current);
        GameHost stored = new GameHost();
        assertArrayEquals(new String[] { "AAAAA", "B9AAA", "AAAAA", "AAAAA", "AAAAA" }, stored.names);
        assertArrayEquals(new int[] { 5000, 4500, 4000, 3000, 2000 }, stored.scores);
        // Level 1 is stored with the entry, the level the game was played on.
        assertEquals(1, stored.levels[1]);
    }

    @Test
    public void theRankIsBelowHigherScoresAndBelowEqualOnesOfTheSameOrAHigherLevel() {
        GameHost host = new GameHost();
        host.scores = new int[] { 500, 400, 300, 200, 100 };
        host.levels = new byte[] { 1, 1, 3, 1, 1 };
        // 501 beats 500 for rank 0, and 101 passes 100 for rank 4.
        assertEquals(0, host.findRank(1, 501));
        assertEquals(4, host.findRank(1, 101));
        // 300 at level 4 goes above the level-3 300, rank 2; at level 3 it goes below it, rank 3.
        assertEquals(2, host.findRank(4, 300));
        assertEquals(3, host.findRank(3, 300));
        // 100 at level 1 ties the last entry and goes below it, rank 5, past the five rows.
        assertEquals(5, host.findRank(1, 100));
        // 101 ranks inside the table and qualifies; 99 ranks below every row even at level 9 and
        // does not.
        assertTrue(host.qualifies(1, 101));
        assertFalse(host.qualifies(9, 99));
    }
}
