/*
 * A slider subclass that hands mouse press, drag and release to ScaleHooks, passing itself as the
 * key into the hooks' state map. It is built with a null option and an empty label, and ScaleHooks
 * sets its text afterwards.
 */
package fzo.scale;

import net.minecraft.client.Minecraft;

import unnamed.aur;

/** Slider that routes mouse input for the GUI scale option to ScaleHooks. */
public class ScaleSlider extends aur
{
    public ScaleSlider(int id, int x, int y, float position)
    {
        super(id, x, y, null, "", position);
    }

    public boolean c(Minecraft mc, int cursorX, int cursorY)
    {
        // Returns the hook's result in place of the superclass press handling.
        return ScaleHooks.press(this, mc, cursorX, cursorY);
    }

    @Override
    protected void b(Minecraft mc, int cursorX, int cursorY)
    {
        // The hook runs first, and the superclass method is then called with the same arguments.
        ScaleHooks.drag(this, mc, cursorX, cursorY);
        super.b(mc, cursorX, cursorY);
    }

    public void a(int cursorX, int cursorY)
    {
        // Release is handled only by the hook.
        ScaleHooks.release(this, cursorX, cursorY);
    }
}
