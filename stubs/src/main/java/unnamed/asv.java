package unnamed;

/** Stand-in for the game's options enum: only the GUI scale option. */
public enum asv
{
    GUI_SCALE;

    public int c()
    {
        return ordinal();
    }
}
