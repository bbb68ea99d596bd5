package app.organ;

/**
 * Kind 8: touching it opens the ticket game once, when its target id is not -1.
 */
public final class PressSwitch extends SwitchBase implements SwitchInfo {
}
