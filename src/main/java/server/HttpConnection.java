/*
 * Sends a parameter map as a POST to servername. Gson turns the map into JSON, Exporter encrypts
 * it with the key bytes from Config, and the device number is prefixed as text. The reply is
 * decrypted and parsed by Jmap. A code of "0" goes to server.error and any other code to
 * server.received. Transport failures, cancellations and exceptions while handling a reply each go
 * to their matching server callback.
 */
package server;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.pritenia.pluritv.Exporter;
import com.pritenia.pluritv.pluritv;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ext.Config;
import ext.Utiles;

import java.util.HashMap;

public class HttpConnection {
	
	
	Utiles u = new Utiles();
	Config c = new Config();
	
	int device = 0;
	private byte[] llave128 = c.cfg_key.getBytes();
	
	String servername;
	pluritv.Server server;
	Exporter exporter;
	public HttpConnection(pluritv.Server serv, String sn,int dev,Exporter exp){
		this.servername = sn;
		this.server = serv;
		this.device = dev;
		this.exporter = exp;
	}
	
	public void request(HashMap<String, Object> params){
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		request.setUrl(servername);

		
		try {
			// With HTML escaping off, characters such as < and & stay literal instead of becoming
			// unicode escapes.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String gsonparams = gson.toJson(params);
			u.log("out -> "+gsonparams);
			
			String parameters = device + exporter.crypt(gsonparams, llave128);
			request.setContent(parameters);
			Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {

				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					// The status is only logged; the choice of callback depends on the decrypted
					// body.
					int status = httpResponse.getStatus().getStatusCode();
					
					
					try {
						String response = exporter.decrypt(httpResponse.getResultAsString(), llave128); 
						u.log("in <- "+status+" "+response);
						
						HashMap<String, Object> result = u.Jmap(response);
						if(result.get("code").equals("0")){
							server.error(result);
						}else{
							server.received(result);	
						}
					} catch (Exception e) {
						e.printStackTrace();
						server.failed();
					}
					
				}

				public void failed(Throwable t) {
					u.log("Failed " + t.getMessage());
					server.failed();
				}

				@Override
				public void cancelled() {
					server.cancelled();
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
