/*
 * Runs the opening sequence: a loading phase polls progress until it reaches 100, then a start
 * screen of logo and wrapped intro text scrolls upward, then two image splashes play before the
 * menu is shown. run() is a tick that moves the state field along and repaints when needsRepaint
 * is set; paint() draws whichever state is current. showNotify starts the tick chain and
 * hideNotify ends it by clearing thread. keyPressed skips splashes or quits during loading.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroCanvas extends FullCanvas implements Runnable
{
	public static final int WHITE = 0xFFFFFF;
	public static final int BLACK = 0x000000;
	private Display display;
	private main game;
	private Thread thread;
	private long startTime = System.currentTimeMillis();
	public static byte lineHeight = 10;
	/**
	 * The start screen wraps intro text at charsPerLine - 4, so 21 characters per line.
	 */
	public static byte charsPerLine = 25;
	
	public static int lastProgress = -1;
	/**
	 * Polled by run() during loading: a change triggers a repaint, and 100 seen on two ticks in a
	 * row moves on to the start screen.
	 */
	public static int progress = 0;

	/**
	 * Indexed by the state constants 0 to 2, so each screen picks its own image.
	 */
	private Image [] images = new Image[3];
	public byte state = STATE_LOADING;
	private int textOffset = 0;
	private int startOffset = 0;
	private int textY = 0;
	/**
	 * Ticks left on the current timed screen; run() decrements it once per tick and reloads it
	 * with 240.
	 */
	private int countdown;
	private final int countdownMax = 240;
	public static final byte STATE_START = 0;
	private static final byte STATE_SPLASH1 = 1;
	private static final byte STATE_SPLASH2 = 2;
	private static final byte STATE_LOADING = 3;
	private boolean needsRepaint = false;
	/**
	 * Line count from the latest start-screen paint; the next paint shifts the drawing up by as
	 * much as ten pixels per line as countdown falls.
	 */
	public static int scrollOffset = 0;
	
	public IntroCanvas(main game)
	{
		this.game = game;
		display = Display.getDisplay(game);
	
		// A failed load leaves that image and every later one null.
		try
		{
			images [STATE_START] = Image.createImage("/intro_publisher.png");
			images [STATE_SPLASH1] = Image.createImage("/intro_handheld.png");
			images [STATE_SPLASH2] = Image.createImage("/hp_logo.png");
		}
		catch(IOException e){}

		repaint();
		serviceRepaints();
	}
	
	public void keyPressed(int keyCode)
	{
		needsRepaint = true;
		// The start screen ignores keys; on the first splash a key jumps to the second without
		// resetting countdown, and on the second it opens the menu.
		switch(state)
		{
			case STATE_SPLASH1:
				state = STATE_SPLASH2;
				break;

			case STATE_SPLASH2:
				game.menuCanvas.showMenu((byte) 0);
				break;
			
			case STATE_LOADING:
				// left soft key or end key quits while loading
				if (keyCode == -6 || keyCode == -11)
				{
					game.notifyDestroyed();
				}
				break;						
		}
	}
	
	// draws one line of wrapped text, returns the offset of the next line or -1 at the end
	private int drawWrappedText(Graphics g, String s, int x, int y, int anchor, int offset, int length)
	{
		int strIndex = offset;
		String str = s.substring(strIndex);
		int wordIndex = -1;
		int strLength = str.length();

		// When the rest fits, this is the last line: one leading space is dropped and -1 ends the
		// caller's loop.
		if (strLength < length)
		{
			if (str.startsWith(" "))
			{
				str = str.substring(1,strLength);
			}
			g.drawString(str, x, y, anchor);
			return -1;
		}
		
		wordIndex = 0;

		// The cut ends at a space sitting exactly at index length, or just past the last space
		// before length. Example, length 5: "ab cd ef gh" cuts at 5 giving "ab cd"; the next call
		// sees " ef gh", cuts at 4 and draws "ef ".
		while (wordIndex < length)
		{
			strIndex = wordIndex+1;
			wordIndex = str.indexOf(' ', wordIndex+1);
			// When the first space is past length or missing, the cut is one character, so a long
			// word is drawn one character per line.
			if (wordIndex > (length) || wordIndex == -1)
			{
				wordIndex = strIndex;
				break;
			}
		}

		String sub = str.substring(0, wordIndex);

		if (sub.startsWith(" "))
		{
			sub = sub.substring(1, wordIndex);
		}

		g.drawString(sub, x, y, anchor);
		
		// The cut is relative to str, so offset is added to give the position in s for the next
		// call.
		return wordIndex + offset;
	}

	public void paint(Graphics g)
	{
		if (state == STATE_START)
		{
			g.setClip(0, 0, getWidth(), getHeight());		
			g.setColor(WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			// translate if needed
			if ( scrollOffset != 0 )
			{
				// Example: 12 lines with countdown 120 shifts up 12*10*120/240 = 60 pixels.
				g.translate(0, -(scrollOffset*10)*(countdownMax-countdown)/countdownMax);
			}
			
			g.drawImage(images[state], getWidth()/2, 0, g.TOP | g.HCENTER);
			g.setColor(0x0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			
			int y = images[state].getHeight()+2;
			// Reset so the loop below recounts the lines for the next frame's scroll.
			scrollOffset = 0;
			textOffset = 0;
			
			// print text on screen and activate scrolling if need be
			while (true)
			{
				textOffset = drawWrappedText(g, TextData.introText, getWidth()/2,
					y, g.TOP | g.HCENTER, textOffset, charsPerLine -4);
				
				scrollOffset++;
				
				if (textOffset == -1)
				{
					break;
				}
				
				y += 10;
			}
			return;
		}
		switch (state)
		{
			// not reached: the start screen is drawn above
			case STATE_START:
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				int logoCenterY = getHeight()*3/16;
				int halfLogoHeight = images[state].getHeight() >> 1;
				// The first line is drawn after adding lineHeight, so it lands at logo bottom - 9
				// + 10, one pixel below the logo.
				int textTop = halfLogoHeight - 9;
				g.drawImage(images[state],
					(getWidth() >> 1) - (images[state].getWidth() >> 1),
					logoCenterY - halfLogoHeight,
					g.TOP | g.LEFT);
				g.setColor(BLACK);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				textY = logoCenterY + textTop;
				textOffset = startOffset;
				while (textY < getHeight() - lineHeight - 2)
				{
					textY += lineHeight;
					if (textOffset >= 0)
					{
						textOffset = drawWrappedText(g,
							"Harry Potter: Find Scabbers (c) Example Media Group HARRY POTTER (c) 2004 Example Media Grp. Harry Potter Publishing Rights (c) A.N. Harry Potter characters, names and related indica are trademarks of and (c) Example Media Grp. All Rights Reserved.",
							getWidth() >> 1, textY, g.TOP | g.HCENTER, textOffset, charsPerLine);
					}
				}
				break;

			case STATE_SPLASH1:
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				// Clip limits drawing to the image's centered rectangle.
				g.setClip(getWidth()/2-images[state].getWidth()/2, getHeight()/2-images[state].getHeight()/2, images[state].getWidth(), images[state].getHeight());
				g.drawImage(images[state],
					getWidth()/2-images[state].getWidth()/2,
					getHeight()/2-images[state].getHeight()/2,
					g.TOP | g.LEFT);
				break;
	
			case STATE_SPLASH2:
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(BLACK);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setClip(getWidth()/2-images[state].getWidth()/2, getHeight()/2-images[state].getHeight()/2, images[state].getWidth(), images[state].getHeight());
				g.drawImage(images[state],
					getWidth()/2-images[state].getWidth()/2,
					getHeight()/2-images[state].getHeight()/2,
					g.TOP | g.LEFT);
				break;
		}
	}

    public void showNotify()
    {
        // The new thread runs only the first tick; each tick then queues the next through
        // callSerially.
        thread = new Thread(this);
        thread.start();
		
		startTime = System.currentTimeMillis();
    }

    public void hideNotify()
    {
        // With thread null, run() returns before rescheduling, ending the tick chain.
        thread = null;
		System.gc();
    }

    public void run()
    {
		// This runs before the thread check and requests a start-screen repaint every 15 ticks.
		if (state == STATE_START && countdown % 15 == 0)
		{
			repaint();
		}
		
		if (thread == null) return;
		
		switch (state)
		{
			case STATE_START:
				//gradually scroll from top of screen
				countdown--;
				if (countdown < 0)
				{
					// paint() leaves textOffset at -1 after drawing all the text, so one full
					// countdown hands over to the first splash, with countdown already reloaded
					// for it.
					startOffset = textOffset;
					countdown = countdownMax;
					needsRepaint = true;
					
					if (textOffset == -1)
					{
						state = STATE_SPLASH1;
					}
				}
				break;
			
			case STATE_SPLASH1:
				//wait for input but cycle delay too
				countdown--;
				if (countdown < 0)
				{
					countdown = 240;
					state = STATE_SPLASH2;
					needsRepaint = true;
				}
				break;
				
			case STATE_SPLASH2:
				//wait for input but cycle delay too
				countdown--;
				if (countdown < 0)
				{
					game.menuCanvas.showMenu((byte) 0);
				}
				break;
			
			case STATE_LOADING:
				if (lastProgress != progress)
				{
					lastProgress = progress;
					needsRepaint = true;
				}
				else if (progress == 100)
				{
					needsRepaint = true;
					state = STATE_START;
					countdown = countdownMax;
				}
		}
		if (needsRepaint) {
			needsRepaint = false;
			repaint();
			serviceRepaints();
		}
		// Queues the next tick to run after pending repaints.
		display.callSerially(this);
    }
}
