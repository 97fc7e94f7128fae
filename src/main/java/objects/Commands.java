/*
 * Sends commands 1, 3 and 4 through HttpConnection, each tagged with the user's id and type from
 * userdata, and marks each one pending in retrier. The caller must call checkretry repeatedly and
 * call stopretry once a reply arrives. Until then, each pending command is resent with the
 * arguments saved from its last call.
 */
package objects;

import ext.Config;
import ext.Utiles;

import java.util.HashMap;

import server.HttpConnection;

public class Commands {

	Panel panel;
	String pregid;
	int resp;
	int selectedcat;
	/**
	 * Only the presence of a key matters to checkretry; the stored flag is never read.
	 */
	HashMap<Integer, Boolean> retrier = new HashMap<Integer, Boolean>();//comando, repeat
	int time = 0;
	Config c = new Config();
	Utiles u = new Utiles();
	
	HttpConnection conn;

	HashMap<String,Object> userdata;
	
	public Commands(HttpConnection _conn, HashMap<String,Object> _userdata) {
		conn = _conn;
		userdata = _userdata;
	}
	
	public void checkretry(){
		time++;
		// Every send resets time, so sending any command also delays the resend of all other
		// pending commands.
		if(time>=c.retrytime*4){
			time=0;
			
			if(retrier.containsKey(1)){
				command1(true);
			}
			if(retrier.containsKey(3)){
				command3(selectedcat,panel,true);
			}
			if(retrier.containsKey(4)){
				command4(resp,pregid,true);
			}
		}
	}
	public void command1(boolean retry) {
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("command", "1");
		parameters.put("userid", userdata.get("id"));
		parameters.put("type", userdata.get("type"));
		conn.request(parameters);
		retrier.put(1, retry);
		time = 0;
	}

	public void command3(int _selectedcat,Panel _panel,boolean retry) {
		selectedcat = _selectedcat;
		panel = _panel;
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("command", "3");
		parameters.put("userid", userdata.get("id"));
		parameters.put("type", userdata.get("type"));
		parameters.put("progreso", selectedcat);
		parameters.put("progresonum", panel.getProgreso());
		conn.request(parameters);
		
		retrier.put(3, retry);
		time = 0;
	}

	public void command4(int _resp,String _pregid,boolean retry) {
		resp = _resp;
		pregid = _pregid;
		
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("command", "4");
		parameters.put("userid", userdata.get("id"));
		parameters.put("type", userdata.get("type"));
		parameters.put("resp", resp);
		parameters.put("pregid", pregid);
		// cat comes from the most recent command3 call, or is 0 if command3 has not been called
		// yet.
		parameters.put("cat", selectedcat);
		conn.request(parameters);
		
		retrier.put(4, retry);
		time = 0;
	}
	public void stopretry(int command){
		if(retrier.containsKey(command)){
			retrier.remove(command);
		}
	}
}
