package app.organ;

import act_02.Sprite;

/**
 * Kind 9: stood on at its start state, it goes to its target state and sends its trigger.
 */
public final class ButtonSwitch extends SwitchBase implements SwitchInfo {
    public final void update() {
        super.update();
        if (currentState == config[6] && Sprite.game.player.getSwitch() == this) {
            changeState(config[7]);
            sendTrigger();
        }
    }
}
