package app.organ;

/**
 * Kind 10: each hit flips it between its start and target state and sends its trigger.
 */
public final class LeverSwitch extends SwitchBase implements SwitchInfo {
    public final void update() {
        super.update();
        // The canvas triggers it on every tick the attack box overlaps: one flip per hit.
        if (transitioning && !finished) {
            changeState(currentState == config[6] ? config[7] : config[6]);
            sendTrigger();
        }
        finished = transitioning;
        transitioning = false;
    }
}
