/**
 * Text that the intro scrolls under the publisher logo.
 */
public class TextData {
	public static final String introText = "(c) Example Media Group (c) 2004 Example Media Grp. Publishing Rights (c) A.N. Characters, names and related indica are trademarks of and (c) Example Media Grp. All Rights Reserved.";
}
