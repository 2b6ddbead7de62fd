/*
 * Keeps a fractional GUI scale in a properties file under the config directory and applies it
 * through static hooks that patched classes call. load reads the saved value once. resolution
 * rewrites a resolution object's scaled size fields and stores per-axis factors, which multiply
 * and divide use in place of integer scale arithmetic. videoInit swaps the video-settings scale
 * button for a ScaleSlider, and press, drag and release track the drag through a weak-keyed
 * SliderState map. On release the value is saved with persist and the screen is rebuilt. A
 * requested value of 0 means the standard integer setting applies.
 */
package fzo.scale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/** Runtime implementation for the FZO fractional GUI scale. */
public final class ScaleHooks
{
    /**
     * Set before the file is read, so a failed or rejected read is not retried; requested stays 0
     * unless a valid value was loaded or persisted.
     */
    private static boolean loaded;
    private static double requested;
    private static File config;
    /**
     * Weak keys let a slider and its state be collected once nothing else holds the slider.
     */
    private static final Map<Object, SliderState> SLIDERS = new WeakHashMap<Object, SliderState>();

    /**
     * Walks from the runtime class up through each superclass, so inherited fields are found; it
     * throws only after the hierarchy is exhausted.
     */
    private static Field field(Class<?> type, String name) throws Exception
    {
        for(Class<?> current = type; current != null; current = current.getSuperclass())
            try
            {
                Field value = current.getDeclaredField(name);
                value.setAccessible(true);
                return value;
            }
            catch(NoSuchFieldException ignored)
            {
            }

        throw new NoSuchFieldException(name);
    }

    private static Object get(Object instance, String name) throws Exception
    {
        return field(instance.getClass(), name).get(instance);
    }

    private static int integer(Object instance, String name) throws Exception
    {
        return field(instance.getClass(), name).getInt(instance);
    }

    private static void put(Object instance, String name, Object value) throws Exception
    {
        field(instance.getClass(), name).set(instance, value);
    }

    /**
     * Resolves the name through the reference object's class loader and initializes the class, so
     * classes visible only to that loader can be found.
     */
    private static Class<?> type(Object reference, String name) throws Exception
    {
        return Class.forName(name, true, reference.getClass().getClassLoader());
    }

    /**
     * Rounds to the nearest quarter: 1.3 gives rint(5.2)=5, so 1.25; 1.375 gives rint(5.5)=6
     * because rint breaks ties to even, so 1.5.
     */
    public static double quantize(double value)
    {
        return Math.rint(value * 4D) / 4D;
    }

    /** Largest quarter-step scale that keeps at least 320x240 scaled pixels, clamped to 1..16. */
    public static double maximum(int width, int height)
    {
        // For 1920x1080, min(6.0, 4.5)=4.5 and floor(18)/4 keeps 4.5. For 1366x768, min(4.27,
        // 3.2)=3.2 and floor(12.8)/4 gives 3.0. For 300x200, 0.9375 floors to 0.75 and is clamped
        // up to 1.
        double raw = Math.min(width / 320D, height / 240D);
        return Math.max(1D, Math.min(16D, Math.floor(raw * 4D) / 4D));
    }

    private static synchronized void load()
    {
        if(loaded)
            return;

        loaded = true;
        // The base directory comes from a system property and falls back to the working directory;
        // config is assigned even when no file exists, which persist relies on.
        File configDirectory = new File(System.getProperty("minecraft.applet.TargetDirectory", "."), "config");
        config = new File(configDirectory, "FZO-GuiScale.cfg");
        // With no saved file, requested stays 0, which selects the standard setting.
        if(!config.isFile())
            return;

        try
        {
            Properties properties = new Properties();
            InputStream input = new FileInputStream(config);
            try
            {
                properties.load(input);
            }
            finally
            {
                input.close();
            }

            // A missing key parses as 0. A NaN, infinite or out-of-range value returns and leaves
            // requested unchanged. A parse failure lands in the catch. A valid 2.6 is stored as
            // quantize(2.6)=2.5.
            double value = Double.parseDouble(properties.getProperty("scale", "0"));
            if(value != 0D && (Double.isNaN(value) || Double.isInfinite(value) || value < 1D || value > 16D))
                return;
            requested = value == 0D ? 0D : quantize(value);
        }
        catch(Exception exception)
        {
            System.err.println("[FZO GUI Scale] Invalid saved scale; using the original setting");
        }
    }

