package app.organ;

import act_02.DataTables;
import act_02.Sprite;

/**
 * What the switch kinds share. A DataTables.switchTable row holds 0-1 frame size, 2 object type
 * (also the sub type of kind 12), 3 kind, 4-5 first and last object id, 6 start state, 7 target
 * state, 8 effect (the damage of the other kinds), 9 one-based mode, 10 event parameter (the
 * period of a timed switch); DataTables.positions holds a switch's x,y for each state.
 */
public abstract class SwitchBase extends Sprite {
    short frameWidth, frameHeight, currentState;
    byte layer;
    int timer, count, targetY;
    boolean transitioning, active, finished;
    short[] config;

    public void loadConfig(int id) {
        config = DataTables.switchTable[id];
        stage = 6;
        frameWidth = config[0];
        frameHeight = config[1];
        layer = (byte) config[3];
        currentState = config[6];
        x = DataTables.positions[stage][currentState << 1];
        y = targetY = DataTables.positions[stage][(currentState << 1) + 1];
        active = true;
    }

    /**
     * Plays the animation of the current state; setTargetY moves the switch down 4 px a tick.
     */
    public void update() {
        if (dir != currentState) {
            setAnimation(currentState);
        }
        nextFrame();
        if (y < targetY) {
            y += 4;
        }
    }

    void changeState(int state) {
        currentState = (short) state;
    }

    boolean canTrigger() {
        return active;
    }

    /**
     * As sprites stand, y is the switch's bottom: the box rises frameHeight above it.
     */
    int[] baseFrameData() {
        return new int[] { x, y - frameHeight, frameWidth, frameHeight };
    }

    /**
     * Queues the row's event, object type and id; the canvas applies them (applyAutoState) once
     * the player is on the ground, as it does OrganSwitch's toggles (types 0 and 2 are sent only
     * this way: sending them at once too would toggle them twice).
     */
    void sendTrigger() {
        Sprite.game.queueAutoState(config[10], config[2], config[4]);
    }

    public boolean isShown() {
        return alive;
    }

    public void setShown(boolean b) {
        alive = b;
    }

    public boolean isEnabled() {
        return active;
    }

    public int[] getBox() {
        return baseFrameData();
    }

    public int getType() {
        return layer;
    }

    public int getSubType() {
        return config[2];
    }

    public int getTargetId() {
        return config[4];
    }

    public boolean isTriggered() {
        return transitioning;
    }

    public void setTriggered(boolean b) {
        transitioning = b;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public int getParam() {
        return currentState;
    }

    public int getLevel() {
        return count;
    }

    public void setLevel(int i) {
        count = i;
    }

    public int getBlockType() {
        return config[9] - 1;
    }

    public void setFlagReady(boolean b) {
    }

    public void setTimer(int i) {
        timer = i;
    }

    public int getDamage() {
        return config[8];
    }

    public int getDefaultParam() {
        return config[6];
    }

    public void setActivated(boolean b) {
        active = b;
    }

    public void setLocked(boolean b) {
    }

    public void setParam(int i) {
        changeState(i);
    }

    public void setTargetY(int i) {
        targetY = i;
    }

    public void setHidden(boolean b) {
        active = !b;
    }
}
