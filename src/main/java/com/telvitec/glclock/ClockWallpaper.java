/*
 * Runs the face as a live wallpaper: each engine hosts a GLSurfaceView whose GL thread drives a
 * ClockRenderer on the wallpaper's own surface. The engine's lifecycle steers the view: visibility
 * pauses and resumes rendering, and destruction detaches the view so its GL thread ends.
 */
package com.telvitec.glclock;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.telvitec.glclock.face.ClockRenderer;

/**
 * The live wallpaper: each engine draws the face with a ClockRenderer on its own surface.
 */
public class ClockWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    final class ClockEngine extends Engine {
        FaceView view;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The renderer is set once, at creation, because GLSurfaceView starts its GL thread in
            // setRenderer and allows only one call per view.
            view = new FaceView();
            view.setRenderer(new ClockRenderer(ClockWallpaper.this));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // A hidden wallpaper pauses the GL thread, so no frames are drawn while it is hidden.
            if (visible) {
                view.onResume();
            } else {
                view.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            view.release();
        }

        // A GLSurfaceView that draws on the engine's surface instead of a window's.
        final class FaceView extends GLSurfaceView {
            FaceView() {
                super(ClockWallpaper.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void release() {
                // Calling this by hand ends the GL thread, which a view without a window would not
                // otherwise do.
                onDetachedFromWindow();
            }
        }
    }
}
