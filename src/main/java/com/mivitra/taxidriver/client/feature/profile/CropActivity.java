/*
 * Square crop of the avatar picture: shows the picture from the calling Uri with a square frame
 * the driver drags (one finger) and sizes (two fingers), can turn it by quarter turns, and on Done
 * returns RESULT_OK with the Uri of the cropped PNG in the "data" extra.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mivitra.rider.driver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.DialogHelper;
import unnamed.ErrorLogger;

/**
 * The activity has two parts: onCreate decodes the picture once into a bitmap and hands it to
 * CropView, and CropView owns every geometry change until Done asks it for the square. The result
 * file lives in the app's cache directory, not in the picture store.
 */
public class CropActivity extends AppCompatActivity {

	/** Longest side the picture is decoded at. */
	private static final int MAX_SIZE = 1280;
	/** Side of the saved avatar. */
	private static final int OUTPUT_SIZE = 400;

	/**
	 * Set only after loadBitmap succeeds; the Rotate and Done listeners read it, and on a failed
	 * load the activity finishes before any button exists.
	 */
	private CropView cropView;

	/**
	 * Starts the crop of the picture at source.
	 */
	public static Intent callingIntent(Context context, Uri source) {
		// onCreate reads the picture back with getIntent().getData(), so the Uri must be openable
		// through the content resolver of this app.
		Intent intent = new Intent(context, CropActivity.class);
		intent.setData(source);
		return intent;
	}

