/*
 * Shows scrolling full-screen text. The constructor splits the text into lines and makes the page
 * current. paint draws a title bar with a position marker, the lines from scrollIndex, and a
 * footer label. Key codes -1 and -2 move one line back or forward, and -7 passes commandId to the
 * MenuController's showMenu. paint also recomputes maxScroll, so the forward limit comes from the
 * last paint.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class TextViewer extends FullCanvas {

	private int scrollIndex;
	private int maxScroll;
	private Vector lines;
	private String title;
	private Display display;
	private String footer;
	private MenuController listener;
	/**
	 * Menu id given back to showMenu on leaving, e.g. 5 to return to Options.
	 */
	private byte commandId;

	public TextViewer (MIDlet midlet, String title, String text, String footer, MenuController listener, byte commandId) {
		display = Display.getDisplay(midlet);
		scrollIndex = 0;
		maxScroll = 0;
		this.title = title;
		this.footer = footer;
		lines = new Vector();
		// The whole text starts as one element, which wrapLines splits in place.
		lines.addElement(text);
		wrapLines();
		this.listener = listener;
		this.commandId = commandId;
		display.setCurrent(this);
		this.repaint();
		this.serviceRepaints();
	}

	public void keyPressed(int keyCode) {
		if (keyCode == -1) {
			if (scrollIndex > 0) {
				scrollIndex--;
			}
			this.repaint();
			this.serviceRepaints();
		} else if (keyCode == -2) {
			// maxScroll is zero or less when every line fits, which blocks forward scrolling.
			if (scrollIndex < maxScroll) {
				scrollIndex++;
			}
			this.repaint();
			this.serviceRepaints();
		} else if (keyCode == -7) {
			listener.showMenu(commandId);
		}
	}

	public void paint(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		int headerHeight = g.getFont().getHeight();
		g.setColor(50, 50, 100);
		g.fillRect(0, 0, getWidth(), headerHeight);
		g.setColor(255, 255, 255);
		g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int lineHeight = g.getFont().getHeight();
		g.setColor(220, 255, 255);
		// Percent of lines reached by the last visible row, at scroll 0 and at scrollIndex. With
		// 10 visible rows, 41 lines and scrollIndex 5, line1 = 9*100/40 = 22 and line2 = 14*100/40
		// = 35, shown as (35-22)*100/78 = 16%.
		Integer line1 = new Integer((0 + ((getHeight() - headerHeight - lineHeight) / lineHeight - 1)) * 100 / ((lines.size() < 2 ? 1 : lines.size() - 1)));
		Integer line2 = new Integer((scrollIndex + ((getHeight() - headerHeight - lineHeight) / lineHeight - 1)) * 100 / (lines.size() < 2 ? 1 : lines.size() - 1));
		String percentage;
		// Blank when all lines fit, TOP at the start, END once the last line is visible.
		if (scrollIndex == 0 && line2.intValue() >= 100) {
			percentage = "";
		}
		else if (scrollIndex == 0) {
			percentage = "TOP";
		}
		else if (line2.intValue() >= 100) {
			percentage = "END";
		}
		else {
			percentage = new StringBuffer().append(((line2.intValue() - line1.intValue()) * 100) / (100 - line1.intValue())).append("%").toString();
		}
		g.drawString(percentage, getWidth(), headerHeight, Graphics.RIGHT | Graphics.BOTTOM);
		g.setColor(235, 235, 255);
		g.fillRect(0, headerHeight, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		// The body clip leaves out the header and the footer row.
		g.setClip(0, headerHeight, getWidth(), getHeight() - headerHeight - lineHeight);
		for (int y = 0; y * lineHeight < g.getClipHeight(); y++) {
			int lineIndex = scrollIndex + y;
			if (lineIndex < lines.size()) {
				g.drawString((String) lines.elementAt(lineIndex), 0, (y * lineHeight) + headerHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, getHeight() - lineHeight, getWidth(), getHeight());
		g.setColor(50, 50, 100);
		g.fillRect(0, getHeight() - lineHeight, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		g.drawString(footer, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
		// Index of the last start row that still fills the screen; keyPressed stops scrollIndex
		// there.
		maxScroll = lines.size() - ((getHeight() - headerHeight - lineHeight) / lineHeight);
	}

	public void hideNotify() {
	}

	public void showNotify() {
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * The first pass cuts each element at its first newline and inserts the rest after it, so the
	 * loop reaches that part and cuts it again. The second pass trims each line and breaks it
	 * before the first word that pushes it past the screen width. The overflow goes into a new
	 * element for the next iteration; a single word wider than the screen is never split.
	 */
	private void wrapLines() {
		Font stringFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int i = 0; i < lines.size(); i++) {
			String str = (String) lines.elementAt(i);
			int newlineLoc = -1;
			if ((newlineLoc = str.indexOf("\n")) != -1) {
				lines.insertElementAt(str.substring(newlineLoc + 1), i + 1);
				lines.setElementAt(str.substring(0, newlineLoc), i);
			}
		}
		for (int i = 0; i < lines.size(); i++) {
			String str = (String) lines.elementAt(i);
			str = str.trim();
			lines.setElementAt(str, i);
			// The trailing space lets the last word be measured against the width too.
			str = str.concat(" ");
			int lastSpaceLoc = 0;
			for (int searchStart = 0; (lastSpaceLoc = str.indexOf(" ", searchStart)) != -1; searchStart = lastSpaceLoc + 1) {
				if (stringFont.stringWidth(str.substring(0, lastSpaceLoc)) > getWidth() && searchStart != 0) {
					lines.insertElementAt(str.substring(searchStart) , i + 1);
					lines.setElementAt(str.substring(0, searchStart - 1), i);
					break;
				}
			}
		}
	}
}
