/*
 * Stand-in for the phone display of the host, used only to run the MIDlet in MicroEmulator 2.0.4;
 * it is built with the tests and is not part of the MIDlet's jar.
 * MicroEmulator's Graphics.drawRGB writes straight into the image: it ignores translate and clip,
 * does not blend alpha and throws for any pixel off the image. A phone clips, so this device hands
 * out graphics whose drawRGB draws an ARGB image through AWT, where clip, translate and alpha apply.
 */
package phone;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class PhoneDevice extends J2SEDevice {

	private DeviceDisplay display;

	public DeviceDisplay getDeviceDisplay() {
		if (display == null) {
			display = new PhoneDisplay(getEmulatorContext());
		}
		return display;
	}

	/** J2SEDeviceDisplay, with PhoneGraphics for the screen and for mutable images. */
	static class PhoneDisplay extends J2SEDeviceDisplay {

		PhoneDisplay(EmulatorContext context) {
			super(context);
		}

		/** As J2SEDeviceDisplay.paintDisplayable, with PhoneGraphics. */
		public void paintDisplayable(java.awt.Graphics g, int x, int y, int width, int height) {
			MIDletAccess ma = MIDletBridge.getMIDletAccess();
			DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
			Displayable current = da == null ? null : da.getCurrent();
			if (current == null) {
				return;
			}
			g.setColor(new java.awt.Color(getForegroundColor().getRGB()));
			Shape oldClip = g.getClip();
			Rectangle full = getDisplayRectangle();
			Rectangle paintable = getDisplayPaintable();
			boolean shift = !(current instanceof Canvas)
					|| current.getWidth() != full.width || current.getHeight() != full.height;
			if (shift) {
				g.translate(paintable.x, paintable.y);
			}
			g.setClip(x, y, width, height);
			Font oldFont = g.getFont();
			da.paint(new PhoneGraphics((Graphics2D) g, getDisplayImage()));
			g.setFont(oldFont);
			if (shift) {
				g.translate(-paintable.x, -paintable.y);
			}
			g.setClip(oldClip);
		}

		/** As J2SEDeviceDisplay.createImage(int, int), with PhoneGraphics. */
		public Image createImage(int width, int height) {
			if (width <= 0 || height <= 0) {
				throw new IllegalArgumentException();
			}
			return new J2SEMutableImage(width, height) {
				public Graphics getGraphics() {
					Graphics2D g = (Graphics2D) getImage().getGraphics();
					g.setClip(0, 0, getWidth(), getHeight());
					PhoneGraphics pg = new PhoneGraphics(g, this);
					pg.setColor(0);
					return pg;
				}
			};
		}
	}

	/** J2SEDisplayGraphics whose drawRGB goes through AWT, so clip, translate and alpha apply. */
	static class PhoneGraphics extends J2SEDisplayGraphics {

		PhoneGraphics(Graphics2D g, MutableImage image) {
			super(g, image);
		}

		public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
				boolean processAlpha) {
			if (rgbData == null) {
				throw new NullPointerException();
			}
			if (width <= 0 || height <= 0) {
				return;
			}
			BufferedImage img = new BufferedImage(width, height,
					processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, width, height, rgbData, offset, scanlength);
			getGraphics().drawImage(img, x, y, null);
		}
	}
}
