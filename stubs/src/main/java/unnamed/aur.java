package unnamed;

import net.minecraft.client.Minecraft;

/** Stand-in for the game's slider button. It draws nothing; the mod's slider takes the mouse. */
public class aur
{
    public int a = 150;
    public int b = 20;
    public int c;
    public int d;
    public String e;
    public int f;
    public boolean g = true;
    public boolean h = true;
    public float k;

    public aur(int id, int x, int y, asv option, String label, float value)
    {
        f = id;
        c = x;
        d = y;
        e = label;
        k = value;
    }

    public boolean c(Minecraft mc, int mouseX, int mouseY)
    {
        // Always false; the game's slider takes a press inside its box and starts dragging.
        return false;
    }

    protected void b(Minecraft mc, int mouseX, int mouseY)
    {
    }

    public void a(int mouseX, int mouseY)
    {
    }

    public void a(Minecraft mc, int mouseX, int mouseY)
    {
        b(mc, mouseX, mouseY);
    }
}
