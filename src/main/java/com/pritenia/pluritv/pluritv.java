/*
 * Runs a touch-driven quiz board game on libGDX. A server supplies a board of four categories with
 * four question values each. The player picks a cell and answers one of three choices against a
 * countdown, then sees the result, the running totals and a final grade. The inner Server class
 * parses network replies, fills the Panel objects and moves the shared phase counter fase; render
 * advances the logic in doUpdate at a fixed step and draws the screen chosen by pantalla in
 * doRender. Network callbacks and the frame loop share fase, pantalla, loading, confirmed and the
 * timers, and each phase hands over to the next by setting fase.
 */
package com.pritenia.pluritv;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import ext.Config;
import ext.Utiles;

import java.util.HashMap;
import java.util.Map;

import objects.Commands;
import objects.Panel;

import server.HttpConnection;

/**
 * Keeps the whole game state in fields that both the frame loop and the Server callbacks read and
 * write.
 */
public class pluritv extends InputAdapter implements ApplicationListener {
	/**
	 * Receives the login screen and logout requests, and is handed to the HttpConnection.
	 */
	Exporter exporter;
	Config c = new Config();
	Texture fondo;
	Texture panel;
	Texture score;
	Texture record;
	Texture qholder;
	Texture choice;
	Texture correcto;
	Texture error;
	Texture continuar;
	Texture equivocado;
	Texture logo;
	Texture dim;
	Texture allscores;
	Texture fbbutton;
	Texture numpanel;
	Texture puntos[] = new Texture [4];
	int device = 0;//0 desktop, 1 android, 2 ios, 3 webgl
	/**
	 * Phase of the game loop: 0 checks stored login, 1 waits for the command 1 reply, 2 waits for
	 * the splash, 3 waits for login, 4 shows the board, 5 and 6 open and answer a question, 7
	 * sends the answer, 8 to 10 show the result, 11 shows scores, 12 checks the end, 13 shows the
	 * final screen, 14 is prelogin, 15 waits for the command 4 reply and 16 waits for the command
	 * 3 reply.
	 */
	int fase = 0;
	/**
	 * Screen drawn by doRender: 0 logo, 1 empty, 2 board, 3 question, 4 scores, 5 final grade, 6
	 * login button.
	 */
	int pantalla = 0;
	Utiles u = new Utiles();
	SpriteBatch batch;
	SpriteBatch dialogbatch;
	OrthographicCamera camfija;
	PerspectiveCamera cammovil;
	PerspectiveCamera camdialog;
	private BitmapFont font_white;
	private BitmapFont font_white_big;
	private BitmapFont font_black;
	private BitmapFont font_green;
	private BitmapFont font_green_big;
	private BitmapFont font_debug;
	private BitmapFont font_white_small;
	Sound correctoSnd;
	Sound incorrectoSnd;
	Sound intro;
	Sound outro;
	Sound fondoSnd;
	int fingerx = 0;
	int fingery = 0;
	boolean splashtime=true;
	HttpConnection conn;
	float devicew;
	float deviceh;
	Commands commands;
	int acierto = 0;
	/**
	 * Countdown in seconds, lowered by repeating Timer tasks; the value 0 unlocks the continue
	 * button on the result screen.
	 */
	int respuestatimer = 10;
	String finishstring="";
	String calificacion="";
	Sprite bar[] = new Sprite [4];
	Sprite corneta[] = new Sprite [2];
	Sprite manos[] = new Sprite [10];
	Sprite loadanim[] = new Sprite [10];
	String nombre="";
	String puntaje="";
	Panel panelObj[] = new Panel[4];
	/**
	 * Top of the first board row in touch coordinates; doRender uses the same value to place the
	 * drawn panel.
	 */
	int OFFSETY = 230;
	/**
	 * Column (category) and row (value) of the chosen cell; both stay -1 until the first tap on
	 * the board.
	 */
	int selectedcat = -1;
	int selectedval = -1;
	/**
	 * True once the server has accepted the opened question, or after a final answer; decides
	 * whether an answer goes straight out as command 4 or waits in phase 16.
	 */
	boolean confirmed = false;
	/**
	 * One-based index of the correct choice; 0 draws no correct-answer line.
	 */
	int correcta=0;
	/**
	 * Index into the correct and wrong message lists: 0 to 7 random after an answer, 8 after a
	 * timeout, 9 after a failed question load.
	 */
	int randomint = 0;
	/**
	 * End state from the server: 0 keeps playing the board, 1 loads a new board through command 1,
	 * 2 shows the final grade.
	 */
	int fin = 0;
	Preferences prefs;
	/**
	 * Remembers that the finger was already down, so a held touch yields a tap only on the frame
	 * it starts.
	 */
	boolean dedoabajo = false;
	/**
	 * Total points, percentage of the maximum and rank, in that order.
	 */
	int puntajes[] = new int [3];
	/**
	 * Step counter of the board and question camera animations; doRender moves it and doUpdate
	 * reads it.
	 */
	int angulo = 0;
	/**
	 * Z position of the result dialog camera while it zooms in; 0 means no zoom is running.
	 */
	int zoomin = 0;
	/**
	 * 1 sound on, 0 off; 2 marks a toggle to off that doUpdate turns into 0 after stopping every
	 * sound.
	 */
	int usesound = 1;
	int cali = 0;
	/**
	 * Set when the countdown ends before the question was confirmed, so continue goes back to
	 * phase 0 and not to the board.
	 */
	boolean errorload = false;
	boolean pantallaerror = false;
	boolean pantallalogout = false;
	int answered = 0;
	private double fpstime;
	boolean loading = true;
	int animation = 0;
	int recordpts = 100;
	/**
	 * Shows the loading overlay on screens other than the logo even before the 2.25 second grace
	 * time has passed.
	 */
	boolean tiempogracia = false;
	int retry = 0;
	HashMap<String,Object> userdata;
	String totaljuegos="";
	String numjuego;
	public pluritv(Exporter exporter){
		this.exporter = exporter;
	}
	
