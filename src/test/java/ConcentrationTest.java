/*
 * Drives the game through MicroEmulator in headless mode: it sends key codes to the shown canvas's
 * keyPressed and reads or sets its fields directly. startMIDlet launches the emulator once and
 * waits for the first canvas. Before each test, startApp is called and the test waits for a new
 * canvas, so all tests share one MIDlet but each gets a fresh canvas. The board is read as 36
 * cells of a six-wide grid, where -1 marks a cleared cell. The tests expect state -1 on the title,
 * 0 while playing and 1 after the last pair.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as the phone does, and plays it through the current canvas.
 */
public class ConcentrationTest
{
    /**
     * Holds the canvas shown at launch, before any startApp call, so startShowsTitle checks the
     * launch state.
     */
    static GameCanvas started;
    GameCanvas g;

    static GameCanvas current()
    {
        return (GameCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    // The display shows a new canvas on its own event thread.
    static GameCanvas next(GameCanvas old) throws InterruptedException
    {
        // Polls every 10 ms with no timeout, so a display that never changes hangs the test.
        // Passing null waits for any canvas at all.
        while (current() == old) { Thread.sleep(10); }
        return current();
    }

    @BeforeClass
    public static void startMIDlet() throws Exception
    {
        Headless.main(new String[] {"--usesystemclassloader", "Concentration"});
        started = next(null);
    }

    @Before
    public void resume() throws Exception
    {
        // Taken before startApp so that next can tell when the replacement canvas is shown.
        GameCanvas old = current();
        MIDletBridge.getMIDletAccess().startApp();
        g = next(old);
    }

    void pick(int cell)
    {
        // Cells are numbered row by row, so cell 14 gives cursorx 2 and cursory 2. Key -5 then
        // selects the cell under the cursor.
        g.cursorx = cell % 6;
        g.cursory = cell / 6;
        g.keyPressed(-5);
    }

    // Another uncleared cell that holds the same symbol as this one, or another symbol
    int find(int cell, boolean same)
    {
        // Scans from cell 0, so the lowest qualifying cell wins, and -1 means there is none.
        for (int x = 0; x < 36; x++)
        {
            if (x != cell && g.board[x] != -1 && (g.board[x] == g.board[cell]) == same) { return x; }
        }
        return -1;
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void startShowsTitle()
    {
        assertEquals(-1, started.state);
    }

    @Test
    public void anyKeyStartsShuffledGame() throws Exception
    {
        Set<Integer> lastCells = new HashSet<Integer>();
        for (int game = 0; game < 20; game++)
        {
            g.state = -1;
            g.keyPressed('*');
            assertEquals(0, g.state);
            assertEquals(0, g.score);
            int[] count = new int[18];
            // Across 36 cells, each of the 18 symbols must appear exactly twice.
            for (int x = 0; x < 36; x++) { count[g.board[x]]++; }
            for (int s = 0; s < 18; s++) { assertEquals(2, count[s]); }
            lastCells.add(g.board[35]);
            Thread.sleep(2);
        }
        // At least two different symbols in the last cell over 20 deals shows that the board is
        // not dealt the same way each time.
        assertTrue(lastCells.size() > 1);
    }

    @Test
    public void cursorMovesWithBothKeySetsWithinBoard()
    {
        g.keyPressed(-5);
        // Starting at 0,0, keys -3 and -1 are held at the edge. Keys -4 or 6 move right, -2 or 8
        // down, 4 left and 2 up.
        int[] keys = {-3, -1, -4, Canvas.KEY_NUM6, -2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM2};
        int[] xs = {0, 0, 1, 2, 2, 2, 1, 1};
        int[] ys = {0, 0, 0, 0, 1, 2, 2, 1};
        for (int i = 0; i < keys.length; i++)
        {
            g.keyPressed(keys[i]);
            assertEquals(xs[i], g.cursorx);
            assertEquals(ys[i], g.cursory);
        }
        // Nine steps each way from 1,1 would pass the edge, so the cursor stops at 5,5.
        for (int i = 0; i < 9; i++) { g.keyPressed(-4); g.keyPressed(-2); }
        assertEquals(5, g.cursorx);
        assertEquals(5, g.cursory);
    }

    @Test
    public void secondPickCountsAndRepeatsAreIgnored()
    {
        g.keyPressed(-5);
        pick(0);
        // Picking the same cell again keeps it as the only pick and scores nothing.
        pick(0);
        assertEquals(0, g.selected);
        assertEquals(-1, g.second);
        assertEquals(0, g.score);
        pick(find(0, true));
        assertEquals(1, g.score);
        // The next key resolves the matched pair, so cell 0 is then cleared and picking it is
        // ignored.
        g.keyPressed(-4);
        pick(0);
        assertEquals(-1, g.selected);
        assertEquals(1, g.score);
    }

    @Test
    public void nextKeyResolvesFaceUpPair()
    {
        g.keyPressed(-5);
        int a = 0, b = find(0, false);
        pick(a);
        pick(b);
        g.keyPressed(-5);
        assertEquals(-1, g.selected);
        assertEquals(-1, g.second);
        assertTrue(g.board[a] != -1 && g.board[b] != -1);
        // Cell 0 is drawn face down again at once.
        int xx = g.width / 2 - g.backImage.getWidth() / 2, yy = g.height / 2 - g.backImage.getHeight() / 2;
        assertEquals(pixel(g.backImage, 10, 10), pixel(g.offScreenImage, xx + 10, yy + 10));

        int m = find(a, true);
        pick(a);
        pick(m);
        // This key both clears the matched pair and moves the cursor one column right of m, held
        // at 5.
        g.keyPressed(-4);
        assertEquals(-1, g.board[a]);
        assertEquals(-1, g.board[m]);
        assertEquals(Math.min(m % 6 + 1, 5), g.cursorx);
        assertEquals(-1, g.selected);
    }

    @Test
    public void lastPairWinsAndBestScoreIsLowest()
    {
        // The score counts pairs tried, so 18 matches plus one miss gives 19. The best score keeps
        // the lowest: 19, then 18, and it stays 18 after a later 19.
        int[] misses = {1, 0, 1};
        int[] best = {19, 18, 18};
        for (int game = 0; game < 3; game++)
        {
            g.keyPressed(-5);
            assertEquals(0, g.state);
            if (misses[game] == 1)
            {
                pick(0);
                pick(find(0, false));
                g.keyPressed(-5);
            }
            for (int x = 0; x < 36; x++)
            {
                if (g.board[x] != -1)
                {
                    pick(x);
                    pick(find(x, true));
                    // After the final match the state is already 1, and another -5 would start a
                    // new game, so the key is sent only while play goes on.
                    if (g.state == 0) { g.keyPressed(-5); }
                }
            }
            assertEquals(1, g.state);
            assertEquals(18 + misses[game], g.score);
            assertEquals(best[game], g.lowscore);
            for (int x = 0; x < 36; x++) { assertEquals(-1, g.board[x]); }
        }
    }

    @Test
    public void resumeReturnsToTitle() throws Exception
    {
        g.keyPressed(-5);
        // Pausing mid-game and then resuming must bring back the title.
        MIDletBridge.getMIDletAccess().pauseApp();
        resume();
        assertEquals(-1, g.state);
    }
}
