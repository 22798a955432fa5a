package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The suite's MIDlet: shows the game's canvas and holds the addresses the promotional pages open.
 */
public final class GameMIDlet extends MIDlet {
    private static GameMIDlet instance;
    public String[] gameurl;
    public String qqurl;
    private BattleCanvas canvas;

    protected void startApp() {
        if (this.canvas == null) {
            instance = this;
            // The addresses are the suite's attributes (Game-Url-1..3, Qq-Url).
            this.gameurl = new String[]{getAppProperty("Game-Url-1"), getAppProperty("Game-Url-2"), getAppProperty("Game-Url-3")};
            this.qqurl = getAppProperty("Qq-Url");
            this.canvas = new BattleCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
