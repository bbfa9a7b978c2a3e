/*
 * Runs the game's menus as a state machine keyed by a byte menu id. showMenu builds the List or
 * TextViewer for an id and stores the id in menuId. commandAction, registered on every List it
 * shows, reads menuId and the selected index to choose the next id. Text pages are TextViewer
 * canvases that call showMenu back with the id to return to when their footer key is pressed. The
 * chosen difficulty goes to main.difficulty, and the chosen level index either goes straight to
 * showGame or is held in savedSelection until the controls page leads to id 13.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

// Controller for menu handling
public class MenuController implements CommandListener {
	/**
	 * Set once in the constructor from the platform name; when true, lists get no Select command
	 * and commandAction maps the list's built-in SELECT_COMMAND onto selectCommand instead.
	 */
	private boolean isNokia6230 = false;
	private main midlet;
	private Display display;
	private Screen screen;
	/**
	 * Recreated by each showMenu call for a list id; its OK type is what routes list choices in
	 * commandAction.
	 */
	private Command selectCommand;
	private Command backCommand;
	/**
	 * Id last passed to showMenu, including text-page ids; commandAction dispatches on it, so it
	 * has to match the screen being shown.
	 */
	private byte menuId;
	/**
	 * Level index picked on the start-level list, kept while the controls page is up so that id 13
	 * can start that level.
	 */
	private int savedSelection;

	public MenuController (main m) {
		midlet = m;
		display = Display.getDisplay(midlet);
		// Platform system property; it can be null, hence the null check before startsWith.
		String phoneModel = System.getProperty("microedition.platform");
		isNokia6230 = (phoneModel != null && phoneModel.startsWith("Nokia6230"));
	}

	/**
	 * List ids fall through to the shared command setup after the switch, text-page ids hand
	 * control to a TextViewer and return early, and id 13 starts the game without showing any
	 * screen.
	 */
	public void showMenu (byte menuIndex) {
		menuId = menuIndex;
		switch (menuId) {
			case 0:
				screen = new List ("Harry Potter", Choice.IMPLICIT, new String[] {"Play", "Help", "Options", "About"}, null);
				// Application descriptor attributes: a fifth entry appears only when JumpMenuHook
				// equals "Enable" and item text is present, and selecting that index 4 calls
				// main.handleJumpMenu in commandAction.
				String jumpHook = midlet.getAppProperty ("JumpMenuHook");
				if (jumpHook != null && jumpHook.equals ("Enable")) {
					String jumpItemText = midlet.getAppProperty ("JumpMenuItemText");
					if (jumpItemText != null) {
						((List) screen).append(jumpItemText, null);
					}
				}
				break;
			case 1:
				screen = new List ("Difficulty", Choice.IMPLICIT, new String[] {"Easy", "Normal", "Hard"}, null);
				((List) screen).setSelectedIndex(1, true);
                break;
			case 2: {
	            screen = new List ("Start Level", Choice.IMPLICIT);
				// Labels count from 1, but the 0-based selected index is what reaches showGame.
				int count = midlet.getSlot(main.difficulty);
				// One entry per value returned by getSlot for the current difficulty; a count of 0
				// gives an empty list.
				for (int i = 0; i < count; i++) {
					((List) screen).append("Level " + (i + 1), null);
				}
	            break;
			}
            case 3:
				// Help page whose footer key returns to the main menu, id 0.
				new TextViewer(midlet, "Help", "Help Harry find Scabbers who is lost in the dungeons below Hogwarts castle.  To complete each level, collect all the Bertie Bott's Every-Flavour Beans!  Be careful to avoid creatures.  Touching them will set you back.\n  \nStatus Bar\n Located at the top of the screen from left to right is your score, the number of Bertie Bott's Every-Flavour Beans left to find in the level and the items in your inventory. \n\nCONTROLS\nUse the D-pad or Number Pad to steer Harry Potter through the game. \n2 - UP\n8 - DOWN\n4 - LEFT\n6 - RIGHT\n\nTo pause the game press either of the Softkeys", "Back", this, (byte) 0);
                return;
            case 5:
				// Entry 0 reports sound: "On" stays when enabled, "Off" when supported but
				// disabled, "XX" when the sound manager reports no support.
				screen = new List ("Options", Choice.IMPLICIT, new String[] {"Sound: On", "Scores", "Credits", "Clear Data"}, null);
				if (midlet.soundManager.isSupported()) {
	                if (midlet.soundManager.isEnabled()) {
	                    break;
	                }
					((List) screen).set(0, "Sound: Off", null);
	                break;
	            }
				((List) screen).set(0, "Sound: XX", null);
                break;
            case 6: {
				// loadScores fills these five slots; a slot of 0 or less prints as dashes, so
				// {500, 0, ...} gives "1) 500" then "2) -----".
				int[] scores = new int[5];
				midlet.loadScores(scores);
				StringBuffer scoreBuffer = new StringBuffer();
				for (int i = 0; i < 5; i++) {
					scoreBuffer.append(i + 1).append(") ");
					if (scores[i] > 0) {
						scoreBuffer.append(scores[i]);
					}
					else {
						scoreBuffer.append("-----");
					}
					scoreBuffer.append("\n");
				}
				// Returning to id 5 rebuilds the Options list.
				new TextViewer(midlet, "High Scores", scoreBuffer.toString(), "Back", this, (byte) 5);
				return;
            }
			case 7:
				// Credits page; its footer key returns to Options, id 5.
				new TextViewer(midlet, "Credits", "Sample Media Digital\n\nVice President Wireless\nAlan Brooks\n\nManager of Product\nDevelopment, Wireless\nColin Reyes\n\nProducer\nSr. Project Manager, Wireless\nDana Whitfield\n\nManager of Business\nDevelopment, Wireless\nEvan Lorne\n\nSpecial Thanks\nFiona Hale\nGavin Price\nHelen Ostrow\nIrene Calder\nJonah Pell\nKeith Varga\nLaura Quist\nMegan Tully\n\nDeveloped By\nPocket Play Studio\n\nDirector\nOliver R. Banks\n\nProducer\nPatrick E. Solano\n\nDirector of Development\nRussell K. Dane\n\nProgramming\nSamuel Ortiz\nTrevor Lind\nVictor Hayes\n\nArtist\nWalter Enns\n\nDesigner\nXavier Bloom\n\nScenarios\nYusuf Carrow\n\nSpecial Thanks\nZachary Fenn\nBrian Oakes", "Back", this, (byte) 5);
                return;
            case 8:
				// The version line is read from the MIDlet-Version attribute at run time.
				new TextViewer(midlet, "About", new StringBuffer().append("Harry Potter: Find Scabbers\n(c) Sample Media Group\n\nHARRY POTTER (c) 2004 Sample Media Group\nHarry Potter Publishing Rights (c) T.N.W.\n\nHarry Potter characters, names and related indica are trademarks of and (c) Sample Media Group All Rights Reserved.\n\nVersion ").append(midlet.getAppProperty("MIDlet-Version")).append("\n\n").append("Support\nwww.mobile-games.example /support").toString(), "Back", this, (byte) 0);
				return;
			case 9:
				// Pause menu; the sound label sits at index 1 here, so every update uses set(1,
				// ...) rather than set(0, ...).
				screen = new List ("Potter (Paused)", Choice.IMPLICIT, new String[] {"Resume", "Sound: On", "Help", "End Game"}, null);
				if (midlet.soundManager.isSupported()) {
	                if (midlet.soundManager.isEnabled()) {
	                    break;
	                }
					((List) screen).set(1, "Sound: Off", null);
	                break;
	            }
				((List) screen).set(1, "Sound: XX", null);
	            break;
			case 10:
				// Same help text as id 3, but returning to the pause menu, id 9, instead of the
				// main menu.
				new TextViewer(midlet, "Help", "Help Harry find Scabbers who is lost in the dungeons below Hogwarts castle.  To complete each level, collect all the Bertie Bott's Every-Flavour Beans!  Be careful to avoid creatures.  Touching them will set you back.\n  \nStatus Bar\n Located at the top of the screen from left to right is your score, the number of Bertie Bott's Every-Flavour Beans left to find in the level and the items in your inventory. \n\nCONTROLS\nUse the D-pad or Number Pad to steer Harry Potter through the game. \n2 - UP\n8 - DOWN\n4 - LEFT\n6 - RIGHT\n\nTo pause the game press either of the Softkeys", "Back", this, (byte) 9);
	            return;
			case 11:
				screen = new List ("Clear Data", Choice.IMPLICIT, new String[] {"Back", "Clear Data"}, null);
                break;
            case 12:
				// Shown before the first game start; its Continue key calls showMenu(13), which
				// launches the saved level.
				new TextViewer(midlet, "Controls", "Use the D-pad or Number Pad to steer Harry Potter through the game. \n2 - UP\n8 - DOWN\n4 - LEFT\n6 - RIGHT\n\nTo pause the game press either of the Softkeys", "Continue", this, (byte) 13);
	            return;
			case 13:
				// Relies on savedSelection having been set by commandAction for the start-level
				// list before the controls page was shown.
				midlet.showGame (0, savedSelection);
	            return;
			case 14:
				screen = new List ("Quit Game?", Choice.IMPLICIT, new String[] {"Yes", "No"}, null);
                break;
		}
		// Only list screens get a Select command, because commandAction routes list choices
		// through the OK command type.
		if (menuId == 0 || menuId == 1 || menuId == 2 || menuId == 5 || menuId == 9 || menuId == 11 || menuId == 14) {
			selectCommand = new Command ("Select", Command.OK, 1);
			if (!isNokia6230) {
				screen.addCommand(selectCommand);
			}
		}
		if (menuId == 0) {
			// An EXIT command, so Quit on the main menu opens the quit confirmation through
			// commandAction.
			backCommand = new Command ("Quit", Command.EXIT, 1);
			screen.addCommand(backCommand);
		}
		else if (menuId != 9 && menuId != 11) {
            backCommand = new Command ("Back", Command.BACK, 1);
			screen.addCommand(backCommand);
		}
		display.setCurrent(screen);
		// Every list shown registers this controller, so all of their commands arrive in
		// commandAction.
		screen.setCommandListener(this);
	}

	/**
	 * Routes by command type: OK by menuId and the selected index, BACK to the parent screen, EXIT
	 * to the quit confirmation; menuId changes only through the showMenu calls made here.
	 */
	public void commandAction(Command c, Displayable d) {
		// Remaps the implicit list selection so that it takes the OK branch below like the Select
		// command would.
		if (isNokia6230 && c == List.SELECT_COMMAND) {
			c = selectCommand;
		}
		switch (c.getCommandType()) {
			case Command.OK:
				switch (menuId) {
					case 0:
						// Indices follow the main list order: Play, Help, Options, About, then the
						// optional jump entry at 4.
						switch (((List) screen).getSelectedIndex()) {
							case 0:  showMenu((byte) 1);		break;
							case 1:  showMenu((byte) 3);		break;
							case 2:  showMenu((byte) 5);		break;
							case 3:	 showMenu((byte) 8);		break;
							case 4:  main.handleJumpMenu(midlet);			break;
			                default: break;
		                }
		                break;
                    case 1:
						// Index 0 to 2 (Easy, Normal, Hard) becomes the difficulty, which getSlot
						// then uses to size the start-level list.
						main.difficulty = (byte) ((List) screen).getSelectedIndex();
						showMenu((byte) 2);
                        break;
                    case 2:
						// While status is -1 the controls page comes first and the level index is
						// parked in savedSelection; setting status to 1 makes later starts go
						// straight to showGame.
						if (midlet.getStatus() == -1) {
							midlet.setStatus((byte) 1);
							savedSelection = ((List) screen).getSelectedIndex();
							showMenu((byte) 12);
		                }
						else midlet.showGame (0, ((List) screen).getSelectedIndex());
		                break;
                    case 5:
		                switch (((List) screen).getSelectedIndex()) {
                            case 0:
								if (midlet.soundManager.isSupported()) {
			                        if (midlet.soundManager.isEnabled()) {
										// setProgress receives 0 when sound is turned off and 1
										// when turned on, alongside the sound manager call;
										// without sound support the entry does nothing.
										midlet.setProgress((byte) 0);
										midlet.soundManager.disable();
										((List) screen).set(0, "Sound: Off", null);
			                        }
									else {
										midlet.setProgress((byte) 1);
										midlet.soundManager.enable();
										((List) screen).set(0, "Sound: On", null);
			                        }
		                        }
                                break;
                            case 1:
								showMenu((byte) 6);
                                break;
                            case 2:
								showMenu((byte) 7);
                                break;
                            case 3:
								// The list is made current first so that the alert can name it as
								// the screen shown after dismissal.
								showMenu((byte) 11);
								Alert clearDataAlert = new Alert("Clear Data", "This will reset all scores and options.", null, AlertType.INFO);
								display.setCurrent(clearDataAlert, screen);
                                break;
			                default: break;
		                }
		                break;
			        case 9:
		                switch (((List) screen).getSelectedIndex()) {
                            case 0:
								midlet.resumeGame();
                                break;
                            case 1:
								if (midlet.soundManager.isSupported()) {
			                        if (midlet.soundManager.isEnabled()) {
										midlet.setProgress((byte) 0);
										midlet.soundManager.disable();
										((List) screen).set(1, "Sound: Off", null);
			                        }
									else {
										midlet.setProgress((byte) 1);
										midlet.soundManager.enable();
										((List) screen).set(1, "Sound: On", null);
			                        }
		                        }
                                break;
                            case 2:
								showMenu((byte) 10);
                                break;
                            case 3:
								// Ends the running game, then returns to the main menu with no
								// confirmation step.
								midlet.gameCanvas.endGame();
								showMenu((byte) 0);
                                break;
			                default: break;
		                }
		                break;
					case 11:
		                switch (((List) screen).getSelectedIndex()) {
							case 0:
								showMenu((byte) 5);
		                        break;
    						case 1:
	        					// The store is reset before the Options list is rebuilt, and that
	        					// new list is the screen behind the confirmation alert.
	        					midlet.resetStore();
								Alert clearDataAlert = new Alert("Clear Data", "Scores and options cleared.", null, AlertType.CONFIRMATION);
								showMenu((byte) 5);
								display.setCurrent(clearDataAlert, screen);
                                break;
    						default: break;
		                }
		                break;
					case 14:
		                switch (((List) screen).getSelectedIndex()) {
    						case 0:
	        					// The store is closed before notifyDestroyed ends the MIDlet.
	        					midlet.closeStore();
								midlet.notifyDestroyed();
		                        break;
    						case 1:
	        					showMenu((byte) 0);
		                        break;
			                default: break;
		                }
		                break;
		        }
		        break;
			case Command.BACK:
				// Each screen goes to its parent; ids with no case here do nothing.
				switch (menuId) {
					case 1:
						showMenu((byte) 0);
						break;
					case 2:
						showMenu((byte) 1);
						break;
					case 3:
						showMenu((byte) 0);
						break;
					case 5:
	                    showMenu((byte) 0);
	                    break;
	                case 6:
	                    showMenu((byte) 5);
	                    break;
	                case 7:
	                    showMenu((byte) 5);
	                    break;
                    case 8:
                        showMenu((byte) 0);
                        break;
	                case 14:
						showMenu((byte) 0);
	                    break;
		        }
		        break;
			// The main menu's Quit is the only EXIT command created in this class.
			case Command.EXIT:
				showMenu((byte) 14);
				break;
        }
    }
}
