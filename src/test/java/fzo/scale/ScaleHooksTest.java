/*
 * Pins ScaleHooks' arithmetic: snapping a scale to its step, the largest scale a display allows,
 * and converting between a scale and a slider position from 0 to 1, where position 0 stands for
 * the standard scale.
 */
package fzo.scale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaleHooksTest
{
    @Test
    public void quantizeRoundsHalvesToEven()
    {
        assertEquals(1.0D, ScaleHooks.quantize(1.125D), 0D);
        assertEquals(1.5D, ScaleHooks.quantize(1.375D), 0D);
    }

    @Test
    public void maximumKeeps320x240AndClampsTo1Through16()
    {
        assertEquals(16D, ScaleHooks.maximum(7680, 4320), 0D);
        // 768/240 is 3.2, which limits 1366x768 to 3; 200x100, below 320x240, still gets 1.
        assertEquals(3D, ScaleHooks.maximum(1366, 768), 0D);
        assertEquals(1D, ScaleHooks.maximum(200, 100), 0D);
    }

    @Test
    public void slotZeroIsStandardAndPositionsClamp()
    {
        assertEquals(0F, ScaleHooks.position(0D, 3D), 0F);
        assertEquals(6F / 9F, ScaleHooks.position(2.25D, 3D), 1e-6F);
        assertEquals(0D, ScaleHooks.value(0.05F, 3D), 0D);
        assertEquals(2.25D, ScaleHooks.value(6F / 9F, 3D), 0D);
        assertEquals(0D, ScaleHooks.value(-1F, 3D), 0D);
        assertEquals(3D, ScaleHooks.value(2F, 3D), 0D);
    }
}
