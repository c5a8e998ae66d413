/*
 * Hosts the game on one custom View and swaps between screens that implement GamePlay. onDraw and
 * onTouchEvent forward to whichever play is current, and canCloseQuery asks that play whether to
 * close. The first onSizeChanged shows a background-only play and starts Loader, which reads the
 * sound setting, loads Letters, builds the intro and prepares five sounds off the UI thread. Each
 * later switch to intro, help, run or finish goes through an AsyncTask that shows the background
 * first, builds the next play in doInBackground and installs it in onPostExecute. The high score
 * and sound setting live in private SharedPreferences.
 */
package com.soltalio.juicefactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {
    /**
     * Contract for each screen: onPaint draws the whole frame and onTouchEvent receives every
     * touch the view gets. canClose answers canCloseQuery; the help and finish plays use it to
     * move to the intro and return false.
     */
    interface GamePlay {
        void onPaint(Canvas canvas, GameView view);
        void onTouchEvent(MotionEvent motionEvent, GameView view);
        boolean canClose(GameView view);
    }

    private Context mContext;

    private static final String PREFERENCES = GameView.class.getName();
    private static final String HIGHSCORE = "HighScore";
    private static final String SOUND = "Sound";

    private BackgroundPlay mBackgroundPlay;
    private GamePlay mPlay = null;
    private IntroPlay mIntroPlay;
    private HelpPlay mHelpPlay;
    private RunPlay mRunPlay;
    private FinishPlay mFinishPlay;

    /**
     * Set in onSizeChanged and read by every play's constructor, so no play can be built before
     * the first layout.
     */
    private int mWidth;
    private int mHeight;

    private Letters mLetters = null;
    private MediaPlayer mKick = null;
    private MediaPlayer mPlunge = null;
    private MediaPlayer mApplause = null;
    private MediaPlayer mArgh = null;
    private MediaPlayer mTada = null;

    private SoundPool mSoundPool = null;
    private boolean mSound = false;
    private Loader mLoader = null;

    /**
     * SoundPool ids; they stay -1 when MediaPlayers are used instead below Lollipop.
     */
    private int mKickSoundId = -1;
    private int mPlungeSoundId = -1;
    private int mApplauseSoundId = -1;
    private int mArghSoundId = -1;
    private int mTadaSoundId = -1;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        hideSystemBars();
    }

    public int getScreenWidth() {
        return mWidth;
    }

    public int getScreenHeight() {
        return mHeight;
    }

    public Context getGameContext() {
        return mContext;
    }

    public Letters getLetters() {
        return mLetters;
    }

    public boolean getSound() {
        return mSound;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;

        // mLoader is only assigned here, so the start-up load runs once, on the first size change.
        // Later size changes only update mWidth and mHeight, and existing plays keep the bitmaps
        // drawn at the old size.
        if (mLoader == null) {
            changePlay(mBackgroundPlay = new BackgroundPlay(this));
            mLoader = new Loader();
            mLoader.execute();
        }
    }

    private void hideSystemBars() {
        // Immersive sticky mode needs KitKat; on older versions nothing is hidden. This is applied
        // from the constructor, changePlay and setSound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int flags = SYSTEM_UI_FLAG_LAYOUT_STABLE |
                              SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                              SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                              SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                              SYSTEM_UI_FLAG_FULLSCREEN |
                              SYSTEM_UI_FLAG_IMMERSIVE |
                              SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            setSystemUiVisibility(flags);
        }
    }

    public void changePlay(GamePlay play) {
        mPlay = play;
        hideSystemBars();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mPlay != null) {
            mPlay.onPaint(canvas, this);
        }
    }

    public int getHighScore() {
        // Read on each call rather than cached; 0 until a score has been saved.
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(HIGHSCORE, 0);
    }

    public void setHighScore(int highScore) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(HIGHSCORE, highScore);
        editor.apply();
    }

    /**
     * Each sound method does nothing while sound is off. With a SoundPool it plays the effect once
     * at full volume on both channels, at priority 1, with no loop and at normal rate; otherwise
     * it starts the matching MediaPlayer.
     */
    public void soundPlunge() {
        if (mSound) {
            if (mSoundPool != null) {
                mSoundPool.play(mPlungeSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            } else {
                mPlunge.start();
            }
        }
    }

    public void soundKick() {
        if (mSound) {
            if (mSoundPool != null) {
                mSoundPool.play(mKickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            } else {
                mKick.start();
            }
        }
    }

    public void soundApplause() {
        if (mSound) {
            if (mSoundPool != null) {
                mSoundPool.play(mApplauseSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            } else {
                mApplause.start();
            }
        }
    }

    public void soundArgh() {
        if (mSound) {
            if (mSoundPool != null) {
                mSoundPool.play(mArghSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            } else {
                mArgh.start();
            }
        }
    }

    public void soundTada() {
        if (mSound) {
            if (mSoundPool != null) {
                mSoundPool.play(mTadaSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            } else {
                mTada.start();
            }
        }
    }

    public void setSound(boolean state) {
        if (state != mSound) {
            // mSound is set before soundKick, so the kick plays only when sound is being switched
            // on. The invalidate makes IntroPlay.onPaint redraw the sound label.
            mSound = state;
            soundKick();
            hideSystemBars();
            invalidate();
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(SOUND, mSound);
            editor.apply();
        }
    }

    public boolean canCloseQuery() {
        // With no play installed yet, closing is allowed.
        return mPlay == null || mPlay.canClose(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlay != null) {
            mPlay.onTouchEvent(event, this);
        }
        // Returning true keeps the view receiving the rest of each gesture, including the move and
        // up events the plays rely on.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view leaves with its activity: its sounds are released, and a loader that finishes
        // later plays none.
        mSound = false;
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        for (MediaPlayer player : new MediaPlayer[] {mKick, mPlunge, mApplause, mArgh, mTada}) {
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * Runs off the UI thread, so Letters, IntroPlay and the sounds are ready only in
     * onPostExecute, which then shows the intro. Until then the background-only play from
     * onSizeChanged stays on screen.
     */
    private class Loader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            mSound = preferences.getBoolean(SOUND, false);

            mLetters = new Letters();
            mLetters.loadImages(mContext.getAssets());
            mIntroPlay = new IntroPlay(GameView.this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder aa = new AudioAttributes.Builder();
                aa.setUsage(AudioAttributes.USAGE_GAME);
                SoundPool.Builder sp = new SoundPool.Builder();
                sp.setMaxStreams(5);
                sp.setAudioAttributes(aa.build());
                mSoundPool = sp.build();
                mKickSoundId = mSoundPool.load(mContext, R.raw.kick, 1);
                mPlungeSoundId = mSoundPool.load(mContext, R.raw.plunge, 1);
                mApplauseSoundId = mSoundPool.load(mContext, R.raw.applause, 1);
                mArghSoundId = mSoundPool.load(mContext, R.raw.argh, 1);
                mTadaSoundId = mSoundPool.load(mContext, R.raw.tada, 1);
            } else {
                mKick = MediaPlayer.create(mContext, R.raw.kick);
                mPlunge = MediaPlayer.create(mContext, R.raw.plunge);
                mApplause = MediaPlayer.create(mContext, R.raw.applause);
                mArgh = MediaPlayer.create(mContext, R.raw.argh);
                mTada = MediaPlayer.create(mContext, R.raw.tada);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            changePlay(mIntroPlay);
        }
    }

    /**
     * Like the other loaders, onPreExecute runs on the UI thread and makes the background play
     * current before dropping old plays. The screen therefore never paints a play that is being
     * rebuilt.
     */
    private class IntroLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            changePlay(mBackgroundPlay);
            mIntroPlay = null;
            mFinishPlay = null;
            mHelpPlay = null;
            mRunPlay = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mIntroPlay = new IntroPlay(GameView.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            changePlay(mIntroPlay);
        }
    }

    private class HelpLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            changePlay(mBackgroundPlay);
            mIntroPlay = null;
            mHelpPlay = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The word layout happens here, off the UI thread, so HelpPlay.onPaint has its bitmap
            // from the first frame.
            mHelpPlay = new HelpPlay(GameView.this);
            mHelpPlay.updateBitmap(GameView.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            changePlay(mHelpPlay);
        }
    }

    public void runHelp() {
        new HelpLoader().execute();
    }

    public void runIntro() {
        new IntroLoader().execute();
    }

    private class FinishLoader extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            changePlay(mBackgroundPlay);
            mFinishPlay = null;
            mIntroPlay = null;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // params[0] is the score given to gameOver; it is returned as well so onPostExecute
            // can compare it.
            mFinishPlay = new FinishPlay(GameView.this, params[0]);
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            changePlay(mFinishPlay);
            // FinishPlay read the high score in doInBackground, before this update, so a new
            // record appears next to the previous high score. Applause plays only when the score
            // beats the stored one; an equal score does not count.
            if (result > getHighScore()) {
                soundApplause();
                setHighScore(result);
            }
            // The timer starts only once the finish screen is current, so the ticks toward its
            // automatic exit are counted from here.
            mFinishPlay.startTimer(GameView.this);
        }
    }

    public void gameOver(int score) {
        new FinishLoader().execute(score);
    }

    private class RunLoader extends AsyncTask<Void , Void , Void> {
        @Override
        protected void onPreExecute() {
            changePlay(mBackgroundPlay);
            mRunPlay = null;
            mIntroPlay = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mRunPlay = new RunPlay(GameView.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mRunPlay.start(GameView.this);
            changePlay(mRunPlay);
        }
    }

    public void runPlay() {
        new RunLoader().execute();
    }

    public void stopGame()
    {
        if (mRunPlay != null) {
            // Stops only a game that is on screen; while another play is current, nothing happens.
            if (mPlay == mRunPlay) {
                mRunPlay.stop(this, 1);
            }
        }
    }
}