    public static double requested()
    {
        load();
        return requested;
    }

    /**
     * Writes a temporary sibling file and then moves it over the config, so a reader never sees a
     * half-written file. If an atomic move is refused, it falls back to a plain replacing move.
     * requested changes only after the move succeeds.
     */
    private static void persist(double value) throws IOException
    {
        // Ensures config is set before its parent directory is used.
        load();
        Properties properties = new Properties();
        // 0 is stored as "0.0", which load parses back to 0.
        properties.setProperty("scale", Double.toString(value));

        File directory = config.getParentFile();
        if(!directory.isDirectory() && !directory.mkdirs())
            throw new IOException("Cannot create scale configuration directory");

        Path temporary = new File(directory, "FZO-GuiScale.cfg.tmp").toPath();
        OutputStream output = Files.newOutputStream(temporary);
        try
        {
            properties.store(output, "FZO fractional GUI scale; 0 uses the standard Minecraft setting");
        }
        finally
        {
            output.close();
        }

        try
        {
            Files.move(temporary, config.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        }
        catch(AtomicMoveNotSupportedException exception)
        {
            Files.move(temporary, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        requested = value;
    }

    /** Removes the custom scale and restores standard option flow. */
    public static void reset()
    {
        // On failure only a message is logged, and requested keeps its previous value.
        try
        {
            persist(0D);
        }
        catch(IOException exception)
        {
            System.err.println("[FZO GUI Scale] Cannot save reset: " + exception.getMessage());
        }
    }

    /** Any deliberate native GUI-scale change selects the standard scale. */
    public static void nativeOption(Object option)
    {
        // Matches any enum constant by its name alone.
        if(option instanceof Enum<?> && ((Enum<?>)option).name().equals("GUI_SCALE"))
            reset();
    }

    /** Overrides the scaled resolution fields and records the per-axis scale factors. */
    public static void resolution(Object resolution, Object settings, int realWidth, int realHeight)
    {
        try
        {
            // Runs at the end of each resolution constructor, so every new resolution object gets
            // fresh flags and factors.
            load();
            put(resolution, "fzoCustom", Boolean.valueOf(requested != 0D));
            // A custom value is capped by what the real size allows. For example, 1366x768 with a
            // requested 1.75 stays 1.75 because the maximum is 3.0.
            double source = requested == 0D ? integer(resolution, "e") : Math.min(requested, maximum(realWidth, realHeight));
            if(requested != 0D)
            {
                // Continuing 1366x768 at 1.75: the width is ceil(780.57)=781 and the height is
                // ceil(438.86)=439. ceil keeps the scaled area covering the whole screen.
                int width = (int)Math.ceil(realWidth / source);
                int height = (int)Math.ceil(realHeight / source);
                put(resolution, "a", Integer.valueOf(width));
                put(resolution, "b", Integer.valueOf(height));
                put(resolution, "c", Double.valueOf(width));
                put(resolution, "d", Double.valueOf(height));
            }

            // When no custom value is set, these fields keep the constructor's values and only the
            // factors are added.
            double scaleWidth = ((Number)get(resolution, "c")).doubleValue();
            double scaleHeight = ((Number)get(resolution, "d")).doubleValue();
            // The real factor can differ slightly from the request: 1366/781 is about 1.749.
            put(resolution, "fzoScaleX", Double.valueOf(realWidth / scaleWidth));
            put(resolution, "fzoScaleY", Double.valueOf(realHeight / scaleHeight));
        }
        catch(Exception exception)
        {
            throw new IllegalStateException("Cannot apply GUI scale", exception);
        }
    }

    /**
     * Axis 0 reads the horizontal factor; any other axis reads the vertical one.
     */
    public static double factor(Object resolution, int axis)
    {
        try
        {
            return field(resolution.getClass(), axis == 0 ? "fzoScaleX" : "fzoScaleY").getDouble(resolution);
        }
        catch(Exception exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Used in place of an integer multiply. With a custom scale, 100 times 1.749 rounds to 175;
     * otherwise the original value*integerFactor is kept.
     */
    public static int multiply(int value, int integerFactor, Object resolution, int axis)
    {
        try
        {
            if(((Boolean)get(resolution, "fzoCustom")).booleanValue())
                return (int)Math.round(value * factor(resolution, axis));
            return value * integerFactor;
        }
        catch(Exception exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Maps a physical coordinate back to scaled units through the rounded physical span. With size
     * 781 and factor 1366/781, physical is 1366, so 683 gives 683*781/1366=390.5, truncated to
     * 390. The long product prevents int overflow.
     */
    public static int divide(int value, int integerFactor, Object resolution, int axis)
    {
        try
        {
            if(!((Boolean)get(resolution, "fzoCustom")).booleanValue())
                return value / integerFactor;
            int size = integer(resolution, axis == 0 ? "a" : "b");
            long physical = Math.round(size * factor(resolution, axis));
            return (int)((long)value * size / physical);
        }
        catch(Exception exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    public static void videoInit(Object videoScreen)
    {
        try
        {
            // Finds the option enum constant named GUI_SCALE and its id, then replaces the button
            // with that id in place, at the same position, with a ScaleSlider.
            Object mc = get(videoScreen, "f");
            Object settings = get(mc, "y");
            List<Object> buttons = (List<Object>)get(videoScreen, "i");
            int id = -1;
            Class<?> optionClass = type(videoScreen, "asv");
            Object guiScale = null;
            for(Object constant : optionClass.getEnumConstants())
                if(((Enum<?>)constant).name().equals("GUI_SCALE"))
                {
                    guiScale = constant;
                    id = ((Number)optionClass.getMethod("c").invoke(constant)).intValue();
                    break;
                }

            // Every failure here, including these, is rethrown wrapped as "Cannot create GUI scale
            // slider".
            if(id < 0)
                throw new IllegalStateException("GUI_SCALE missing");

            for(int index = 0; index < buttons.size(); ++index)
            {
                Object button = buttons.get(index);
                if(integer(button, "f") != id)
                    continue;

                double maximum = maximum(integer(mc, "c"), integer(mc, "d"));
                double value = requested();
                Object resolution = type(videoScreen, "aum").getConstructor(type(videoScreen, "ast"), Integer.TYPE, Integer.TYPE)
                    .newInstance(settings, Integer.valueOf(integer(mc, "c")), Integer.valueOf(integer(mc, "d")));
                // A saved custom value is shown clamped to the current maximum. Otherwise the
                // slider shows 0 when the settings field ah is 0, or field e of a freshly built
                // resolution.
                double displayed = value != 0D ? Math.min(value, maximum) : integer(settings, "ah") == 0 ? 0D : integer(resolution, "e");
                Object slider = type(videoScreen, "fzo.scale.ScaleSlider")
                    .getConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Float.TYPE)
                    .newInstance(Integer.valueOf(id), Integer.valueOf(integer(button, "c")), Integer.valueOf(integer(button, "d")), Float.valueOf(position(displayed, maximum)));

                // Registered before the label is set, so later preview calls can find this
                // slider's state.
                SLIDERS.put(slider, new SliderState(videoScreen, mc, displayed, maximum));
                // Without a custom value, the original button's text is kept.
                put(slider, "e", requested() == 0D ? get(button, "e") : label(displayed));
                buttons.set(index, slider);
                return;
            }

            throw new IllegalStateException("GUI scale button missing");
        }
        catch(Exception exception)
        {
            throw new IllegalStateException("Cannot create GUI scale slider", exception);
        }
    }

    public static float position(double displayed, double maximum)
    {
        // One slot for 0 plus each quarter step from 1 to maximum. With maximum 3.0, steps is 9,
        // so displayed 1.5 gives (2+1)/9=0.333, 3.0 gives 1 and 0 gives 0.
        int steps = (int)Math.round((maximum - 1D) * 4D) + 1;
        return displayed == 0D ? 0F : (float)(((displayed - 1D) * 4D + 1D) / steps);
    }

    public static double value(float position, double maximum)
    {
        // The inverse of position. With maximum 3.0, position 0.333 gives step 3 and so 1.5, while
        // 0.05 rounds to step 0, meaning the standard setting. The step is clamped to 0..steps.
        int steps = (int)Math.round((maximum - 1D) * 4D) + 1;
        int step = Math.max(0, Math.min(steps, Math.round(position * steps)));
        return step == 0 ? 0D : 1D + (step - 1) * 0.25D;
    }

    private static String label(double displayed)
    {
        if(displayed == 0D)
            return "\u041c\u0430\u0441\u0448\u0442\u0430\u0431: \u0410\u0432\u0442\u043e";
        // Formatted with the ru-RU locale, so a decimal comma is used, for example 1,50.
        return String.format(new Locale("ru", "RU"), "\u041c\u0430\u0441\u0448\u0442\u0430\u0431: %.2f\u00d7", Double.valueOf(displayed));
    }

    /**
     * Maps the cursor across the slider width, less 4 pixels at each end, to 0..1 and snaps it to
     * a quarter step. The snapped position is written back so the knob sits on the step. With
     * c=100 and a=200, cursor 168 gives 64/192=0.333.
     */
    private static void preview(Object button, int cursorX) throws Exception
    {
        SliderState state = SLIDERS.get(button);
        if(state == null)
            return;

        int left = integer(button, "c") + 4;
        int drawableWidth = integer(button, "a") - 8;
        float position = Math.max(0F, Math.min(1F, (float)(cursorX - left) / drawableWidth));
        state.pending = value(position, state.max);
        put(button, "k", Float.valueOf(position(state.pending, state.max)));
        put(button, "e", label(state.pending));
    }

    public static boolean press(Object button, Object mc, int cursorX, int cursorY)
    {
        try
        {
            SliderState state = SLIDERS.get(button);
            // Accepted only for a registered slider with fields g and h true and the cursor inside
            // [c, c+a) by [d, d+b); otherwise false is returned.
            if(state == null || !((Boolean)get(button, "g")).booleanValue() || !((Boolean)get(button, "h")).booleanValue()
                || cursorX < integer(button, "c") || cursorX >= integer(button, "c") + integer(button, "a")
                || cursorY < integer(button, "d") || cursorY >= integer(button, "d") + integer(button, "b"))
                return false;

            state.dragging = true;
            preview(button, cursorX);
            return true;
        }
        catch(Exception exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    public static void drag(Object button, Object mc, int cursorX, int cursorY)
    {
        try
        {
            SliderState state = SLIDERS.get(button);
            // Cursor movement only changes the value while a press on this slider is in progress.
            if(state != null && state.dragging)
                preview(button, cursorX);
        }
        catch(Exception exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    public static void release(Object button, int cursorX, int cursorY)
    {
        SliderState state = SLIDERS.get(button);
        if(state == null || !state.dragging)
            return;

        // Cleared before anything that can fail, so an error cannot leave the slider stuck in the
        // dragging state.
        state.dragging = false;
        try
        {
            preview(button, cursorX);
            Object active = state.screen.get();
            // Saves and applies only while the screen that made the slider is still alive and
            // equals mc field r; otherwise the dragged value is discarded.
            if(active == null || get(state.mc, "r") != active)
                return;

            persist(state.pending);
            Object settings = get(state.mc, "y");
            // After saving, settings field ah is set to 0, method b is called on settings, and the
            // screen's a method is re-run with the new resolution's size fields so it rebuilds at
            // the new scale.
            put(settings, "ah", Integer.valueOf(0));
            settings.getClass().getMethod("b").invoke(settings);
            Object resolution = type(active, "aum").getConstructor(type(active, "ast"), Integer.TYPE, Integer.TYPE)
                .newInstance(settings, Integer.valueOf(integer(state.mc, "c")), Integer.valueOf(integer(state.mc, "d")));
            active.getClass().getMethod("a", type(active, "net.minecraft.client.Minecraft"), Integer.TYPE, Integer.TYPE)
                .invoke(active, state.mc, Integer.valueOf(integer(resolution, "a")), Integer.valueOf(integer(resolution, "b")));
        }
        catch(Exception exception)
        {
            // Failures are only logged, so a value may be saved without being applied.
            System.err.println("[FZO GUI Scale] Cannot save/apply scale: " + exception);
        }
    }

    /**
     * The screen is held weakly so the state does not keep the screen alive. pending is the latest
     * snapped value and max is the cap computed when the slider was created.
     */
    private static final class SliderState
    {
        WeakReference<Object> screen;
        Object mc;
        double pending;
        double max;
        boolean dragging;

        SliderState(Object screen, Object mc, double pending, double max)
        {
            this.screen = new WeakReference<Object>(screen);
            this.mc = mc;
            this.pending = pending;
            this.max = max;
        }
    }
}
