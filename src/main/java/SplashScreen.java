import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas implements Runnable {
	private Display display;
	private main midlet;
	private Thread thread;
	private long startTime = System.currentTimeMillis();
	/**
	 * lineHeight is the pixel step between text rows; maxWidth is the character count handed to
	 * drawWrappedText per line.
	 */
	public static byte lineHeight = 10;
	public static byte maxWidth = 25;
	/**
	 * progress is written from outside; run() repaints whenever it differs from lastProgress.
	 */
	public static int lastProgress = -1;
	public static int progress = 0;
	/**
	 * Indexed by state 0 to 2; if loading throws, the images not yet loaded stay null.
	 */
	private Image[] images = new Image[3];
	public byte state = 3;
	/**
	 * textOffset is where drawing stopped on the last paint; savedOffset is where the current page
	 * starts, copied from textOffset when run() turns the page.
	 */
	private int textOffset = 0;
	private int savedOffset = 0;
	private int lineY = 0;
	private int frameCounter;
	/**
	 * Number of run() calls each page or image stays up.
	 */
	private final int frameDelay = 240;
	private boolean repaintNeeded = false;

	public SplashScreen (main m) {
		midlet = m;
		display = Display.getDisplay(midlet);
		try {
			images[0] = Image.createImage("/intro_publisher.png");
			images[1] = Image.createImage("/intro_handheld.png");
			images[2] = Image.createImage("/hp_logo.png");
		} catch (IOException ioe) { }
		this.repaint();
		this.serviceRepaints();
	}

	public void keyPressed(int keyCode) {
		repaintNeeded = true;
		switch (state) {
			case 1:
				state = 2;
				break;
			case 2:
				midlet.menuCanvas.showMenu((byte) 0);
				break;
			case 3:
				// In state 3 only key codes -6 and -11 act, ending the MIDlet; any other key is
				// ignored.
				if (keyCode == -6 || keyCode == -11) midlet.notifyDestroyed();
			default:
				break;
		}
	}

	// Handle text wrapping for the SplashScreen state.
	private int drawWrappedText (Graphics g, String creditsString, int x, int y, int anchor, int textPosition, int lineLength) {
		int iEnd = -1;
		creditsString = creditsString.substring(textPosition);
		int creditsStringLength = creditsString.length();
		if (creditsStringLength < lineLength) {
			if (creditsString.startsWith(" ")) creditsString = creditsString.substring(1, creditsStringLength);
			g.drawString(creditsString, x, y, anchor);
			return iEnd;
		}
		int iBegin = 0;
		int i = 0;
		while (i < lineLength) {
			i++;
			iBegin = i;
			i = creditsString.indexOf(' ', iBegin);
			if (i > lineLength || i == -1) {
				i = iBegin;
				break;
			}
		}
		creditsString = creditsString.substring(0, i);
		if (creditsString.startsWith(" ")) creditsString = creditsString.substring(1, i);
		g.drawString(creditsString, x, y, anchor);
		return textPosition + i;
	}

	public void paint(Graphics g) {
		switch (state) {
			case 0:
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
				// The image is centred on 3/16 of the height, e.g. y 48 on a 256-pixel screen;
				// text starts 9 pixels above its bottom edge, then moves down one lineHeight
				// before the first row.
				int startY = getHeight() * 3 / 16;
				int halfImageHeight = images[state].getHeight() >> 1;
				int textAnchorPoint = halfImageHeight - 9 + startY;
				g.drawImage(images[state], (getWidth() >> 1) - (images[state].getWidth() >> 1), startY - halfImageHeight, Graphics.LEFT | Graphics.TOP);
				g.setColor(0x000000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				lineY = textAnchorPoint;
				textOffset = savedOffset;
				while (lineY < getHeight() - lineHeight - 2) {
					lineY = lineY + lineHeight;
					// After a line returns -1, the rows below it stay blank.
					if (textOffset >= 0) {
						textOffset = drawWrappedText (g, "Harry Potter: Find Scabbers (c) Sample Media Group HARRY POTTER (c) 2004 Sample Media Group Harry Potter Publishing Rights (c) T.N.W. Harry Potter characters, names and related indica are trademarks of and (c) Sample Media Group All Rights Reserved.", getWidth() >> 1, lineY, Graphics.TOP | Graphics.HCENTER, textOffset, maxWidth);
					}
				}
				break;
			case 1:
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setClip(getWidth() / 2 - images[state].getWidth() / 2, getHeight() / 2 - images[state].getHeight() / 2, images[state].getWidth(), images[state].getHeight());
				g.drawImage(images[state], getWidth() / 2 - images[state].getWidth() / 2, getHeight() / 2 - images[state].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0x000000);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setClip(getWidth() / 2 - images[state].getWidth() / 2, getHeight() / 2 - images[state].getHeight() / 2, images[state].getWidth(), images[state].getHeight());
				g.drawImage(images[state], getWidth() / 2 - images[state].getWidth() / 2, getHeight() / 2 - images[state].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
				break;
		}
	}

	/**
	 * The thread only makes the first run() call; later calls come through callSerially.
	 */
	public void showNotify() {
		thread = new Thread(this);
		thread.start();
		startTime = System.currentTimeMillis();
	}

	public void hideNotify() {
		// Clearing thread makes the next run() return without rescheduling, which stops the chain.
		if (display.getCurrent() == this) midlet.notifyDestroyed();
		thread = null;
		System.gc();
	}

	public void run() {
		if (thread == null) return;
		switch (state) {
			case 0:
				// On each expiry the page turns by saving the end offset; if the page just shown
				// ended the text (-1), the state moves to 1.
				if (--frameCounter < 0) {
					savedOffset = textOffset;
					frameCounter = frameDelay;
					repaintNeeded = true;
					if (textOffset == -1) state = 1;
				}
				break;
			case 1:
				if (--frameCounter < 0) {
					frameCounter = frameDelay;
					state = 2;
					repaintNeeded = true;
				}
				break;
			case 2:
				if (--frameCounter < 0) {
					// frameCounter is not reset, so this repeats until hideNotify clears thread
					// after the menu replaces this canvas.
					midlet.menuCanvas.showMenu((byte) 0);
				}
				break;
			case 3:
				if (lastProgress != progress) {
					lastProgress = progress;
					repaintNeeded = true;
				}
				else if (progress == 100) {
					repaintNeeded = true;
					state = 0;
					frameCounter = frameDelay;
				}
				break;
		}

		if (repaintNeeded) {
			repaintNeeded = false;
			this.repaint();
			this.serviceRepaints();
		}
		display.callSerially(this);
	}
}
