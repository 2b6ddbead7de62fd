package fzo.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.relauncher.FMLRelauncher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the stand-in game on a 1366x768 display through FMLRelauncher, as a user does. */
public class StandInGameTest
{
    /**
     * Start of the mod's own slider label; the native label reads "GUI Scale: n", so each expected
     * line shows which slider is on screen.
     */
    private static final String SCALE = "\u041c\u0430\u0441\u0448\u0442\u0430\u0431: ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File game(String saved) throws Exception
    {
        File game = folder.newFolder();
        if(saved != null)
        {
            new File(game, "config").mkdir();
            Files.write(new File(game, "config/FZO-GuiScale.cfg").toPath(), ("scale=" + saved).getBytes("UTF-8"));
        }
        return game;
    }

    /** What the game prints, split so that each command's output starts with its "gui" line. */
    private static String[] launch(File game, String commands) throws Exception
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        InputStream in = System.in;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(shown, true, "UTF-8");
        System.setProperty("minecraft.applet.TargetDirectory", game.getPath());
        System.setIn(new ByteArrayInputStream(commands.getBytes("UTF-8")));
        System.setOut(capture);
        // Error output goes to the capture too, so a warning printed at start-up lands in element
        // 0.
        System.setErr(capture);
        try
        {
            FMLRelauncher.main(new String[] {"1366", "768"});
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
            System.setIn(in);
        }
        return shown.toString("UTF-8").split("(?m)^(?=gui )");
    }

    private static String saved(File game) throws Exception
    {
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(Files.readAllBytes(new File(game, "config/FZO-GuiScale.cfg").toPath())));
        return properties.getProperty("scale");
    }

    @Test
    public void pickingScaleInVideoSettingsSavesAndAppliesIt() throws Exception
    {
        File game = game(null);
        String[] shown = launch(game, "option\nvideo\npress 10 10\nrelease 10 10\npress 545 130\ndrag 627 130\nrelease 627 130\n");
        String nativeSlider = "gui 1366x768 guiScale 1\nbutton 0 at 528,128 \"GUI Scale: 1\" 0.11111111\n";
        // Elements 2 to 4 follow video and a press and release at 10,10, outside the 150x20 button
        // at 528,128, so the native slider stays.
        assertEquals(nativeSlider, shown[2]);
        assertEquals(nativeSlider, shown[3]);
        assertEquals(nativeSlider, shown[4]);
        assertEquals("gui 1366x768 guiScale 1\nbutton 0 at 528,128 \"" + SCALE + "1,00\u00d7\" 0.11111111\n", shown[5]);
        assertEquals("gui 1366x768 guiScale 1\nbutton 0 at 528,128 \"" + SCALE + "2,25\u00d7\" 0.6666667\n", shown[6]);
        // Release applies 2.25: 1366/2.25 and 768/2.25 round up to 608x342, the button moves to
        // 608/2-155=149 and 342/6=57, and the native guiScale goes back to 0.
        assertEquals("gui 608x342 guiScale 0\nbutton 0 at 149,57 \"" + SCALE + "2,25\u00d7\" 0.6666667\n", shown[7]);
        assertEquals("2.25", saved(game));
        assertEquals("guiScale:0\n", new String(Files.readAllBytes(new File(game, "options.txt").toPath()), "UTF-8"));
    }

    @Test
    public void savedScaleIsQuantizedCappedOrRefusedAtStart() throws Exception
    {
        // A saved 2.3 starts as 2.25; 4 is capped at 3, the largest for 1366x768, giving 456x256
        // and the slider at its end.
        assertEquals("gui 608x342 guiScale 0\nbutton 0 at 149,57 \"" + SCALE + "2,25\u00d7\" 0.6666667\n",
            launch(game("2.3"), "video\n")[1]);
        assertEquals("gui 456x256 guiScale 0\nbutton 0 at 73,42 \"" + SCALE + "3,00\u00d7\" 1.0\n",
            launch(game("4"), "video\n")[1]);
        String[] invalid = launch(game("big"), "video\n");
        assertTrue(invalid[0], invalid[0].contains("[FZO GUI Scale] Invalid saved scale"));
        assertEquals("gui 456x256 guiScale 0\nbutton 0 at 73,42 \"GUI Scale: 0\" 0.0\n", invalid[1]);
    }

    @Test
    public void resetAndNativeOptionGoBackToStandardScale() throws Exception
    {
        File game = game("2.25");
        assertEquals("gui 456x256 guiScale 0\n", launch(game, "reset\n")[1]);
        assertEquals("0.0", saved(game));
        game = game("2.25");
        assertEquals("gui 1366x768 guiScale 1\n", launch(game, "option\n")[1]);
        assertEquals("0.0", saved(game));
    }

    @Test
    public void chatClickDividesByTheCustomScale() throws Exception
    {
        assertTrue(launch(game("2.25"), "chat 683 384\n")[1].contains("chat 304,171\n"));
        // Without a saved scale the automatic scale 3 gives 683/3=227 and 384/3=128.
        assertTrue(launch(game(null), "chat 683 384\n")[1].contains("chat 227,128\n"));
    }

    @Test
    public void clipBoxesUseEachAxisFactor() throws Exception
    {
        // At 2.25 the list box's 10,20 100x50 gives 22.5 and 112.5 where the result shows 22 and
        // 112.
        assertTrue(launch(game("2.25"), "draw 100 50\n")[1].contains("clip renderer 225,112 1141x656\nclip list 22,45 225x112\n"));
        // Standard scale 3: 100*3, 50*3, (456-100)*3 and (256-50)*3, and the list box's 10,20
        // 100x50 each times 3.
        assertTrue(launch(game(null), "draw 100 50\n")[1].contains("clip renderer 300,150 1068x618\nclip list 30,60 300x150\n"));
    }
}
