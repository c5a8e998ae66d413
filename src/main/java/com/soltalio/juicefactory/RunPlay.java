package com.soltalio.juicefactory;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The game. Fruits fall from the top; pointer 0 pressing one turns it into juice for a point, and
 * one that leaves the bottom costs a life. The timer moves the fruits, and the game is over when
 * no life is left.
 */
public class RunPlay extends BackgroundPlay implements TimeEngine.Client {
    private static final int LIVES = 3;
    private static final int[] COLORS = {0xFFE53935, 0xFFFF9800, 0xFF7CB342, 0xFF8E24AA, 0xFFF9A825};

    private List<Fruit> mFruits = new ArrayList<>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Random mRandom = new Random();
    private TimeEngine mTimeEngine = null;

    private int mScore;
    private int mLives;
    private float mSpeed;
    private final float mRadius;
    private final float mTextSize;
    private Letters.Text mScoreText;
    private Letters.Text mLivesText;

    public RunPlay(GameView view) {
        super(view);
        // Fruits are 16% of the screen height across, and the text is 12% of it tall.
        mRadius = view.getScreenHeight() * 0.08f;
        mTextSize = view.getScreenHeight() * 0.12f / view.getLetters().charHeight();
    }

    public void start(GameView view) {
        mScore = 0;
        mLives = LIVES;
        // At first a fruit falls one fiftieth of the screen a tick, 2.5 seconds from top to bottom.
        mSpeed = view.getScreenHeight() / 50.0f;
        mFruits.clear();
        mScoreText = predraw(view, "SCORE: ", mScore);
        mLivesText = predraw(view, "LIVES: ", mLives);
        mTimeEngine = TimeEngine.startTimer(view, 50, this);
    }

    /**
     * reason is 0 when the lives ran out and 1 when the game was broken off. Only the first call
     * stops the timer and hands the score on.
     */
    public void stop(GameView view, int reason) {
        if (mTimeEngine != null) {
            mTimeEngine.stopTimer();
            mTimeEngine = null;
            view.gameOver(mScore);
        }
    }

    private Letters.Text predraw(GameView view, String label, int value) {
        return view.getLetters().predrawText(label + value, mTextSize);
    }

    @Override
    public void onTimeTick(Object tag, int tick) {
        GameView view = (GameView) tag;
        // On average one new fruit a second, just above the top.
        if (mRandom.nextInt(20) == 0) {
            float x = mRadius + mRandom.nextFloat() * (view.getScreenWidth() - 2.0f * mRadius);
            mFruits.add(new Fruit(x, -mRadius, COLORS[mRandom.nextInt(COLORS.length)]));
        }
        Iterator<Fruit> it = mFruits.iterator();
        while (it.hasNext()) {
            Fruit fruit = it.next();
            fruit.y += mSpeed;
            if (fruit.y - mRadius > view.getScreenHeight()) {
                it.remove();
                view.soundArgh();
                mLivesText = predraw(view, "LIVES: ", --mLives);
                if (mLives == 0) {
                    stop(view, 0);
                    return;
                }
            }
        }
        view.invalidate();
    }

    @Override
    public void onPaint(Canvas canvas, GameView view) {
        super.onPaint(canvas, view);
        for (Fruit fruit : mFruits) {
            mPaint.setColor(fruit.color);
            canvas.drawCircle(fruit.x, fruit.y, mRadius, mPaint);
        }
        // Score top left, lives top right, a fifth of the text height from the edges.
        float margin = mScoreText.height / 5.0f;
        mScoreText.draw(canvas, margin, margin);
        mLivesText.draw(canvas, view.getScreenWidth() - mLivesText.width - margin, margin);
    }

    @Override
    public boolean canClose(GameView view) {
        // Back ends the game on the game-over screen and keeps the host open.
        stop(view, 1);
        return false;
    }

    @Override
    public void onTouchEvent(MotionEvent event, GameView view) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();

        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && event.getPointerId(index) == 0) {
            float x = event.getX(index);
            float y = event.getY(index);
            for (Fruit fruit : mFruits) {
                if (Math.hypot(x - fruit.x, y - fruit.y) <= mRadius) {
                    mFruits.remove(fruit);
                    view.soundPlunge();
                    mScoreText = predraw(view, "SCORE: ", ++mScore);
                    // Every tenth point the fruits fall a quarter faster.
                    if (mScore % 10 == 0) {
                        view.soundTada();
                        mSpeed *= 1.25f;
                    }
                    view.invalidate();
                    break;
                }
            }
        }
    }

    private static class Fruit {
        float x;
        float y;
        int color;

        Fruit(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }
}
