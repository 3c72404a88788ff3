/*
 * Starts and runs the application. The first startApp opens a parameter store, reads the MIDlet
 * attributes, loads the text dictionary and the pipe-separated settings, and only then builds the
 * GameView, which needs the dictionary. Network work goes through sendRequest or
 * showStoredMessages. These put a body, a starting step and an action into fields and start a
 * thread on run(), which walks a numbered step machine calling NetworkClient and updating the
 * canvas until a step clears running. Failed exchanges end on step 500. destroyApp writes the
 * settings back in the order loadSettings reads them, then closes the store.
 */
package ixteza;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameUtils;
import unnamed.GameView;
import unnamed.NetworkClient;
import unnamed.ParamStore;
import unnamed.Base;

/**
 * As the Runnable, this class hands work to run() through requestData, firstStep and
 * requestAction, which run copies into locals as soon as it starts.
 */
public class GameMidlet extends MIDlet implements Runnable
{
	//flags
	public boolean soundOn;
	public boolean doubleBuffer = false;
	/**
	 * Set only at the end of startApp, so a later startApp after the first full start returns at
	 * once.
	 */
	private boolean started = false;
	public int wheelIndex = 0;

	//internet servers list
	public StringBuffer httpList;
	public StringBuffer httpOkList;

	/**
	 * The separators define the stored and sent formats: '|' between settings and request fields,
	 * ':' inside stored message keys and pairs, '&' between message pairs, '=' in the registration
	 * body and text tables.
	 */
	private char sepPipe = '|';
	private char sepTilde = '~';
	private char sepEquals = '=';
	private char sepAmp = '&';
	private char sepColon = ':';

	//screen
	private Display display;

	//support classes
	public NetworkClient connection;
	public ParamStore jadStorage;
	public StringBuffer currentLangCode;
	public StringBuffer currentLangName;
	public String lang;
	public String langName;

	//dictionary and attributes
	private int microEditionTime = 1007;
	/**
	 * Indexed by text key number, for example dict[32] and dict[35] for the wait timers. Step 400
	 * overwrites entries in place, so the canvas sees the new texts.
	 */
	public String[] dict;
	public String appVersion = null;
	/**
	 * 0 by default. startApp sets it to 1 from the attribute check, a stored "_Status" value
	 * replaces that, and step 200 sets it to 2.
	 */
	public int appStatus = 0;
	public String playerName;
	public String companyName;
	public String companyColor;
	private String defaultName = "~6d~79~43~6f~6d~70~61~6e~79";
	public int menuCurrent;

	//sound
	private Base soundPlayer;
	public boolean soundAvailable = true;

	//game canvas
	private GameView canvas;
	public int fontSize;
	public int fontFace;

	//restart game data
	public String dataLink;
	public String roofLink;
	public String hostLink;

	public String requestData;
	public int firstStep;
	public int requestAction;

	/**
	 * Needs jadStorage open and both server buffers allocated, so startApp calls it only after
	 * creating them. It appends to the buffers and does not replace their contents.
	 */
	public final void loadSettings()
	{
		String sett;

		//http servers
		httpList.append(jadStorage.load("_http",
			"http://www.gamestudio-mobile.example" + sepPipe + "http://www.gamestudio.example"));

		//set http servers preferences
		httpOkList.append(jadStorage.load("_httpUse", "1|1"));

		// Default record: a new id, then wheel index, double buffer, sound, font size and font
		// face. The stored "gamuz" record replaces all of it when present and must split into at
		// least eight fields of the same order.
		sett = "" + GameUtils.createId() + sepPipe + "0" + sepPipe
			+ "false" + sepPipe + "true" + sepPipe
			+ "0" + sepPipe + "0" + sepPipe;
		sett = jadStorage.load("gamuz", sett + "~41~6e~6f~6e~79~6d~6f~75~73" + sepPipe + defaultName);
		String[] parms = GameUtils.split(sett, sepPipe);
		companyColor = parms[0];
		wheelIndex = Integer.parseInt(parms[1]);
		// An exact match with "true" is required, so any other stored text reads as false.
		doubleBuffer = parms[2].compareTo("true") == 0;
		soundOn = parms[3].compareTo("true") == 0;
		// When no sound device is found, sound is forced off.
		if (!soundAvailable) soundOn = false;
		fontSize = Integer.parseInt(parms[4]);
		fontFace = Integer.parseInt(parms[5]);
		playerName = parms[6];
		companyName = parms[7];

		// A stored menu number that is not an integer makes parseInt throw here.
		menuCurrent = Integer.parseInt(jadStorage.load("BMen", "0"));
	}

