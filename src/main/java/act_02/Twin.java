package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Twin extends MIDlet {
	static Twin instance = null;
	private GameState2 game = null;
	 private Display display = null;
	public void startApp() {// launching application
		// startApp runs again after a pause, so the guard keeps one GameState2 and one display.
		if (game == null) {
			instance = this;
			game = new GameState2();
			display = Display.getDisplay(instance);
			display.setCurrent(game);
		}
	}
	public void pauseApp() {//interrupt application
		game.hideNotify();
	}
	public void destroyApp(boolean force) {//destroy application
		display.setCurrent(null);
		notifyDestroyed();
	}
}
