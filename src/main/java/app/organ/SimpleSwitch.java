package app.organ;

/**
 * Kinds 12 and 14-17: the canvas does all of it on touch (damage, landing, page change, hanging,
 * climbing, slope, pole).
 */
public final class SimpleSwitch extends SwitchBase implements SwitchInfo {
}
