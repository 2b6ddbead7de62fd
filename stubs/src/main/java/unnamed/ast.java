package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** Stand-in for the game's settings: only the GUI scale, saved to options.txt. */
public class ast
{
    public int ah;
    private final File directory;

    public ast(File directory)
    {
        this.directory = directory;
    }

    public void a(asv option, int step)
    {
        if(option == asv.GUI_SCALE)
            ah = (ah + step) % 4;
        b();
    }

    public void resetSettings()
    {
        ah = 0;
        b();
    }

    public void b()
    {
        try
        {
            Writer output = new FileWriter(new File(directory, "options.txt"));
            try
            {
                // Writes only guiScale, where the game saves every option to this file.
                output.write("guiScale:" + ah + "\n");
            }
            finally
            {
                output.close();
            }
        }
        catch(IOException exception)
        {
            System.err.println("Failed to save options: " + exception);
        }
    }
}
