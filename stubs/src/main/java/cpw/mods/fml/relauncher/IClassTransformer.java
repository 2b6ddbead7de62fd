package cpw.mods.fml.relauncher;

/** Stand-in for FML's class transformer interface. */
public interface IClassTransformer
{
    byte[] transform(String name, byte[] bytes);
}
