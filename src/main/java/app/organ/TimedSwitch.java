package app.organ;

/**
 * Kind 4: a hazard that turns on and off every period (row column 10) ticks.
 */
public final class TimedSwitch extends SwitchBase implements SwitchInfo {
    public final void update() {
        super.update();
        if (--timer <= 0) {
            timer = config[10];
            active = !active;
        }
    }
}
