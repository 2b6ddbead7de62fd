package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Stand-in for the game's video settings screen: only the GUI scale button. */
public class auv
{
    public Minecraft f;
    public List<aur> i = new ArrayList<aur>();
    public int width;
    public int height;

    public void a(Minecraft mc, int width, int height)
    {
        f = mc;
        this.width = width;
        this.height = height;
        i.clear();
        A_();
    }

    public void A_()
    {
        i.add(new aur(asv.GUI_SCALE.c(), width / 2 - 155, height / 6, asv.GUI_SCALE, "GUI Scale: " + f.y.ah, f.y.ah / 3F));
    }
}
