/*
 * Drives SoundService through the SoundJs page interface on Robolectric's shadow MediaPlayer and
 * SoundPool. It checks that BGM and voice play again after a stop, that BGM keeps playing after
 * being disabled and enabled, and that a sound effect plays without looping.
 */
package jp.cyriria.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import jp.cyriria.sdk.TestApp;
import jp.cyriria.sdk.js.SoundJs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    @Test
    public void stoppedSoundsPlayAgainAndAnEffectPlaysOnce() throws Exception {
        TestApp.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // Every source reports a 1,000 ms duration and no preparation delay, so the shadow players
        // can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundService_ sound = SoundService_.getInstance_(app);
        sound.init(new String[] {"chime"});
        SoundJs_ page = SoundJs_.getInstance_(app);

        page.playBgm("chime");
        // A call the player's state does not allow puts it in its error state, as on a device.
        shadowOf(sound.bgmPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        page.stopBgm();
        page.playBgm("chime");
        // Playing again after a stop must bring the player back to a playable state instead of
        // leaving it in error.
        assertTrue(sound.bgmPlayer.isPlaying());
        sound.setBgmEnabled(false);
        sound.setBgmEnabled(true);
        // Disabling and re-enabling BGM resumes the current track.
        assertTrue(sound.bgmPlayer.isPlaying());

        page.playVc("chime");
        shadowOf(sound.vcPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        page.stopVc();
        page.playVc("chime");
        assertTrue(sound.vcPlayer.isPlaying());

        page.playSe("chime");
        // The sound effect is looked up by its raw resource id, the same name used for init.
        int chime = app.getResources().getIdentifier("chime", "raw", app.getPackageName());
        // loop 0 means the effect plays once.
        assertEquals(0, shadowOf(sound.soundPool).getResourcePlaybacks(chime).get(0).loop);
    }
}
