/*
 * Runs the quiz game screen: it reads the game setup from the launching intent and registers up to
 * twelve players, either on local controllers or as TCP clients on the local network. It then
 * moves between a Wi-Fi waiting screen, a between-rounds stats screen with a score graph, the
 * question screen and an end-game screen through changeView. A round runs as a chain of callbacks:
 * startRound, catAnimation, startGamePlay, the pie-fill task, displayAnswers, the CountdownClock
 * thread, onEndTimer, displayFact and endRound, which either returns to the stats screen or calls
 * endGame. All per-player state lives in parallel arrays indexed by slot (device, name, color,
 * scores, buzzIn), and currentView decides what each button, tap or network message does. Socket
 * and clock threads hand their work to the UI thread through handler, and every network send goes
 * through broadcastMessage to each open socket.
 */
package com.telmevio.purple_pulsar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.OuyaController;

/**
 * Deprecation warnings are suppressed for the older framework calls used below, such as
 * Resources.getColor(int), ViewGroup.LayoutParams.FILL_PARENT and AsyncTask.
 */
@SuppressWarnings("deprecation")
public class GamePlay extends Activity
{
	/**
	 * Prefix that the two Log helpers at the end pass to Debug.Log with every message.
	 */
	private static final String LOG_TAG = "GamePlay: ";
	
	/**
	 * Sizes every per-player array; the stats screen, the lock-in bar, the graph records and the
	 * endRound switches are written out for exactly twelve slots, so changing this number alone
	 * leaves them out of step.
	 */
	private static final int maxPlayers = 12;
	/**
	 * startWifi overwrites this with the device's Wi-Fi address for display;
	 * WaitForIncomingConnection only checks it for null and logs it, because the ServerSocket
	 * binds the port on every interface.
	 */
	public static String SERVERIP = "192.168.1.100";
	/**
	 * TCP port the server socket listens on; clients have to connect to this same number.
	 */
	public static final int port = 62918;

	//Views
	private static final int VIEW_WIFI_SETUP = 0;
	/**
	 * Values held in currentView; changeView maps each one to a layout and a setup method, and the
	 * input handlers branch on them to decide what a button does.
	 */
	private static final int VIEW_GAME_PLAY = 1;
	private static final int VIEW_END_ROUND_STATS = 2;
	private static final int VIEW_END_GAME = 3;
	
	/**
	 * Request code for the boot-player dialog started by bootPlayerDialog and matched in
	 * onActivityResult.
	 */
	private static final int BOOT_DIALOG = 0;
	
	/**
	 * Font selector passed to GF.changeFont for the question, answer, fact and clock text.
	 */
	private static final int FONT_METRO = 1;
	
	//player ID's
	private static final String p1DeviceId = "controller_1";
	/**
	 * Fixed device ids for the four local controllers; createDeviceId puts them into device[] like
	 * network ids, so handleBuzzIn and playerReady find a controller's slot by the same string
	 * match as a client's.
	 */
	private static final String p2DeviceId = "controller_2";
	private static final String p3DeviceId = "controller_3";
	private static final String p4DeviceId = "controller_4";

	/**
	 * Label stamped onto a player's ready TextView by playerReady; the score labels prefix the
	 * numbers on the stats screen.
	 */
	private static final String READYLabel = "READY";
	private static final String totalScoreLabel = "Total Score: ";
	private static final String roundScoreLabel = "Round Score: ";

	private static final int delayToRemovePiece = 1000;
	/**
	 * Lower limit in ms for one pie-fill step and for the pause between the answers appearing and
	 * the clock starting; minDelayToShowFact is the lower limit for how long a fact stays up, and
	 * the fixed wait when there is no fact.
	 */
	private static final int minDelayToAddPiece = 400;
	private static final int minDelayToShowFact = 5000;
	
	/**
	 * Argument to pieAnimationATask choosing the direction: PIE_FILL runs while the question is
	 * read and ends by showing the answers, PIE_EMPTY runs alongside the countdown.
	 */
	private static final int PIE_FILL = 0;
	private static final int PIE_EMPTY = 1;

	/**
	 * Starts at VIEW_WIFI_SETUP's value although no layout is set until the first changeView call.
	 */
	private int currentView = 0;

	//wifi vars
	private boolean wifiEnabled = false;
	/**
	 * Created during activity construction on the main thread, so runnables posted by the socket
	 * and clock threads run on the UI thread where views may be touched.
	 */
	private Handler handler = new Handler();
    private ServerSocket serverSocket;  
    /**
     * Twenty slots (maxPlayers + 8); a null entry is a free slot for the accept loop, and the
     * index is the socketId passed to ConnectionHandler and closeSocket.
     */
    private Socket [] socket = new Socket[maxPlayers+8];

    //tasks Array
    private gameReadyBroadCastATask gameReadyBroadcast;
    /**
     * Set true when setupStatsScreen starts the task and set false by the task itself once its
     * loop sees cancellation; checked before every cancel call.
     */
    private boolean gameReadyBroadcastIsRunning = false;
    
    //Game setup vars
    private int gameGoal = 0;
	/**
	 * sPlayLevel indexes ServerConsts.sPlayLevels in single player; gameGoal is the total a
	 * multiplayer score must exceed to end the game.
	 */
	private int sPlayLevel = 0;
	private long gameStartTime;

	//player data
	private int sPlaySlot = 0;
	/**
	 * totalPlayers starts as controller plus tablet players and is lowered by wifiSkipPlayer and
	 * bootPlayer; registeredPlayers counts completed registrations and is compared to it to leave
	 * the waiting screen.
	 */
	private int totalPlayers = 0;
	private int controllerPlayers = 0;
	private int registeredPlayers = 0;
	/**
	 * Number of distinct players who have answered this round; handleBuzzIn uses it to decide how
	 * many lock-in bar positions to color.
	 */
	private int buzzInPlayers = 0;
	/**
	 * Parallel arrays: index i is the same player in every one of them; a slot is taken by
	 * createDeviceId (first null device entry) or forced to 0 in single player.
	 */
	private String name[] = new String[maxPlayers];
	private int color [] = new int[maxPlayers];
	private String device[] = new String[maxPlayers];
	private int scoreRound[] = new int[maxPlayers];
	private int scoreTotal[] = new int[maxPlayers];
	/**
	 * Two meanings by screen: during a round true means the player has answered, on the stats
	 * screen true means the player is not ready yet, which is what playerReady checks.
	 */
	private boolean buzzIn[] = new boolean[maxPlayers];
	/**
	 * Clock value (999 down to 1) at the player's last answer, 0 when no answer this round; a
	 * higher value is an earlier answer and sorts first on the lock-in bar.
	 */
	private int buzzInTime[] = new int[maxPlayers];

	/**
	 * Cached by setupStatsScreen for the slots in play, so playerReady can stamp READY on the
	 * right label without looking it up again.
	 */
	TextView p1Name, p2Name, p3Name, p4Name, p5Name ,p6Name, p7Name, p8Name, p9Name, p10Name, p11Name, p12Name;
	TextView p1ScoreRound ,p2ScoreRound, p3ScoreRound, p4ScoreRound, p5ScoreRound, p6ScoreRound, p7ScoreRound;
	TextView p8ScoreRound, p9ScoreRound, p10ScoreRound, p11ScoreRound, p12ScoreRound;
	TextView p1ScoreTotal ,p2ScoreTotal, p3ScoreTotal, p4ScoreTotal, p5ScoreTotal, p6ScoreTotal, p7ScoreTotal;
	TextView p8ScoreTotal, p9ScoreTotal, p10ScoreTotal, p11ScoreTotal, p12ScoreTotal;
	TextView p1isReady, p2isReady, p3isReady, p4isReady, p5isReady, p6isReady, p7isReady;
	TextView p8isReady, p9isReady, p10isReady, p11isReady, p12isReady;
	
	//score records per round, used for the graph
	ArrayList<Integer> player1Records = new ArrayList<Integer>();
	ArrayList<Integer> player2Records = new ArrayList<Integer>();
	ArrayList<Integer> player3Records = new ArrayList<Integer>();
	ArrayList<Integer> player4Records = new ArrayList<Integer>();
	ArrayList<Integer> player5Records = new ArrayList<Integer>();
	ArrayList<Integer> player6Records = new ArrayList<Integer>();
	ArrayList<Integer> player7Records = new ArrayList<Integer>();
	ArrayList<Integer> player8Records = new ArrayList<Integer>();
	ArrayList<Integer> player9Records = new ArrayList<Integer>();
	ArrayList<Integer> player10Records = new ArrayList<Integer>();
	ArrayList<Integer> player11Records = new ArrayList<Integer>();
	ArrayList<Integer> player12Records = new ArrayList<Integer>();
	
	//game vars
	private boolean isGameOver = false;
    /**
     * Finished rounds; 0 selects the start title and start panel on the stats screen, and
     * defineChart widens the x axis from it.
     */
    private int currentRound = 0;
	
	//Database
    private dbHelper db;
	
	//questions
	private int [] packIdsToPlay;
	/**
	 * Same index in packIdsToPlay and packsToPlay gives a pack id and its table name; getQuestion
	 * picks one random index into both.
	 */
	private String [] packsToPlay;
	private String currentCategory;
	/**
	 * Current question, filled by getQuestion and read by the display methods, onEndTimer,
	 * handleBuzzIn and sendAnswerSet.
	 */
	private String question;
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	/**
	 * Compared ignoring case in handleBuzzIn, but onEndTimer reveals the answer only for the exact
	 * lowercase letters a to d.
	 */
	private String correctAnswer;
	private String fact;
	private int questionId;

	//punish
	private final int startingPoints = 1000;
	/**
	 * Every multiplayer total starts at 1000 and the graph starts there; a player's round score
	 * begins at -250 and stays there unless a correct answer replaces it with the clock value.
	 */
	private final int wrongPoints = -250;
	private final int wrongPointsNoAnswer = -250;

	//Google Analytics
	private GoogleAnalytics mGaInstance;
	/**
	 * Created in initGamePlay, which has to run before any sendEvent call in onCreate.
	 */
	private Tracker mGaTracker;
	
