package ignis.votivegrapple.state;

/** The ordinal is the phase byte of the sync packet, and 0 means off: IDLE stays first. */
public enum GrappleState {
    IDLE,
    FLYING,
    DANGLING,
    ATTACHED_SWING,
    ATTACHED_REEL
}
