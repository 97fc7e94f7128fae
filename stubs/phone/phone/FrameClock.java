// Stand-in for the phone's screen (see phone.Gpu): GLSurfaceView's GL thread, which Robolectric never
// runs. From onResume a frame thread of its own creates the surface at the view's size, then draws a
// frame about every 16 ms in real time until onPause.
package phone;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class FrameClock extends ShadowGLSurfaceView {

    @RealObject GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private volatile Thread frames;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Ignored: frames are drawn continuously, unlike GLSurfaceView, which in RENDERMODE_WHEN_DIRTY
     * draws only on request.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    @Override
    protected void onResume() {
        if (frames != null) return;
        frames = new Thread(this::run, "GLThread");
        // As on a phone, an exception in a frame ends the app's process.
        frames.setUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
        });
        frames.start();
    }

    @Implementation
    @Override
    protected void onPause() {
        Thread thread = frames;
        frames = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run() {
        Thread self = Thread.currentThread();
        GL10 gl = Gpu.gl10();
        renderer.onSurfaceCreated(gl, null);
        while (frames == self && (view.getWidth() == 0 || view.getHeight() == 0)) pause();
        if (frames != self) return;
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        while (frames == self) {
            renderer.onDrawFrame(gl);
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
