package cpw.mods.fml.relauncher;

/** Stand-in for FML's coremod loading plugin interface. */
public interface IFMLLoadingPlugin
{
    String[] getASMTransformerClass();
}
