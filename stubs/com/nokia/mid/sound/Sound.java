package com.nokia.mid.sound;

/**
 * Stand-in for the phone vendor's tone player, which no package registry serves. It holds only
 * what SoundManager calls and plays nothing: a clip is over as soon as play returns.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;

	public Sound(int freq, long duration) {
	}

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public static int[] getSupportedFormats() {
		return new int[] {FORMAT_TONE};
	}

	public void init(byte[] data, int type) {
	}

	public void play(int loops) {
	}

	public void stop() {
	}

	public void release() {
	}

	/**
	 * 0 would mean playing; nothing ever plays here, so this is 1, stopped.
	 */
	public int getState() {
		return 1;
	}
}
