/*
 * Classes outside the listed prefixes are defined here, with the game classes in package unnamed
 * renamed into the default package before the transformers run; FML's own loader reads each class
 * under its own name.
 */
package cpw.mods.fml.relauncher;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Stand-in for FML's class loader. It defines the game and the mods itself, serves the stand-in
 * game classes from package unnamed under their default-package names, and passes every class
 * through the registered transformers.
 */
public class RelaunchClassLoader extends URLClassLoader
{
    private static final List<String> GAME = Arrays.asList("asv", "ast", "aum", "aur", "auv", "atc", "att", "avx");
    private static final String[] PARENT = {"java.", "javax.", "sun.", "cpw.mods.fml.relauncher.", "org.objectweb.asm."};
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

    public RelaunchClassLoader(URL[] sources, ClassLoader parent)
    {
        super(sources, parent);
    }

    /**
     * Takes an instance; FML's registerTransformer takes a class name and creates the transformer
     * itself.
     */
    public void registerTransformer(IClassTransformer transformer)
    {
        transformers.add(transformer);
    }

    /** The class bytes served under this name, before any transformer, or null. */
    public byte[] bytes(String name) throws Exception
    {
        InputStream input = getResourceAsStream((GAME.contains(name) ? "unnamed/" + name : name.replace('.', '/')) + ".class");
        if(input == null)
            return null;

        ClassWriter writer = new ClassWriter(0);
        try
        {
            new ClassReader(input).accept(new ClassRemapper(writer, new Remapper()
            {
                @Override
                public String map(String internalName)
                {
                    String simple = internalName.substring(internalName.indexOf('/') + 1);
                    return internalName.startsWith("unnamed/") && GAME.contains(simple) ? simple : internalName;
                }
            }), 0);
        }
        finally
        {
            input.close();
        }
        return writer.toByteArray();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        for(String prefix : PARENT)
            if(name.startsWith(prefix))
                return super.loadClass(name, resolve);

        synchronized(getClassLoadingLock(name))
        {
            Class<?> loaded = findLoadedClass(name);
            if(loaded != null)
                return loaded;

            try
            {
                byte[] data = bytes(name);
                if(data == null)
                    throw new ClassNotFoundException(name);
                for(IClassTransformer transformer : transformers)
                    data = transformer.transform(name, data);
                return defineClass(name, data, 0, data.length);
            }
            catch(ClassNotFoundException exception)
            {
                throw exception;
            }
            catch(Exception exception)
            {
                throw new ClassNotFoundException(name, exception);
            }
        }
    }
}
