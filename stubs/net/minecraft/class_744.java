// Stand-in for Minecraft's Input: the movement keys held this tick.
package net.minecraft;

public class class_744 {
    public float field_3905, field_3907;
    public boolean field_3904, field_3903;
}
