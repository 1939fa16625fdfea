/*
 * MIDlet that creates the game canvas and shows it when started; pausing and destroying do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Concentration extends MIDlet
{
    GameCanvas myGameCanvas;
 
public void destroyApp(boolean unconditional)
{
};

public void pauseApp()
{
}

public void startApp()
{
    myGameCanvas = new GameCanvas();
    Display.getDisplay(this).setCurrent(myGameCanvas);
}

};
