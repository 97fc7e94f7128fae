/*
 * Hosts the game inside an Android activity and supplies the platform services the game calls back
 * into. onCreate initializes the Facebook SDK, logs a Base64 SHA digest of each package signature,
 * and places a game fragment and a hidden splash fragment into the layout. The game fragment
 * builds the game object with this activity and stores it in pluri, so login results can reach the
 * game only after that fragment has created its view. loginscreen and logout drive the splash
 * fragment, while crypt and decrypt run AES over Base64 text with a caller-supplied key.
 */
package com.pritenia.pluritv.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.pritenia.pluritv.Exporter;
import com.pritenia.pluritv.androidapp.R;
import com.pritenia.pluritv.pluritv;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;

import ext.Utiles;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AndroidLauncher extends FragmentActivity implements AndroidFragmentApplication.Callbacks, Exporter{

    FragmentManager fm;
    /**
     * Created in onCreate; loginscreen and logout dereference it, so they rely on onCreate having
     * run first.
     */
    SplashFragment splashFragment;
    /**
     * Filled by GameFragment.onCreateView and null before then, so loginresponse must not run
     * earlier.
     */
    pluritv pluri;
    LoginButton loginButton;
    Utiles u=new Utiles();

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // Looks up this package's own signatures; any missing package or algorithm is only
            // logged and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo("com.pritenia.pluritv.android", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash:", e.toString());
        }

        fm= getSupportFragmentManager();
        GameFragment gamefragment = new GameFragment();
        splashFragment= new SplashFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.canvas,gamefragment);
        transaction.replace(R.id.login,splashFragment);
        // The splash is hidden in the same commit, so the game shows alone until
        // loginscreen(true).
        transaction.hide(splashFragment);
        transaction.commit();

        setContentView(R.layout.activity_main);
    }

    @Override
    public void exit() {
    }

    @Override
    public void loginscreen(boolean show){

        Gdx.app.log("-->","Android");
        FragmentTransaction transaction = fm.beginTransaction();
        if(show) {
            transaction.show(splashFragment);
            // The splash's login() is called before the commit below makes it visible.
            splashFragment.login();
        }else
            transaction.hide(splashFragment);
        transaction.commit();
    }

    public void loginresponse(HashMap<String,Object> resp){

        // A null response reopens the login screen instead of reaching the game.
        if(resp==null) {
            loginscreen(true);
            return;
        }
        // The map is changed in place, copying the id value under userid before the game receives
        // it.
        resp.put("userid", resp.get("id"));
        pluri.loginresponse(resp);
    }


    @Override
    public String crypt(String texto, byte[] l) throws Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(l, "AES");
        // Plain "AES" lets the provider choose mode and padding; the output uses default Base64
        // flags, which wrap long results over several lines.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        byte[] encrypted = cipher.doFinal(texto.getBytes("UTF-8"));

        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    @Override
    public String decrypt(String texto, byte[] l) throws Exception{

        SecretKeySpec skeySpec = new SecretKeySpec(l, "AES");
        // Decrypts as AES in ECB mode with PKCS7 padding from the BC provider; init throws if the
        // key length is not a valid AES size.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        // Malformed Base64 throws out of the method, unlike a cipher failure, which is caught
        // below.
        byte[] encriptado= Base64.decode(texto.getBytes("UTF-8"),0);

        String textodecrypt;
        try {
            byte[] decrypted = cipher.doFinal(encriptado);
            textodecrypt = new String(decrypted);
        } catch (Exception e) {
            Log.e("ERROR decryptar", e.getMessage());
            // A wrong key or bad padding is logged and replaced by this fixed string, so callers
            // get a value instead of an exception.
            textodecrypt="{code:0}";
        }

        return textodecrypt;
    }

    @Override
    public void logout() {
        splashFragment.logout();
    }

    public static class GameFragment extends AndroidFragmentApplication
    {
        AndroidLauncher androidlauncher;

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The hosting activity must be an AndroidLauncher, or this cast fails.
            androidlauncher= (AndroidLauncher) getActivity();
            AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
            // Creating the game here is what fills pluri; the launcher is passed to the game's
            // constructor.
            androidlauncher.pluri=new pluritv(androidlauncher);
            return initializeForView(androidlauncher.pluri, cfg);
        }
    }
}
