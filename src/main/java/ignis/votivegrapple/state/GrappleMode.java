/*
 * Names the two attached modes: swinging on the rope or reeling it.
 */
package ignis.votivegrapple.state;

public enum GrappleMode {
    SWING,
    REEL
}
