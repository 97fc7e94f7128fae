// Stand-in for the phone's EGL context (see phone.Gpu): loads ahead of android-all's, which makes a JNI
// GLImpl as soon as EGL10 is loaded.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Null here, unlike Android's GLImpl.
        return null;
    }
}