	/**
	 * A new empty entry in the shared picture store for the camera to write into; the content Uri
	 * can be handed to the camera app. Throws when the store refuses the entry.
	 */
	public static Uri createNewEmptyFile(Context context) {
		ContentValues values = new ContentValues();
		// The millisecond timestamp makes each call ask for a differently named entry.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The resolver returns null instead of throwing when the provider declines the insert,
		// hence the check below.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IllegalStateException("no picture entry created");
		}
		return uri;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null here covers a missing data Uri, an unreadable stream and an undecodable picture
		// alike.
		Bitmap bitmap = loadBitmap(getIntent().getData());
		if (bitmap == null) {
			DialogHelper.showToast(this, R.string.crop_failed, false);
			// The activity closes before setContentView, so the caller only sees the cancelled
			// result after the toast.
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		cropView = new CropView(this, bitmap);

		LinearLayout buttons = new LinearLayout(this);
		// Each button gets width 0 and weight 1, so the three share the row equally.
		buttons.addView(button(R.string.cancel, v -> {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(button(R.string.crop_rotate, v -> cropView.rotate()),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(button(R.string.crop_done, v -> onDone()),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		// Height 0 with weight 1 gives the crop view all the height the button row leaves over.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Button button(int text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private void onDone() {
		// The name is fixed, so each Done overwrites the file from the previous crop.
		File file = new File(getCacheDir(), "avatar_crop.png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			cropView.crop(OUTPUT_SIZE).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			ErrorLogger.printStackTrace(e);
			DialogHelper.showToast(this, R.string.crop_failed, false);
			return;
		}
		Intent result = new Intent();
		// The file Uri goes into the extra as a Parcelable under "data", next to the result code.
		result.putExtra("data", Uri.fromFile(file));
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Decodes the picture at a size no side of which exceeds MAX_SIZE; null when it can't be read.
	 */
	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds, decodeStream only fills outWidth and outHeight and returns
			// no pixels, so the stream is opened a second time for the real decode.
			options.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int sample = 1;
			// The sample doubles until the longest side fits. Example: for a 4000x3000 picture,
			// 4000/1 and 4000/2 exceed 1280, but 4000/4 = 1000 does not, so the sample is 4 and
			// the decode is about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			// Fresh options make sure inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			ErrorLogger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Draws the picture fitted to the view, darkens it outside the square frame and moves and
	 * sizes the frame by touch. The frame is kept inside the picture.
	 */
	static class CropView extends View {
		private Bitmap bitmap;
		/**
		 * Maps bitmap pixels to view coordinates (uniform scale, then centring translation). crop
		 * inverts it to go back to pixels.
		 */
		private final Matrix matrix = new Matrix();
		/**
		 * The picture's rectangle in view coordinates; frame is kept inside it and never larger
		 * than its shorter side.
		 */
		private final RectF image = new RectF();
		private final RectF frame = new RectF();
		private final Paint shade = new Paint();
		private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ScaleGestureDetector scaleDetector;
		/**
		 * The last pointer position, used to turn each move into a drag delta.
		 */
		private float lastX, lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			// A translucent black (alpha 0x99 of 0xFF) dims the picture outside the frame.
			shade.setColor(0x99000000);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			// Scaling by density makes the border 2dp wide on every screen.
			border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// The side scales by the pinch factor and is clamped between 48dp and the
					// picture's shorter side; the centre stays put. Example: side 300, factor 1.1
					// gives 330, and in a 320x500 image this is cut to 320.
					float side = frame.width() * detector.getScaleFactor();
					side = Math.max(48 * getResources().getDisplayMetrics().density, Math.min(side, Math.min(image.width(), image.height())));
					frame.set(frame.centerX() - side / 2, frame.centerY() - side / 2, frame.centerX() + side / 2, frame.centerY() + side / 2);
					// Growing around the centre can push an edge past the picture, so the frame is
					// shifted back.
					keepInside();
					invalidate();
					return true;
				}
			});
		}

		/**
		 * Each call makes a new bitmap turned 90 degrees clockwise, and fit sets up the matrix and
		 * a centred frame again. The frame the driver had placed is not kept.
		 */
		void rotate() {
			Matrix rotation = new Matrix();
			rotation.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
			fit(getWidth(), getHeight());
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The first real layout comes through here; until then image and frame are empty and
			// the view draws no frame.
			fit(w, h);
		}

		private void fit(int w, int h) {
			// A zero size would give a zero scale, so the previous geometry is kept instead.
			if (w == 0 || h == 0) return;
			// The smaller ratio fits the whole picture and the rest is split as margins. Example:
			// a 1080x1600 view and a 1000x750 bitmap give scale min(1.08, 2.13) = 1.08, dx 0 and
			// dy (1600 - 810) / 2 = 395.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float dx = (w - bitmap.getWidth() * scale) / 2;
			float dy = (h - bitmap.getHeight() * scale) / 2;
			matrix.setScale(scale, scale);
			matrix.postTranslate(dx, dy);
			image.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
			// The starting frame is 80% of the shorter image side, centred; in the example above
			// it is 810 * 0.8 = 648.
			float side = Math.min(image.width(), image.height()) * 0.8f;
			frame.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
		}

		/**
		 * The frame is only moved, never resized. Because its side never exceeds the image's
		 * shorter side, at most one test of each pair applies.
		 */
		private void keepInside() {
			float dx = 0, dy = 0;
			if (frame.left < image.left) dx = image.left - frame.left;
			if (frame.right > image.right) dx = image.right - frame.right;
			if (frame.top < image.top) dy = image.top - frame.top;
			if (frame.bottom > image.bottom) dy = image.bottom - frame.bottom;
			frame.offset(dx, dy);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
			// The top and bottom bands span the full width, and the side bands only span the
			// frame's height, so no area is darkened twice.
			canvas.drawRect(image.left, image.top, image.right, frame.top, shade);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shade);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shade);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shade);
			canvas.drawRect(frame, border);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The detector sees every event first so it can track a pinch while the switch below
			// handles the drag.
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					return true;
				case MotionEvent.ACTION_MOVE:
					// The frame moves only on a one-finger move outside a pinch, so a pinch does
					// not also drag it.
					if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
						frame.offset(event.getX() - lastX, event.getY() - lastY);
						keepInside();
						invalidate();
					}
					// The last position is updated even when nothing moved, so the next drag does
					// not jump by the distance covered during the pinch.
					lastX = event.getX();
					lastY = event.getY();
					return true;
				case MotionEvent.ACTION_POINTER_UP:
					// carry on the drag with the finger that stays
					int index = event.getActionIndex() == 0 ? 1 : 0;
					lastX = event.getX(index);
					lastY = event.getY(index);
					return true;
			}
			// Other actions, such as ACTION_UP and a second finger going down, fall through to the
			// default handling.
			return super.onTouchEvent(event);
		}

		/** The part of the picture inside the frame, scaled to a size x size square. */
		Bitmap crop(int size) {
			// The inverse matrix turns the frame from view coordinates back into bitmap pixels.
			// Example: with scale 1.08, a 648-pixel frame covers 600 bitmap pixels, and that
			// square is scaled to size.
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			RectF source = new RectF(frame);
			inverse.mapRect(source);
			// Rounding can put the mapped square a pixel past the bitmap, which createBitmap
			// rejects with an exception, so the origin is clamped to 0 and the side to the pixels
			// that remain.
			int left = Math.max(0, Math.round(source.left));
			int top = Math.max(0, Math.round(source.top));
			int side = Math.min(Math.round(source.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
			Bitmap square = Bitmap.createBitmap(bitmap, left, top, side, side);
			return Bitmap.createScaledBitmap(square, size, size, true);
		}
	}
}