	//MIDlet interface
	public final void startApp()
	{
		//avoid duplicate init application
		if (started)  return;

		// Everything below runs once per instance because of the started guard.
		display = Display.getDisplay(this);
		jadStorage = new ParamStore("BSParam");
		jadStorage.open();
		httpList = new StringBuffer();
		httpOkList = new StringBuffer();
		currentLangCode = new StringBuffer();
		currentLangName = new StringBuffer();
		appVersion = GameUtils.getAttribute(this, "MIDlet-Version", "0.1");
		// The field's starting value is passed as the default text, so with no attribute 1007 is
		// parsed back and gives appStatus 1. A value of 900 or 5000 leaves it 0.
		String mTime = microEditionTime + "";
		mTime = GameUtils.getAttribute(this, "MicroEdition-Time", mTime);
		microEditionTime = Integer.parseInt(mTime);
		if (microEditionTime>1000 && microEditionTime<5000) appStatus = 1;

		// The computed status is only the fallback; any value already stored under "_Status" wins.
		int did = appStatus;
		mTime = did + "";
		mTime = jadStorage.load("_Status", mTime);
		appStatus = Integer.parseInt(mTime);

		loadTexts();
		loadSettings();

		// Built last because it takes the loaded dict and calls back into this MIDlet.
		canvas = new GameView(display, dict, this);
		started = true;
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
		// Only the server preference list is saved here. The settings string below mirrors the
		// field order that loadSettings parses.
		jadStorage.save("_httpUse", httpOkList.toString());

		String save = companyColor + sepPipe + wheelIndex + sepPipe
			+ doubleBuffer + sepPipe + soundOn + sepPipe
			+ fontSize + sepPipe + fontFace + sepPipe
			+ playerName + sepPipe + companyName;
		jadStorage.save("gamuz", save );
		jadStorage.save("LMain", hostLink);
		jadStorage.save("LData", dataLink);
		jadStorage.save("LRoof", roofLink);

		jadStorage.close();
		notifyDestroyed();
	}

	/**
	 * The client is created lazily, once. The server lists are handed to it only at creation, so
	 * later edits to httpList do not reach an existing client.
	 */
	public final void sendRequest(String data, int task)
	{
		//create server cross-link manager
		if (connection == null)
		{
			connection = new NetworkClient(jadStorage, this, dict,
				7, microEditionTime);
			connection.setServerList(httpList.toString(), httpOkList.toString());
		}
		// This local hides the field of the same name. Task 6 starts at step 400, and every other
		// task starts at 10.
		int firstStep;
		if (task == 6) firstStep = 400;
		else firstStep = 10;
		startWorker(data, firstStep, task);
	}

	/**
	 * Each call starts a new thread on this object.
	 */
	private void startWorker(String data, int firstStep, int action)
	{
		requestData = data;
		// The starting step for run(): 400 starts at the dictionary download, 10 at registration,
		// 100 at a menu request.
		this.firstStep = firstStep;
		requestAction = action;
		Thread kthread = new Thread(this);
		kthread.start();
	}

	/**
	 * Each stored pair whose expiry in milliseconds is still ahead of the clock is shown from
	 * storage and suppresses the network request. For example, with the value
	 * "A:100&B:9999999999999", only B is parsed. Otherwise a request "action|key" starts at step
	 * 100, but only if sendRequest has already created the connection.
	 */
	public final void showStoredMessages(int screenId, int action, String key)
	{
		canvas.visible = true;
		boolean sendRequest = true;
		// Stored messages are keyed "screenId:action:key"; each value is a list of "screen:expiry"
		// pairs joined by '&'.
		String mess = jadStorage.load("" + screenId + sepColon + action + sepColon + key, null);
		if (mess!=null)
		{
			String parts[] = GameUtils.split(mess, sepAmp);
			for (int i=0; i<parts.length; i++)
			{
				String p2[] = GameUtils.split(parts[i], sepColon);
				long updated = Long.parseLong(p2[1]);
				if (System.currentTimeMillis()<updated)
				{
					canvas.parseScreens(false, p2[0]);
					sendRequest = false;
					canvas.visible = false;
				}
			}
		}
		if (connection!=null && sendRequest)
			startWorker("" + action + sepPipe + key, 100, 0);
	}

