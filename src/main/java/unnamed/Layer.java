/*
 * Base for the map layers that MapLoader reads from a map stream and then paints, updates and
 * resets in array order.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
    public byte layerType;
    public static int originX = 0;
    public static int originY = 0;

    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void load(DataInputStream dis);

    public abstract void reset();
}
