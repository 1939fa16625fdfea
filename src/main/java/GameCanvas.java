/*
 * Runs a 6 by 6 pair-matching game on a canvas that draws through an off-screen buffer. Key
 * presses drive everything: keyPressed updates the board, cursor and turn count, then
 * updateOffscreen redraws the buffer, and paint only copies that buffer to the screen. The state
 * field goes from title (-1) to play (0) to win (1). Any key pressed outside play reshuffles the
 * board with scrambleBoard and starts a new game.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
    int width, height;
    Image backImage;
    Image cursorImage;
    Image offScreenImage;
    /**
     * One image per symbol, loaded from 0.png through 17.png; board values index this array.
     */
    Image[] symbolImages = new Image[18];
    Graphics offScreenGraphics;

    /**
     * Six rows of six cells at index row*6+column; each cell holds a symbol from 0 to 17, or -1
     * once its pair is matched.
     */
    int board[] = new int[36];
    /**
     * Number of pairs turned over in the current game; lowscore keeps the fewest turns for a win,
     * and 0 means no win yet.
     */
    int score;
    int lowscore;
    int state;
    int cursorx,cursory;
    /**
     * Board indices of the first and second revealed cells, -1 when none; the first key press sets
     * them to -1 before updateOffscreen ever reads them.
     */
    int selected;
    int second;

public GameCanvas()
{
    width = getWidth();
    height = getHeight();

    // All drawing goes into this buffer, so the title screen drawn below appears on the first
    // repaint.
    offScreenImage = Image.createImage(width,height);
    offScreenGraphics = offScreenImage.getGraphics();

    try {
      backImage = Image.createImage("/back.png");
      cursorImage = Image.createImage("/cursor.png");
      for (int x=0; x<18; x++)
      {
        symbolImages[x] = Image.createImage("/" + x + ".png");
      }
    } catch (Exception e) {
      System.out.println("Error: " + e.toString());
    }

    score = 0;
    lowscore = 0;
    state = -1;

    offScreenGraphics.setColor(0,20,0);
    offScreenGraphics.fillRect(0,0,width,height);
    offScreenGraphics.setColor(255,255,255);
    centerText(offScreenGraphics, "Concentration", 10);
    centerText(offScreenGraphics, "www.games.example", 23);
    offScreenGraphics.setColor(0,255,255);
    centerText(offScreenGraphics, "Programming By", 40);
    centerText(offScreenGraphics, "Alex Smith", 53);
    offScreenGraphics.setColor(255,0,255);
    centerText(offScreenGraphics, "Graphics By", 70);
    centerText(offScreenGraphics, "Jordan Lee", 83);
    offScreenGraphics.setColor(255,255,255);
    centerText(offScreenGraphics, "Press A Button", 100);
 
    repaint();
};

public void centerText(Graphics g, String buffer, int y)
{
    // Anchor 0 puts the string's top-left corner at this point, half the string's width left of
    // the screen centre.
    g.drawString(buffer, width / 2 - Font.getDefaultFont().stringWidth(buffer) / 2, y, 0);
}

public void scrambleBoard()
{
    Random random = new Random();
    int tmp[] = new int[36];
    int x;
    int z;

    // Each symbol appears twice
    for (x=0; x<36; x++)
    {
      // tmp becomes 0,0,1,1,...,17,17.
      tmp[x] = x / 2;
    }

    random.setSeed(System.currentTimeMillis());
    for (x=0; x<36; x++)
    {
      if (x == 35)
      {
        z = 0;
      } else {
        // z is a position among the 36 - x entries still unused; negating a negative remainder
        // keeps it in 0 to 35 - x.
        z = random.nextInt() % (36 - x);
        if (z < 0) { z = -z; }
      }
      int y = 0;

      // Skip entries already taken (marked -1)
      for (y=0; y<=z; y++)
      {
        if (tmp[y] == -1) { z++; }
      }

      board[x] = tmp[y-1];
      // Marking the chosen slot -1 keeps it from being picked again.
      tmp[y-1] = -1;
    }
}

