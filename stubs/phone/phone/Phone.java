// Stand-in for the phone itself (see phone.Gpu): starts AndroidLauncher under Robolectric as a launcher
// would, with the game server stand-in up, keeps it running in real time and prints the app's log.
// Typed lines are the user's hand: "tap X Y" in the game's 480x850 coordinates, "facebook ID" (the
// account that the Facebook login signs in), "quit" or end of input to stop.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.pritenia.pluritv.android.AndroidLauncher;
import com.pritenia.pluritv.androidapp.R;

import ext.Config;
import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer.start();
        ActivityController<AndroidLauncher> app = start();
        System.out.println("phone: tap X Y | facebook ID | quit");
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread keyboard = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        keyboard.setDaemon(true);
        keyboard.start();
        while (true) {
            String line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                idle(10);
                continue;
            }
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("quit")) break;
            if (words[0].equals("tap") && words.length == 3) {
                tap(app.get(), Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else if (words[0].equals("facebook") && words.length == 2) {
                FacebookSdk.signInAs(words[1]);
            } else if (!words[0].isEmpty()) {
                System.out.println("phone: tap X Y | facebook ID | quit");
            }
        }
        stop(app);
        GameServer.stop();
    }

    /** Launches AndroidLauncher and waits until the game has been created. */
    public static ActivityController<AndroidLauncher> start() {
        ActivityController<AndroidLauncher> app = Robolectric.buildActivity(AndroidLauncher.class).setup();
        idle(300);
        return app;
    }

    /** Pauses the app, which ends its frame thread. */
    public static void stop(ActivityController<AndroidLauncher> app) {
        // A phone would go on to onStop and onDestroy; here only onPause runs.
        app.pause();
    }

    /** Runs the main thread's messages for ms of real time. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Robolectric's main looper runs nothing by itself, unlike a phone's; this advances
            // its clock 10 ms for each 10 ms slept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main thread until condition holds, for ms of real time at most. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            idle(20);
        }
        return true;
    }

    /** A finger on the screen at the game's (x, y), held for a few frames, then lifted. */
    public static void tap(AndroidLauncher activity, int x, int y) {
        Config c = new Config();
        View game = ((ViewGroup) activity.findViewById(R.id.canvas)).getChildAt(0);
        int[] at = new int[2];
        game.getLocationInWindow(at);
        float px = at[0] + x * game.getWidth() / (float) c.SCREENSIZEX;
        float py = at[1] + y * game.getHeight() / (float) c.SCREENSIZEY;
        View screen = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
        idle(150);
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
        idle(100);
    }
}