	/**
	 * Only the menu number is written to storage; the new company name and color persist through
	 * destroyApp.
	 */
	public final void resetSession()
	{
		menuCurrent = 0;
		jadStorage.save("BMen", "0");
		companyName = defaultName;

		companyColor = GameUtils.createId();
	}

	public final void run()
	{
		canvas.visible = true;

		String pCmd = requestData;
		int pCode = firstStep;
		int pAction = requestAction;

		boolean running = true;
		int rc = 0;
		StringBuffer buf = new StringBuffer();
		boolean firstPut = true;
		canvas.waiting = false;
		// Each pass runs one step and then sleeps 25 ms. A step either sets the next pCode or
		// clears running.
		while (running)
		{
			//the error step still needs the last reply
			if (pCode != 500)
				buf.delete(0, buf.length());
			switch (pCode)
			{
				//registration
				case 10:
					// A stored "_user" longer than two characters marks an earlier registration.
					// The later register call then runs without a timer, and its result code is
					// not checked.
					String v = jadStorage.load("_user", "0");
					if (v.length() > 2) firstPut = false;

					pCode = 15;
					break;
				case 15:
					if (firstPut)
						canvas.showTimer(connection.lastWaitMillis, dict[32]); //connect...
					rc = connection.register(playerName, appVersion,
						buf, currentLangCode.toString(), firstPut);
					pCode = 17;
					if (firstPut)
					{
						canvas.goBack();
						// Only on a first registration does a reply other than 102 end in the
						// error step.
						if (rc != 102) pCode = 500;
					}
					break;

				//online game data exchange
				case 17:
					// Actions 1, 2, 3 and 5 pick the next step. Action 6 and above end the thread
					// here, and 7 and 8 first post a command to the canvas.
					if (pAction == 8)
					{
						canvas.sendRequest(-11, 3, "");
						running = false;
					}
					if (pAction == 1)
						pCode = 40;
					if (pAction == 2)
						pCode = 200;
					if (pAction == 3)
						pCode = 20;
					if (pAction == 7)
						canvas.sendRequest(-41, 511, "");
					if (pAction == 5)
						pCode = 300;
					if (pAction >= 6)
					{
						running = false;
					}
					else
						canvas.showTimer(connection.lastWaitMillis, dict[32]);
					break;

				case 20:
					// Every server is re-enabled before the list download so that the client can
					// try each of them.
					for (int it = 0; it < connection.serverEnabled.length; it++)
						connection.serverEnabled[it] = true;
					rc = connection.sendRequest(22, buf);
					canvas.goBack();
					// Each success reply is the request code plus 100: 22→122, 11→111, 50→150,
					// 23→123, 24→124.
					if (rc == 122)
					{	//update http servers list
						httpList.delete(0, httpList.length());
						httpList.append(buf.toString());
						canvas.handleCommand(-321, "0");
						running = false;
					}
					else
						pCode = 500;
					break;

				case 40:
					// Example body: menu 3, player "Ann", company "Co", color "X1" gives
					// "3|1|Ann=Co=X1". The reply must be the new integer menu number.
					buf.append("" + menuCurrent + sepPipe + "1" + sepPipe + playerName + sepEquals + companyName + sepEquals + companyColor);
					rc = connection.sendRequest(11, buf);
					canvas.goBack();
					if (rc == 111)
					{
						menuCurrent = Integer.parseInt(buf.toString());
						jadStorage.save("BMen", menuCurrent + "");
						canvas.showMainMenu();
						// The menu number is saved first, so step 45 sends "3|2|" with the updated
						// value.
						pCode = 45;
						canvas.showTimer(connection.lastWaitMillis, dict[35]);
					}
					else
						pCode = 500;
					break;
				case 45:
					buf.append("" + menuCurrent + sepPipe + "2" + sepPipe + "");
					rc = connection.sendRequest(11, buf);
					canvas.goBack();
					if (rc == 111)
					{
						canvas.parseScreens(true, buf.toString());
						running = false;
					}
					else
						pCode = 500;
					break;

				case 100:
					// This step only shows the timer; step 105 sends the request on the next pass.
					pCode = 105;
					canvas.showTimer(connection.lastWaitMillis, dict[35]);
					break;
				case 105:
					buf.append("" + menuCurrent + sepPipe + pCmd);
					rc = connection.sendRequest(11, buf);
					canvas.goBack();
					if (rc == 111)
					{
						canvas.parseScreens(true, buf.toString());
						running = false;
					}
					else
						pCode = 500;
					break;

				case 200:
					rc = connection.sendRequest(50, buf.append(pCmd));
					canvas.goBack();
					if (rc == 150)
					{
						// "1" is stored for the next startApp while the running status becomes 2.
						jadStorage.save("_Status", "1");
						appStatus = 2;
						canvas.handleCommand(-61, buf.toString());
						running = false;
					}
					else
						pCode = 500;
					break;

				case 300:
					rc = connection.sendRequest(23, buf);
					canvas.goBack();
					if (rc == 123)
					{
						running = false;
						canvas.handleCommand(-33, buf.toString());
					}
					else
						pCode = 500;
					break;
				case 400:
					canvas.showTimer(connection.lastWaitMillis, dict[60]); //reading dict
					rc = connection.sendRequest(24, buf.append(pCmd));
					canvas.goBack();
					if (rc == 124)
					{
						canvas.showTimer(connection.lastWaitMillis, dict[60]); //reading dict
						currentLangName.delete(0, currentLangName.length());
						currentLangName.append(langName);
						currentLangCode.delete(0, currentLangCode.length());
						currentLangCode.append(lang);
						// Same table size that loadTexts passes to loadDictionary.
						int keys = 150;
						String[] dict0 = GameUtils.parseTexts(buf.toString(),
							keys, sepPipe, sepEquals, sepTilde);
						int length = dict.length;
						//language update options
						String keyFound = "";
						for (int k = 0; k < length; k++)
						{
							// dict0 is indexed up to dict.length, so the parsed table must be at
							// least as long as dict; keys that the reply lacks keep their old text.
							if (dict0[k] != null)
							{
								// Collects only the received keys. For example, keys 1 "Ok" and 20
								// "Back" give "1=Ok|20=Back|", which saveTexts stores with the
								// language.
								keyFound = keyFound + k + "=" + dict0[k] + "|";
								dict[k] = dict0[k];
							}
						}

						GameUtils.saveTexts(jadStorage, keyFound,
							currentLangCode, currentLangName);
						canvas.goBack();
						// Re-registers with the new language code. The dictionary path skips step
						// 10, so firstPut is still true, and the timer and the 102 check apply.
						pCode = 15;
						canvas.handleCommand(-332, buf.toString());
					}
					else
						pCode = 500;
					break;

				case 500:
					// Marks the failure for the canvas. Successful runs leave waiting false, as
					// set at the start of run.
					canvas.waiting = true;
					running = false;
					connection.showResult(rc, buf);
					break;

				default:
					break;
			}
			//thread delay
			GameUtils.sleep(25L);
		}
		// Hides the busy state whichever step ended the loop.
		canvas.visible = false;
	}