public void updateOffscreen()
{
    int x;
    // Top-left corner of the centred board image; cells sit at 21-pixel steps from it.
    int xx = width / 2 - backImage.getWidth() / 2;
    int yy = height / 2 - backImage.getHeight() / 2;

    offScreenGraphics.setColor(0,100,0);
    offScreenGraphics.fillRect(0,0,width,height);
    offScreenGraphics.setColor(255,255,0);
    offScreenGraphics.drawString("Score: " + score, 0, 0, 0);
    if (lowscore != 0)
    {
      offScreenGraphics.drawString("High: " + lowscore, width / 2, 0, 0);
    }

    offScreenGraphics.drawImage(backImage, xx, yy, 0);
    if (state == 0)
    {
      // The cursor image starts 4 pixels up and left of the cell so that it frames the cell.
      offScreenGraphics.drawImage(cursorImage, xx + cursorx * 21 - 4, yy + cursory * 21 - 4, 0);
    }
    if (selected != -1)
    {
      offScreenGraphics.drawImage(symbolImages[board[selected]], xx + (selected % 6) * 21, yy + (selected / 6) * 21, 0);
    }
    if (second != -1)
    {
      offScreenGraphics.drawImage(symbolImages[board[second]], xx + (second % 6) * 21, yy + (second / 6) * 21, 0);
    }

    // Matched cells are covered with a 20 by 20 square drawn over them.
    for (x=0; x<36; x++)
    {
      offScreenGraphics.setColor(0,70,0);
      if (board[x] == -1)
      {
        offScreenGraphics.fillRect(xx + (x % 6) * 21, yy + (x / 6) * 21, 20, 20);
      }
    }

    if (state == 1)
    {
      offScreenGraphics.setColor(0,0,0);
      offScreenGraphics.fillRect(10,35,width - 20, 65);
      offScreenGraphics.setColor(255,255,255);
      centerText(offScreenGraphics, "You Win!", 40);
      centerText(offScreenGraphics, "Score: " + score, 53);
      centerText(offScreenGraphics, "Best Score: " + lowscore, 66);
      centerText(offScreenGraphics, "Press A Key", 79);
    }
}

public void keyPressed(int keyCode)
{
    // Any key on the title or win screen starts a new game; the cursor keeps its last position.
    if (state != 0)
    {
      scrambleBoard();
      score = 0;
      state = 0;
      selected = -1;
      second = -1;

      updateOffscreen();
      repaint();
      return;
    }

    // A revealed pair stays on screen until the next key; that key removes the pair if it matched,
    // otherwise it hides both cells again.
    if (second != -1)
    {
      if (board[selected] == board[second])
      {
        board[selected] = -1;
        board[second] = -1;
      }

      selected = -1;
      second = -1;

      // Clearing the select key makes this press only hide the pair instead of also picking a new
      // first cell; arrow keys still move the cursor.
      if (keyCode == -5 || keyCode == KEY_NUM5)
      {
        keyCode = 0;
      }
    }

    // Negative codes are the device's raw arrow and select keys
    if (keyCode == -3 || keyCode == KEY_NUM4)
    {
      cursorx--;
    } else
    if (keyCode == -2 || keyCode == KEY_NUM8)
    {
      cursory++;
    } else
    if (keyCode == -4 || keyCode == KEY_NUM6)
    {
      cursorx++;
    } else
    if (keyCode == -1 || keyCode == KEY_NUM2)
    {
      cursory--;
    } else
    if (keyCode == -5 || keyCode == KEY_NUM5)
    {
      if (selected == -1)
      {
        selected = (cursory * 6) + cursorx;
        // Choosing an already matched cell leaves nothing selected.
        if (board[selected] == -1) { selected = -1; }
      } else
      {
        second = (cursory * 6) + cursorx;
        // Picking the same cell twice or a matched cell does not count as a turn.
        if (board[second] == -1 || second == selected)
        {
          second = -1;
        } else
        {
          score++;
          if (board[selected] == board[second])
          {
            int x;

            // The loop breaks at the first remaining cell with another symbol; reaching 36 means
            // only this pair is left, so the game is won.
            for (x=0; x<36; x++)
            {
              if ((board[x] != -1) && (board[x] != board[selected]))
              {
                break;
              }
            }

            if (x == 36)
            {
              // On a win the last pair is removed at once, because the next key starts a new game
              // instead of clearing the pair.
              board[selected] = -1;
              board[second] = -1;
              if (lowscore == 0 || score < lowscore)
              {
                lowscore = score;
              }
              selected = -1;
              second = -1;
              state = 1;
            }
          }
        }
      }
    }

    // Clamping after the move keeps the cursor on the grid, so a move key at an edge has no
    // effect.
    if (cursorx > 5) { cursorx = 5; }
    if (cursorx < 0) { cursorx = 0; }
    if (cursory > 5) { cursory = 5; }
    if (cursory < 0) { cursory = 0; }

    updateOffscreen();
    repaint();
}

public void paint(Graphics g)
{
    // Only the prepared buffer is copied, so a repaint never recomputes the board.
    g.drawImage(offScreenImage, 0, 0, 0);
}

};
