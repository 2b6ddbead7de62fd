package cpw.mods.fml.relauncher;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

/**
 * Stand-in for FML's launcher: loads the coremods from the game directory, registers their
 * transformers and starts the stand-in game through the relaunch class loader.
 */
public class FMLRelauncher
{
    public static void main(String[] args) throws Exception
    {
        File directory = new File(System.getProperty("minecraft.applet.TargetDirectory", "."));
        List<URL> jars = new ArrayList<URL>();
        File[] files = new File(directory, "coremods").listFiles();
        for(File file : files == null ? new File[0] : files)
            if(file.getName().endsWith(".jar"))
                jars.add(file.toURI().toURL());

        RelaunchClassLoader loader = new RelaunchClassLoader(jars.toArray(new URL[0]), FMLRelauncher.class.getClassLoader());
        Set<String> plugins = new LinkedHashSet<String>();
        for(URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF")))
        {
            InputStream input = url.openStream();
            try
            {
                String plugin = new Manifest(input).getMainAttributes().getValue("FMLCorePlugin");
                if(plugin != null)
                    plugins.add(plugin.trim());
            }
            finally
            {
                input.close();
            }
        }

        for(String plugin : plugins)
            for(String name : ((IFMLLoadingPlugin)loader.loadClass(plugin).newInstance()).getASMTransformerClass())
            {
                IClassTransformer transformer = (IClassTransformer)loader.loadClass(name).newInstance();
                acceptStandInDigests(transformer, loader);
                loader.registerTransformer(transformer);
            }

        loader.loadClass("net.minecraft.client.Minecraft").getMethod("main", String[].class).invoke(null, (Object)args);
    }

    /**
     * The one place where the stand-in reaches into the mod: its transformer accepts only the
     * digests of the real game's classes, so each recorded digest is replaced by the digest of
     * the stand-in bytes that the loader serves under that name.
     */
    private static void acceptStandInDigests(IClassTransformer transformer, RelaunchClassLoader loader) throws Exception
    {
        Field field = transformer.getClass().getDeclaredField("HASHES");
        Method hash = transformer.getClass().getDeclaredMethod("hash", byte[].class);
        field.setAccessible(true);
        hash.setAccessible(true);
        Map<String, String> hashes = (Map<String, String>)field.get(null);
        for(Map.Entry<String, String> entry : hashes.entrySet())
            entry.setValue((String)hash.invoke(null, loader.bytes(entry.getKey())));
    }
}
