package shedar.mods.ic2.nuclearcontrol.gui.controls;

import net.minecraft.client.Minecraft;

import unnamed.aum;

/** Stand-in for Nuclear Control's list box: only the clip box that it draws in. */
public class GuiHowlerAlarmListBox
{
    public String clip;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public GuiHowlerAlarmListBox(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void a(Minecraft mc, int mouseX, int mouseY)
    {
        aum resolution = new aum(mc.y, mc.c, mc.d);
        // Records its clip box as text instead of drawing the list.
        clip = x * resolution.e() + "," + y * resolution.e() + " " + width * resolution.e() + "x" + height * resolution.e();
    }
}
