/*
 * Loads background.jpg from the assets and renders it once into a bitmap the size of the screen.
 * The image is scaled to cover the whole screen, and onPaint copies that bitmap at the origin.
 * Subclasses can draw lasting content onto mCanvas in their constructors. If the asset can't be
 * opened or decoded, the constructor returns early and both fields stay null.
 */
package com.soltalio.juicefactory;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

public class BackgroundPlay implements GameView.GamePlay {
    protected Bitmap mBackground = null;
    /**
     * Stays bound to mBackground after construction, so IntroPlay draws its title and buttons
     * straight into the same background bitmap.
     */
    protected Canvas mCanvas = null;

    @Override
    public void onTouchEvent(MotionEvent event, GameView view) {
    }

    @Override
    public boolean canClose(GameView view) {
        // canCloseQuery passes this false on, so a background-only screen does not agree to close.
        return false;
    }

    public BackgroundPlay(GameView view) {
        AssetManager am = view.getGameContext().getAssets();
        Drawable d = null;
        InputStream is;
        try {
            is = am.open("background.jpg");
            try {
                d = BitmapDrawable.createFromStream(is, null);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                is.close();
            }
            if (d == null) {
                return;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        final float screenWidth = view.getScreenWidth();
        final float screenHeight = view.getScreenHeight();
        final float imageWidth = d.getIntrinsicWidth();
        final float imageHeight = d.getIntrinsicHeight();
        // scaledWidth is the image width when fitted to the screen height. For example, a 1000x500
        // image on a 1920x1080 screen gives scaledHeight=960, which fits, so the else branch runs:
        // scaledWidth=2160 and x1=(1920-2160)/2=-120, cropping left and right.
        final float scaledWidth = imageWidth * (screenHeight / imageHeight);
        final float scaledHeight = imageHeight * (screenWidth / imageWidth);
        int x1, y1, x2, y2;
        // scaledHeight is the image height when fitted to the screen width. If that overflows, fit
        // the width and centre vertically with a negative y1 cropping top and bottom; otherwise fit
        // the height and centre horizontally. For example, a 1000x1000 image on a 1920x1080 screen
        // gives scaledHeight=1920 and y1=(1080-1920)/2=-420.
        if (scaledHeight > screenHeight) {
            x1 = 0;
            x2 = (int)screenWidth;
            y1 = (int)((screenHeight - scaledHeight) / 2.0);
            y2 = y1 + (int)scaledHeight;
        } else {
            y1 = 0;
            y2 = (int)screenHeight;
            x1 = (int)((screenWidth - scaledWidth) / 2.0);
            x2 = x1 + (int)scaledWidth;
        }
        d.setBounds(x1, y1, x2, y2);

        // The bitmap is exactly screen-sized, so any part of d's bounds outside it is clipped when
        // drawn.
        mBackground = Bitmap.createBitmap(view.getScreenWidth(), view.getScreenHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBackground);
        d.draw(mCanvas);
    }

    @Override
    public void onPaint(Canvas canvas, GameView view) {
        canvas.drawBitmap(mBackground, 0, 0, null);
    }
}
