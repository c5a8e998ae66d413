/*
 * Loads letter images from the "letters" asset folder, keyed by the part of each file name after
 * the last underscore and before the extension, with some word keys turned into punctuation or the
 * two sound symbols. Text lays out a string by drawing each known character into a scaled bitmap,
 * rotating it by a random angle and placing it with random jitter and a random advance. The
 * letters are then shuffled into a random draw order, with apostrophes last. The drawLeft,
 * drawCenter and drawRight methods each build a fresh Text and align it to x. loadImages must run
 * first, or every character is laid out as a space.
 */
package com.soltalio.juicefactory;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Letters {
	private static final String FOLDER = "letters";
	public static final String SOUND_ON = "»";
	public static final String SOUND_OFF = "«";

	private Map<String,Drawable> mMap = new HashMap<>();

	private int mSpaceWidth = 300;
	private int mCharHeight = 550;

	private static final float ALPHA = 20.0f;
	private static final float DELTA = 0.05f;

	private static final float SHIFT_LOW = 0.70f;
	private static final float SHIFT_HIGH = SHIFT_LOW + 0.10f;

	private SecureRandom rnd = new SecureRandom();

	public boolean loadImages(AssetManager am) {
		try {
			String[] files = am.list(FOLDER);
			for (String s : files) {
				InputStream is = am.open(FOLDER + File.separator + s);

				// With no underscore, lastIndexOf gives -1, so the whole name is kept.
				int i = s.lastIndexOf('_') + 1;
				String str = s.substring(i);

				// Each name needs a dot, since substring(0, -1) throws an unchecked exception that
				// the IOException catch does not handle.
				i = str.lastIndexOf('.');
				str = str.substring(0,i);

				switch (str) {
				case "Apos":
					str = "'";
					break;
				case "Dot":
					str = ".";
					break;
				case "Comma":
					str = ",";
					break;
				case "Dash":
					str = "-";
					break;
				case "Exclam":
					str = "!";
					break;
				case "Question":
					str = "?";
					break;
				case "SoundOn":
					str = SOUND_ON;
					break;
				case "SoundOff":
					str = SOUND_OFF;
					break;
				case "Colon":
					str = ":";
					break;
				}

				Drawable img = BitmapDrawable.createFromStream(is, str);
				is.close();
				// The "A" image sets the metrics: the space is half its width and the line height
				// is its height. Without an "A", the defaults stay.
				if (str.equals("A")) {
					mSpaceWidth = img.getIntrinsicWidth() / 2;
					mCharHeight = img.getIntrinsicHeight();
				}

				mMap.put(str, img);
			}

			return true;

		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

	}

	public Drawable getLetter(String c) {
		// Upper-casing lets lower-case input find the same images, while punctuation keys pass
		// through unchanged.
		return mMap.get(c.toUpperCase());
	}

	public int charHeight() {
		return mCharHeight;
	}

	public int spaceWidth() {
		return mSpaceWidth;
	}

	private float random(float start, float end) {
		// nextFloat is in [0,1), so the result is in (start, end]: with 0.70 and 0.80, a draw of 0
		// gives 0.80.
		return end - (end - start) * rnd.nextFloat();
	}

	private float random(float a) {
		// The result is in (-a, a], so ALPHA gives angles from just above -20 to 20 degrees.
		return (a - 2.0f * a * rnd.nextFloat());
	}

	public class Text {
		public float width;
		public float height;
		private List<LetterRec> mList = new ArrayList<>();

		public Text(String str, float scale) {
			float x = 0.0f;
			float w = 0.0f;
			float h;
			float dw = 0.0f;
			float dh = 0.0f;
			float shift = 0.0f;

			for (int i = 0; i < str.length(); ++i) {
				String k = str.substring(i, i+1);
				Drawable img = getLetter(k);

				// Characters with no image, including spaces, only move the pen forward by the
				// scaled space width.
				if (img == null) {
					x += mSpaceWidth * scale;
					continue;
				}

				w = img.getIntrinsicWidth() * scale;
				h = img.getIntrinsicHeight() * scale;

				float alpha = random(ALPHA);
				// The offsets are up to 5% of the letter's scaled size in each direction.
				dw = random(DELTA) * w;
				dh = random(DELTA) * h;
				// Advancing by only 70 to 80% of the width makes neighbouring letters overlap.
				shift = random(SHIFT_LOW, SHIFT_HIGH) * w;

				// The casts truncate, so the scale must keep each letter at least one pixel in
				// each dimension.
				Bitmap bm = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);

				Canvas cv = new Canvas(bm);
				img.setBounds(0, 0, (int) w, (int) h);
				img.draw(cv);

				Matrix matrix = new Matrix();
				matrix.postRotate(alpha);
				// The rotated bitmap is the bounding box of the turned letter, and its top-left
				// sits at the letter's position.
				Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, (int) w, (int) h, matrix, true);

				mList.add(new LetterRec(x+dw, dh, rotated, k));

				bm.recycle();

				x += shift;
			}

			// Collections.sort is stable, so the random order among the other letters survives and
			// only the apostrophes move to the end.
			Collections.shuffle(mList, rnd);

			// apostrophes go to the end so they are drawn on top
			Collections.sort(mList, new Comparator<LetterRec>() {
				@Override
				public int compare(LetterRec o1, LetterRec o2) {
					if (o1.str.equals("'"))
						return 1;
					else if (o2.str.equals("'"))
						return -1;
					else
						return 0;
				}

			});

			// This drops the last advance and adds the last letter's width. Two letters 100 wide
			// with shifts 75 and 78 give x=153, so width = 153-78+100 = 175.
			width = x - shift + w;
			// Height comes from the "A" height, not from the rotated bitmaps, which can extend
			// past it.
			height = mCharHeight * scale;
		}

		public void draw(Canvas cv, float x, float y) {
			cv.save();
			for (LetterRec lt : mList) {
				// The offset is the text's top-left corner, and later entries in the list paint
				// over earlier ones.
				cv.drawBitmap(lt.bitmap, lt.x + x, lt.y + y, null);
			}
			cv.restore();
		}

	}

	/**
	 * A Text built once keeps the same random layout across draws, while the draw methods
	 * re-randomize on every call.
	 */
	public Text predrawText(String str, float scale) {
		return new Text(str, scale);
	}

	public RectF drawLeft(Canvas cv, String str, float x, float y, float scale) {
		Text text = new Text(str, scale);
		text.draw(cv, x, y);
		return new RectF(x, y, x+text.width, y+text.height);
	}

	public RectF drawCenter(Canvas cv, String str, float x, float y, float scale) {
		Text text = new Text(str, scale);
		// The text spans half its width on each side of x.
		float w = text.width / 2.0f;
		text.draw(cv, x - w, y);
		return new RectF(x - w, y, x + w, y+text.height);
	}

	public RectF drawRight(Canvas cv, String str, float x, float y, float scale) {
		Text text = new Text(str, scale);
		float w = text.width;
		text.draw(cv, x - w, y);
		return new RectF(x-w, y, x, y+text.height);
	}

	private class LetterRec {
		float x;
		float y;
		Bitmap bitmap;
		String str;

		LetterRec(float x, float y, Bitmap bitmap, String s) {
			this.x = x;
			this.y = y;
			this.bitmap = bitmap;
			this.str = s;
		}
	}

}
