package unnamed;

import net.minecraft.client.Minecraft;

/** Stand-in for the game's chat: only its hit test. */
public class atc
{
    private final Minecraft mc;

    public atc(Minecraft mc)
    {
        this.mc = mc;
    }

    public att a(int mouseX, int mouseY)
    {
        aum resolution = new aum(mc.y, mc.c, mc.d);
        int scale = resolution.e();
        int x = mouseX / scale;
        int y = mouseY / scale;
        return new att(x, y);
    }
}