	/**
	 * Builds the fixed orthographic camera for the background and overlays and two perspective
	 * cameras at z 1025 looking at the origin: cammovil for the board and question screens,
	 * camdialog for the result dialog. It then loads sounds, textures and fonts, records the
	 * platform in device, starts the connection thread and opens the splash.
	 */
	@Override
	public void create () {
		camfija = new OrthographicCamera(c.SCREENSIZEX, c.SCREENSIZEY);
		
		cammovil = new PerspectiveCamera(45, c.SCREENSIZEX, c.SCREENSIZEY);
		cammovil.near = 0;
		cammovil.position.set(0, 0, 1025);
		cammovil.lookAt(0,0,0);
		cammovil.update();

		correctoSnd = Gdx.audio.newSound(Gdx.files.internal("sounds/correcto.mp3"));
		incorrectoSnd = Gdx.audio.newSound(Gdx.files.internal("sounds/incorrecto.mp3"));
		fondoSnd = Gdx.audio.newSound(Gdx.files.internal("sounds/fondo.mp3"));
		intro = Gdx.audio.newSound(Gdx.files.internal("sounds/intro.mp3"));
		outro = Gdx.audio.newSound(Gdx.files.internal("sounds/outro.mp3"));
		
		camdialog = new PerspectiveCamera(45, c.SCREENSIZEX, c.SCREENSIZEY);
		camdialog.near = 0;
		camdialog.position.set(0, 0, 1025);
		camdialog.lookAt(0,0,0);
		camdialog.update();
		
		prefs = Gdx.app.getPreferences("plurigame");

		batch = new SpriteBatch();
		dialogbatch = new SpriteBatch();
		fondo = new Texture("fondo.jpg");
		logo = new Texture("logo.png");
		panel = new Texture("panel.png");
		score = new Texture("score.png");
		record = new Texture("record.png");
		qholder = new Texture("qholder.png");
		choice = new Texture("choice.png");
		correcto = new Texture("correcto.png");
		error = new Texture("error.png");
		equivocado = new Texture("equivocado.png");
		continuar = new Texture("continuar.png");
		allscores = new Texture("allscores.png");
		fbbutton = new Texture("fbbutton.png");
		dim = new Texture("dim.png");
		numpanel = new Texture("numpanel.png");
		Texture categoriabar = new Texture("categoriabar.png");
		Texture cornetaTx = new Texture("corneta.png");
		Texture manosTx = new Texture("manos.png");
		Texture loadTx = new Texture("loading.png");
		// Cuts the category bar texture into four side-by-side 185x25 strips, one per board
		// column, picked later by selectedcat.
		bar[0] = new Sprite(categoriabar,0,0,185,25);
		bar[1] = new Sprite(categoriabar,185,0,185,25);
		bar[2] = new Sprite(categoriabar,370,0,185,25);
		bar[3] = new Sprite(categoriabar,555,0,185,25);
		corneta[0] = new Sprite(cornetaTx,0,0,32,32);
		corneta[1] = new Sprite(cornetaTx,32,0,32,32);
		int i;
		// Ten grade images from two rows of five 300x140 cells; the second row fills indexes 5 to
		// 9.
		for (i=0;i<5;i++){
			manos[i] = new Sprite(manosTx,i*300,0,300,140);
			manos[i+5] = new Sprite(manosTx,i*300,140,300,140);
		}
		// Ten 83x98 loading frames in one strip, indexed by the animation counter.
		for (i=0;i<10;i++){
			loadanim[i] = new Sprite(loadTx,i*83,0,83,98);
		}
		// puntos[j] is the value badge drawn in board row j.
		puntos[0] = new Texture("10.png");
		puntos[1] = new Texture("20.png");
		puntos[2] = new Texture("30.png");
		puntos[3] = new Texture("40.png");
		// Device size in pixels, used to scale touches into SCREENSIZE coordinates; resize keeps
		// it current.
		devicew = Gdx.graphics.getWidth();
		deviceh = Gdx.graphics.getHeight();
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) device=0;
		if(Gdx.app.getType() == Application.ApplicationType.Android) device=1;
		if(Gdx.app.getType() == Application.ApplicationType.iOS) device=2;
		if(Gdx.app.getType() == Application.ApplicationType.WebGL) device=3;
		userdata = new HashMap<String,Object>();
		font_white=u.setFont("fonts/ss.fnt",Color.WHITE,.5f);
		font_white_big=u.setFont("fonts/ss.fnt",Color.WHITE,1f);
		font_black=u.setFont("fonts/ss.fnt",Color.BLACK,.5f);
		font_green=u.setFont("fonts/ss.fnt",Color.FOREST,.5f);
		font_green_big=u.setFont("fonts/ss.fnt",Color.FOREST,1f);
		font_debug=u.setFont("fonts/tahoma.fnt",Color.WHITE,1.00f);
		font_white_small=u.setFont("fonts/tahoma.fnt",Color.WHITE,1.2f);
		// The HttpConnection is built on its own thread, so conn stays null for a while; phase 0
		// in doUpdate waits for it before sending anything.
		Server serv = new Server();
		Thread serverthread = new Thread(serv);
		serverthread.start();
		showsplash();
	}
	/**
	 * After one second clears splashtime and loading. Until then phase 0 does not open the login
	 * screen and phase 2 does not reach the board.
	 */
	public void showsplash(){
    	u.log("TIMER");
    	Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				splashtime = false;
				loading = false;
			}
		}, 1);
	}
	/**
	 * Connection callbacks; the class has no state of its own and writes straight into the outer
	 * game fields.
	 */
	public class Server implements Runnable {

		@Override
		public void run() {
			// conn is set from this thread while the render thread polls it for null.
			conn = new HttpConnection(this,c.cfg_server,device,exporter);
		}
		/**
		 * Handles a reply by its command field. Commands 1 and 2 both carry the player and the
		 * question set and rebuild the board; a command 1 reply is taken only while phase 1 waits
		 * for it, and a command 2 reply is always taken. A missing or non-numeric record value
		 * makes parseInt throw.
		 */
		public void received (HashMap<String,Object> res){
			String command = (String)res.get("command");
			if ((command.equals("1")&&fase==1)||(command.equals("2"))){
				u.log("received");
				loading = false;
				if(commands!=null) commands.stopretry(1);
				totaljuegos = (String)res.get("totalpanales");
				HashMap<String,Object> jugador = u.Jmap((String)res.get("jugador"));
	    		nombre = (String) jugador.get("nombre");
	    		puntaje = (String) jugador.get("puntaje");
	    		numjuego = (String) jugador.get("juego");
	    		recordpts = Integer.parseInt((String) jugador.get("record"));
	    		gamesetup((String)jugador.get("progreso"),u.Jmap((String)res.get("preguntas")));
				u.log("nombre "+nombre);
			}
			// After the board is built, phase 2 lets doUpdate move on to the board once the splash
			// has ended.
			if (command.equals("1")&&fase==1){
				pantallaerror = false;
				if (usesound == 1) {
					intro.play(.8f);
				}
				fase=2;
			}
			if (command.equals("2")){
				// A reply with newtoken creates a guest account whose token is stored as userid
				// with type 0, so the next launch logs in through phase 0.
				if (res.containsKey("newtoken")){
					exporter.loginscreen(false);
					nombre = "Invitado";
					userdata.put("id",res.get("newtoken"));
					userdata.put("type","0");
					prefs.putString("userid", (String)userdata.get("id"));
		    		prefs.putString("type", (String)userdata.get("type"));
		    		prefs.flush();
					commands = new Commands(conn, userdata);
				}
				// A command 2 reply always ends on the board, whether it came from login or from a
				// guest account.
				fase=4;
			}
			// Command 3 confirms the opened question. It is taken while the player is still
			// answering (phase 6) or has already answered and is waiting (phase 16).
			if (command.equals("3")&&(fase==6||fase==16)){
				// With testlag set, on desktop with sound off, the reply is dropped as if it never
				// came, which keeps the retry and error paths reachable.
				if (c.testlag&&device==0&&usesound==0){
					u.log("TEST LAG ON (config)! SKIPPING COMMAND 3");
				}else{
					commands.stopretry(3);
					if (fase==6){
						// Progress is a comma list with one entry per column; fewer than four
						// entries throw here.
						String progporpanel[] = ((String)res.get("progreso")).split(",");
						
						for (int i=0;i<4;i++){
							panelObj[i].setProgreso(Integer.parseInt(progporpanel[i]));
						}
						confirmed = true;
						loading = false;
					}
					// An answer was already chosen, so going back to phase 7 makes doUpdate send
					// it as command 4 on its next step.
					if (fase==16){
						tiempogracia = true;
						fase=7;
						confirmed = true;
					}
				}
			}
			// Command 4 carries the graded answer; acierto 1 plays the wrong sound and 2 the right
			// one in phase 8.
			if (command.equals("4")&&fase==15){
				if (c.testlag&&device==0&&usesound==0){
					u.log("TEST LAG ON (config)! SKIPPING COMMAND 4");
				}else{
					commands.stopretry(4);
					pantallaerror = false;
					loading = false;
					acierto = Integer.parseInt((String)res.get("acierto"));
					confirmed = false;
					// confirmed is left true only when the round ends with fin "1".
					if (res.get("fin").equals("1")) confirmed = true;
					correcta = Integer.parseInt((String)res.get("correcta"));
					fin = Integer.parseInt((String)res.get("fin"));
					puntaje = (String) res.get("puntaje");
					fase=8;
					if (fin>0){
						puntajes[0] = Integer.parseInt((String)res.get("ptotal"));
						// Completion percentage of the maximum reachable: each game is worth 400
						// points (4 categories x values summing to 100). E.g. ptotal 300 over 2
						// games gives 300*100/800 = 37, truncated by the integer division.
						puntajes[1] = (puntajes[0]*100)/(Integer.parseInt(numjuego)*400);
						puntajes[2] = Integer.parseInt((String)res.get("rank"));
					}
				}
			}
			// Command 5 returns the totals of a finished game and goes straight to the final grade
			// through phase 12 with fin 2.
			if (command.equals("5")){
				numjuego = (String)res.get("juego");
				puntajes[0] = Integer.parseInt((String)res.get("ptotal"));
				// Caps the total at the maximum of the games played, 400 each, before the percentage
				// is taken; a zero total skips the division so the grade index below stays 0.
				int maximo = Integer.parseInt(numjuego)*400;
				if (puntajes[0]>maximo) puntajes[0] = maximo;
				if (puntajes[0]==0){
					puntajes[1] = 0;
				}else{
					puntajes[1] = (puntajes[0]*100)/maximo;
				}
				puntajes[2] = Integer.parseInt((String)res.get("rank"));
				fin = 2;
				fase=12;
			}
		}
		
		public void cancelled () {
		}

		/**
		 * Raises the error dialog only in the phases that wait for a reply (1, 15, 16); its button
		 * in doUpdate retries by phase.
		 */
		public void failed () {
			u.log("FAILED CONEXION");
			loading = false;
			if (fase==1||fase==16||fase==15){
				pantallaerror = true;
			}
		}

		/**
		 * An error on command 1 means the stored login was refused: the stored user id is cleared
		 * and the login screen opens in phase 3.
		 */
		public void error (HashMap<String,Object>res) {
			u.log("ERROR CONEXION");
			if (res.containsKey("command")){
				if ((res.get("command").equals("1"))){
					prefs.putString("userid", "");
		    		prefs.flush();
		    		pantalla = 1;
		    		fase=3;
		        	exporter.loginscreen(true); 
				}
			}
			// Runs after the block above, so a command 1 error that already moved fase to 3 raises
			// no error dialog.
			if (fase==1) pantallaerror = true;
		}
	}
	/**
	 * Runs at most one logic step per frame once 33 ms have gathered, keeping the remainder. For
	 * example a 70 ms frame gives 0.070 % 0.033 = 0.004 s left and a single doUpdate. Every 250 ms
	 * the loading frame advances, wrapping at 10, and pending command retries are checked. fpstime
	 * starts at 0, so the first frame does this at once. Drawing happens on every frame.
	 */
	@Override
	public void render () {
		double delta = Gdx.graphics.getDeltaTime();
        accumulator += delta;
        if(accumulator >= 0.033) {
            accumulator %= 0.033;
            doUpdate();
        }
        if(fpstime + 250 <= TimeUtils.millis()){
        	animation++;
        	fpstime = TimeUtils.millis();
        	if (animation>=10) animation = 0;
        	if(commands!=null)commands.checkretry();
        }
        
        doRender();
	}
	
	private double accumulator;

	/**
	 * Checks each phase in a fixed order, so a phase set by an earlier block can run in the same
	 * step. Phase 4 can become 5 and then 6, 7 becomes 15, and 10 becomes 4. Taps are read in
	 * SCREENSIZE coordinates with y growing downward.
	 */
	private void doUpdate() {
		//UPDATE
		fingerx = 0;
		fingery = 0;
		if (Gdx.input.isTouched(0)){
			if (!dedoabajo){
				dedoabajo = true;
				// Scales device pixels to game units; if SCREENSIZEX is half the device width, a
				// touch at x 600 maps to 300.
				fingerx = (int) (Gdx.input.getX()*(c.SCREENSIZEX/devicew));
				fingery = (int) (Gdx.input.getY()*(c.SCREENSIZEY/deviceh));
				u.log("Click en " + fingerx+", "+fingery);
			}
		}else{
			dedoabajo = false;
		}
		if (fase==0&&conn!=null){
			boolean registered = false;
			// Either stored key counts as registered, but only userid and type are copied into
			// userdata.
			if (!prefs.getString("id","").isEmpty()||!prefs.getString("userid","").isEmpty()){
				u.log("is registered");
				registered = true;
				userdata.put("id",prefs.getString("userid"));
	    		userdata.put("type",prefs.getString("type"));
			}
			if (device==5) {
				registered = true;
				userdata.put("id","100000000000000");
	    		userdata.put("type","1");
			}
			// A known user starts loading the board with command 1 and waits in phase 1; otherwise
			// the login choice appears once the splash has ended.
			if (registered){
				commands = new Commands(conn, userdata);
				fase=1;
				loading = true;
				animation = 0;
				tiempogracia = false;
				pantallaerror = false;
    			commands.command1(true);
			}else{
				if(!splashtime){
					pantalla = 6; //login screen
					fase=14; //wait for login
				}
			}
		}
		if (fase==2&&splashtime==false){
			fase=4;
		}
		//CASO3
		if (fase==4){
			// Coming from another screen, the camera is tilted back 45 degrees and angulo starts
			// at 45; doRender tilts it forward one degree per frame until 90.
			if (pantalla!=2){
				cammovil.rotate(-45f, 1.0f, 0f, 0f);
				angulo = 45;
				cammovil.update();
			}
			pantalla = 2;
			Timer.instance().clear();
			// Taps count only once the entry animation rests at 90. Row i spans OFFSETY+110i to
			// OFFSETY+100+108i and column j spans 116j+15 to 116j+115; with OFFSETY 230, a tap at
			// (140, 345) hits row 1 (340 to 438) of column 1 (131 to 231). A cell opens only if
			// its row equals the column's progress, so each column is played top to bottom.
			if (angulo == 90){
				for (int i=0;i<4;i++){
					if (fingery>=OFFSETY+i*110&&fingery<=OFFSETY+100+i*108){
						for (int j=0;j<4;j++){
							if (fingerx>=j*(116)+15&&fingerx<=j*(116)+115){
								u.log("esto "+panelObj[j].getProgreso()+" "+i);
								if (panelObj[j].getProgreso()==i){
									panelObj[j].setProgreso(i+1);
									selectedcat = j;
									selectedval = i;
									acierto = 0;
									fingerx=0;
									fingery=0;
									// 91 starts the exit animation in doRender.
									angulo = 91;
								}
							}
						}
					}
				}
			}
			// doRender adds 4 per frame after 91, so past 300 the board has flown out; the camera
			// is reset and turned for the question screen's entry animation.
			if (angulo > 300){
				fase = 5;
				pantalla = 3;
				angulo = 45;
				cammovil.position.set(0, 0, 1024);
				cammovil.rotate(-151f, 1.0f, 0f, 0f);
				cammovil.update();
			}
			// Logout button in the top-right corner: clears both stored ids and restarts at phase
			// 0.
			if (fingery>=0&&fingery<=33&&fingerx>=327&&fingerx<=358){
				u.log("logout");
				prefs.putString("userid", "");
	    		prefs.putString("id", "");
	    		prefs.flush();
	    		fingerx = 0;
				fingery = 0;
	    		exporter.logout();
	    		pantalla = 0;
	    		fase=0;
			}
		}
		//EL JUGADOR ESCOGE UNA PREGUNTA
		if (fase==5){
			// Opens the chosen question: the countdown starts at c.timer and drops once a second,
			// answered -1 marks no answer yet, and command 3 asks the server to confirm, leaving
			// confirmed false until the reply.
			fase=6;
			respuestatimer = c.timer;
			answered = -1;
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					respuestatimer--;
				}
			}, 1,1);
			commands.command3(selectedcat,panelObj[selectedcat],true);
			confirmed = false;
			if (usesound==1){
				 fondoSnd.loop(.7f);
			}
		}
		//SELECCIONAR RESPUESTA
		if (fase==6){
		// Time ran out: all sounds stop. A confirmed question is submitted as answer -1 (phase
		// 15); an unconfirmed one shows a local wrong result with errorload set.
		if (respuestatimer<0){
			correctoSnd.stop();
			incorrectoSnd.stop();
			fondoSnd.stop();
			intro.stop();
			outro.stop();
			if (confirmed){
				randomint = 8;
				fase=15;
				Timer.instance().clear();
				String pregid = panelObj[selectedcat].getPregID(selectedval);
				commands.command4(-1, pregid,true);
			}else{
				fase=9;
				randomint = 9;
				acierto = 1;
				confirmed = true;
				errorload = true;
				correcta = 0;
			}
		}else{
			// Three answer bands 72 units high every 107 units from y 360, between x 50 and 430.
			// For example y 480 falls in band 1 (467 to 539) and picks the second choice.
			if (fingerx>=50&&fingerx<=430){
				for (int i=0;i<3;i++){
					if (fingery>=360+i*107&&fingery<=360+i*107+72){
						answered = i;
						randomint = Utiles.randInt(0, 7);
						tiempogracia = false;
						fase=7;
						fingerx=0;
						fingery=0;
					}
				}
			}
		}
		}
		//CONFIRMAR RESPUESTA
		if (fase==7){
			// With the question confirmed the answer goes out as command 4; otherwise it waits in
			// phase 16 for the command 3 reply, with the overlay shown at once.
			animation=0;
			loading = true;
			pantallaerror = false;
			if (confirmed){
				fase=15;
				u.log("CASO 3");
				String pregid = panelObj[selectedcat].getPregID(selectedval);
				commands.command4(answered, pregid,true);
			}else{
				u.log("CASO 4");
				fase=16;
				loading = true;
				animation = 0;
				tiempogracia = true;
			}
		}
		//TERMINO DE CONFIRMAR y respondio
		if (fase==8){
			// Replaces the answer countdown with a 2 second one before continue is accepted;
			// zoomin 1 starts the dialog zoom from z 0.
			fase=9;
			Timer.instance().clear();
			respuestatimer = 2;
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					respuestatimer--;
				}
			}, 1,1);
			zoomin = 1;
			camdialog.position.set(0, 0, 0);
			if (usesound==1){
				 fondoSnd.stop();
				if (acierto==1) incorrectoSnd.play(1f);
				if (acierto==2) correctoSnd.play(1f);
			}
		}
		//ESPERAR QUE HAGA CLIC EN CONTINUAR
		if (fase==9){
			// Stops the timer and holds the count at 0, the value that draws and enables the
			// continue button.
			if (respuestatimer<0){
					Timer.instance().clear();
				respuestatimer = 0;
			}
			if (respuestatimer==0&&fingery>=555&&fingery<=600&&fingerx>=140&&fingerx<=340){
				if (errorload){
					errorload = false;
					pantalla=0;
					fase=0;
				}else{
					fase = 10;
				}
				fingerx=0;
				fingery=0;
			}
		}
		//ESPERAR PANTALLA DE RESPUESTA
		if (fase==10){
			// fin 0 goes back to the board; any other value shows the totals screen first.
			if (fin==0){
				fase=4;
				pantalla=2;
			}else{
				if (usesound==1) outro.play(1f);
				fase=11;
				pantalla=4;
			}
		}
		//PANTALLA DE PUNTAJES
		if (fase==11){
			if (fingery>=689&&fingery<=733&&fingerx>=140&&fingerx<=340){
				fase=12;
				fingerx=0;
				fingery=0;
			}
		}
		//VERIFICAR QUE JUGADOR TERMINO
		if (fase==12){
			// fin 1 asks for a new board with command 1 and resets the shown score; fin 2 builds
			// the final text, where {1} is the total, {2} is the maximum and the percentage
			// follows.
			if (fin==1){
				fase=1;
				commands.command1(true);
				puntaje = "0";
			}else if (fin==2) {
				fase=13;
				pantalla=5;
				finishstring=c.finishstring.replace("{1}", puntajes[0]+"");
				finishstring=finishstring.replace("{2}", Integer.parseInt(numjuego)*400+"")+" "+puntajes[1];
				if (puntajes[1]==0){
					calificacion = c.calificacion[0];
				}else{
					// Grade index is the percentage's tens digit, e.g. 37 gives 3, and 10 for a
					// perfect 100. The manos sprites go from 0 to 9, so doRender draws the last one
					// for 10.
					cali = puntajes[1] / 10;
					calificacion = c.calificacion[cali];
				}
			}
		}
		//ESPERAR QUE DE CLIC EN NUEVO PANEL
		if (fase==13){
			// The new panel button shows the splash again and sends command 5 straight through
			// conn; phase 2 goes on to the board once the splash ends.
			if (fingery>=689&&fingery<=733&&fingerx>=140&&fingerx<=340){
				splashtime=true;
				showsplash();
				angulo = 0;
				pantalla=1;
				HashMap<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("command", "5");
				parameters.put("userid", userdata.get("id"));
				parameters.put("type", userdata.get("type"));
				conn.request(parameters);
				fase=2;
				fingerx=0;
				fingery=0;
			}
		}
		//PANTALLA DE PRELOGIN
		if (fase==14){
			// Two prelogin buttons: the upper one opens the login screen, the lower one asks for a
			// guest account with command 6. Both wait in phase 3.
			if (fingery>=250&&fingery<=325&&fingerx>=91&&fingerx<=389){
				fase=3;
				pantalla=1;
				exporter.loginscreen(true);
			}
			if (fingery>=330&&fingery<=410&&fingerx>=91&&fingerx<=389){
				u.log("guest");
				fase=3;
				pantalla=1;
				HashMap<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("command", "6");
				conn.request(parameters);
			}
		}
		//PANTALLA DE ERROR
		if (pantallaerror&&fingery>=454&&fingery<=500&&fingerx>=140&&fingerx<=340){
			pantallaerror = false;
			fingerx=0;
			fingery=0;
			if (fase==1){
				fase = 0;
			}
			if (fase==16){
				HashMap<String,Object> parameters = new HashMap<String,Object>();
				parameters.put("command", "3");
				parameters.put("userid", userdata.get("id"));
				parameters.put("type", userdata.get("type"));
				parameters.put("progreso", selectedcat);
				conn.request(parameters);
				loading = true;
				tiempogracia = true;
			}
			if (fase==15){
				if (answered==-1){
					String pregid = panelObj[selectedcat].getPregID(selectedval);
					commands.command4(-1, pregid, true);
					loading = true;
					tiempogracia = true;
				}else{
					loading = true;
					tiempogracia = true;
					fase = 7;
				}
			}
		}
		// Sound button in the bottom-right corner; turning off goes through 2 so the block below
		// stops every playing sound once.
		if (fingerx>=450&&fingerx<=c.SCREENSIZEX&&fingery>=820&&fingery<=c.SCREENSIZEY){
			if (usesound==1){
				usesound=2;
			}else{
				usesound=1;
			}
		}
		if (usesound==2){
			usesound=0;
			correctoSnd.stop();
			incorrectoSnd.stop();
			fondoSnd.stop();
			intro.stop();
			outro.stop();
		}
	}

	/**
	 * Draws in three passes: the background with the fixed camera, the screen chosen by pantalla
	 * with cammovil, then the loading, error, logo and sound overlays with the fixed camera again.
	 * Camera and zoom animations advance here once per drawn frame, not per logic step.
	 */
	private void doRender() {
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.setProjectionMatrix(camfija.combined);
		batch.begin();
		batch.draw(fondo, -c.SCREENSIZEX/2, -c.SCREENSIZEY/2);
		batch.end();
		batch.setProjectionMatrix(cammovil.combined);
		batch.begin();
		// Bottom-left corner of the screen in the centered coordinates the batch uses.
		int x = -c.SCREENSIZEX/2;
		int y = -c.SCREENSIZEY/2;
		//CASO 0
		if (pantalla == 0){
			batch.draw(logo, -202, 0f);
		//CASO 1
		}else if (pantalla == 1){

		//CASO 2
		}else if (pantalla == 2){
			// Board camera animation: desfase is a small height offset and Hsqrt keeps the camera
			// close to distance 1024 (1048576 is 1024 squared) while it rotates.
			float desfase = angulo*.08789f;
			float Hsqrt = (float) Math.sqrt(1048576-Math.pow(desfase,2));
			float y2 = 0f;
			// Entry tilt: one degree per frame from 45 to 90. angulo then stays at 90 until a
			// board tap in doUpdate sets 91.
			if (angulo<90){
				y2 =(float) (angulo*0.211765);
				cammovil.position.set(0, -desfase-(425-y2)+425, Hsqrt-y2);
				cammovil.rotate(1.0f, 1f, 0f, 0f);
				angulo++;
			}
			if (angulo == 90){
				cammovil.position.set(0, 0, 1024);
			}
			// Exit animation: turns 2 degrees per frame while angulo grows by 4, until doUpdate
			// sees it past 300.
			if (angulo>90&&angulo<300){
				y2=(float) (0.1375*(angulo^2)-angulo*12);
				cammovil.position.set(0, 850+y2, 1024);
				cammovil.rotate(2.0f, 1f, 0f, 0f);
				angulo+=4;
			}
			cammovil.update();
			// Top of the drawn board, the mirror of the OFFSETY touch rows.
			int panely = c.SCREENSIZEY/2-(OFFSETY+100);
			int panelx = -c.SCREENSIZEX/2;
			batch.draw(panel, -c.SCREENSIZEX/2, panely-338);
			batch.draw(score, c.SCREENSIZEX/2-350, c.SCREENSIZEY/2-40);
			batch.draw(numpanel, c.SCREENSIZEX/2-143, -c.SCREENSIZEY/2+60);
			if (recordpts!=0){
				batch.draw(record, -c.SCREENSIZEX/2+10, c.SCREENSIZEY/2-40);
				font_white.draw(batch, recordpts+"", -c.SCREENSIZEX/2+35, c.SCREENSIZEY/2-10,80,Align.center,true);
			}
			font_green.draw(batch, nombre, c.SCREENSIZEX/2-330, c.SCREENSIZEY/2-10,200,Align.left,true);
			font_white.draw(batch, puntaje, c.SCREENSIZEX/2-90, c.SCREENSIZEY/2-10,80,Align.center,true);
			font_black.draw(batch,"Panel "+numjuego+"/"+totaljuegos,c.SCREENSIZEX/2-110, -c.SCREENSIZEY/2+95,120,Align.left,true);
			for (int i=0;i<4;i++){
				font_white_small.draw(batch, panelObj[i].getCategoria(), i*(116+1)+panelx+15-1, panely+135);
				for (int j=0;j<4;j++){
					// A value badge is drawn only for cells not yet played, where the column's
					// progress is at most the row.
					if (panelObj[i].getProgreso()<=j){
						batch.draw(puntos[j], i*(116)+panelx+7, panely-j*(110));
					}
				}
			}
		//CASO 3
		}else if (pantalla == 3){
			float desfase = angulo*.08789f;
			float Hsqrt = (float) Math.sqrt(1048576-Math.pow(desfase,2));
			float y2 = 0f;
			// Entry tilt of the question screen, one degree per frame until angulo reaches 90.
			if (angulo<90){
				y2 =(float) (angulo*0.211765);
				cammovil.position.set(0, -desfase-(425-y2)+425, Hsqrt-y2);
				cammovil.rotate(1.0f, 1f, 0f, 0f);
				angulo++;
			}
			if (angulo == 90){
				cammovil.position.set(0, 0, 1024);
			}
			if (angulo>90&&angulo<180){
				y2=(float) (.1375*(angulo^2)-angulo*12);
				cammovil.position.set(0, 850+y2, 1024);
				cammovil.rotate(1.0f, 1f, 0f, 0f);
				angulo++;
			}
			cammovil.update();
			// Keeps the shown countdown from going below zero.
			if (respuestatimer<0) respuestatimer =0;
			batch.draw(qholder, -c.SCREENSIZEX/2, -c.SCREENSIZEY/2);
			batch.draw(bar[selectedcat], -c.SCREENSIZEX/2+147, c.SCREENSIZEY/2-109, 185, 25);
			font_white.draw(batch, panelObj[selectedcat].getCategoria(), -c.SCREENSIZEX/2+50, c.SCREENSIZEY/2-90,377,Align.center,false);
			font_green_big.draw(batch, panelObj[selectedcat].getPregunta(selectedval), -c.SCREENSIZEX/2+50, c.SCREENSIZEY/2-130,377,Align.left,true);
			// acierto 0 means no result yet, so the question, timer and three choices are shown.
			if (acierto==0){
				//TIMER
				font_white.draw(batch, "Tiempo: "+respuestatimer, c.SCREENSIZEX/2-150, c.SCREENSIZEY/2-10,352,Align.left,true);
				if (!confirmed) font_white_small.draw(batch,"Cargando...",c.SCREENSIZEX/2-200,c.SCREENSIZEY/2-30);
				batch.draw(choice, -c.SCREENSIZEX/2+50, -c.SCREENSIZEY/2+200);
				font_black.draw(batch,panelObj[selectedcat].getRespuesta(selectedval, 0),-c.SCREENSIZEX/2+140, c.SCREENSIZEY/2-380,290,Align.left,true);
				font_black.draw(batch,panelObj[selectedcat].getRespuesta(selectedval, 1),-c.SCREENSIZEX/2+140, c.SCREENSIZEY/2-487,290,Align.left,true);
				font_black.draw(batch,panelObj[selectedcat].getRespuesta(selectedval, 2),-c.SCREENSIZEX/2+140, c.SCREENSIZEY/2-594,290,Align.left,true);
			}else{
				//RESULTADO
				batch.end();
				dialogbatch.setProjectionMatrix(camdialog.combined);
				dialogbatch.begin();
				if (zoomin>0 && zoomin <=1024){
					
					camdialog.position.set(0, 0, zoomin);
					camdialog.update();
					zoomin += 40;
				}
				if (zoomin>=1024){
					camdialog.position.set(0, 0, 1024);
					camdialog.update();
				}
				if (acierto == 1){
					dialogbatch.draw(equivocado, -c.SCREENSIZEX/2+51, -c.SCREENSIZEY/2+330);
					font_white.draw(dialogbatch, c.equivocado[randomint], -c.SCREENSIZEX/2+190, -c.SCREENSIZEY/2+516);
					// correcta is one-based, so 1 shows choice 0.
					if (correcta!=0) font_white.draw(dialogbatch, "La respuesta correcta es: "+panelObj[selectedcat].getRespuesta(selectedval, correcta-1), -c.SCREENSIZEX/2+70, -c.SCREENSIZEY/2+400,352,Align.left,true);
				}else if (acierto == 2){
					dialogbatch.draw(correcto, -c.SCREENSIZEX/2+51, -c.SCREENSIZEY/2+330);
					font_white.draw(dialogbatch, c.correcto[randomint], -c.SCREENSIZEX/2+190, -c.SCREENSIZEY/2+516);
					font_white.draw(dialogbatch, "+"+c.ptsStr[selectedval], -c.SCREENSIZEX/2+220, -c.SCREENSIZEY/2+400,352,Align.left,true);
				}
				dialogbatch.end();
				batch.begin();
				// Continue appears only once the 2 second countdown from phase 8 reaches 0.
				if (respuestatimer==0) batch.draw(continuar, -c.SCREENSIZEX/2+141, c.SCREENSIZEY/2-600);
			}
		}else if (pantalla == 4){
			batch.draw(qholder, x, y);
			batch.draw(allscores, x, y+195);
			font_black.draw(batch,"PUNTOS TOTALES:", x+77,y+630);
			font_black.draw(batch,"CALIFICACI\u00d3N:", x+77,y+482);
			font_black.draw(batch,"RANKING:", x+77,y+320);
			font_white_big.draw(batch, puntajes[0]+"", x+77, y+588,320,Align.center,false);
			font_white_big.draw(batch, puntajes[1]+"", x+77, y+434,320,Align.center,false);
			font_white_big.draw(batch, puntajes[2]+"", x+77, y+275,338,Align.center,false);
			batch.draw(continuar, -c.SCREENSIZEX/2+141, y+117);
		}else if (pantalla == 5){
			batch.draw(qholder, x, y);
			font_black.draw(batch,finishstring, x+77, y+700,320,Align.center,true);
			font_black.draw(batch,calificacion, x+77, y+500,320,Align.center,true);
			batch.draw(manos[Math.min(cali, 9)], x+90, y+300);
			batch.draw(continuar, -c.SCREENSIZEX/2+141, y+117);
		}else if (pantalla==6){
			batch.draw(fbbutton, x+91, y+450);
		}
		
		batch.end();
		batch.setProjectionMatrix(camfija.combined);
		batch.begin();
		// On the logo screen the loading frames always show. Elsewhere the overlay waits until
		// tiempogracia is set or the frame counter reaches 9, which is 2.25 s (9 steps of 250 ms)
		// after animation was reset to 0, so short waits draw nothing.
		if (loading){
			if (pantalla==0){
				batch.draw(loadanim[animation], x+198, y+117);
			}else{
				if(animation==9) tiempogracia=true;
				if(tiempogracia){
					batch.draw(dim, -c.SCREENSIZEX/2, -c.SCREENSIZEY/2);
					batch.draw(loadanim[animation], x+198, y+400);
					font_white_small.draw(batch,"Conectando...",-c.SCREENSIZEX/2+200,c.SCREENSIZEY/2-460);
				}
			}
		}
		if (pantallaerror){
			batch.draw(error, -c.SCREENSIZEX/2+51, -c.SCREENSIZEY/2+330);
			font_white.draw(batch, "ERROR DE CONEXI\u00d3N", -c.SCREENSIZEX/2+190, -c.SCREENSIZEY/2+516);
		}
		// The corner logo and the sound icon appear only from the board screen on.
		if (pantalla>1){
			batch.draw(logo, -c.SCREENSIZEX/2+10, -c.SCREENSIZEY/2+6,101,39);
			if (usesound == 1){
				batch.draw(corneta[0], c.SCREENSIZEX/2-32, -c.SCREENSIZEY/2);
			}else{
				batch.draw(corneta[1], c.SCREENSIZEX/2-32, -c.SCREENSIZEY/2);
			}
		}
		batch.end();
	}
	/**
	 * Keeps the touch scaling in doUpdate correct after the window size changes.
	 */
	@Override
	public void resize(int width, int height) {
		devicew = width;
		deviceh = height;
	}
	/**
	 * Rebuilds the panels from the question map. Each category gets the next column index the
	 * first time it is met while the entries are iterated. Every question is stored in its
	 * category's panel at the slot given by valor, with its three choices. It expects at most four
	 * categories, the size of panelObj, and a progress list with an entry for each column index
	 * used.
	 */
	public void gamesetup(String progreso,HashMap<String, Object> preguntas){
		u.log("gamesetup");
		String progporpanel[] = progreso.split(",");
		int i=0;
		int j = 0;
		HashMap<String, Integer> relicat = new HashMap<>();
		for (Map.Entry<String, Object> entry : preguntas.entrySet()){
			HashMap<String,Object>preg = u.Jmap((String)entry.getValue());
			String id = (String) preg.get("id_cat");
			if (relicat.get(id)==null){
				relicat.put(id,j);
				i=j;
				j++;
				panelObj[i]=new Panel();
				panelObj[i].setCat_id(Integer.parseInt(id));
				panelObj[i].setCategoria((String) preg.get("cat"));
			}else{
				i=relicat.get(id);
			}	
			u.log("panel "+i);
			int k = Integer.parseInt((String)preg.get("valor"));
			panelObj[i].addPregunta(preg.get("pregunta"), k, preg.get("id"));
			panelObj[i].addRespuesta(0, preg.get("r1"), k);
			panelObj[i].addRespuesta(1, preg.get("r2"), k);
			panelObj[i].addRespuesta(2, preg.get("r3"), k);
			// Sets the column's progress from the comma list by the same column index; this runs
			// again for every question of the column with the same value.
			panelObj[i].setProgreso(Integer.parseInt(progporpanel[i]));
			u.log((String) preg.get("cat"));
		}
	}
	@Override
	public void pause() {
		
	}
	@Override
	public void resume() {
		
	}
	@Override
	public void dispose() {
		
	}
	/**
	 * Takes the login result as the new userdata, stores its id and type for later launches and
	 * sends it as command 2. The reply is handled in received and ends on the board.
	 */
	public void loginresponse(HashMap<String, Object> response) {
		exporter.loginscreen(false);
		userdata = response;
		userdata.put("command", "2");
		commands = new Commands(conn, userdata);
		u.log(userdata);
		u.log("SAVING " +userdata.get("id"));
		prefs.putString("userid", (String)userdata.get("id"));
		prefs.putString("type", (String)userdata.get("type"));
		prefs.flush();
		u.log("LOADING " +prefs.getString("id"));
		conn.request(userdata);
		if (usesound == 1){
			intro.play(.5f);
		}
	}
}
