/*
 * Platform hooks the shared game calls for login display, logout and keyed text encryption.
 */
package com.pritenia.pluritv;

public interface Exporter {

    public void loginscreen(boolean show);
    public void logout();

    public String crypt(String texto, byte[] llave) throws Exception;
    public String decrypt(String texto, byte[] llave)throws Exception;
}
