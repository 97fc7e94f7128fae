/*
 * Holds game settings as instance fields: screen size, retry interval, the cipher key, server URL,
 * Spanish message tables and a sprite shader pair. Commands and HttpConnection each create their
 * own Config, so changing a field on one instance does not affect the others.
 */
package ext;

import java.util.HashMap;
import java.util.Map;

public class Config {	
	public int SCREENSIZEX = 480;
	public int SCREENSIZEY = 850;
	
	public float CHATHEIGHT = 2000;
	 
	public String FBKEY = "YOUR_FACEBOOK_APP_ID";
	/**
	 * HttpConnection uses the bytes of this string as the key for encrypting requests and
	 * decrypting replies, so the server must use the same key.
	 */
	public String cfg_key = "PluriTVClave2016";
	
	public boolean testlag = false;
	
	/**
	 * Commands.checkretry resends pending commands once it has been called retrytime*4 times,
	 * which is 20 calls with the default of 5.
	 */
	public int retrytime = 5;
	
/*
 * Constantes de string usado en el juego
 */	 
	public String[] ptsStr = {"10","20","30","40"};
	
	public String[] equivocado = {"¡FALLASTE!","¡EQUIVOCADO!","¡NO!","¡INCORRECTO!","¡MALA RESPUESTA!","¡LO SIENTO!","¡NO ACERTASTE!","¡QUE MAL!","¡TIEMPO!","ERROR DE CONEXION"};
	public String[] correcto = {"¡ACERTASTE!","¡ASI ES!","¡EXCELENTE!","¡EXACTO!","¡MUY BIEN!","¡SI!","¡GENIAL!","¡CORRECTO!"};//message, correct
	
	public String finishstring = "FELICITACIONES, HAS TERMINADO TODAS LAS PREGUNTAS CON UN PUNTAJE DE {1} DE {2} POSIBLES.\n \n \n SU CALIFICACION ES:"; //when players finishes all game
	public String[] calificacion = {"¡SIGUE INTENTANDOLO!","¡PREPARATE MEJOR!","¡ESFUERZATE MAS!","¡CONTINUA APRENDIENDO!","¡PODRIAS HACERLO MEJOR!","¡TIENES POTENCIAL!","¡ESTUDIOSO!","¡INTELECTUAL!","¡MAESTRO!","¡EXPERTO!","¡ERUDITO!"};

/*
 * Others
 */	
	public int timer = 15;
	
	public String cfg_server = "http://127.0.0.1:8585/game/ws.php"; //url del servidor
	
	
	public final String VERT =
		    "attribute vec4 a_position;\n" +
		    "attribute vec4 a_color;\n" +
		    "attribute vec2 a_texCoord0;\n" +
		    "uniform mat4 u_projTrans;\n" +
		    " \n" +
		    "varying vec4 vColor;\n" +
		    "varying vec2 vTexCoord;\n" +
		    "void main() {\n" +
		    "       vColor = a_color;\n" +
		    "       vTexCoord = a_texCoord0;\n" +
		    "       gl_Position =  u_projTrans * a_position;\n" +
		    "}";

	/**
	 * The fragment shader takes the texel's luma and mixes it with the original color by the
	 * grayscale uniform: 0 gives full gray, 1 the original colors and 0.5 halfway between; the
	 * result is then tinted by the vertex color.
	 */
	public final String FRAG =
			"#ifdef GL_ES\n" +
	        "#define LOWP lowp\n" +
	        "precision mediump float;\n" +
	        "#else\n" +
	        "#define LOWP \n" +
	        "#endif\n" +
			"varying LOWP vec4 vColor;\n" +
		    "varying vec2 vTexCoord;\n" +
		    "uniform sampler2D u_texture;\n" +
		    "uniform float grayscale;\n" +
		    "void main() {\n" +
		    "       vec4 texColor = texture2D(u_texture, vTexCoord);\n" +
		    "       \n" +
		    "       float gray = dot(texColor.rgb, vec3(0.299, 0.587, 0.114));\n" +
		    "       texColor.rgb = mix(vec3(gray), texColor.rgb, grayscale);\n" +
		    "       \n" +
		    "       gl_FragColor = texColor * vColor;\n" +
		    "}";
	
	public final Map<String, String> ItemName = new HashMap<String, String>();


}
