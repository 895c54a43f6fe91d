/*
 * Checks that an engine's GL view takes the wallpaper's own surface holder, and that visibility
 * changes and destruction run without error under Robolectric.
 */
package com.telvitec.glclock;

import static org.junit.Assert.assertSame;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockWallpaperTest {

    @Test
    public void engineDrawsOnItsOwnSurfaceAndFollowsVisibility() {
        WallpaperService service = Robolectric.setupService(ClockWallpaper.class);
        ClockWallpaper.ClockEngine engine = (ClockWallpaper.ClockEngine) service.onCreateEngine();
        // onCreateEngine alone doesn't call onCreate, so the test calls it, passing the engine's
        // holder.
        engine.onCreate(engine.getSurfaceHolder());
        assertSame(engine.getSurfaceHolder(), engine.view.getHolder());
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
