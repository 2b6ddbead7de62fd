package unnamed;

/** Stand-in for the game's scaled resolution. */
public class aum
{
    public int a;
    public int b;
    public double c;
    public double d;
    public int e;

    public aum(ast settings, int displayWidth, int displayHeight)
    {
        e = 1;
        // Unlike the game's class, this stub never lowers an odd scale by one when the Unicode
        // font is forced.
        while((settings.ah == 0 || e < settings.ah) && displayWidth / (e + 1) >= 320 && displayHeight / (e + 1) >= 240)
            ++e;
        c = (double)displayWidth / e;
        d = (double)displayHeight / e;
        a = (int)Math.ceil(c);
        b = (int)Math.ceil(d);
    }

    public int e()
    {
        return e;
    }
}
