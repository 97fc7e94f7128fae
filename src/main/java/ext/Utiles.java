/*
 * Collects stateless helpers: array slicing and joining, list-to-array copies, tile-to-screen
 * math, hex color parsing, number formatting, font loading, logging through Gdx.app, JSON parsing
 * and random integers. Jmap turns a server reply into the string-valued map that HttpConnection
 * dispatches on.
 */
package ext;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Utiles {
	 public String[] array_slice(String in[],int from){ //Recortar el vector agregando el principio hasta el size del vector
		 return array_slice(in,from,in.length-from);
	 }
	 /**
	  * Copies len entries starting at from. For {"a","b","c","d"} with from 1, the two-argument
	  * overload passes len 3 and gets {"b","c","d"}. A range past the end of the input throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 public String[] array_slice(String in[],int from, int len){ //Recortar el vector agregando el principio
		 String[] r = new String[len];
		 for(int i = 0; i<len; i++){
			 r[i] = in[i+from];
		 }
		 return r;
	 }
	 /**
	  * The separator goes only between items, so {"a","b"} joined with "," gives "a,b".
	  */
	 public String implode(String separator, String[] items) {
		 StringBuilder sb = new StringBuilder();
		 for (int i = 0; i < items.length; ++i) {
			 sb.append(items[i]);
			 if (i != items.length - 1) {
				 sb.append(separator);
			 }
		 }
		 return sb.toString();
	 }
	 public int[] ListtoInt(List<Integer> items){
		 int[] r = new int[items.size()];
		 
		 int j=0;
		 for (int i : items) {
			 r[j]= i;
			 j++;
		 }
		 return r;
	 }
	 public String[] ListtoString(List<String> items){
		 String[] r = new String[items.size()];
		 
		 int j=0;
		 for (String item : items) {
			 r[j]= item;
			 j++;
		 }
		 return r;
	 }
	 public long[] ListtoLong(List<Long> items){
		 long[] r = new long[items.size()];
		 
		 int j=0;
		 for (long item :items) {
			 r[j]= item;
			 j++;
		 }
		 return r;
	 }

	/**
	 * Maps 1-based tile coordinates to screen offsets: tile (1,1) gives (0,0), (2,1) gives (32,16)
	 * and (1,2) gives (32,-16) once ytocam is applied.
	 */
	public int xtocam(int x,int y){
		return (x-1)*32 + (y-1)*32; 
	}
	public int ytocam(int x,int y){
		return (x-1)*16 - (y-1)*16; 
	}
	
	public float[] ColorRGB(String color){ //pasar el color en formato hex RRGGBB A 3 componentes float
		// The text is read as RRGGBB, so "FF8000" yields 1.0, about 0.502 and 0.0. A leading #
		// makes parseLong throw NumberFormatException.
		long hex = Long.parseLong("00"+color,16);
		float r = (hex & 0xFF0000)>>16;
		float g = (hex & 0xFF00)>>8;
		float b = (hex & 0xFF);
		return new float[]{r/255,g/255,b/255};
		
	}
	public void log(int msg){
		log(""+msg);
		
	}
	public void log(String msg){
		Gdx.app.log("-->", msg);
	}
	public String numberFormat(int q){
		// The grouping character follows the default locale, so 1234567 prints as 1,234,567 in an
		// English locale.
		DecimalFormat myFormatter = new DecimalFormat("#,###");
		return myFormatter.format(q);
	}
	public BitmapFont setFont(String name, Color color, Float size){
		BitmapFont font = new BitmapFont(Gdx.files.internal(name),false);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);	
		font.setColor(color);
		font.getData().setScale(size);
		
		return font;
	}
	public void log(HashMap<String, Object> map){
		String s = "";
		if(map!=null){
			Gdx.app.log("map-->", "<MAP START>");
			for (Map.Entry<String, Object> entry:map.entrySet()) {
				s = s+entry.getKey() +"=>"+ entry.getValue() +"\n";
			}
			Gdx.app.log("map-->", s);	
			Gdx.app.log("map-->", "<MAP END>");
		}else{
			Gdx.app.log("map-->", "null");
		}
		
	}
	
	/**
	 * Each value is stored as its toString text, so a numeric code 0 becomes "0" and nested
	 * objects become JSON text. The method returns null for null input or when the text is not a
	 * JSON object.
	 */
	public HashMap<String, Object> Jmap(String response) {
		HashMap<String, Object> map = null;
		if (response == null) {
			return null;
		}else{
			try {
				map = new HashMap<String, Object>();
				JSONObject jObject = new JSONObject(response);
				Iterator<?> keys = jObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = jObject.get(key).toString();
					map.put(key, value);
				}
			} catch (Exception ex) {
				log("Jmap: The object can not be cast as a String");
				map = null;
			}
		}
		return map;
	} 
	 
	/**
	 * Both bounds are inclusive. max must be at least min, or nextInt throws
	 * IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {    // min=5, max=8,
	// el resultado es cualquiera de 5,6,7,o 8
	    return new Random().nextInt((max + 1) - min) + min;
	}
}
