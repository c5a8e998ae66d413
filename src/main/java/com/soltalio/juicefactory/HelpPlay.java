/*
 * Shows the help screen with scrolling. updateBitmap word-wraps the help_text string resource into
 * a bitmap using Letters. onPaint draws that bitmap over the background at the vertical offset
 * top, and dragging with the first pointer moves the offset between miny and padding. GameView's
 * HelpLoader builds the play and calls updateBitmap before showing it. canClose recycles the
 * bitmap and returns to the intro.
 */
package com.soltalio.juicefactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class HelpPlay extends BackgroundPlay {
    private Bitmap mHelpText = null;

    /**
     * top is the bitmap's current y and miny its lowest allowed value. miny is 0 when the text
     * fits, and then no scroll starts. scrollY is the drag's last y.
     */
    private float top = 0;
    private float miny = 0;
    private float padding = 0;
    private float scrollY = 0;
    private boolean scrolling = false;

    public HelpPlay(GameView view) {
        super(view);
    }

    public void updateBitmap(GameView view) {
        final float extraLines = 4.0f;
        Letters letters = view.getLetters();
        padding = view.getScreenWidth() * 0.025f;
        float w = view.getScreenWidth() - 2.0f * padding;
        float h = view.getScreenHeight() - 2.0f * padding;
        // Each text line is 15% of the screen height; dy is the line step and dx the gap after
        // each word.
        float scale = view.getScreenHeight() * 0.15f / letters.charHeight();
        float dy = letters.charHeight() * scale;
        float dx = letters.spaceWidth() * scale;
        float x = 0;
        float y = 0;

        Bitmap b = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        final String helpText = view.getResources().getString(R.string.help_text);
        final String []words = helpText.split(" ");
        for (String str : words) {
            Letters.Text text = letters.predrawText(str, scale);
            // A word that would cross the right edge starts a new line. If that line would pass
            // the bitmap's bottom, the bitmap grows by four lines and the old content is copied
            // into the taller one.
            if (x + text.width > w) {
                x = 0.0f;
                y += dy;
                if (y + dy > h) {
                    h += dy * extraLines;
                    Bitmap nb = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(nb);
                    canvas.drawBitmap(b, 0.0f, 0.0f, null);
                    b.recycle();
                    b = nb;
                }
            }
            text.draw(canvas, x, y);
            x += text.width + dx;
        }

        if (mHelpText != null) {
            mHelpText.recycle();
        }
        mHelpText = b;
        top = padding;
        // For example, a 1000-pixel screen with a 1600-pixel bitmap gives miny=-600. top can then
        // range from -600 up to padding, letting the last line reach the screen's bottom.
        miny = view.getScreenHeight() - mHelpText.getHeight();
        if (miny > 0.0f) {
            miny = 0.0f;
        }
    }

    @Override
    public void onPaint(Canvas canvas, GameView view) {
        super.onPaint(canvas, view);
        canvas.drawBitmap(mHelpText, padding, top, null);
    }

    @Override
    public boolean canClose(GameView view) {
        mHelpText.recycle();
        mHelpText = null;
        view.runIntro();
        return false;
    }

    @Override
    public void onTouchEvent(MotionEvent event, GameView view) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int id = event.getPointerId(index);

        float y = event.getY(index);

        // Only the pointer with id 0 scrolls; other fingers are ignored.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && id == 0) {
            if (!scrolling && miny < 0.0f) {
                scrollY = y;
                scrolling = true;
            }
        }

        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && id == 0 && scrolling) {
            scrolling = false;
        }

        if (action == MotionEvent.ACTION_MOVE && id == 0 && scrolling) {
            // Moves by the finger's change since the last event, then clamps. For example,
            // top=padding and a drag of -50 gives padding-50, unless that is below miny.
            top += y - scrollY;
            if (top > padding) {
                top = padding;
            }
            if (top < miny) {
                top = miny;
            }
            scrollY = y;
            view.invalidate();
        }
    }
}