	/**
	 * Reads the setup extras, initialises analytics, the controller library and the database,
	 * loads the pack table names, registers controller players and starts the network server only
	 * when tablet players are expected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log("onCreate");
		
		//========== GET INTENT BUNDLE, dumps all setup data on game play
		
		Log("get bundle with setup data");
		// getExtras returns null when the intent carries no extras, so this activity has to be
		// started with the setup bundle.
		Bundle b = getIntent().getExtras();
		
		//========== Get Setup Data
		
		isSinglePlayer = b.getBoolean("com.telmevio.quizzle.IS_SINGLE_PLAYER");
		gameGoal = b.getInt("com.telmevio.quizzle.GOAL");
		controllerPlayers = b.getInt("com.telmevio.quizzle.NUM_CON_PLAYERS");
		int numOfTabletPlayers = b.getInt("com.telmevio.quizzle.NUM_TAB_PLAYERS");
		// Example: 2 controller players and 3 tablet players give totalPlayers 5; registration
		// waits until registeredPlayers reaches that.
		totalPlayers = controllerPlayers + numOfTabletPlayers;
		
		// Comma-separated pack ids such as "4,9", or one id; this local shadows the packsToPlay
		// field that getPacksToPlay fills.
		String packsToPlay = b.getString("com.telmevio.quizzle.PACKS_TO_PLAY");
		
		Log(Debug.HL_DEBUG, 
			"Game Setup: \n"
			+"-Single Player: "+String.valueOf(isSinglePlayer)+"\n"
			+"-Goal: "+String.valueOf(gameGoal)+"\n"
			+"-Controller Players: "+String.valueOf(controllerPlayers)+"\n"
			+"-Tablet Players: "+String.valueOf(numOfTabletPlayers)+"\n"
			+"-Total Players: "+String.valueOf(totalPlayers)+"\n"
			+"-Packs to play: "+packsToPlay);
		
		//========== Game Play initialize
		
		initGamePlay(b);
		
		// mGaTracker exists only after initGamePlay above.
		mGaTracker.sendEvent("game_play", "games_started", null, null);
		//GA send game setup data
		if (isSinglePlayer)
		{
			mGaTracker.sendEvent("game_setup", "single", null, null);
		}
		else
		{
			mGaTracker.sendEvent("game_setup", "multi", null, null);
		}
		mGaTracker.sendEvent("game_setup", "goal", String.valueOf(gameGoal), null);
		mGaTracker.sendEvent("game_setup", "controllers" , "Con:"+String.valueOf(controllerPlayers)+" Tab: "+String.valueOf(numOfTabletPlayers), null);	
		mGaTracker.sendEvent("game_setup", "total_players", null, (long) totalPlayers);
		
		//========== GET THE PACKS TO PLAY nOW
		
		getPacksToPlay(packsToPlay);
		
		//========== Register Players who are already waiting
		
		
		if(isSinglePlayer)
		{
			// Save slot later read by GF.loadSPlayGameData in registerPlayer; -1 when the extra is
			// missing.
			sPlaySlot = b.getInt("com.telmevio.quizzle.SPLAY_SLOT", -1);
			
			//register player if we have a name and color by the time we get the intent back.
			if (controllerPlayers >= 1) //we have one controller player, no tablet player
			{
				
				// In single player the name, color, level and total come from the save data inside
				// registerPlayer, so null and -1 are passed and device[0] is written there
				// directly without createDeviceId.
				if (registerPlayer(p1DeviceId, null, -1) == false)
				{
                    GF.toast(this,getString(R.string.error_failed_to_add_player1), Toast.LENGTH_SHORT);
				}
			}
		}
		else
		{
			//every player's graph starts at the starting points
			player1Records.add(startingPoints);
			// Every record list gets the 1000 starting point, including unused slots; only the
			// first totalPlayers lines are filled in setupStatsScreen.
			player2Records.add(startingPoints);
			player3Records.add(startingPoints);
			player4Records.add(startingPoints);
			player5Records.add(startingPoints);
			player6Records.add(startingPoints);
			player7Records.add(startingPoints);
			player8Records.add(startingPoints);
			player9Records.add(startingPoints);
			player10Records.add(startingPoints);
			player11Records.add(startingPoints);
			player12Records.add(startingPoints);


			// Each controller player's name and color come from numbered extras; createDeviceId
			// runs first because registerPlayer only fills a slot whose device id already exists.
			if (controllerPlayers >= 1) //we have one controller player, no tablet player
			{
				String name = b.getString("com.telmevio.quizzle.PLAYER_1_NAME");
				int color = b.getInt("com.telmevio.quizzle.PLAYER_1_COLOR");
				createDeviceId(p1DeviceId);
				
				if (registerPlayer(p1DeviceId, name, color) == false)
				{
                    GF.toast(this,getString(R.string.error_failed_to_add_player1), Toast.LENGTH_SHORT);
				}
			}
			
			
			
			if(controllerPlayers >= 2)
			{
				String name = b.getString("com.telmevio.quizzle.PLAYER_2_NAME");
				int color = b.getInt("com.telmevio.quizzle.PLAYER_2_COLOR");
				createDeviceId(p2DeviceId);
				
				if (registerPlayer(p2DeviceId, name, color) == false)
				{
                    GF.toast(this,getString(R.string.error_failed_to_add_player2), Toast.LENGTH_SHORT);
				}
			}
			if(controllerPlayers >= 3)
			{
				String name = b.getString("com.telmevio.quizzle.PLAYER_3_NAME");
				int color = b.getInt("com.telmevio.quizzle.PLAYER_3_COLOR");
				createDeviceId(p3DeviceId);
				
				if (registerPlayer(p3DeviceId, name, color) == false)
				{
                    GF.toast(this,getString(R.string.error_failed_to_add_player3), Toast.LENGTH_SHORT);
				}
			}
			if(controllerPlayers >= 4)
			{
				String name = b.getString("com.telmevio.quizzle.PLAYER_4_NAME");
				int color = b.getInt("com.telmevio.quizzle.PLAYER_4_COLOR");
				createDeviceId(p4DeviceId);
				
				if (registerPlayer(p4DeviceId, name, color) == false)
				{
                    GF.toast(this,getString(R.string.error_failed_to_add_player4), Toast.LENGTH_SHORT);
				}
			}
			
		}
		
		//========== CONDITIONALLY START WIFI
		
		if (numOfTabletPlayers > 0) //begin wifi setup
		{
			//==== START WIFI
			startWifi();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log("onStart");
		
		// Reset on every start, so the play time reported at the end counts from the most recent
		// onStart.
		gameStartTime = System.currentTimeMillis();

		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * With networking on, onStop sends term-session and then closes every socket, which sets
	 * wifiEnabled false; clients are not reconnected when the activity returns.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		Log("onStop");

		if(wifiEnabled)
		{
			new termSessionsATask().execute();
		}

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log("onDestroy");
		
		if(gameReadyBroadcastIsRunning)
		{
			// cancel(true) interrupts the task's sleep; its loop then sees isCancelled and ends.
			gameReadyBroadcast.cancel(true);
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Maps the event's input device to a controller player index; returning false leaves the
		// key to the framework's default handling.
		int player = OuyaController.getPlayerNumByDeviceId(event.getDeviceId());
		
		return handleControllerInput(player, keyCode);
	}
	
	//OUYA buttons: O = KEYCODE_BUTTON_A, A = KEYCODE_BUTTON_B, U = KEYCODE_BUTTON_X, Y = KEYCODE_BUTTON_Y
	private boolean handleControllerInput(int player, int button)
	{
		boolean rc = true;
		
		Log("handleControllerInput: player: "+String.valueOf(player)+" button: "+String.valueOf(button));
		// On the waiting screen these three buttons act the same for every controller, whatever
		// its player index; other buttons fall through to the checks below.
		if(currentView == VIEW_WIFI_SETUP)
		{
			if(button == KeyEvent.KEYCODE_BUTTON_B) //A
			{
				finish();
				return rc;
			}
			else if(button == KeyEvent.KEYCODE_BUTTON_X) //U
			{
				wifiSkipPlayer();
				return rc;
			}
			else if(button == KeyEvent.KEYCODE_BUTTON_Y) //Y
			{
				TextView ipAddressLabel = (TextView)findViewById(R.id.wifi_setup_static_4_textview);
				TextView ipAddressText = (TextView)findViewById(R.id.wifi_setup_ip_address);

				ipAddressLabel.setVisibility(View.VISIBLE);
				ipAddressText.setVisibility(View.VISIBLE);
				return rc;
			}
		}
		
		// On the stats screen MENU leaves and U opens the boot dialog; O continues into the
		// per-player switch below, where it marks that player ready.
		if(currentView == VIEW_END_ROUND_STATS)
		{
			if(button == KeyEvent.KEYCODE_MENU)
			{
				Log("menu button pressed");
				closeGamePlay();
				return rc;
			}
			//add support for booting players during points screen
			else if(button == KeyEvent.KEYCODE_BUTTON_X) //U
			{
				bootPlayerDialog();
			}
		}
		
		// From the end-game screen, O goes to the stats screen; there isGameOver stays true, so
		// the next branch rejects per-player input and only MENU and U above still work.
		if(currentView == VIEW_END_GAME)
		{
			if(button == KeyEvent.KEYCODE_BUTTON_A) //O
			{
				changeView(VIEW_END_ROUND_STATS);
			}
		}
		else if(isGameOver)
		{
			return false;
		}
		else if(controllerPlayers > 0)
		{
			// Player indexes 0 to 3 have handlers; any other index gets false.
			switch(player)
			{
			case 0:
				rc = handlePlayerOneInput(button);
				break;
			case 1:
				rc = handlePlayerTwoInput(button);
				break;
			case 2:
				rc = handlePlayerThreeInput(button);
				break;
			case 3:
				rc = handlePlayerFourInput(button);
				break;
			default:
				rc = false;
				break;
			}
		}
		else
		{
			rc = false;
		}
		
		return rc;
	}
	
	/**
	 * In the question view, Y, U, A and O pick answers A, B, C and D, matching the yellow, blue,
	 * red and green button images in loadImages; the current clock value is passed as the answer
	 * time, and O also marks ready on the stats screen or leaves from the end-game screen.
	 */
	private boolean handlePlayerOneInput(int button)
	{
		switch(button)
		{
		case KeyEvent.KEYCODE_BUTTON_A: //O
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p1DeviceId, "D", countdownClockTime);
				break;
			case VIEW_END_ROUND_STATS:
				playerReady(p1DeviceId);
				break;
			case VIEW_END_GAME:
				closeGamePlay();
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_B: //A
			switch(currentView)
			{
			case VIEW_WIFI_SETUP:
				finish();
				break;
			case VIEW_GAME_PLAY:
				handleBuzzIn(p1DeviceId, "C", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X: //U
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p1DeviceId, "B", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y: //Y	
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p1DeviceId, "A", countdownClockTime);
				break;
			}
			break;
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same mapping as handlePlayerOneInput for the second controller's device id.
	 */
	private boolean handlePlayerTwoInput(int button)
	{
		switch(button)
		{
		case KeyEvent.KEYCODE_BUTTON_A: //O
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p2DeviceId, "D", countdownClockTime);
				break;
			case VIEW_END_ROUND_STATS:
				playerReady(p2DeviceId);
				break;
			case VIEW_END_GAME:
				closeGamePlay();
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_B: //A
			switch(currentView)
			{
			case VIEW_WIFI_SETUP:
				finish();
				break;
			case VIEW_GAME_PLAY:
				handleBuzzIn(p2DeviceId, "C", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X: //U
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p2DeviceId, "B", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y: //Y
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p2DeviceId, "A", countdownClockTime);
				break;
			}
			break;
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same mapping as handlePlayerOneInput for the third controller's device id.
	 */
	private boolean handlePlayerThreeInput(int button)
	{
		switch(button)
		{
		case KeyEvent.KEYCODE_BUTTON_A: //O
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p3DeviceId, "D", countdownClockTime);
				break;
			case VIEW_END_ROUND_STATS:
				playerReady(p3DeviceId);
				break;
			case VIEW_END_GAME:
				closeGamePlay();
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_B: //A
			switch(currentView)
			{
			case VIEW_WIFI_SETUP:
				finish();
				break;
			case VIEW_GAME_PLAY:
				handleBuzzIn(p3DeviceId, "C", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X: //U
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p3DeviceId, "B", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y: //Y
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p3DeviceId, "A", countdownClockTime);
				break;
			}
			break;
		default:
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same mapping as handlePlayerOneInput for the fourth controller's device id.
	 */
	private boolean handlePlayerFourInput(int button)
	{
		switch(button)
		{
		case KeyEvent.KEYCODE_BUTTON_A: //O
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p4DeviceId, "D", countdownClockTime);
				break;
			case VIEW_END_ROUND_STATS:
				playerReady(p4DeviceId);
				break;
			case VIEW_END_GAME:
				closeGamePlay();
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_B: //A
			switch(currentView)
			{
			case VIEW_WIFI_SETUP:
				finish();
				break;
			case VIEW_GAME_PLAY:
				handleBuzzIn(p4DeviceId, "C", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X: //U
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p4DeviceId, "B", countdownClockTime);
				break;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y: //Y
			switch(currentView)
			{
			case VIEW_GAME_PLAY:
				handleBuzzIn(p4DeviceId, "A", countdownClockTime);
				break;
			}
			break;
		default:
			return false;
		}
		
		return true;
	}

	private void changeView(int view)
	{
		Log("changeView: " + String.valueOf(view));
		
		// Set before setContentView and the setup call, because setupStatsScreen, clearGameScreen
		// and loadImages check currentView.
		currentView = view;
		
    	// setContentView below replaces the whole layout, so views found or cached from the
    	// previous screen no longer belong to what is shown.
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		switch(view)
    	{
    	case VIEW_WIFI_SETUP:
    		setContentView(R.layout.wifi_setup);
    		setupWifiView();
    		break;
    	case VIEW_GAME_PLAY:
    		setContentView(R.layout.game_play);
    		setupGamePlayView();
    		break;
    	case VIEW_END_ROUND_STATS:
    		setContentView(R.layout.end_round_stats);
    		setupStatsScreen();
    		break;
    	case VIEW_END_GAME:
    		setContentView(R.layout.end_game);
    		setupEndGame();
    		break;
    	}
		
	}
	
	public class UI_Views {}
	
	private void setupWifiView() 
	{
		
		if(wifiEnabled)
		{
			//update the text to represent the count
			TextView wifiCount = (TextView)findViewById(R.id.wifi_setup_waiting_count_textview);
			// Example: 5 expected and 2 registered shows 3; registerPlayer keeps this number
			// current while this screen is up.
			int playersLeft = totalPlayers - registeredPlayers;
			wifiCount.setText(String.valueOf(playersLeft));
			
			
			// Fills in the network name on this screen.
			getWifiData();
			
			findViewById(R.id.nav_ouya_a_button).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					Log("wifi backButton");
					finish();
				}
			});

			findViewById(R.id.nav_ouya_u_button).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					wifiSkipPlayer();
				}
			});
			
			findViewById(R.id.nav_ouya_y_button).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					Log("advancedButton");
					TextView ipAddressLabel = (TextView)findViewById(R.id.wifi_setup_static_4_textview);
					TextView ipAddressText = (TextView)findViewById(R.id.wifi_setup_ip_address);

					ipAddressLabel.setVisibility(View.VISIBLE);
					ipAddressText.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Starts the game with only the players already registered, e.g. 4 expected and 2 registered
	 * makes totalPlayers 2; it refuses while nobody has registered.
	 */
	private void wifiSkipPlayer()
	{
		if(registeredPlayers < 1)
		{
			GF.toast(this, "Can't skip, no ones playing yet.", Toast.LENGTH_LONG);
		}
		else
		{
			totalPlayers = registeredPlayers;
			sendResponse("game-ready", "all_devices");
			changeView(VIEW_END_ROUND_STATS);
		}
	}
	
	private void setupGamePlayView()
	{
		// Taps on the four answer areas highlight the area and answer as the first controller's
		// device id; handleBuzzIn still ignores the answer unless the clock is running.
		final int lockInColor = getResources().getColor(R.color.lock_in_highlight);
		//answer A
		final RelativeLayout answerAButton = (RelativeLayout)findViewById(R.id.game_play_answer_A_layout);
		answerAButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log("answerAButton");
				
				answerAButton.setBackgroundColor(lockInColor);
				handleBuzzIn(p1DeviceId, "A", countdownClockTime);
			}
		});
		
		//answer B
		final RelativeLayout answerBButton = (RelativeLayout)findViewById(R.id.game_play_answer_B_layout);
		answerBButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				Log("answerBButton");
				
				answerBButton.setBackgroundColor(lockInColor);

				handleBuzzIn(p1DeviceId, "B", countdownClockTime);
			}
		});
		
		//answer C
		final RelativeLayout answerCButton = (RelativeLayout)findViewById(R.id.game_play_answer_C_layout);
		answerCButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log("answerCButton");
				
				answerCButton.setBackgroundColor(lockInColor);
				handleBuzzIn(p1DeviceId, "C", countdownClockTime);
			}
		});
		
		//answer D
		final RelativeLayout answerDButton = (RelativeLayout)findViewById(R.id.game_play_answer_D_layout);
		answerDButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log("answerDButton");
				
				answerDButton.setBackgroundColor(lockInColor);
				handleBuzzIn(p1DeviceId, "D", countdownClockTime);
			}
		});
		
	}
	
	private void setupStatsScreen()
	{	
		Log("setupStatsScreen");
		
		//start the game ready broadcast
		if(wifiEnabled)
		{
			gameReadyBroadcast = new gameReadyBroadCastATask();
			gameReadyBroadcastIsRunning = true;
			gameReadyBroadcast.execute();
		}
		
		// playerReady starts the next round once each of the first totalPlayers slots is set back
		// to false, so true here means that player still has to press ready.
		for(int i = 0; i < buzzIn.length; i++)
		{
			//we set it to true to acctually say that they don't need to be ready.
			buzzIn[i] = true;
		}
		
		TextView title = (TextView)findViewById(R.id.stats_title_textview);
		// Round 0 shows the start title and start panel, single player shows the current level,
		// otherwise the number of the round just finished.
		if(currentRound == 0)
		{
			title.setText(getResources().getString(R.string.stats_title_start));
			
			LinearLayout startLayout = (LinearLayout)findViewById(R.id.end_round_new_game_start_layout);
			startLayout.setVisibility(View.VISIBLE);
		}
		else if(isSinglePlayer)
		{
			title.setText(getResources().getString(R.string.stats_title_level)+" "+String.valueOf(sPlayLevel));
		}
		else
		{
			title.setText(getResources().getString(R.string.stats_title_end_round)+" "+String.valueOf(currentRound));
		}
		
		findViewById(R.id.nav_ouya_menu_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log("endGameButton");
				closeGamePlay();
			}
		});
		
		// The on-screen continue calls playerReady(null), which starts the round for everyone
		// without waiting for each player.
		final LinearLayout continueButton = (LinearLayout)findViewById(R.id.nav_ouya_o_button);
		continueButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log("continueButton");
				playerReady(null);
			}
		});
		
		// After the game ends this screen is only for viewing, so continue is removed.
		if (isGameOver)
		{
			continueButton.setVisibility(View.GONE);
		}
		
		//draw the score report graph
		Log("check score records");
		if(player1Records.isEmpty())
		{
			Log("no records");
		}
		else
		{
			final int length = player1Records.size();
			Log("length: "+String.valueOf(length));

			//one line per player, colored by the player's color

			if (length > 1)
			{
				// A fresh chart is built each time because the new layout has an empty chart
				// container; clearing mChartView makes setupChartLayout create and attach a new
				// view.
				destroyChart();
				defineChart();
				setupChartLayout(); //called to label axis and set up the view
				// All twelve series are added, slot 12 down to slot 1, so slot 1's series is last
				// in the dataset; unused slots' series get no points.
				XYSeries playerTweleveLine = addSeries("", GF.getColorResource(this, color[11]));
				XYSeries playerElevenLine = addSeries("", GF.getColorResource(this, color[10]));
				XYSeries playerTenLine = addSeries("", GF.getColorResource(this, color[9]));
				XYSeries playerNineLine = addSeries("", GF.getColorResource(this, color[8]));
				XYSeries playerEightLine = addSeries("", GF.getColorResource(this, color[7]));
				XYSeries playerSevenLine = addSeries("", GF.getColorResource(this, color[6]));
				XYSeries playerSixLine = addSeries("", GF.getColorResource(this, color[5]));
				XYSeries playerFiveLine = addSeries("", GF.getColorResource(this, color[4]));
				XYSeries playerFourLine = addSeries("", GF.getColorResource(this, color[3]));
				XYSeries playerThreeLine = addSeries("", GF.getColorResource(this, color[2]));
				XYSeries playerTwoLine = addSeries("", GF.getColorResource(this, color[1]));
				XYSeries playerOneLine = addSeries("", GF.getColorResource(this, color[0]));
				// player1Records' length sets the number of points; each list up to totalPlayers
				// gets an entry per round in endRound, so they share that length. Example with
				// totalPlayers 3: the fall-through adds point i to the lines of slots 3, 2 and 1.
				for (int i = 0; i < length; i++)
				{
					switch(totalPlayers)
					{
					case 12:
						addDataPoint(playerTweleveLine, i ,player12Records.get(i));
					case 11:
						addDataPoint(playerElevenLine, i ,player11Records.get(i));
					case 10:
						addDataPoint(playerTenLine, i ,player10Records.get(i));
					case 9:
						addDataPoint(playerNineLine, i ,player9Records.get(i));
					case 8:
						addDataPoint(playerEightLine, i ,player8Records.get(i));
					case 7:
						addDataPoint(playerSevenLine, i ,player7Records.get(i));
					case 6:
						addDataPoint(playerSixLine, i ,player6Records.get(i));
					case 5:
						addDataPoint(playerFiveLine, i ,player5Records.get(i));
					case 4:
						addDataPoint(playerFourLine, i ,player4Records.get(i));
					case 3:
						addDataPoint(playerThreeLine, i ,player3Records.get(i));
					case 2:
						addDataPoint(playerTwoLine, i ,player2Records.get(i));
					case 1:
						addDataPoint(playerOneLine, i ,player1Records.get(i));
					}
				}
			}
		}
		
		//fall through so every player up to totalPlayers is shown
		switch(totalPlayers)
		{
		// The fall-through shows panels from totalPlayers down to slot 2 and caches each slot's
		// TextViews; e.g. totalPlayers 3 runs cases 3, 2 and 1. Slot 1's panel has no visibility
		// change here.
		case 12:
			LinearLayout p12Layout = (LinearLayout)findViewById(R.id.stats_player_12_layout);
			p12Layout.setVisibility(View.VISIBLE);
			p12Name = (TextView) findViewById(R.id.stats_player_12_name_textview);
			p12ScoreRound = (TextView) findViewById(R.id.stats_player_12_score_textview);
			p12ScoreTotal = (TextView) findViewById(R.id.stats_player_12_total_score_textview);
			p12isReady = (TextView) findViewById(R.id.stats_player_12_ready_textview);
			
			// A slot with no name yet is shown but its text is left as the layout has it.
			if(name[11] != null)
			{
				GF.updateTextView(this, p12Name, name[11], color[11]);
				GF.updateTextView(this, p12ScoreRound, roundScoreLabel+String.valueOf(scoreRound[11]), color[11]);
				GF.updateTextView(this, p12ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[11]), color[11]);
			}
		case 11:
			LinearLayout p11Layout = (LinearLayout)findViewById(R.id.stats_player_11_layout);
			p11Layout.setVisibility(View.VISIBLE);
			p11Name = (TextView) findViewById(R.id.stats_player_11_name_textview);
			p11ScoreRound = (TextView) findViewById(R.id.stats_player_11_score_textview);
			p11ScoreTotal = (TextView) findViewById(R.id.stats_player_11_total_score_textview);
			p11isReady = (TextView) findViewById(R.id.stats_player_11_ready_textview);
			
			if(name[10] != null)
			{
				GF.updateTextView(this, p11Name, name[10], color[10]);
				GF.updateTextView(this, p11ScoreRound, roundScoreLabel+String.valueOf(scoreRound[10]), color[10]);
				GF.updateTextView(this, p11ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[10]), color[10]);
			}
		case 10:
			LinearLayout p10Layout = (LinearLayout)findViewById(R.id.stats_player_10_layout);
			p10Layout.setVisibility(View.VISIBLE);
			p10Name = (TextView) findViewById(R.id.stats_player_10_name_textview);
			p10ScoreRound = (TextView) findViewById(R.id.stats_player_10_score_textview);
			p10ScoreTotal = (TextView) findViewById(R.id.stats_player_10_total_score_textview);
			p10isReady = (TextView) findViewById(R.id.stats_player_10_ready_textview);
			
			if(name[9] != null)
			{
				GF.updateTextView(this, p10Name, name[9], color[9]);
				GF.updateTextView(this, p10ScoreRound, roundScoreLabel+String.valueOf(scoreRound[9]), color[9]);
				GF.updateTextView(this, p10ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[9]), color[9]);
			}
		case 9:
			LinearLayout p9Layout = (LinearLayout)findViewById(R.id.stats_player_9_layout);
			p9Layout.setVisibility(View.VISIBLE);
			p9Name = (TextView) findViewById(R.id.stats_player_9_name_textview);
			p9ScoreRound = (TextView) findViewById(R.id.stats_player_9_score_textview);
			p9ScoreTotal = (TextView) findViewById(R.id.stats_player_9_total_score_textview);
			p9isReady = (TextView) findViewById(R.id.stats_player_9_ready_textview);
			
			if(name[8] != null)
			{
				GF.updateTextView(this, p9Name, name[8], color[8]);
				GF.updateTextView(this, p9ScoreRound, roundScoreLabel+String.valueOf(scoreRound[8]), color[8]);
				GF.updateTextView(this, p9ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[8]), color[8]);
			}
		case 8:
			LinearLayout p8Layout = (LinearLayout)findViewById(R.id.stats_player_8_layout);
			p8Layout.setVisibility(View.VISIBLE);
			p8Name = (TextView) findViewById(R.id.stats_player_8_name_textview);
			p8ScoreRound = (TextView) findViewById(R.id.stats_player_8_score_textview);
			p8ScoreTotal = (TextView) findViewById(R.id.stats_player_8_total_score_textview);
			p8isReady = (TextView) findViewById(R.id.stats_player_8_ready_textview);
			
			if(name[7] != null)
			{
				GF.updateTextView(this, p8Name, name[7], color[7]);
				GF.updateTextView(this, p8ScoreRound, roundScoreLabel+String.valueOf(scoreRound[7]), color[7]);
				GF.updateTextView(this, p8ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[7]), color[7]);
			}
		case 7:
			LinearLayout p7Layout = (LinearLayout)findViewById(R.id.stats_player_7_layout);
			p7Layout.setVisibility(View.VISIBLE);
			p7Name = (TextView) findViewById(R.id.stats_player_7_name_textview);
			p7ScoreRound = (TextView) findViewById(R.id.stats_player_7_score_textview);
			p7ScoreTotal = (TextView) findViewById(R.id.stats_player_7_total_score_textview);
			p7isReady = (TextView) findViewById(R.id.stats_player_7_ready_textview);
			
			if(name[6] != null)
			{
				GF.updateTextView(this, p7Name, name[6], color[6]);
				GF.updateTextView(this, p7ScoreRound, roundScoreLabel+String.valueOf(scoreRound[6]), color[6]);
				GF.updateTextView(this, p7ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[6]), color[6]);
			}
		case 6:
			LinearLayout p6Layout = (LinearLayout)findViewById(R.id.stats_player_6_layout);
			p6Layout.setVisibility(View.VISIBLE);
			p6Name = (TextView) findViewById(R.id.stats_player_6_name_textview);
			p6ScoreRound = (TextView) findViewById(R.id.stats_player_6_score_textview);
			p6ScoreTotal = (TextView) findViewById(R.id.stats_player_6_total_score_textview);
			p6isReady = (TextView) findViewById(R.id.stats_player_6_ready_textview);
			
			if(name[5] != null)
			{
				GF.updateTextView(this, p6Name, name[5], color[5]);
				GF.updateTextView(this, p6ScoreRound, roundScoreLabel+String.valueOf(scoreRound[5]), color[5]);
				GF.updateTextView(this, p6ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[5]), color[5]);
			}
		case 5:
			LinearLayout p5Layout = (LinearLayout)findViewById(R.id.stats_player_5_layout);
			p5Layout.setVisibility(View.VISIBLE);
			p5Name = (TextView) findViewById(R.id.stats_player_5_name_textview);
			p5ScoreRound = (TextView) findViewById(R.id.stats_player_5_score_textview);
			p5ScoreTotal = (TextView) findViewById(R.id.stats_player_5_total_score_textview);
			p5isReady = (TextView) findViewById(R.id.stats_player_5_ready_textview);
			
			if(name[4] != null)
			{
				GF.updateTextView(this, p5Name, name[4], color[4]);
				GF.updateTextView(this, p5ScoreRound, roundScoreLabel+String.valueOf(scoreRound[4]), color[4]);
				GF.updateTextView(this, p5ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[4]), color[4]);
			}
		case 4:
			LinearLayout p4Layout = (LinearLayout)findViewById(R.id.stats_player_4_layout);
			p4Layout.setVisibility(View.VISIBLE);
			p4Name = (TextView) findViewById(R.id.stats_player_4_name_textview);
			p4ScoreRound = (TextView) findViewById(R.id.stats_player_4_score_textview);
			p4ScoreTotal = (TextView) findViewById(R.id.stats_player_4_total_score_textview);
			p4isReady = (TextView) findViewById(R.id.stats_player_4_ready_textview);
			
			if(name[3] != null)
			{
				GF.updateTextView(this, p4Name, name[3], color[3]);
				GF.updateTextView(this, p4ScoreRound, roundScoreLabel+String.valueOf(scoreRound[3]), color[3]);
				GF.updateTextView(this, p4ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[3]), color[3]);
			}
		case 3:
			LinearLayout p3Layout = (LinearLayout)findViewById(R.id.stats_player_3_layout);
			p3Layout.setVisibility(View.VISIBLE);
			p3Name = (TextView) findViewById(R.id.stats_player_3_name_textview);
			p3ScoreRound = (TextView) findViewById(R.id.stats_player_3_score_textview);
			p3ScoreTotal = (TextView) findViewById(R.id.stats_player_3_total_score_textview);
			p3isReady = (TextView) findViewById(R.id.stats_player_3_ready_textview);
			
			if(name[2] != null)
			{
				GF.updateTextView(this, p3Name, name[2], color[2]);
				GF.updateTextView(this, p3ScoreRound, roundScoreLabel+String.valueOf(scoreRound[2]), color[2]);
				GF.updateTextView(this, p3ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[2]), color[2]);
			}
		case 2:
			LinearLayout p2Layout = (LinearLayout)findViewById(R.id.stats_player_2_layout);
			p2Layout.setVisibility(View.VISIBLE);
			
			p2Name = (TextView) findViewById(R.id.stats_player_2_name_textview);
			p2ScoreRound = (TextView) findViewById(R.id.stats_player_2_score_textview);
			p2ScoreTotal = (TextView) findViewById(R.id.stats_player_2_total_score_textview);
			p2isReady = (TextView) findViewById(R.id.stats_player_2_ready_textview);
			
			if(name[1] != null)
			{
				GF.updateTextView(this, p2Name, name[1], color[1]);
				GF.updateTextView(this, p2ScoreRound, roundScoreLabel+String.valueOf(scoreRound[1]), color[1]);
				GF.updateTextView(this, p2ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[1]), color[1]);
			}
		case 1:
			p1Name = (TextView) findViewById(R.id.stats_player_1_name_textview);
			p1ScoreRound = (TextView) findViewById(R.id.stats_player_1_score_textview);
			p1ScoreTotal = (TextView) findViewById(R.id.stats_player_1_total_score_textview);
			p1isReady = (TextView) findViewById(R.id.stats_player_1_ready_textview);
			
			if(name[0] != null)
			{
				GF.updateTextView(this, p1Name, name[0], color[0]);
				GF.updateTextView(this, p1ScoreRound, roundScoreLabel+String.valueOf(scoreRound[0]), color[0]);
				GF.updateTextView(this, p1ScoreTotal, totalScoreLabel+String.valueOf(scoreTotal[0]), color[0]);
			}
			
			break;
		case 0:
			//error ?????????????????????????????  We should never make it here
			break;
		}
	}
	
	private void setupEndGame()
	{
		Log("setupEndGame");
		
		// Strict > keeps the earliest slot on a tie; all twelve slots are scanned, and an unused
		// slot holds 0, which multiplayer totals never go below.
		int winnerTotal = scoreTotal[0];
		int winnerId = 0;
		
		for(int i = 0; i < scoreTotal.length; i++)
		{
			if(scoreTotal[i] > winnerTotal)
			{
				winnerTotal = scoreTotal[i];
				winnerId = i;
			}
		}
		
		Log("winner is player: "+String.valueOf(winnerId));
		
		TextView winnerName = (TextView)findViewById(R.id.end_game_winner_name);
		winnerName.setText(name[winnerId]);
		winnerName.setTextColor(GF.getColorResource(this, color[winnerId]));
		
		findViewById(R.id.nav_ouya_o_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeView(VIEW_END_ROUND_STATS);
			}
		});
	}
	
	///////////////////////////////////////////////////////
	/////////////////////GameSetup/Cleanup/////////////////
	///////////////////////////////////////////////////////

	public class GamePlayFunctions {}
	
	private void initGamePlay(Bundle b)
	{
		//check for first time
		SharedPreferences savePref = GF.getSavePref(this);
		// The tutorial is launched on top when seen_tut is not yet stored; this activity keeps
		// setting itself up underneath.
		if(!savePref.getBoolean("seen_tut", false))
		{
			Intent tut = new Intent(this, Tutorial.class);
			startActivity(tut);
		}

		System.gc();
		
		//GA setup
		mGaInstance = GoogleAnalytics.getInstance(this);
        // The tracker has to exist before onCreate sends its setup events.
        mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		
		OuyaController.init(this);
	
        // Shared by getPacksToPlay and getQuestion, each of which opens and closes it around its
        // own queries.
        db = new dbHelper(this);
        
        for(int i = 0; i < socket.length; i++)
		{
			socket[i] = null;
		}
		
		// true means not-ready on the stats screen, the first screen reached once registration is
		// complete.
		for(int i = 0; i < buzzIn.length; i++)
		{
			buzzIn[i] = true;
		}
	}
	
	/**
	 * Does nothing for an id already in the table, so a client reconnecting keeps its slot;
	 * otherwise it takes the first empty slot. With all twelve slots taken the id is dropped, and
	 * registerPlayer later returns false for it.
	 */
	private void createDeviceId(String deviceId)
	{
		//check for duplicate players
		for(int i = 0; i < device.length; i++)
		{
			if(device[i] != null)
			{
				if(device[i].equals(deviceId))
				{
					Log("player already exists");
					return;
				}
			}
		}
		
		for(int i = 0; i < device.length; i++)
		{
			if(device[i] == null)
			{
				device[i] = deviceId;
				break;
			}
		}
	}
	
	private void updatePlayer(String deviceId, String userName, int userColor)
	{
		//update player within their reg window
		for(int i = 0; i < device.length; i++)
		{
			if(device[i] != null)
			{
				if(device[i].equals(deviceId))
				{
					// null leaves the name as it is and -1 leaves the color, so a client can
					// report its color before it registers; an unknown device is ignored.
					if(userName != null)
					{
						name[i] = userName;
					}
					if(userColor != -1)
					{
						color[i] = userColor;
					}
					break;
				}
			}
		}
	}

	/**
	 * Single player loads the save slot into slot 0; multiplayer fills the slot createDeviceId
	 * gave the device. When the count reaches totalPlayers the stats screen is shown. Returns
	 * false when the save data does not parse or the device has no slot.
	 */
	private Boolean registerPlayer(String deviceId, String userName, int userColor)
	{
		Log("registerPlayer: "+deviceId+" name: "+userName+" color: "+String.valueOf(userColor));
		
		//register palyer. as wifi or single player
		if(isSinglePlayer) //Single Player
		{
			String saveData = GF.loadSPlayGameData(this, sPlaySlot);
			try 
			{
				JSONObject jsonObject = new JSONObject(saveData);
				String s = jsonObject.optString("name", null);
				// Missing keys fall back to color 1, level 0 and total 0, with a null name.
				int c = jsonObject.optInt("color",1);
				sPlayLevel = jsonObject.optInt("level", 0);
				int currentScore = jsonObject.optInt("total_score", 0);

				device[0] = deviceId;
				name[0] = s;
				color[0] = c;
				scoreRound[0] = 0;
				scoreTotal[0] = currentScore;

				// Example: totalPlayers 1, so the first registration makes the count equal and
				// leaves the waiting screen.
				registeredPlayers++;
				if(registeredPlayers == totalPlayers)
				{
					if(wifiEnabled)
					{
						// The 2 s delay before game-ready and the view change applies only with
						// networking on; without it the stats screen is shown at once.
						Handler delayHandler = new Handler();
						delayHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() 
							{
								sendResponse("game-ready", "all_devices");
								changeView(VIEW_END_ROUND_STATS);
							}
						}, 2 * 1000);
					}
					else
					{
						changeView(VIEW_END_ROUND_STATS);
					}
					// Seeds the single-player graph with the loaded total; in the non-network path
					// the stats screen has already been drawn without it.
					player1Records.add(scoreTotal[0]);
				}
				
				return true;
			} 
			catch (JSONException e) 
			{
				Log(Debug.ERROR,"!Failed to create a user: "+e.getMessage());
                Log(Debug.ERROR,"Error loading prev save data: "+e.getMessage());
			}
		}
		else
		{
			try
			{
				for(int i = 0; i < device.length; i++) //loop over all devices
				{
					if(device[i] != null) //find a non null device
					{
						if(device[i].equals(deviceId)) //find a matching device name
						{
							//check if this device has already registered
							if(name[i] != null && color[i] != 0)
							{
								//they are already registered
								sendResponse("reg-response", deviceId);
								// A slot counts as registered once it has a name and a non-zero
								// color, so a repeated reg-player from the same device gets
								// reg-response again without being counted twice.
								return true;
							}

							name[i] = userName;
							color[i] = userColor;
							scoreRound[i] = 0;
							// Every multiplayer total starts at 1000 when the player registers.
							scoreTotal[i] = startingPoints;

							registeredPlayers++;
							// Reached by the last expected player; the same delayed game-ready and
							// switch as single player follow.
							if(registeredPlayers == totalPlayers)
							{
								if(wifiEnabled)
								{
									Handler delayHandler = new Handler();
									delayHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() 
										{
											sendResponse("game-ready", "all_devices");
											changeView(VIEW_END_ROUND_STATS);
										}
									}, 2 * 1000);
								}
								else
								{
									changeView(VIEW_END_ROUND_STATS);
								}
							}
							else //update the count of players still missing
							{
								// The count TextView exists only in the waiting layout, so it is
								// updated only while that screen is shown.
								if(wifiEnabled && currentView == VIEW_WIFI_SETUP)
								{
									TextView wifiCount = (TextView)findViewById(R.id.wifi_setup_waiting_count_textview);
									int playersLeft = totalPlayers - registeredPlayers;
									wifiCount.setText(String.valueOf(playersLeft));
								}
							}
							return true;
						}
					}
				}
			}
			catch(Exception e)
			{
				Log(Debug.ERROR,"!Failed to create a user: "+e.getMessage());
			}
		}
		// Reached when the device id has no slot or an exception was caught.
		return false;
	}
	
	private void startRound()
	{
		// changeView has to come first: clearGameScreen and loadImages do nothing unless
		// currentView is already VIEW_GAME_PLAY.
		changeView(VIEW_GAME_PLAY);
		
		clearGameScreen();
		resetGameForNewRound();
		loadImages();
		
		// getQuestion can fail on a missing index entry, an empty table or bad JSON; up to five
		// attempts are made before leaving the game.
		final int tries = 5;
		boolean goodQuestion = false;
		for(int i = 0; i < tries; i++) //get question now
		{
			goodQuestion = getQuestion();
			if(goodQuestion)
			{
				break;
			}
		}
		
		if(!goodQuestion)
		{
			Log(Debug.ERROR,"Can't seam to get a good question from the DB");
			GF.toast(this, getString(R.string.error_db_no_question), Toast.LENGTH_SHORT);
			closeGamePlay();
		}
		else
		{
			if(wifiEnabled)
			{
				// Clients get the full question, answers, correct answer and fact before
				// start-round, and then display-answers and show-answer as the round goes on.
				sendAnswerSet(question, answerA, answerB, answerC, answerD, correctAnswer, fact);
			}
			
			sendResponse("start-round", "all_devices");

			// Starts the animation chain that leads to startGamePlay and, in the end, to the
			// clock.
			catAnimation();
		}
		
	}
	
    ///////////////////////////////////////////////////////
    /////////////////////START_ROUND///////////////////////
    ///////////////////////////////////////////////////////
    
	public class START_ROUND {}
	
    private void resetGameForNewRound()
	{
		Log("resetGameForNewRound");
		
		// Every round score starts at -250, so a silent player loses 250 points; buzzInTime 0
		// sorts a silent player last on the lock-in bar.
		buzzInPlayers = 0;
		for(int i = 0; i < buzzIn.length; i++) //reset the current round scores
		{
			buzzIn[i] = false;
			buzzInTime[i] = 0;
			scoreRound[i] = wrongPointsNoAnswer;
		}
	}
	
	private void clearGameScreen()
	{
		Log("clearGameScreen");
		
		// The freshly inflated layout is already blank; this also clears the clock background and
		// hides the lock-in bar until setUpLockoutBar shows it.
		if(currentView != VIEW_GAME_PLAY)
		{
			Log("not on the right screen");
		}
		else
		{
			//reset the timer backgroud
			RelativeLayout logoLayout = (RelativeLayout)findViewById(R.id.game_play_countdown_clock_layout);
			// Alpha 0, fully transparent; catAnimation sets the real background once the logo is
			// back in place.
			logoLayout.setBackgroundColor(0x00FFFFFF);
			
			TextView questionTextView = (TextView)findViewById(R.id.game_play_question_textview);
			TextView answerATextView = (TextView)findViewById(R.id.game_play_answer_A_textview);
			TextView answerBTextView = (TextView)findViewById(R.id.game_play_answer_B_textview);
			TextView answerCTextView = (TextView)findViewById(R.id.game_play_answer_C_textview);
			TextView answerDTextView = (TextView)findViewById(R.id.game_play_answer_D_textview);
			
			//set all text to blank
			questionTextView.setText("");
			answerATextView.setText("");
			answerBTextView.setText("");
			answerCTextView.setText("");
			answerDTextView.setText("");
			
			LinearLayout lockInBarMaster = (LinearLayout)findViewById(R.id.game_play_lockin_bar_master_layout);
			lockInBarMaster.setVisibility(View.GONE);
		}
	}
	
	private void startGamePlay()
	{
		setUpLockoutBar();
		
		displayQuestion();
		
		// The fill task ends by showing the clock and calling displayAnswers.
		new pieAnimationATask().execute(PIE_FILL);
	}
	
	private void setUpLockoutBar()
	{
		Log("setUpLockoutBar");
		
		LinearLayout lockInBarMaster = (LinearLayout)findViewById(R.id.game_play_lockin_bar_master_layout);
		LinearLayout lockInBarPos1 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_1);
		LinearLayout lockInBarPos2 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_2);
		LinearLayout lockInBarPos3 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_3);
		LinearLayout lockInBarPos4 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_4);
		LinearLayout lockInBarPos5 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_5);
		LinearLayout lockInBarPos6 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_6);
		LinearLayout lockInBarPos7 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_7);
		LinearLayout lockInBarPos8 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_8);
		LinearLayout lockInBarPos9 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_9);
		LinearLayout lockInBarPos10 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_10);
		LinearLayout lockInBarPos11 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_11);
		LinearLayout lockInBarPos12 = (LinearLayout)findViewById(R.id.game_play_lockin_bar_pos_12);
		
		
		// All twelve positions are reset to the default color, then those beyond totalPlayers are
		// hidden by the fall-through; e.g. totalPlayers 3 starts at case 3 and hides positions 4
		// to 12, while 12 matches no case and hides none.
		lockInBarMaster.setVisibility(View.VISIBLE);
		lockInBarPos1.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos2.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos3.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos4.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos5.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos6.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos7.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos8.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos9.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos10.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos11.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		lockInBarPos12.setBackgroundColor(getResources().getColor(R.color.lockout_bar_default));
		
		switch(totalPlayers)
		{
			case 1://one player base
				lockInBarPos2.setVisibility(View.GONE);
			case 2://two player, another lock in
				lockInBarPos3.setVisibility(View.GONE);
			case 3: //three player, another lock in bar
				lockInBarPos4.setVisibility(View.GONE);
			case 4://four player, another lock in
				lockInBarPos5.setVisibility(View.GONE);
			case 5: //five player, another lock in
				lockInBarPos6.setVisibility(View.GONE);
			case 6: //six player, another lock in
				lockInBarPos7.setVisibility(View.GONE);
			case 7://seven players, another lock in
				lockInBarPos8.setVisibility(View.GONE);
			case 8://eight players, another lock in
				lockInBarPos9.setVisibility(View.GONE);
			case 9://nine player, another lock in
				lockInBarPos10.setVisibility(View.GONE); 
			case 10://ten player, another lock in
				lockInBarPos11.setVisibility(View.GONE);
			case 11://eleven players, another lock in
				lockInBarPos12.setVisibility(View.GONE); //twelve players
		}
	}
	
	/**
	 * Turns the comma list into pack ids and looks each one up in index_owned_table for its table
	 * name; a missing entry or an unparseable one shows a toast and leaves the game.
	 * Integer.parseInt throws NumberFormatException for a non-numeric entry.
	 */
	private void getPacksToPlay(String packList)
	{
		Log(Debug.HL_DEBUG,"getPacksToPlay");
		//repair string array for a list of packs
        db.open();

        //split packList into multiple packIds or just one
        if(packList.contains(","))
        {
        	// Example: "4,9" gives packIdsToPlay [4, 9]; "4" takes the single-id branch and gives
        	// [4].
        	Log("multiple packs");
        	String [] tempArray = packList.split(",");
        	packIdsToPlay = new int[tempArray.length];
        	for(int i = 0; i < tempArray.length; i++)
        	{
        		packIdsToPlay[i] = Integer.parseInt(tempArray[i]);
        	}
        }
        else
        {
        	Log("only one pack to play with");
        	packIdsToPlay = new int[1];
        	packIdsToPlay[0] = Integer.parseInt(packList);
        }

        packsToPlay = new String[packIdsToPlay.length];
        for(int i = 0; i < packsToPlay.length; i++) //get the table names and translate them
        {
			String table = null;

			try
			{
				//translate the packId
				Log("get table name from packId");
				// Returns null when the pack id is not in the owned index, which ends the game.
				String jsonString = db.getIndexEntry("index_owned_table", packIdsToPlay[i]);
				if (jsonString == null)
				{
                    GF.toast(this,getString(R.string.error_db_no_packid_in_owned), Toast.LENGTH_SHORT);
                    Log(Debug.WTF,"Unable to find pack in owned index");
                    db.close();
					closeGamePlay();
					return;
				}
				JSONObject jsonObject = new JSONObject(jsonString);
				// A JSONException here leaves table null, which the check below treats the same as
				// a missing entry.
				table = jsonObject.getString("index_table");
			}
			catch (JSONException e)
			{
				Log(Debug.ERROR, "!Failed to parst the JSON object: " + e.getMessage());
			}

			if (table != null) //we found a good table name
			{
				packsToPlay[i] = table;
			}
			else //we failed to find it in our check
			{
                GF.toast(this,getString(R.string.error_db_table_null), Toast.LENGTH_SHORT);
                Log(Debug.WTF, "Holy shit what went wrong");
                db.close();
				closeGamePlay();
				return;
			}
        }
        db.close();
	}

	private boolean getQuestion()
	{
		Log(Debug.HL_DEBUG,"getQuestion");

		// Opened here and closed on every return path below.
		db.open();

		//choose the pack to play
		Random randGeny = new Random();
		// nextInt gives 0 to length-1; the parsed list always holds at least one id, so the bound
		// is positive.
		int randNum = randGeny.nextInt(packsToPlay.length);
		String tableName = packsToPlay[randNum];
		
		Log(Debug.HL_DEBUG,"Playing from "+tableName);

		//get current category
		try
		{
			// The chosen index's pack id gives the category title shown by catAnimation and used
			// in the pack-exhausted toast.
			String json = db.getIndexEntry("index_owned_table", packIdsToPlay[randNum]);
			if (json == null)
			{
				Log(Debug.ERROR,"Problem getting a random pack to use");
				db.close();
				return false;
			}
			
			JSONObject jsonObject = new JSONObject(json);
			currentCategory = jsonObject.getString("index_title");
		}
		catch(JSONException e)
		{
			Log(Debug.ERROR,"!Failed to parse JSON: "+e.getMessage());
			db.close();
			return false;
		}
    	
    	//get question from selected pack
		questionId = db.getRandomQuestionId(tableName);
		// -1 means no row id was found, e.g. an empty table; the method then returns false and
		// startRound tries again.
		if (questionId == -1) //something went wrong
		{
			Log(Debug.ERROR,"We didn't get a rowId");
		}
		else //we have a random pack with a rowId
		{
			String json = db.getQuestion(tableName, questionId);
			if (json == null) //something went wrong
			{
				Log(Debug.ERROR,"Question data is empty");
			}
			else //We have a random question and it isn't empty
			{
				//Get the json data out of the DB. get particular pieces of that data
				try 
				{
					JSONObject jsonObject = new JSONObject(json);
					// The id stored in the question JSON replaces the random row id and is the one
					// passed to removeQuestion.
					questionId = jsonObject.getInt("questionId");
					question = jsonObject.getString("question");
					answerA = jsonObject.getString("answerA");
					answerB = jsonObject.getString("answerB");
					answerC = jsonObject.getString("answerC");
					answerD = jsonObject.getString("answerD");
					correctAnswer = jsonObject.getString("answer");
					fact = jsonObject.getString("fact");
					
					//clean up the data by removing odd chars
					question = GF.cleanText(question);
					// The correct-answer letter is not cleaned; only the displayed texts are.
					answerA = GF.cleanText(answerA);
					answerB = GF.cleanText(answerB);
					answerC = GF.cleanText(answerC);
					answerD = GF.cleanText(answerD);
					fact = GF.cleanText(fact);
					
					//log the data incase of a problem
					Log(Debug.HL_DEBUG,"QuestionID: "+String.valueOf(questionId));
					Log(Debug.HL_DEBUG,"Question: "+question);
					Log(Debug.HL_DEBUG,"AnswerA: "+answerA);
					Log(Debug.HL_DEBUG,"AnswerB: "+answerB);
					Log(Debug.HL_DEBUG,"AnswerC: "+answerC);
					Log(Debug.HL_DEBUG,"AnswerD: "+answerD);
					Log(Debug.HL_DEBUG,"Answer: "+correctAnswer);
				}
				catch (JSONException e) 
				{
					Log(Debug.ERROR,"!Failed to parse JSON: "+e.getMessage());
					db.close();
					return false;
				}
				
				//remove the question from the db and check if we can replenish
				db.removeQuestion(tableName, questionId);
				// The question just used is removed so it cannot repeat; with one row or none
				// left, the table copy is rebuilt on a background thread.
				if(db.getRowCount(tableName) <= 1)
				{
					Log(Debug.HL_DEBUG,"We need to re-create the pack copy");
					String toast = String.format(getString(R.string.game_play_toast_seen_all_questions), currentCategory);
                    GF.toast(this, toast, Toast.LENGTH_SHORT);

					//re-copy the pack in the background with a second db handler
					final String finalTable = tableName;
					new Thread(new Runnable() {
						
						@Override
						public void run() 
						{
							// The thread uses its own dbHelper so its open and close do not
							// interfere with the db instance this method keeps opening and
							// closing.
							dbHelper database = new dbHelper(GamePlay.this);
							database.open();

							database.recreateCopy(finalTable);
							
							database.close();
						}
					}).start();
				}

				db.close();
				return true;
			}
		}

		db.close();
		return false;
	}
	
	private void displayQuestion()
	{
		Log("displayQuestion");
		
		final TextView questionTextView = (TextView)findViewById(R.id.game_play_question_textview);
		GF.changeFont(questionTextView, FONT_METRO);
		questionTextView.setText(question);
		
		// Slides in from 1500 px left over 1 s; setFillAfter keeps it at its final place after the
		// animation ends.
		TranslateAnimation moveLefttoRight = new TranslateAnimation(-1500, 0, 0, 0);
		moveLefttoRight.setDuration(1000);
		moveLefttoRight.setFillAfter(true);
		questionTextView.startAnimation(moveLefttoRight);
	}
	
	private void displayAnswers()
	{	
		Log("displayAnswers");
		
		//drop in the answer buttons, then slide in the answer text
		
		final ImageView answerAImageView = (ImageView)findViewById(R.id.game_play_answer_A_imageview);
		answerAImageView.setVisibility(View.VISIBLE);
		
		// The four buttons drop in over 250, 450, 650 and 850 ms so they land one after another;
		// each button's text is set and slid in only when that button lands.
		TranslateAnimation dropInAnswerButtonA = new TranslateAnimation(0, 0, -1000, 0);
		dropInAnswerButtonA.setDuration(250);
		dropInAnswerButtonA.setFillAfter(true);
		answerAImageView.startAnimation(dropInAnswerButtonA);
		
		dropInAnswerButtonA.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				final TextView answerATextView = (TextView)findViewById(R.id.game_play_answer_A_textview);
				GF.changeFont(answerATextView, FONT_METRO);
				answerATextView.setText(answerA);
				
				TranslateAnimation pullInAnswers = new TranslateAnimation(-1000, 0, 0, 0);
				pullInAnswers.setDuration(750);
				pullInAnswers.setFillAfter(true);
				answerATextView.startAnimation(pullInAnswers);
			}
		});
		
		final ImageView answerBImageView = (ImageView)findViewById(R.id.game_play_answer_B_imageview);
		answerBImageView.setVisibility(View.VISIBLE);
		
		TranslateAnimation dropInAnswerButtonB = new TranslateAnimation(0, 0, -1000, 0);
		dropInAnswerButtonB.setDuration(450);
		dropInAnswerButtonB.setFillAfter(true);
		answerBImageView.startAnimation(dropInAnswerButtonB);
		
		dropInAnswerButtonB.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				final TextView answerBTextView = (TextView)findViewById(R.id.game_play_answer_B_textview);
				GF.changeFont(answerBTextView, FONT_METRO);
				answerBTextView.setText(answerB);
				
				TranslateAnimation pullInAnswers = new TranslateAnimation(-1000, 0, 0, 0);
				pullInAnswers.setDuration(750);
				pullInAnswers.setFillAfter(true);
				answerBTextView.startAnimation(pullInAnswers);
			}
		});
		
		final ImageView answerCImageView = (ImageView)findViewById(R.id.game_play_answer_C_imageview);
		answerCImageView.setVisibility(View.VISIBLE);
		
		TranslateAnimation dropInAnswerButtonC = new TranslateAnimation(0, 0, -1000, 0);
		dropInAnswerButtonC.setDuration(650);
		dropInAnswerButtonC.setFillAfter(true);
		answerCImageView.startAnimation(dropInAnswerButtonC);
		
		dropInAnswerButtonC.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				final TextView answerCTextView = (TextView)findViewById(R.id.game_play_answer_C_textview);
				GF.changeFont(answerCTextView, FONT_METRO);
				answerCTextView.setText(answerC);
				
				TranslateAnimation pullInAnswers = new TranslateAnimation(-1000, 0, 0, 0);
				pullInAnswers.setDuration(750);
				pullInAnswers.setFillAfter(true);
				answerCTextView.startAnimation(pullInAnswers);
			}
		});
		
		final ImageView answerDImageView = (ImageView)findViewById(R.id.game_play_answer_D_imageview);
		answerDImageView.setVisibility(View.VISIBLE);
		
		TranslateAnimation dropInAnswerButtonD = new TranslateAnimation(0, 0, -1000, 0);
		dropInAnswerButtonD.setDuration(850);
		dropInAnswerButtonD.setFillAfter(true);
		answerDImageView.startAnimation(dropInAnswerButtonD);
		
		dropInAnswerButtonD.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				final TextView answerDTextView = (TextView)findViewById(R.id.game_play_answer_D_textview);
				GF.changeFont(answerDTextView, FONT_METRO);
				answerDTextView.setText(answerD);
				
				TranslateAnimation pullInAnswers = new TranslateAnimation(-1000, 0, 0, 0);
				pullInAnswers.setDuration(750);
				pullInAnswers.setFillAfter(true);
				answerDTextView.startAnimation(pullInAnswers);
				
				pullInAnswers.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) { 
						// D's text landing last triggers this: clients are told to show answers,
						// and the clock starts after a reading delay.
						sendResponse("display-answers", "all_devices");
						
						// Delay is 15 ms per answer character with a 400 ms minimum; e.g. answers
						// totalling 60 characters wait 900 ms, and 20 characters would give 300,
						// raised to 400.
						final int charaters = answerA.length()+answerB.length()+answerC.length()+answerD.length();
						int delay = charaters * 15;
						if(delay < minDelayToAddPiece)
						{
							delay = minDelayToAddPiece;
						}
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() 
							{
								Thread mCountdownClock = new Thread(new CountdownClock()); //start countdown clock
								mCountdownClock.start();
							}
						}, delay);

					}
				});
			}
		});
	}
	
	/**
	 * Written by the CountdownClock thread and read on the UI thread as the answer's score; it is
	 * 1000 only at the start and 0 before and after, and handleBuzzIn rejects both values, so
	 * answers count only while the clock is running.
	 */
	private int countdownClockTime = 0;
	
	/**
	 * Runs on its own thread: 1000 ticks of 10 ms, about 10 s, posting each value to the clock
	 * TextView and finally calling onEndTimer on the UI thread.
	 */
	public class CountdownClock implements Runnable
	{
		public void run()
		{
			try 
			{
				countdownClockTime = 1000;
				// The emptying pie runs ten 1 s steps, roughly matching the 10 s countdown.
				new pieAnimationATask().execute(PIE_EMPTY);
				
				final TextView clockTextView = 
						(TextView) findViewById(R.id.game_play_countdown_clock_textview);
				
				while(countdownClockTime > 0)
				{	
					countdownClockTime--;
					String timeLeft = String.valueOf(countdownClockTime);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							clockTextView.setText(timeLeft);
						}
					});

					// 1000 ticks × 10 ms gives roughly 10 s; each posted value shows the time left
					// in hundredths.
					Thread.sleep(10);
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						onEndTimer();
					}
				});
			} 
			catch(Exception e)
			{
				Log(Debug.ERROR, "Error: "+e.getMessage());
			}
		}
	}
	
	private void displayFact()
	{
		// No fact means null, the literal string "null" or empty; the round then ends after the
		// fixed 5000 ms.
		if(fact == null || fact.equals("null") || fact.equals(""))
		{
			Handler delayHandler = new Handler();
			delayHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() 
				{
					endRound();
				}
			}, minDelayToShowFact);
		}
		else
		{
			final TextView questionTextView = (TextView)findViewById(R.id.game_play_question_textview);
			
			// The question flies up and off, its text is replaced by the fact, and it drops back
			// in; each 400 ms animation chains to the next through its listener.
			TranslateAnimation flyUp = new TranslateAnimation(0, 0, 0, -1000);
			flyUp.setDuration(400);
			flyUp.setFillAfter(true);
			
			final TranslateAnimation dropDown = new TranslateAnimation(0, 0, -1000, 0);
			dropDown.setDuration(400);
			dropDown.setFillAfter(true);
			
			questionTextView.startAnimation(flyUp);
			
			flyUp.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					GF.changeFont(questionTextView, FONT_METRO);
					questionTextView.setText("Fact: "+fact);
					
					questionTextView.startAnimation(dropDown);
				}
			});
			
			dropDown.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// 70 ms per character with a 5000 ms minimum; e.g. a 100-character fact stays
					// 7000 ms, and a 50-character one would get 3500, raised to 5000.
					int delay = fact.length() * 70;
					if(delay < minDelayToShowFact)
					{
						delay = minDelayToShowFact;
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() 
						{
							endRound();
						}
					}, delay);
				}
			});
		}
	}
	
	
	private void loadImages()
	{
		Log("loadImages");
		//defines pictures to load and delete
		if(currentView == VIEW_GAME_PLAY)
		{
			ImageView qPie = (ImageView)findViewById(R.id.game_play_countdown_logo_imageview);
			// The timer logo stays hidden until catAnimation's first move ends.
			qPie.setVisibility(View.INVISIBLE);
			
			// Images are decoded at a reduced sample size for the requested width and height, 200
			// px for the logo and 50 px for the buttons, rather than at full resolution.
			int height = 200;
			int width = 200;
			qPie.setImageBitmap(GF.decodeSampledBitmapFromResource(getResources(),
	                R.drawable.q_timer_logo, width, height));
			
			height = 50;
			width = 50;
			
			ImageView answerA = (ImageView)findViewById(R.id.game_play_answer_A_imageview);
			ImageView answerB = (ImageView)findViewById(R.id.game_play_answer_B_imageview);
			ImageView answerC = (ImageView)findViewById(R.id.game_play_answer_C_imageview);
			ImageView answerD = (ImageView)findViewById(R.id.game_play_answer_D_imageview);

			answerA.setImageBitmap(GF.decodeSampledBitmapFromResource(getResources(),
	                R.drawable.y_yellow_button_white_background, width, height));
			
			answerB.setImageBitmap(GF.decodeSampledBitmapFromResource(getResources(),
	                R.drawable.u_blue_button_white_background, width, height));
			
			answerC.setImageBitmap(GF.decodeSampledBitmapFromResource(getResources(),
	                R.drawable.a_red_button_white_background, width, height));
			
			answerD.setImageBitmap(GF.decodeSampledBitmapFromResource(getResources(),
	                R.drawable.o_green_button_white_background, width, height));

		}
	}

	@SuppressLint("NewApi") 
	private void catAnimation()
	{	
		Log("catAnimiation");
		
		//positions are calculated from the display size
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// Example on a 1920x1080 display: centerX 960 and centerY 540, so the logo moves by 685
		// and 340 px.
		int centerX = size.x/2;
		int centerY = size.y/2;

		//views
		//relativeLayout to retrieve logo start position
		final RelativeLayout logoLayout = (RelativeLayout)findViewById(R.id.game_play_question_layout);
		
		//textview to label the category
		final TextView catTextView = (TextView)findViewById(R.id.game_play_category_display_textview);
		// The title picked by getQuestion for this round.
		catTextView.setText(currentCategory);
		
		//move logo to center of screen
		TranslateAnimation moveLogoToCenterScreen = 
				new TranslateAnimation(
						0, centerX-275,
						0, centerY-200);
		
		//move text onto screen 
		final TranslateAnimation moveTextOnScreen = new TranslateAnimation(-1300, 0, 0, 0);
		// The text later slides 1300 px to the right, starting 1000 ms after it is started, while
		// the logo returns to its place starting 1100 ms after it is started, over 700 ms.
		final TranslateAnimation moveTextOffScreen = new TranslateAnimation(0, 1300, 0, 0);
		final TranslateAnimation moveLogoUpScreen = new TranslateAnimation(centerX-275, 0, centerY-200, 0);
		
		//start animation
		moveLogoToCenterScreen.setDuration(100);
		moveLogoToCenterScreen.setFillAfter(true);
		
		moveTextOnScreen.setDuration(900);
		moveTextOnScreen.setFillAfter(true);

		moveTextOffScreen.setDuration(900);
		moveTextOffScreen.setFillAfter(true);
		moveTextOffScreen.setStartOffset(1000);
		
		moveLogoUpScreen.setDuration(700);
		moveLogoUpScreen.setFillAfter(true);
		moveLogoUpScreen.setStartOffset(1100);
		
		
		//do animation
		logoLayout.startAnimation(moveLogoToCenterScreen);
		// Order: the logo jumps to centre in 100 ms, and its start also slides the category text
		// in; when the text lands, the text leaves and the logo returns; when the logo is back,
		// the clock background is set and startGamePlay runs.
		moveLogoToCenterScreen.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				catTextView.startAnimation(moveTextOnScreen);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The timer logo becomes visible once the logo has reached the centre.
				final ImageView qTimerImageView = (ImageView)findViewById(R.id.game_play_countdown_logo_imageview);
				qTimerImageView.setVisibility(View.VISIBLE);
				
			}
		});
		
		moveTextOnScreen.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				catTextView.startAnimation(moveTextOffScreen);
				logoLayout.startAnimation(moveLogoUpScreen);
			}
		});
		
		moveLogoUpScreen.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				RelativeLayout clockLayout = (RelativeLayout)findViewById(R.id.game_play_countdown_clock_layout);
				clockLayout.setBackgroundColor(getResources().getColor(R.color.background_color));
				// Starts the question display and the pie fill.
				startGamePlay();
			}
		});
	}
	
	
	
	/**
	 * doInBackground decodes pie frame bitmaps off the UI thread and calls publishProgress per
	 * frame; onProgressUpdate then shows the new frame on sideA over the previous frame on sideB
	 * and starts the alpha animation. Each step lasts a fixed time minus the decode time.
	 */
	private class pieAnimationATask extends AsyncTask<Integer, Integer, Boolean>
	{
		Bitmap mSideA;
		Bitmap mSideB;
		ImageView sideA;
		ImageView sideB;

		/**
		 * -1 until doInBackground reads the argument; onProgressUpdate and onPostExecute branch on
		 * it.
		 */
		private int whichWay = -1;
		
		/**
		 * Built in doInBackground to animate sideA's alpha; sideA is already set because
		 * onPreExecute runs before doInBackground.
		 */
		ObjectAnimator animationPie = null;
		
		int height = 250;
		int width = 250;
		
		protected Boolean doInBackground(Integer... _whichWay) 
		{
			Log(Debug.HL_DEBUG, "pieAnimation Start");
			
			// Only the first argument is read.
			whichWay = _whichWay[0];
			//Load the images, keep track of time
			//display the next image
			//(re)start the animatin
			//loop as many times as needed
			try
			{
				switch(whichWay)
				{
				case PIE_FILL:
					int delayToAddPiece = minDelayToAddPiece;
					//do some math to get the delay to add pieces.
					delayToAddPiece = question.length() * 7;
					// Each of the ten steps lasts 7 ms per question character with a 400 ms
					// minimum; e.g. an 80-character question gives 560 ms steps, about 5.6 s to
					// fill.
					if(delayToAddPiece < minDelayToAddPiece)
					{
						delayToAddPiece = minDelayToAddPiece;
					}
					
					// Integer division: (560 × 10) / 1000 logs 5 seconds.
					Log(Debug.HL_DEBUG, "Delay to view question will be: "+String.valueOf((delayToAddPiece * 10)/1000)+" seconds");
					
					// With one value, ofFloat animates from the view's current alpha;
					// onProgressUpdate first sets sideA to 0, so each new frame fades in over the
					// previous one.
					animationPie = ObjectAnimator.ofFloat(sideA, "alpha", 1.0f);
					animationPie.setDuration(delayToAddPiece);

					for(int i = 0; i < 10; i++)
					{
						// The loop runs i from 0 to 9: frame 1 over nothing, then each frame n+1
						// over frame n.
						long timeBeforeLoad = System.currentTimeMillis();
						switch(i)
						{
						case 0:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_1, width, height);
							mSideB = null;
							break;
						case 1:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_2, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_1, width, height);
							break;
						case 2:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_3, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_2, width, height);
							break;
						case 3:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_4, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_3, width, height);
							break;
						case 4:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_5, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_4, width, height);
							break;
						case 5:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_6, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_5, width, height);
							break;
						case 6:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_7, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_6, width, height);
							break;
						case 7:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_8, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_7, width, height);
							break;
						case 8:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_9, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_8, width, height);
							break;
						case 9:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_10, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_9, width, height);
							break;
						case 10:
							mSideA.recycle();
							mSideA = null;
							mSideB.recycle();
							mSideB = null;
							break;
						}

						// Calls onProgressUpdate on the UI thread with the bitmaps just decoded.
						publishProgress();

						long timeAfterLoad = System.currentTimeMillis();

						long difference = timeAfterLoad - timeBeforeLoad;

						long sleep = delayToAddPiece - difference;
						// Example: a 560 ms step with 60 ms of decoding sleeps 500 ms. If decoding
						// outlasts the step, the negative value makes Thread.sleep throw
						// IllegalArgumentException, the catch returns false and the loop stops,
						// and onPostExecute still runs.
						Thread.sleep(sleep);
					}
					break;
				case PIE_EMPTY:
					int piece = 10;
					// Emptying always uses 1000 ms steps, whatever the question length.
					final int delayBetweenFilling = 1000;
					
					// Animating from 1 down to 0 fades out the top frame so the lower frame
					// beneath it shows.
					animationPie = ObjectAnimator.ofFloat(sideA, "alpha", 0f);
					animationPie.setDuration(delayBetweenFilling);
					
					// i runs 10 down to 1: frame i sits over frame i-1, and at i = 1 frame 1 sits
					// over nothing.
					for(int i = piece; i > 0; i--)
					{
						long timeBeforeLoad = System.currentTimeMillis();
						switch(i)
						{
						case 0:
							mSideA.recycle();
							mSideA = null;
							mSideB.recycle();
							mSideB = null;
							break;
						case 1:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_1, width, height);
							mSideB = null;
							break;
						case 2:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_2, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_1, width, height);
							break;
						case 3:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_3, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_2, width, height);
							break;
						case 4:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_4, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_3, width, height);
							break;
						case 5:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_5, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_4, width, height);
							break;
						case 6:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_6, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_5, width, height);
							break;
						case 7:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_7, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_6, width, height);
							break;
						case 8:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_8, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_7, width, height);
							break;
						case 9:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_9, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_8, width, height);
							break;
						case 10:
							mSideA = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_10, width, height);
							mSideB = GF.decodeSampledBitmapFromResource(getResources(),
					                R.drawable.q_pie_9, width, height);
							break;
						}

						publishProgress();

						long timeAfterLoad = System.currentTimeMillis();

						long difference = timeAfterLoad - timeBeforeLoad;

						long sleep = delayBetweenFilling - difference;
						Thread.sleep(sleep);
					}
					break;
				}
			}
			catch(Exception e)
			{
				// Any exception, including an interrupted sleep, ends the task with false.
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			//get the views
			sideA = (ImageView)findViewById(R.id.game_play_countdown_pie_side_A_imageview);
			sideB = (ImageView)findViewById(R.id.game_play_countdown_pie_side_B_imageview);
			
			sideA.setVisibility(View.VISIBLE);
			sideB.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer ... progress)
		{
			// Fill starts the new frame at alpha 0 and fades it in; empty starts it at 1 and fades
			// it out. sideB always shows the other frame fully.
			switch(whichWay)
			{
			case PIE_FILL:
				sideA.setImageBitmap(mSideA);
				sideA.setAlpha(0.0f);
				sideB.setImageBitmap(mSideB);
				sideB.setAlpha(1.0f);
				animationPie.start();
				break;
			case PIE_EMPTY:
				sideA.setImageBitmap(mSideA);
				sideA.setAlpha(1.0f);
				sideB.setImageBitmap(mSideB);
				sideB.setAlpha(1.0f);
				animationPie.start();
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			// Only the fill task continues the chain; the empty task ends quietly and the clock
			// thread drives the rest through onEndTimer.
			if(whichWay == PIE_FILL)
			{
				TextView clock = (TextView) findViewById(R.id.game_play_countdown_clock_textview);
				GF.changeFont(clock, FONT_METRO);
				clock.setVisibility(View.VISIBLE);
				
				displayAnswers();
			}
		}
	}

	/**
	 * Synchronized on the activity, the same lock as closeSocket. It records one player's answer
	 * as the current clock value, sets that player's round score and recolours the lock-in bar by
	 * answer order. Only VIEW_GAME_PLAY with a clock value from 1 to 999 is accepted, and an
	 * unknown device id is ignored.
	 */
	private synchronized void handleBuzzIn(String deviceId, String answer, int time)
	{
		Log("handleBuzzIn: \n Device: "+deviceId+"\n Answer: "+answer+"\n Time: "+String.valueOf(time));
		
		if(currentView != VIEW_GAME_PLAY)
		{
			return;
		}
		else if(time <= 0 || time >= 1000)
		{
			// Covers both before the clock starts (0 or 1000) and after it ends (0).
			Log("Timer not started");
			return;
		}
		
		for(int i = 0; i < device.length; i++)
		{
			if(device[i] == null)
			{
				continue;
			}
			if(device[i].equals(deviceId))
			{
				// A player may answer again; the last answer's time is the one kept for ordering.
				buzzInTime[i] = time;

				if(answer.equalsIgnoreCase(correctAnswer)) //the answer was correct
				{
					// Only the first correct answer scores: after a reset the score is -250, so
					// e.g. a correct answer at 734 sets 734, and a later correct press keeps 734.
					if(scoreRound[i] <= wrongPointsNoAnswer) //they haven't been points for it yet
					{
						scoreRound[i] = time;
					}
				}
				else //they answered incorrectly
				{
					// A wrong answer sets the score back to -250, so a later correct answer scores
					// its own, lower, time.
					scoreRound[i] = wrongPointsNoAnswer;
				}
				
				// A player answering again is taken off the count first, so buzzInPlayers counts
				// players, not presses.
				if(buzzIn[i] == true)
				{
					buzzInPlayers--;
				}
				
				buzzIn[i] = true;
				buzzInPlayers++;
				
				//sort the players by buzz in time to find their placement
				final String sortedArray[] = new String[totalPlayers];
				// Only the first totalPlayers slots are ranked; each entry is packed as
				// "time,color" so the color travels with its time through the sort.
				for(int j = 0; j < sortedArray.length; j++)
				{
					sortedArray[j] = String.valueOf(buzzInTime[j])+","+ String.valueOf(color[j]);
				}
				
				// reverseOrder of an ascending-by-time comparator gives descending order: the
				// highest remaining time, the earliest answer, comes first and unanswered slots
				// with time 0 last. Example: times 734, 0, 812 with colors 3, 5, 2 sort to
				// "812,2", "734,3", "0,5".
				Arrays.sort(sortedArray, Collections.reverseOrder((a, b) -> Integer.compare(Integer.parseInt(a.split(",")[0]), Integer.parseInt(b.split(",")[0]))));
				
				final int sortedColor[] = new int[totalPlayers];
				for(int j = 0; j < sortedColor.length; j++)
				{
					// Everything after the first comma is the color.
					sortedColor[j] = Integer.parseInt(sortedArray[j].substring(sortedArray[j].indexOf(",")+1));
				}
				
				// The fall-through colors positions buzzInPlayers down to 1 with the sorted
				// colors; e.g. 2 answered colors position 2 with sortedColor[1] and position 1
				// with sortedColor[0].
				switch(buzzInPlayers)
				{
				case 12:
					findViewById(R.id.game_play_lockin_bar_pos_12).setBackgroundColor(GF.getColorResource(this, sortedColor[11]));
				case 11:
					findViewById(R.id.game_play_lockin_bar_pos_11).setBackgroundColor(GF.getColorResource(this, sortedColor[10]));
				case 10:
					findViewById(R.id.game_play_lockin_bar_pos_10).setBackgroundColor(GF.getColorResource(this, sortedColor[9]));
				case 9:
					findViewById(R.id.game_play_lockin_bar_pos_9).setBackgroundColor(GF.getColorResource(this, sortedColor[8]));
				case 8:
					findViewById(R.id.game_play_lockin_bar_pos_8).setBackgroundColor(GF.getColorResource(this, sortedColor[7]));
				case 7:
					findViewById(R.id.game_play_lockin_bar_pos_7).setBackgroundColor(GF.getColorResource(this, sortedColor[6]));
				case 6:
					findViewById(R.id.game_play_lockin_bar_pos_6).setBackgroundColor(GF.getColorResource(this, sortedColor[5]));
				case 5:
					findViewById(R.id.game_play_lockin_bar_pos_5).setBackgroundColor(GF.getColorResource(this, sortedColor[4]));
				case 4:
					findViewById(R.id.game_play_lockin_bar_pos_4).setBackgroundColor(GF.getColorResource(this, sortedColor[3]));
				case 3:
					findViewById(R.id.game_play_lockin_bar_pos_3).setBackgroundColor(GF.getColorResource(this, sortedColor[2]));
				case 2:
					findViewById(R.id.game_play_lockin_bar_pos_2).setBackgroundColor(GF.getColorResource(this, sortedColor[1]));
				case 1:
					findViewById(R.id.game_play_lockin_bar_pos_1).setBackgroundColor(GF.getColorResource(this, sortedColor[0]));
				default:
					break;
				}
					// The matching slot has been handled, so the search stops here.
					return;
			}
		}
	}
	
	private void onEndTimer()
	{
		Log("onEndTimer");
		
		// Runs on the UI thread once the clock reaches 0: tells clients to reveal the answer,
		// hides the three wrong answers, starts the fact display that later calls endRound, and
		// applies the no-answer penalty.
		sendResponse("show-answer", "all_devices");
		
		RelativeLayout answerALayout = (RelativeLayout)findViewById(R.id.game_play_answer_A_layout);
		RelativeLayout answerBLayout = (RelativeLayout)findViewById(R.id.game_play_answer_B_layout);
		RelativeLayout answerCLayout = (RelativeLayout)findViewById(R.id.game_play_answer_C_layout);
		RelativeLayout answerDLayout = (RelativeLayout)findViewById(R.id.game_play_answer_D_layout);

		// Matches only lowercase letters; any other value leaves all four answers visible.
		if(correctAnswer.equals("a"))
		{
			answerBLayout.setVisibility(View.INVISIBLE);
			answerCLayout.setVisibility(View.INVISIBLE);
			answerDLayout.setVisibility(View.INVISIBLE);
		}
		if(correctAnswer.equals("b"))
		{
			answerALayout.setVisibility(View.INVISIBLE);
			answerCLayout.setVisibility(View.INVISIBLE);
			answerDLayout.setVisibility(View.INVISIBLE);
		}
		if(correctAnswer.equals("c"))
		{
			answerALayout.setVisibility(View.INVISIBLE);
			answerBLayout.setVisibility(View.INVISIBLE);
			answerDLayout.setVisibility(View.INVISIBLE);
		}
		if(correctAnswer.equals("d"))
		{
			answerALayout.setVisibility(View.INVISIBLE);
			answerBLayout.setVisibility(View.INVISIBLE);
			answerCLayout.setVisibility(View.INVISIBLE);
		}
		
		//start the explanation
		displayFact();
		
		// Slots that never answered were already given -250 by resetGameForNewRound, so this
		// assigns the same value again.
		for(int i = 0; i < buzzIn.length; i++) //players who didn't answer get the penalty
		{
			if(buzzIn[i] == false)
			{
				scoreRound[i] = wrongPointsNoAnswer;
			}
		}
	}

	private void endRound()
	{
		// Clients get game-ready and end-round; endRound itself runs once per round, from
		// displayFact's delayed runnable.
		sendResponse("game-ready", "all_devices");
		sendResponse("end-round", "all_devices");
		// Counts the finished round before the graph's x axis is sized from it.
		currentRound++;
		
		//----------DEDICATION ACHIEVEMENT----------
		Achievements.dedicationAchievement.incrementCount(this);

		//----------SMART GUY ACHIEVEMENT----------
		if(isSinglePlayer && scoreRound[0] > 0)
		{
			Achievements.smartGuyAchievement.incrementCount(this);
		}
		
		// Single player adds the round score to the total, moves up a level when the total passes
		// the next threshold, and clamps the total to the current level's threshold, so with
		// sPlayLevel n a total never ends a round below sPlayLevels[n]. sPlayLevels needs an entry
		// at sPlayLevel+1.
		if(isSinglePlayer)
		{
			scoreTotal[0] = scoreTotal[0] + scoreRound[0];
			//check for levels
			if(scoreTotal[0] > ServerConsts.sPlayLevels[sPlayLevel+1])
			{
				// The level is raised before levelUp, so the dialog and the reset graph use the
				// new level.
				sPlayLevel++;
				levelUp();
			}
			
			if(scoreTotal[0] <  ServerConsts.sPlayLevels[sPlayLevel])
			{
				scoreTotal[0] =  ServerConsts.sPlayLevels[sPlayLevel];
			}
		}
		else
		{
			// Only the first totalPlayers slots are updated; e.g. 1000 plus a round score of -250
			// gives 750, and totals below 0 are held at 0.
			for(int i = 0; i < totalPlayers; i++) //update the total scores
			{
				scoreTotal[i] = scoreTotal[i] + scoreRound[i];
				if(scoreTotal[i] < 0)
				{
					scoreTotal[i] = 0;
				}
			}
		}
		
		// The fall-through adds one graph point to every slot from totalPlayers down to 1 and ends
		// the game when any multiplayer total strictly exceeds gameGoal; e.g. with goal 5000 a
		// total of exactly 5000 does not end it.
		switch(totalPlayers)//fill records
		{
		case 12:
			player12Records.add(scoreTotal[11]);
			if(scoreTotal[11] > gameGoal)
			{
				isGameOver = true;
			}
		case 11:
			player11Records.add(scoreTotal[10]);
			if(scoreTotal[10] > gameGoal)
			{
				isGameOver = true;
			}
		case 10:
			player10Records.add(scoreTotal[9]);
			if(scoreTotal[9] > gameGoal)
			{
				isGameOver = true;
			}
		case 9:
			player9Records.add(scoreTotal[8]);
			if(scoreTotal[8] > gameGoal)
			{
				isGameOver = true;
			}
		case 8:
			player8Records.add(scoreTotal[7]);
			if(scoreTotal[7] > gameGoal)
			{
				isGameOver = true;
			}
		case 7:
			player7Records.add(scoreTotal[6]);
			if(scoreTotal[6] > gameGoal)
			{
				isGameOver = true;
			}
		case 6:
			player6Records.add(scoreTotal[5]);
			if(scoreTotal[5] > gameGoal)
			{
				isGameOver = true;
			}
		case 5:
			player5Records.add(scoreTotal[4]);
			if(scoreTotal[4] > gameGoal)
			{
				isGameOver = true;
			}
		case 4:
			player4Records.add(scoreTotal[3]);
			if(scoreTotal[3] > gameGoal)
			{
				isGameOver = true;
			}
		case 3:
			player3Records.add(scoreTotal[2]);
			if(scoreTotal[2] > gameGoal)
			{
				isGameOver = true;
			}
		case 2:
			player2Records.add(scoreTotal[1]);
			if(scoreTotal[1] > gameGoal)
			{
				isGameOver = true;
			}
		case 1:
			player1Records.add(scoreTotal[0]);
			// In single player slot 0 never ends the game.
			if(isSinglePlayer) 
			{
				//continue playing
			}
			else
			{
				if(scoreTotal[0] > gameGoal)
				{
					isGameOver = true;
				}
			}
		}
		
		//save the game to disk
		if(isSinglePlayer)
		{
			// Saved after every round to the slot read at registration, with the new level and
			// total.
			GF.saveSPlayGameData(this, sPlaySlot, null, -1, sPlayLevel, scoreTotal[0]);
		}
		
		// endGame switches to the end-game screen; otherwise the stats screen shows the round
		// result.
		if(isGameOver)
		{
			endGame();
		}
		else
		{
			changeView(VIEW_END_ROUND_STATS);
		}
	}
	
	private void endGame()
	{
		//submit game end stats
		Log("submit end game stats");
		mGaTracker.sendEvent("game_play", "games_finished", null, null);
		
		
		long gameEndTime = System.currentTimeMillis();
		// Integer minutes: e.g. 754,000 ms gives 12.
		long gamePlayTime = (gameEndTime - gameStartTime)/(1000*60);
		Log("play time is: "+String.valueOf(gamePlayTime)+" mins");
		mGaTracker.sendEvent("end_game_stats", "play_time", "Goal: "+String.valueOf(gameGoal), gamePlayTime);	
		
		
		if(!isSinglePlayer) //check for team work
		{
			Achievements.teamWorkAchievement.incrementCount(this);
		}
		
		// Counted for any game of eight or more players, single or multiplayer.
		if(totalPlayers >= 8) //check for party time
		{
			Achievements.partyAchievement.incrementCount(this);
		}
		
		// Clients are told the session ends and every socket is closed, so networking is off from
		// here on.
		if(wifiEnabled)
		{
			new termSessionsATask().execute();
		}
		
		changeView(VIEW_END_GAME);
	}
	
	/**
	 * Only acts on the stats screen; a null device id starts the round for everyone, and a device
	 * id marks that player ready and starts the round once none of the first totalPlayers slots is
	 * still waiting.
	 */
	private void playerReady(String deviceId)
	{
		Log("playerReady: "+deviceId);
		
		if(currentView == VIEW_END_ROUND_STATS)
		{
			if(deviceId == null) //continue pressed on screen, start for everyone
			{
				for(int i = 0; i < buzzIn.length; i++)
				{
					buzzIn[i] = false;
				}
				
				// Stops the 2 s game-ready broadcast before the round starts.
				if(gameReadyBroadcastIsRunning)
				{
					gameReadyBroadcast.cancel(true);
				}
				
				startRound();
			}
			else
			{
				for(int i = 0; i < device.length; i++)
				{
					if(device[i] == null)
					{
						continue;
					}
					if(device[i].equals(deviceId)) //we found they correct player who hit the button
					{
						// false marks the player ready; setupStatsScreen set every slot to true.
						buzzIn[i] = false; //we want this to be false
						
						// Tilts the READY label by -35 degrees over 250 ms and keeps it tilted.
						RotateAnimation rotate = new RotateAnimation(
								0,-35,
								-50, -100);
						rotate.setDuration(250);
						rotate.setFillAfter(true);
						
						if(deviceId.equals(device[0]))
						{
							p1isReady.setText(READYLabel);
							p1isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[1]))
						{
							p2isReady.setText(READYLabel);
							p2isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[2]))
						{
							p3isReady.setText(READYLabel);
							p3isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[3]))
						{
							p4isReady.setText(READYLabel);
							p4isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[4]))
						{
							p5isReady.setText(READYLabel);
							p5isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[5]))
						{
							p6isReady.setText(READYLabel);
							p6isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[6]))
						{
							p7isReady.setText(READYLabel);
							p7isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[7]))
						{
							p8isReady.setText(READYLabel);
							p8isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[8]))
						{
							p9isReady.setText(READYLabel);
							p9isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[9]))
						{
							p10isReady.setText(READYLabel);
							p10isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[10]))
						{
							p11isReady.setText(READYLabel);
							p11isReady.startAnimation(rotate);
						}
						if(deviceId.equals(device[11]))
						{
							p12isReady.setText(READYLabel);
							p12isReady.startAnimation(rotate);
						}
						break;
					}
				}

				// Returns while any player in play is still waiting, so the last ready press
				// starts the round.
				for(int i = 0; i < totalPlayers; i++)
				{
					if(buzzIn[i] == true)
					{
						//some one isn't ready yet
						//leave view and wait for others
						return;
					}
				}
				
				if(gameReadyBroadcastIsRunning)
				{
					gameReadyBroadcast.cancel(true);
				}
				
				startRound();
			}
		}
		else
		{
			return;
		}
	}
	
	/**
	 * Restarts the single-player graph at the new level's threshold, matching the y axis that
	 * defineChart sets for the level, and opens the level-up dialog with the points still needed,
	 * sPlayLevels[level+1] minus the current total.
	 */
	private void levelUp()
	{
		//restart the graph at the new level, then show the dialog
		player1Records.clear();
		player1Records.add(ServerConsts.sPlayLevels[sPlayLevel]);

		Intent i = new Intent(this, GamePlayLevelUpDialog.class);

		i.putExtra(GamePlayLevelUpDialog.BUNDLE_LEVEL, sPlayLevel);
		i.putExtra(GamePlayLevelUpDialog.BUNDLE_POINTS, ServerConsts.sPlayLevels[sPlayLevel+1] - scoreTotal[0]);

		startActivity(i);
	}
	
	/**
	 * Read by registerPlayer, endRound, setupStatsScreen and closeGamePlay, so it is set from the
	 * extras before those run.
	 */
	private boolean isSinglePlayer = false;
	
	private void bootPlayerDialog()
	{
		// Built as a comma-joined list of the names in occupied slots, e.g. "A,B"; it stays null
		// when no slot has a name.
		String names = null;
		
		for(int i = 0; i < name.length; i++)
		{
			if(name[i] != null)
			{
				if(names == null)
				{
					names = name[i];
				}
				else
				{
					names = names+","+name[i];
				}
			}
		}
		
		Log("names to send: "+names);
		Intent i = new Intent(this, GamePlayBootPlayerDialog.class);
		i.putExtra(GamePlayBootPlayerDialog.BOOT_BUNDLE, names);
		
		// The result comes back through onActivityResult with this request code.
		startActivityForResult(i, BOOT_DIALOG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
		case BOOT_DIALOG:
			Log("boot results");
			// The dialog returns the chosen name in the "name" extra with RESULT_OK; any other
			// result leaves the players as they are.
			if(resultCode == RESULT_OK) //they want to boot a player
			{
				Log("They selected to boot someone");
				String nameToBoot = data.getStringExtra("name");
				bootPlayer(nameToBoot);
			}
			else //they don't want to boot
			{
				Log("They selected not to boot");
			}
			break;
		}
	}
	
	private void bootPlayer(String playerName)
	{
		Log("we are booting "+playerName);
		
		for(int i = 0; i < name.length; i++)
		{
			if(name[i] != null)
			{
				// Only the first slot with that name is removed when two players share a name.
				if(name[i].equals(playerName)) //found the player
				{
					Log("found players name. id "+String.valueOf(i));
					
					//the players after them move down a slot, so the loops up to totalPlayers reach them all
					for(; i < name.length - 1; i++)
					{
						// Later slots move down by one, so the loops bounded by totalPlayers still
						// cover every remaining player; e.g. removing slot 1 of 3 moves slot 2
						// into slot 1. buzzInTime, the record lists and the open sockets keep
						// their positions.
						name[i] = name[i+1];
						color[i] = color[i+1];
						device[i] = device[i+1];
						scoreRound[i] = scoreRound[i+1];
						scoreTotal[i] = scoreTotal[i+1];
						buzzIn[i] = buzzIn[i+1];
					}
					// After the loop i is 11, the last slot, which is cleared.
					name[i] = null;
					color[i] = 0;
					device[i] = null;
					scoreRound[i] = 0;
					scoreTotal[i] = 0;
					buzzIn[i] = false;
					
					// Both counts drop together so registration checks stay consistent after a
					// boot.
					totalPlayers--;
					registeredPlayers--;
					
					break;
				}
			}
		}
	}

	//==========================
	//=======CHART STUFF========
	//==========================

	public class CHART {}

	/**
	 * Recreated each time the stats screen is drawn; the x-axis maximum depends on currentRound
	 * and the y range on the level or goal.
	 */
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private GraphicalView mChartView;

	/**
	 * Clearing mChartView is what makes setupChartLayout build a new view for the new layout.
	 */
	private void destroyChart()
	{
		mDataset = null;
		mRenderer = null;
		mChartView = null;
	}

	private void defineChart()
	{
		mDataset = new XYMultipleSeriesDataset();
		mRenderer = new XYMultipleSeriesRenderer();

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.argb(30, 50, 50, 50));
		mRenderer.setMargins(new int[] { 30, 30, 5, 30 });
		mRenderer.setMarginsColor(Color.argb(0, 50, 50, 50));

		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(20);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0,Color.BLACK);
		mRenderer.setLegendTextSize(18);
		mRenderer.setLegendHeight(10);
		mRenderer.setShowLegend(false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(10);

		mRenderer.setXAxisMin(-0.3);
		//round the x axis up to the next multiple of 5 rounds
		final int endOffset = 4;
		final int barWidth = 5;
		// Rounds the x axis up to a multiple of 5 beyond the last round: currentRound 1 gives
		// (1+1+4)/5 × 5 = 5, and currentRound 6 gives (6+1+4)/5 × 5 = 10.
		int nearest5 = ((currentRound+1+endOffset)/barWidth)*barWidth;
		mRenderer.setXAxisMax(nearest5);
		
		// Single player spans the current level from its threshold to the next one; multiplayer
		// spans 1 to the goal.
		if(isSinglePlayer)
		{
			mRenderer.setYAxisMin(ServerConsts.sPlayLevels[sPlayLevel]);
			mRenderer.setYAxisMax(ServerConsts.sPlayLevels[sPlayLevel+1]);
		}
		else
		{
			mRenderer.setYAxisMin(1);
			mRenderer.setYAxisMax(gameGoal);
		}
	}

	private void setupChartLayout()
	{
		// Builds the line chart view over the shared dataset and renderer and attaches it to the
		// chart container; if a view already exists it is only repainted.
		if (mChartView == null)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			mChartView = ChartFactory.getLineChartView(this, mDataset, mRenderer);
			mRenderer.setClickEnabled(false);
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		else
		{
			mChartView.repaint();
		}
	}

	/**
	 * Each series is added together with its own renderer, so renderer i styles series i in the
	 * shared renderer.
	 */
	private XYSeries addSeries(String seriesTitle, int color)
	{
		final XYSeries series = new XYSeries(seriesTitle);
		mDataset.addSeries(series);
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		mRenderer.addSeriesRenderer(renderer);
		renderer.setPointStyle(PointStyle.POINT);
		renderer.setFillPoints(true);
		renderer.setLineWidth(3);
		renderer.setColor(color);
		
		return series;
	}

	private void addDataPoint(XYSeries series, double x, double y)
	{
		series.add(x, y);
		// The view exists once setupChartLayout has run, so each added point triggers a repaint.
		if (mChartView != null)
		{
			mChartView.repaint();
		}
	}

	///////////////////////////////////////////////////////
	////////////////////////WIFI///////////////////////////
	///////////////////////////////////////////////////////
	
	public class WIFI {}
	
	/**
	 * One thread per socket per message: writes the message as one line, since clients read
	 * newline-delimited JSON, and the writer's autoflush sends it at once.
	 */
	public class BroadcastConnection implements Runnable 
	{
	    private final String message;
	    private final Socket privateSocket;
	    
	    public BroadcastConnection(Socket socket, String message)
	    {
	        this.message = message;
	        this.privateSocket = socket;
	    }
	    
	    public void run() 
	    {
	    	try
	    	{
	    		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter
	                (privateSocket.getOutputStream())), true);
	    		// The writer is left open; closing it would close the socket's stream.
	    		out.println(message);
	    	}
	    	catch(Exception e)
	    	{
	    		Log(Debug.ERROR,"!Error broadcasting message: "+e.getMessage());
	    	}
	    }
	}
	
	/**
	 * Binds the server socket once, then cycles through the socket slots forever, blocking in
	 * accept only at a free slot and handing each new client to a ConnectionHandler thread with
	 * its slot index.
	 */
	public class WaitForIncomingConnection implements Runnable 
	{
		public void run() 
		{
			try 
			{
				if (SERVERIP != null) 
				{
					Log("Listening on IP: " + SERVERIP);
					// new ServerSocket(port) listens on every interface.
					serverSocket = new ServerSocket(port);
					
					int i = 0;
					for(;;)
					{
						Log("opening socket"+String.valueOf(i)+" for listening");

						//reset socket number to start from begining again
						if(i >= socket.length)
						{
							// After the last slot, index 19, the scan starts again from slot 0, so
							// freed slots are reused.
							i = 0;
						}
						
						if(socket[i] == null) //if the socket ID is CLOSED, OPEN
						{
							Log("listen for client");
							// Blocks until a client connects; closing serverSocket in
							// closeAllSocketsATask makes accept throw, which ends this loop
							// through the catch below.
							socket[i]=serverSocket.accept();
							
							Runnable connectionHandler = new ConnectionHandler(socket[i], i);
							new Thread(connectionHandler).start();
							Log("got one");
						}
						i++;
					}
				} 
				else 
				{
					Log(Debug.ERROR,"Couldn't detect network connection.");
				}
				
			} 
			catch (Exception e) 
			{
				Log(Debug.ERROR,"Error: "+e.getMessage());
			}

			Log(Debug.ERROR,"Shutting down incoming connection handler");
		}
	}

	public class ConnectionHandler implements Runnable 
	{
	    private final Socket privateSocket;
	    private final int socketId;
	    /**
	     * If a client sends nothing for 120 s, readLine throws SocketTimeoutException and the
	     * connection is closed, so a client has to send something, such as a pulse, more often
	     * than that.
	     */
	    private final int readTimeout = 120 * 1000; //120 seconds
	    
	    public ConnectionHandler(Socket socket, int socketId) 
	    {
	        this.privateSocket = socket;
	        this.socketId = socketId;
	    }

	    public void run() 
	    {
	    	Log("opening private socket: "+String.valueOf(socketId));
	    	
	    	if(privateSocket != null)
			{
				String line;
				BufferedReader in;
				try 
				{
					privateSocket.setSoTimeout(readTimeout);
					in = new BufferedReader(new InputStreamReader(privateSocket.getInputStream()));
					// Each line is one message; null means the client closed its end.
					while ((line = in.readLine()) != null) 
					{
						final String readData = line;
						
						// Pulses are answered at once from this thread without waiting for the UI
						// thread; the line is still posted on for handling below.
						if(readData.contains("pulse"))
						{
							try
				    		{
								PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter
					                (privateSocket.getOutputStream())), true);
								
								out.println(readData); //echo the pulse back to the client
				    		}
				    		catch(IOException e)
				    		{
				    			Log(Debug.ERROR, "!Error sending pulse: "+e.getMessage());
				    		}
						}
						
						//we need to use a handle because children can't update the UI thread.
						handler.post(new Runnable() {
							
							// handleIncomingMessage touches views and game state, so it runs on
							// the UI thread through handler.
							@Override
							public void run() 
							{
								handleIncomingMessage(socketId, readData);
							}
						});
						
						// term-session is still posted for handling before the read loop stops.
						if(readData.contains("term-session"))
						{
							break;
						}
					}
					Log(Debug.WARN,"Socket " +String.valueOf(socketId)+ " going down");
		    		privateSocket.close();
				}
				catch (IOException e) 
		    	{
					Log(Debug.ERROR,"!Error with privateSocket: "+String.valueOf(socketId)+": "+e.getMessage());
				}
				// Frees the slot so the accept loop can hand it to a new client; reached after a
				// normal end and after a read error.
				closeSocket(socketId);
			}
	    }
	}
	
	private synchronized void closeSocket(int socketId) 
	{
		Log("closeSocket: "+String.valueOf(socketId));
		// Closes the slot's socket and sets it to null; called from ConnectionHandler,
		// handleIncomingMessage and closeAllSocketsATask, and does nothing once networking is off.
		if(wifiEnabled)
		{
			try 
			{
				if(socket[socketId] != null)
				{
					socket[socketId].close();
					socket[socketId] = null;
				}
			} 
			catch (IOException e) 
			{
				Log(Debug.WARN,"Unable to close socket: "+e.getMessage());
			}
		}
	}
	
	private class closeAllSocketsATask extends AsyncTask<Void, Void, Void> 
	{
	    @Override 
	    protected Void doInBackground(Void... arg0) 
	    {
			Log("close all sockets");
			// Closes every slot, then the server socket, which stops the accept loop, and marks
			// networking off so later sends do nothing; an IOException from the server socket
			// leaves wifiEnabled true.
			if(wifiEnabled)
			{
				int i = 0;
				try
				{
					for(i = 0; i < socket.length; i++)
					{
						closeSocket(i);
					}
					serverSocket.close();
					wifiEnabled = false;
				}
				catch(IOException e)
				{
					Log(Debug.ERROR,"!Error closing sockets: "+e.getMessage());
				}
			}
	        
	        return null;
	    }
	}
	
	///////////////////////////////////////////////////////
    /////////////////TASKS/////////////////////////////////
    ///////////////////////////////////////////////////////
	
	private class termSessionsATask extends AsyncTask<Void, Void, Void> 
	{
	    /**
	     * Sends term-session to all devices off the UI thread; onPostExecute then closes every
	     * socket.
	     */
	    @Override 
	    protected Void doInBackground(Void... arg0) 
	    {
			Log("term sessions a task");
			if(wifiEnabled)
			{
				JSONObject json = new JSONObject();
				
				try
				{
					json.put("header", "term-session");
					json.put("device", "all_devices");
					broadcastMessage(json.toString());
				}
				catch(JSONException e)
				{
					Log(Debug.ERROR,"!Error creating JSON object: "+e);
				}
			}
	        return null;
	    }
	    
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			new closeAllSocketsATask().execute();
		}
	}
	
	/**
	 * While not cancelled, sends game-ready every 2 s; cancel(true) interrupts the sleep, the
	 * empty catch swallows it, and the loop then sees isCancelled and exits.
	 */
	private class gameReadyBroadCastATask extends AsyncTask<Void, String, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			Log("gameReadyBroadCastATask");
			while(!isCancelled())
			{
				try
				{
					sendResponse("game-ready", "all_devices");
					Thread.sleep(2*1000);
				}
				catch(InterruptedException e)
				{

				}
			}
			// Set here and not by the caller, so the flag stays true until the loop has really
			// ended.
			gameReadyBroadcastIsRunning = false;
			return null;
		}
	}

	/**
	 * Dumps every per-slot array at the FMEO log level.
	 */
	private void printPlayerArray()
	{
		for(int i = 0; i < socket.length; i++)
		{
			Log(Debug.FMEO, "socket: "+socket[i]);
		}
		for(int i = 0; i < device.length; i++)
		{
			Log(Debug.FMEO, "device: "+device[i]);
		}
		for(int i = 0; i < name.length; i++)
		{
			Log(Debug.FMEO, "name: "+name[i]);
		}
		for(int i = 0; i < color.length; i++)
		{
			Log(Debug.FMEO, "color: "+color[i]);
		}
		for(int i = 0; i < scoreRound.length; i++)
		{
			Log(Debug.FMEO, "scoreRound: "+scoreRound[i]);
		}
		for(int i = 0; i < scoreTotal.length; i++)
		{
			Log(Debug.FMEO, "scoreTotal: "+scoreTotal[i]);
		}
		for(int i = 0; i < buzzIn.length; i++)
		{
			Log(Debug.FMEO, "buzzIn: "+buzzIn[i]);
		}
	}
	
	private void getWifiData()
	{
		String SSID = null;
		int signalLevel = 0;

		// calculateSignalLevel with 11 levels returns 0 to 10, each mapped to a word below.
		int signalMax = 11;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		if (wifiManager != null) 
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			SSID = wifiInfo.getSSID();
			
			// A null SSID is shown as "Nothing".
			if (SSID == null) 
			{
				SSID = "Nothing";
			}

			signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), signalMax);
		}
		
		TextView wifiSSID = (TextView)findViewById(R.id.wifi_setup_ssid_textview);
		wifiSSID.setText(SSID);

		String wifiSignal = "";
		
		// Example: level 7 gives "Good" and level 9 gives "Great".
		switch(signalLevel)
		{
		case 0:
			wifiSignal = "None";
			break;
		case 1:
			wifiSignal = "Very Poor";
			break;
		case 2:
		case 3:
			wifiSignal = "Poor";
			break;
		case 4:
		case 5:
			wifiSignal = "Ok";
			break;
		case 6:
		case 7:
			wifiSignal = "Good";
			break;
		case 8:
		case 9:
		case 10:
			wifiSignal = "Great";
			break;
		}
		
		String signal = String.valueOf(signalLevel)+" "+wifiSignal;
	}

	private void startWifi()
	{
		Log("startWifi");

		// Set before changeView, because setupWifiView only fills the screen and its buttons when
		// networking is on.
		wifiEnabled = true;
		changeView(VIEW_WIFI_SETUP);

		// Shown on the waiting screen; Y reveals the label and address that clients connect to.
		SERVERIP = GF.getWifiIpAddress(this);
		TextView ipTextView = (TextView)findViewById(R.id.wifi_setup_ip_address);
		ipTextView.setText(SERVERIP);
		
		//Open Thread to wait for incoming connections
		Thread thread = new Thread(new WaitForIncomingConnection());
		// The accept loop blocks, so it gets its own thread.
		thread.start();
	}
	
	/**
	 * Sends {"header", "device"} to every open socket; device names the addressee, either one
	 * device id or "all_devices". Nothing is sent with networking off, so single-screen games can
	 * call it freely.
	 */
	private void sendResponse(String header, String device)
	{
		Log("sendResponse: - Header: "+header+" Device: "+device);
		
		if(wifiEnabled)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("header", header);
				json.put("device", device);
				broadcastMessage(json.toString());
			}
			catch(JSONException e)
			{
				Log(Debug.ERROR,"!Error creating JSON object: "+e);
			}
		}
	}
	
	/**
	 * Same shape as sendResponse with a "toast" header and the message text.
	 */
	private void sendToast(String device, String toast)
	{
		Log("sendToast: - Toast: "+toast+" Device: "+device);
		
		if(wifiEnabled)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("header", "toast");
				json.put("device", device);
				json.put("toast-message", toast);
				broadcastMessage(json.toString());
			}
			catch(JSONException e)
			{
				Log(Debug.ERROR,"!Error creating JSON object: "+e);
			}
		}
	}

	private void sendAnswerSet(String question, String answerA, String answerB, String answerC, String answerD, String answer, String fact) 
	{
		Log("sendAnswerSet");
		
		if(wifiEnabled)
		{
			JSONObject json = new JSONObject();
			try
			{
				json.put("header", "answer-set");
				json.put("device", "all_devices");
				json.put("question", question);
				json.put("answerA", answerA);
				json.put("answerB", answerB);
				json.put("answerC", answerC);
				json.put("answerD", answerD);
				// The correct answer is sent with the question.
				json.put("answer", answer);
				json.put("fact", fact);
				
				broadcastMessage(json.toString());
			}
			catch(JSONException e)
			{
				Log(Debug.ERROR,"!Error creating JSON object: "+e);
			}
		}
	}
	
	private void broadcastTakenColors()
	{
		if(wifiEnabled)
		{
			String takenColors = null;
			// Joins every non-zero color, e.g. "3,7"; nothing is sent while no color has been
			// taken.
			for(int i = 0; i < color.length; i++)
			{
				if(color[i] != 0)
				{
					if(takenColors == null) //first taken color starts the list
					{
						takenColors = String.valueOf(color[i]);
					}
					else
					{
						takenColors = takenColors+","+String.valueOf(color[i]);
					}
				}
			}
			
			if(takenColors != null)
			{
				try
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("header", "reg-taken-colors");
					jsonObject.put("device", "all_devices");
					jsonObject.put("user_color", takenColors);
					
					broadcastMessage(jsonObject.toString());
				}
				catch(JSONException e)
				{
					Log(Debug.ERROR,"!Error creating JSON object: "+e);
				}
			}
		}
	}

	/**
	 * Every open socket gets the same message on its own thread through BroadcastConnection.
	 */
	private void broadcastMessage(String message)
	{
		Log("broadcast a message: "+ message);
		
		if(wifiEnabled)
		{
			for(int i = 0; i < socket.length; i++)
			{
				if(socket[i] != null)
				{
					Runnable broadcastConnection = new BroadcastConnection(socket[i], message);
					new Thread(broadcastConnection).start();
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread, posted by ConnectionHandler. The header selects one branch per
	 * message; invalid JSON or a missing key throws JSONException, which is logged and the message
	 * dropped.
	 */
	private void handleIncomingMessage(int socketId, String message)
	{
		Log("Incoming Message: "+message+" From: "+String.valueOf(socketId));
		
		String header = "";
    	String device = "";
    	
    	try 
		{
    		JSONObject json = new JSONObject(message);
    		
        	header = json.getString("header");
        	
        	if(header != "")
        	{
        		if(header.equals("start-session"))
        		{
        			Log("start session request");
        			
            		device = json.getString("device");
            		// Only communication layer version 1 is accepted; lower and higher versions
            		// get separate error responses and no slot.
            		int comLayerVersion = json.getInt("CLV");
            		//check the client's communication layer version
            		
            		if(comLayerVersion == 1)
            		{
            			// The slot is allocated after the ok is sent; in single player the client
            			// is registered into slot 0 immediately.
            			sendResponse("start-session-ok", device);
            			createDeviceId(device); //registers the device and allocates space in arrays *name,color,score,buzzin
            			
            			//check for a single player game. reg player now
            			if(isSinglePlayer)
            			{
            				sendResponse("reg-response", device);
            				registerPlayer(device, null, -1);
            			}
            		}
            		else if(comLayerVersion < 1)
            		{
            			Log("client has an outdated version");
            			sendResponse("clv-error-old", device);
            		}
            		else if(comLayerVersion > 1)
            		{
            			Log("client has a new version that server");
            			sendResponse("clv-error-new", device);
            		}

            		// Sent for every start-session, so a new client learns which colors are taken.
            		broadcastTakenColors();
        		}
        		
        		if(header.equals("reg-color-taken"))
        		{
        			// Records the color a client picked before registration and shares the updated
        			// taken list.
        			Log("reg color taken");
        			device = json.getString("device");
            		int color = json.getInt("user_color");
            		updatePlayer(device, null,  color);
            		broadcastTakenColors();
        		}
        		
        		if(header.equals("reg-player"))
        		{
        			// registerPlayer returns true also for a device already registered; false
        			// means the device had no slot.
        			Log("reg request");
            		device = json.getString("device");
            		String name = json.getString("user_name");
            		int color = json.getInt("user_color");
            		if(registerPlayer(device, name, color))
            		{
            			sendResponse("reg-response", device);
            		}
            		else
            		{
            			sendResponse("reg-error", device);
            		}
        		}
        		
        		if(header.equals("client-ready"))
        		{
        			// Marks this device ready on the stats screen and may start the round.
        			device = json.getString("device");
        			playerReady(device);
        		}
        		
        		if(header.equals("answer-to-q"))
        		{
        			// Scores the answer with the clock value at the moment the message is handled
        			// on the UI thread.
        			device = json.getString("device");
        			String answer = json.getString("answer");
        			handleBuzzIn(device, answer, countdownClockTime);
        		}
        		
        		if(header.equals("term-session"))
        		{
        			// Closes the socket slot; the client's ConnectionHandler also leaves its read
        			// loop after this message.
        			Log("term session");
        			closeSocket(socketId);
        		}
        	}
        	
    	}
    	catch(JSONException e)
    	{
        	Log(Debug.ERROR,"!Error parsing the JSON: "+e.getMessage());
        }
	}

	private void closeGamePlay()
	{
		// Single player reports finished and play time here; multiplayer does so in endGame.
		if(isSinglePlayer)
		{
			//submit game end stats
			Log("submit end game stats");
			mGaTracker.sendEvent("game_play", "games_finished", null, null);
			long gameEndTime = System.currentTimeMillis();
			long gamePlayTime = (gameEndTime - gameStartTime)/(1000*60);
			Log("play time is: "+String.valueOf(gamePlayTime)+" mins");
			mGaTracker.sendEvent("end_game_stats", "play_time", "Goal: "+String.valueOf(gameGoal), gamePlayTime);
		}

		Intent i = new Intent(this, Main.class);
		// CLEAR_TOP brings the existing main screen forward and finishes activities above it; this
		// one then finishes too.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

		finish();
	}

    ///////////////////////////////////////////////////////
    ///LOG/LOG/LOG/LOG/LOG/LOG/LOG/LOG/LOG/LOG/LOG/LOG////
    ///////////////////////////////////////////////////////

	private void Log(String textToLog)
	{
		// Both overloads send through Debug.Log with LOG_TAG; this one uses the DEBUG level.
		Log(Debug.DEBUG, textToLog);
	}

	private void Log(int type, String textToLog) 
	{
		Debug.Log(this, type, LOG_TAG, textToLog);
	}
}
