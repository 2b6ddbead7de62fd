/*
 * Checks both sides of the transformer's name check: a listed name such as aum with bytes other
 * than the recorded ones makes it throw IllegalStateException naming the digest of the bytes
 * received, while an unlisted name gets back the very array passed in, as assertSame requires.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GuiScaleTransformerTest
{
    @Test
    public void refusesListedClassWithOtherBytesNamingTheirDigest()
    {
        try
        {
            new GuiScaleTransformer().transform("aum", "abc".getBytes());
            fail("other bytes were patched");
        }
        catch(IllegalStateException exception)
        {
            assertTrue(exception.getMessage(),
                exception.getMessage().contains("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
        }
    }

    @Test
    public void passesUnlistedClassThroughUntouched()
    {
        byte[] bytes = "abc".getBytes();
        assertSame(bytes, new GuiScaleTransformer().transform("aun", bytes));
    }
}
