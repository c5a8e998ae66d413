/*
 * Builds the title menu. The constructor draws the title, the credit and the PLAY and HELP labels
 * once into the background bitmap through mCanvas, keeping enlarged hit rectangles for the two
 * buttons. onPaint adds the sound toggle label on every frame, since it depends on the current
 * setting, and refreshes its hit rectangle. A tap counts only when pointer 0 goes down and up
 * inside the same rectangle. It then starts a game, opens help or flips sound through GameView.
 */
package com.soltalio.juicefactory;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

public class IntroPlay extends BackgroundPlay {
    private RectF mRectPlay = new RectF();
    private RectF mRectHelp = new RectF();
    private RectF mRectSound = new RectF();
    /**
     * The rectangle hit by the last down of pointer 0; it is cleared on every up of that pointer.
     */
    private RectF mDownRect = null;

    public IntroPlay(GameView view) {
        super(view);

        Letters letters = view.getLetters();
        // Scales the letters so one line is 30% of the screen height.
        float size = view.getScreenHeight() * 0.3f / letters.charHeight();
        float top = view.getScreenHeight() * 0.05f;
        float left = view.getScreenWidth() * 0.05f;

        // draw Title
        Letters.Text text = letters.predrawText("FACTORY", size);
        RectF rect = new RectF();
        rect.left = left;
        rect.top = view.getScreenHeight() / 2 - text.height / 2.0f;
        rect.right = rect.left + text.width;
        rect.bottom = rect.top + text.height;
        text.draw(mCanvas, rect.left, rect.top);
        // JUICE is centred over FACTORY, one title height higher, at 1.2 times the size.
        letters.drawCenter(mCanvas, "JUICE", rect.centerX(), rect.top - rect.height(), size * 1.2f);

        // author credit
        letters.drawRight(mCanvas,"BY PIXELCRAFT", view.getScreenWidth() - left / 3.0f, top / 2.0f, size / 3.0f);

        // play and help buttons
        mRectPlay = letters.drawRight(mCanvas, "PLAY", view.getScreenWidth() - left / 2.0f, view.getScreenHeight() - letters.charHeight() * size / 2.0f, size / 2.2f);
        mRectHelp = letters.drawLeft(mCanvas, "HELP", left / 2.0f, mRectPlay.top, size / 2.2f);

        // A negative inset grows a rectangle: with a label 90 pixels high, delta=-30 adds 30
        // pixels on each side, so the button is easier to hit.
        float delta = -mRectHelp.height() / 3.0f;
        mRectPlay.inset(delta, delta);
        mRectHelp.inset(delta, delta);
    }

    @Override
    public void onPaint(Canvas canvas, GameView view) {
        super.onPaint(canvas, view);
        Letters letters = view.getLetters();
        float size = view.getScreenHeight() * 0.2f / letters.charHeight();
        String text;
        if (view.getSound()) {
            text = Letters.SOUND_ON;
        } else {
            text = Letters.SOUND_OFF;
        }
        // mRectSound is empty until the first paint, so sound taps only register after the menu
        // has been drawn.
        mRectSound = letters.drawCenter(canvas, text, view.getScreenWidth() / 2, view.getScreenHeight() - letters.charHeight() * size * 1.1f, size);

        float delta = -mRectSound.height() / 3.0f;
        mRectSound.inset(delta, delta);
    }

    @Override
    public boolean canClose(GameView view) {
        // Unlike the help and finish screens, the menu agrees to close.
        return true;
    }

    @Override
    public void onTouchEvent(MotionEvent event, GameView view) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int id = event.getPointerId(index);

        float x = event.getX(index);
        float y = event.getY(index);

        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && id == 0) {
            if (mRectPlay.contains(x, y)) {
                mDownRect = mRectPlay;
            } else if (mRectHelp.contains(x, y)) {
                mDownRect = mRectHelp;
            } else if (mRectSound.contains(x, y)) {
                mDownRect = mRectSound;
            }
        }

        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && id == 0) {
            // The release must land in the rectangle that was pressed, so dragging off a button
            // cancels it.
            if (mDownRect != null && mDownRect.contains(x, y)) {
                if (mDownRect == mRectPlay) {
                    view.runPlay();
                } else if (mDownRect == mRectHelp) {
                    view.runHelp();
                } else if (mDownRect == mRectSound) {
                    view.setSound(!view.getSound());
                }
            }
            mDownRect = null;
        }
    }
}
