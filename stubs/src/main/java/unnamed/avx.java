package unnamed;

import net.minecraft.client.Minecraft;

/** Stand-in for the game's renderer: only the clip box that it sets in display pixels. */
public class avx
{
    public String clip;
    private final Minecraft mc;

    public avx(Minecraft mc)
    {
        this.mc = mc;
    }

    public void a(float partialTicks, int mouseX, int mouseY)
    {
        aum resolution = new aum(mc.y, mc.c, mc.d);
        int x = mouseX * resolution.e();
        int y = mouseY * resolution.e();
        int width = (resolution.a - mouseX) * resolution.e();
        int height = (resolution.b - mouseY) * resolution.e();
        clip = x + "," + y + " " + width + "x" + height;
    }
}