	public final void storeMessage(int screenId, int action, String key, String value)
	{
		// Uses the same "screenId:action:key" layout that showStoredMessages reads. The value
		// should be "screen:expiry" pairs joined by '&', with the expiry in epoch milliseconds.
		jadStorage.save("" + screenId + sepColon + action + sepColon + key, value);
	}

	public final void playSound(String name, int mode)
	{
		// If the player fails to init, sound is turned off for good.
		if (soundOn)
		{
			//create the player on first use
			if (soundPlayer == null)
			{
				// Made once. A disabled player sets soundAvailable false, and the soundOn reset
				// below then makes later calls return without work.
				soundPlayer = GameUtils.createSoundPlayer();
				soundAvailable = soundPlayer.isEnabled();
			}
			if (soundAvailable)
			{
				// For example, the name "click" plays the resource "/click.mid" as MIDI.
				soundPlayer.play("/" + name + ".mid", "audio/midi", mode);
				return;
			}
			soundOn = false;
		}
	}

	private void loadTexts()
	{
		// Language 1, English, is the starting language before any dictionary download through
		// step 400.
		lang = "1";
		langName = "English";
		// Loads the 150-entry table from the store together with a built-in English table in
		// "key=text|" form. The two buffers are passed along with the code and name.
		dict = GameUtils.loadDictionary(jadStorage, lang, langName,
			"0=|1=Ok|2=Yes|3=No|6=Exit|8=Licensed|9=Unlicensed|14=Error:|16=On|17=Off|20=Back|25=Access to Internet not authorized|26=The server is not found|27=Error in sending/received data|28=Error in received data|29=Cannot receive all data|30=Internet error|32=Connecting with server|35=Data exchange with server|60=Reading dictionary|61=Languages:|62=Cannot connect with server|63=~43~61~6e~6e~6f~74~20~63~6f~6e~6e~65~63~74~20~74~6f~20~47~61~6d~65~20~73~65~72~76~65~72~2e~a~50~6f~73~73~69~62~6c~65~20~72~65~61~73~6f~6e~73~3a~a~31~2e~57~72~6f~6e~67~20~49~6e~74~65~72~6e~65~74~20~70~68~6f~6e~65~20~73~65~74~74~69~6e~67~73~20~66~6f~72~20~4a~61~76~61~2d~61~70~70~6c~69~63~61~74~69~6f~6e~73~2e~a~32~2e~59~6f~75~20~61~72~65~20~6e~6f~74~20~73~75~62~73~63~72~69~62~65~64~20~66~6f~72~20~49~6e~74~65~72~6e~65~74~20~73~65~72~76~69~63~65~28~73~29~20~61~74~20~79~6f~75~72~20~4f~70~65~72~61~74~6f~72~2e~a~33~2e~43~65~6c~6c~75~6c~61~72~20~6e~65~74~77~6f~72~6b~20~69~73~20~6e~6f~74~20~61~76~61~69~6c~61~62~6c~65~2e|64=HTTP Error:|65=Error in Server's URL or data|66=New game|67=Resume game|68=Settings|69=Help|70=About|71=Registration|72=Main menu|73=Prevoius game will be erased. Create new game?|74=More|75=Enter code:|76=Settings|77=Change|78=Sound|79=Language|80=Screen buffer|81=Game servers load|82=Game servers|83=Set|84=Company name:|85=Start|86=You name:|87=Company color:|88=Warning|89=Enter you name and company name before starting the game!|90=Font, size|91=Medium|92=Small|93=Large|94=Font, face|95=System|96=Monospace|97=Proportional|100=Business Life|101=Copyright (c) 2004-2005 GameStudio. All rights reserved. Please visit www.gamestudio.example|102=User N:|103=~41~69~6d~20~6f~66~20~67~61~6d~65~3a~20~74~6f~20~67~61~69~6e~20~74~68~65~20~6d~61~78~69~6d~75~6d~20~73~75~6d~20~6f~66~20~6d~6f~6e~65~79~20~61~6d~6f~6e~67~20~62~75~73~69~6e~65~73~73~20~72~69~76~61~6c~73~2e~20~54~68~65~20~73~75~6d~20~69~73~20~64~69~73~70~6c~61~79~65~64~20~69~6e~20~74~68~65~20~6c~65~66~74~20~75~70~70~65~72~20~63~6f~72~6e~65~72~2e~20~54~6f~20~74~68~65~20~72~69~67~68~74~20~6f~66~20~69~74~20~74~68~65~72~65~20~61~72~65~20~73~65~76~65~72~61~6c~20~63~6f~6c~75~6d~6e~73~3a~20~46~6f~6f~64~2c~20~43~6c~6f~74~68~65~73~2c~20~47~61~73~2c~20~48~65~61~6c~74~68~2c~20~4d~6f~6f~64~2e~d~54~68~65~20~63~6f~6e~74~72~6f~6c~20~6f~66~20~74~68~65~20~67~61~6d~65~20~69~73~20~64~6f~6e~65~20~77~69~74~68~20~74~68~65~20~68~65~6c~70~20~6f~66~20~6a~6f~79~73~74~69~63~6b~20~6f~72~20~62~79~20~70~72~65~73~73~69~6e~67~20~74~68~65~20~63~6f~72~72~65~73~70~6f~6e~64~69~6e~67~20~6b~65~79~73~2e~20~54~68~65~72~65~20~61~72~65~20~61~6c~73~6f~20~63~6f~6d~6d~61~6e~64~20~73~68~6f~72~74~63~75~74~73~3a~d~2a~2d~6d~61~69~6e~20~6d~65~6e~75~2c~d~30~2d~63~6c~6f~73~65~20~74~68~65~20~77~69~6e~64~6f~77~2c~d~23~2d~73~65~6c~65~63~74~2e|104=Company N:|",
			currentLangCode, currentLangName, 150);
	}

}
