/*
 * Drives the real app through Robolectric and reads GameView's private state by reflection.
 * start() fills the shared controller and view fields, so every test calls it before any other
 * helper. waitUntil and waitFor alternate real sleeps with runs of the main looper until the
 * current play object, read from the field mPlay, has an expected class. Tests then chain these
 * waits to follow the app from one screen to the next, tapping, going back or pausing in between.
 */
package com.soltalio.juicefactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the game as the app joins it: MainActivity on an 800x480 landscape screen, touched where a
 * player would touch. Each screen drawn is saved as target/screens/NAME.png to look at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private GameView view;

    /**
     * setup() takes the activity through create, start and resume, so the view is laid out and
     * ready for touches.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().findViewById(R.id.game_view);
    }

    /**
     * Returns null while the field is unset; waitFor checks for null before asking for the class.
     */
    private Object play() {
        return ReflectionHelpers.getField(view, "mPlay");
    }

    /** Lets the loaders and timers run, for at most 20 seconds, until done. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 2000 rounds of 10 ms give the 20-second limit. The sleep lets real time pass for timers
        // and loaders, and idleMainLooper then runs the work they queued on the main looper.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A timeout fails here instead of letting the test go on as if the state were reached.
        assertTrue(done.getAsBoolean());
    }

    private <T> T waitFor(Class<T> playClass) throws InterruptedException {
        // The class must match exactly, so a subclass does not count; RunPlay extends
        // BackgroundPlay, so waitFor(BackgroundPlay.class) would not accept a running game.
        waitUntil(() -> play() != null && play().getClass() == playClass);
        return playClass.cast(play());
    }

    private Bitmap screen(String name) throws IOException {
        // Native graphics mode draws real pixels into the bitmap, which is what lets sameAs tell
        // two screens apart.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event has pointer id 0, the only pointer RunPlay answers.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps at a fraction of the screen: HELP at 0.1, the sound control at 0.5, PLAY at 0.9. */
    private void tapBottom(float fraction) {
        // On the 800x480 screen this taps at y 432 and x 80, 400 or 720.
        touch(MotionEvent.ACTION_DOWN, view.getWidth() * fraction, view.getHeight() * 0.9f);
        touch(MotionEvent.ACTION_UP, view.getWidth() * fraction, view.getHeight() * 0.9f);
    }

    private void back() {
        controller.get().onBackPressed();
    }

    private ShadowSoundPool sounds() {
        // The Robolectric shadow of the view's pool records which resources were played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(view, "mSoundPool"));
    }

    private boolean played(int sound) {
        return sounds().wasResourcePlayed(sound);
    }

    @Test
    public void startShowsIntroWhereBackCloses() throws Exception {
        start();
        waitFor(IntroPlay.class);
        screen("intro");
        back();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void helpScrollsAndBackReturnsToIntro() throws Exception {
        start();
        waitFor(IntroPlay.class);
        tapBottom(0.1f);
        back(); // ignored while the help loads
        waitFor(HelpPlay.class);
        Bitmap before = screen("help");
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 400, 100);
        touch(MotionEvent.ACTION_UP, 400, 100);
        // Dragging from y 400 to y 100 moves 300 pixels up, so the picture has to change.
        assertFalse(before.sameAs(screen("help-scrolled")));
        back();
        waitFor(IntroPlay.class);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void soundSwitchesAndIsKept() throws Exception {
        start();
        waitFor(IntroPlay.class);
        screen("intro-sound-off");
        tapBottom(0.5f);
        assertTrue(view.getSound());
        assertTrue(played(R.raw.kick));
        screen("intro-sound-on");
        // Clearing the record means the next check sees only sounds from after the switch.
        sounds().clearPlayed();
        tapBottom(0.5f);
        assertFalse(view.getSound());
        assertFalse(played(R.raw.kick));
        // Sound goes back on before the activity is destroyed, so the new activity must read it
        // from stored preferences.
        tapBottom(0.5f);
        controller.pause().stop().destroy();

        start();
        waitFor(IntroPlay.class);
        assertTrue(view.getSound());
    }

    @Test
    public void tappedFruitsScoreAndFallenOnesEndTheGame() throws Exception {
        // Sound is switched on first because the sound checks later in this test need it.
        RuntimeEnvironment.getApplication().getSharedPreferences(GameView.class.getName(), Context.MODE_PRIVATE)
                .edit().putBoolean("Sound", true).commit();
        start();
        waitFor(IntroPlay.class);
        tapBottom(0.9f);
        RunPlay game = waitFor(RunPlay.class);
        List<?> fruits = ReflectionHelpers.getField(game, "mFruits");
        // Fruits start at minus one radius, 38.4 on a 480 screen, and fall 9.6 a tick, so y passes
        // 0 on the fifth tick.
        waitUntil(() -> !fruits.isEmpty() && (float) ReflectionHelpers.getField(fruits.get(0), "y") > 0);
        Object fruit = fruits.get(0);
        screen("game");
        // The fruit's own centre is at distance 0, within the radius, so it becomes juice for one
        // point.
        touch(MotionEvent.ACTION_DOWN, ReflectionHelpers.getField(fruit, "x"), ReflectionHelpers.getField(fruit, "y"));
        assertFalse(fruits.contains(fruit));
        assertTrue(played(R.raw.plunge));

        // With no more taps, three fruits fall out and the game ends with score 1.
        waitFor(FinishPlay.class);
        screen("game-over");
        assertTrue(played(R.raw.argh));
        assertTrue(played(R.raw.applause));
        assertEquals(1, view.getHighScore());
        waitFor(IntroPlay.class); // after 5 seconds
    }

    @Test
    public void pauseOrBackEndsTheGame() throws Exception {
        start();
        waitFor(IntroPlay.class);
        tapBottom(0.9f);
        waitFor(RunPlay.class);
        // onPause calls stopGame, and the exact class BackgroundPlay shows the game-over screen
        // still loading.
        controller.pause().resume();
        assertEquals(BackgroundPlay.class, play().getClass()); // the game-over screen loads
        waitFor(FinishPlay.class);
        back();
        waitFor(IntroPlay.class);

        tapBottom(0.9f);
        waitFor(RunPlay.class);
        // RunPlay.canClose stops the game and returns false, so the activity stays open.
        back();
        assertEquals(BackgroundPlay.class, play().getClass());
        waitFor(FinishPlay.class);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void stoppedTimerSendsNoMoreTicks() throws Exception {
        List<Integer> ticks = new ArrayList<>();
        TimeEngine engine = TimeEngine.startTimer(null, 10, (tag, tick) -> ticks.add(tick));
        // A period of 10 ms over 100 ms would queue several ticks.
        Thread.sleep(100); // the main looper is not run, so the ticks wait in its queue
        engine.stopTimer();
        ShadowLooper.idleMainLooper();
        // Stopping before the looper runs means the queued ticks are dropped.
        assertTrue(ticks.isEmpty());
    }
}
