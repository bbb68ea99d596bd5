/*
 * Declares what the canvas needs from a level switch: loading its setup by id, ticking and
 * painting it, and reading or setting its box, position, size, kind, target, param, level and
 * state flags.
 */
package app.organ;

import javax.microedition.lcdui.Graphics;

/**
 * A level switch as the canvas sees it (GameState2.sprites).
 */
public interface SwitchInfo {
    void loadConfig(int id);

    /**
     * In TimedSwitch this counts timer down and, on reaching 0 or below, reloads it from
     * config[10] and flips active.
     */
    void update();

    void paint(Graphics g);

    boolean isShown();

    void setShown(boolean b);

    boolean isEnabled();

    int[] getBox();

    int getType();

    int getSubType();

    int getTargetId();

    boolean isTriggered();

    void setTriggered(boolean b);

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    int getParam();

    int getLevel();

    void setLevel(int i);

    int getBlockType();

    void setFlagReady(boolean b);

    void setTimer(int i);

    int getDamage();

    int getDefaultParam();

    void setActivated(boolean b);

    void setLocked(boolean b);

    void setParam(int i);

    void setTargetY(int i);

    void setHidden(boolean b);
}
