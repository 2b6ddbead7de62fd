package net.minecraft.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

import shedar.mods.ic2.nuclearcontrol.gui.controls.GuiHowlerAlarmListBox;

import unnamed.asv;
import unnamed.ast;
import unnamed.atc;
import unnamed.att;
import unnamed.aum;
import unnamed.aur;
import unnamed.auv;
import unnamed.avx;

/**
 * Stand-in for the game client: no window and no rendering. It reads commands from standard input
 * and prints what the game would show after each one.
 */
public class Minecraft
{
    public int c;
    public int d;
    public auv r;
    public ast y;

    public static void main(String[] args) throws Exception
    {
        Minecraft mc = new Minecraft();
        // Width and height come from the two arguments; the game's own main takes a user name and
        // session there and opens a window.
        mc.c = Integer.parseInt(args[0]);
        mc.d = Integer.parseInt(args[1]);
        mc.y = new ast(new File(System.getProperty("minecraft.applet.TargetDirectory", ".")));
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for(String line = in.readLine(); line != null; line = in.readLine())
        {
            String[] word = (line.trim() + " 0 0").split("\\s+");
            int x = Integer.parseInt(word[1]);
            int y = Integer.parseInt(word[2]);
            String shown = "";
            if(word[0].equals("window"))
            {
                mc.c = x;
                mc.d = y;
                if(mc.r != null)
                    mc.open(mc.r);
            }
            else if(word[0].equals("video"))
                mc.open(new auv());
            else if(mc.r != null && word[0].equals("press"))
                for(aur button : new ArrayList<aur>(mc.r.i))
                    button.c(mc, x, y);
            else if(mc.r != null && word[0].equals("drag"))
                for(aur button : new ArrayList<aur>(mc.r.i))
                    button.a(mc, x, y);
            else if(mc.r != null && word[0].equals("release"))
                for(aur button : new ArrayList<aur>(mc.r.i))
                    button.a(x, y);
            else if(word[0].equals("chat"))
            {
                att position = new atc(mc).a(x, y);
                shown = "chat " + position.a + "," + position.b + "\n";
            }
            else if(word[0].equals("draw"))
            {
                avx renderer = new avx(mc);
                renderer.a(0F, x, y);
                GuiHowlerAlarmListBox list = new GuiHowlerAlarmListBox(10, 20, 100, 50);
                list.a(mc, x, y);
                shown = "clip renderer " + renderer.clip + "\nclip list " + list.clip + "\n";
            }
            else if(word[0].equals("option"))
                mc.y.a(asv.GUI_SCALE, 1);
            else if(word[0].equals("reset"))
                mc.y.resetSettings();
            else
                shown = "unknown command: " + line + "\n";

            aum resolution = new aum(mc.y, mc.c, mc.d);
            out.print("gui " + resolution.a + "x" + resolution.b + " guiScale " + mc.y.ah + "\n" + shown);
            if(mc.r != null)
                for(aur button : mc.r.i)
                    out.print("button " + button.f + " at " + button.c + "," + button.d + " \"" + button.e + "\" " + button.k + "\n");
        }
    }

    private void open(auv screen)
    {
        aum resolution = new aum(y, c, d);
        r = screen;
        screen.a(this, resolution.a, resolution.b);
    }
}
