package unnamed;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/** The coremod's start: FML finds it through the jar's manifest and registers the transformer. */
public class GuiScalePlugin implements IFMLLoadingPlugin
{
    public String[] getASMTransformerClass()
    {
        return new String[] {"unnamed.GuiScaleTransformer"};
    }
}
