/*
 * Holds one category panel: four question texts with their ids, and a 4 by 3 answer table indexed
 * by question and answer number, filled one slot at a time by addPregunta and addRespuesta.
 */
package objects;

import ext.Utiles;

public class Panel {
	
	private int cat_id;
	private String categoria;
	private int juego;
	private int progreso;
	
	Utiles u = new Utiles();
	
	private String pregunta[] = new String[4];
	private String preguntaid[] = new String[4];
	private String respuesta[][] = new String[4][3];
	
	public String getRespuesta(int valor,int num) {
		// Only num is range-checked; a valor outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		if(num >=0 && num <=2){
			return respuesta[valor][num];
		}else{
			return null;
		}
	}
	public void setRespuesta(String[][] respuesta) {
		this.respuesta = respuesta;
	}

	public String getPregunta(int x){
		return pregunta[x];
	}
	
	public int getCat_id() {
		return cat_id;
	}
	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	public int getProgreso() {
		return progreso;
	}
	public void setProgreso(int progreso) {
		this.progreso = progreso;
	}
	
	public void addPregunta(Object preg, int i, Object id) {
		u.log(preg+" "+i);
		// Both casts throw ClassCastException if the values passed in are not strings.
		pregunta[i] = (String) preg;
		preguntaid[i] = (String) id;
	}
	public void addRespuesta(int numero, Object resp, int valor){
		respuesta[valor][numero] = (String) resp;
	}
	public String getPregID(int i){
		return preguntaid[i];
	}
}
