package unnamed;

/** Stand-in for the chat position that a click hits, in GUI pixels. */
public class att
{
    public final int a;
    public final int b;

    public att(int x, int y)
    {
        a = x;
        b = y;
    }
}
