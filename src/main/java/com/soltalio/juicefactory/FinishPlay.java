/*
 * Shows the game-over screen. On top of the background it renders GAME, OVER, the player's score
 * and the stored high score into a bitmap inset by BORDER. GameView's FinishLoader builds it off
 * the UI thread, shows it and then calls startTimer. exit recycles the text bitmap, stops the
 * timer and asks the view to run the intro. It is reached either through a close request or on the
 * fiftieth timer tick.
 */
package com.soltalio.juicefactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class FinishPlay extends BackgroundPlay implements TimeEngine.Client {
    /**
     * Margin in pixels kept on every side between the screen edge and the text bitmap.
     */
    private static final int BORDER = 16;

    private Bitmap mBitmap;
    private TimeEngine mTimeEngine;

    public FinishPlay(GameView view, int score) {
        super(view);

        // prepare text
        int width = view.getScreenWidth() - 2 * BORDER;
        int height = view.getScreenHeight() - 2 * BORDER;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);

        // Scales the letters so each of the two big words is 28% of the text area's height.
        float size = height * 0.28f / view.getLetters().charHeight();
        Letters letters = view.getLetters();
        RectF rect = letters.drawCenter(canvas, "GAME", width / 2, 0.0f, size);
        // OVER starts BORDER pixels above GAME's bottom, so the two lines sit slightly overlapped.
        rect = letters.drawCenter(canvas, "OVER", width / 2, rect.bottom - BORDER, size);
        size /= 2.2f;
        rect = letters.drawCenter(canvas, "YOUR SCORE: " + score, width / 2, rect.bottom + 24.0f, size);
        letters.drawCenter(canvas, "HIGH SCORE: " + view.getHighScore(), width / 2, rect.bottom, size);
    }

    @Override
    public void onPaint(Canvas canvas, GameView view) {
        super.onPaint(canvas, view);
        // draw text
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, BORDER, BORDER, null);
        }
    }

    @Override
    public boolean canClose(GameView view) {
        // A close request leads back to the intro instead, which is why false is returned.
        exit(view);
        return false;
    }

    private void exit(GameView view) {
        // The null checks make sure the bitmap is recycled and the timer stopped at most once.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mTimeEngine != null) {
            mTimeEngine.stopTimer();
            mTimeEngine = null;
        }

        view.runIntro();
    }

    @Override
    public void onTimeTick(Object tag, int tickCount) {
        if (tickCount == 50) {
            // The cast requires the timer to deliver the GameView given to startTimer as its tag.
            exit((GameView) tag);
        }
    }

    public void startTimer(GameView view) {
        mTimeEngine = TimeEngine.startTimer(view, 100, this);
    }
}
