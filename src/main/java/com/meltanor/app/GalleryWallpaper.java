/*
 * Runs a live wallpaper that plays a run of drawable frames forward and then backward on a timer.
 * GalleryWallpaper only hands out a GalleryEngine. The engine builds the frame list and one
 * scaling Matrix in onCreate. Then showNewImage decodes a frame, draws it through drawBitmap and
 * reposts the animate Runnable on the Handler. onVisibilityChanged, onSurfaceDestroyed and
 * onDestroy cancel or resume that Runnable, and the frame delay timer is read from the
 * myPrefsSpeed preferences.
 */
package com.meltanor.app;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;
import com.obtarex.app.R;

import java.io.File;

public class GalleryWallpaper extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new GalleryEngine();
	}

	public class GalleryEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		public static final String SHARED_PREFS_NAME = "com.meltanor:gallerywallpaper";
		public static final String TAG = "decode u enginu";
		private final Handler handler = new Handler();
		
		private final Runnable animate = new Runnable() {

			@Override
			public void run() {
				showNewImage();
			}
		};

		private boolean DaLiJeResize;

		/**
		 * Java runs the field initializers before this body, including the one that loads timer
		 * from myPrefsSpeed, so timer already holds the stored value (2 if none) here.
		 * onSharedPreferenceChanged runs before getScreenSize, so DaLiJeResize still holds its
		 * default false and isStretch starts false.
		 */
		public  GalleryEngine() {
			Log.v(TAG, "timerrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr je =" + timer);
			Log.v(TAG, "timer pre"+timer);
			if(timer>90){
				timer=timer+1000;
			}
			allowClickToChange = false;
			SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,
					MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(prefs, null);
			setTouchEventsEnabled(true);
			getScreenSize();
		}

		private Rect surfaceFrame = getSurfaceHolder().getSurfaceFrame();
		
		private Bitmap currentBitmap = null;
		private File currentFile = null;
		
		Bitmap backg; //za tamnu pozadinu
		Paint paint;
		Paint paint2;
		private boolean drawBackground;

		/**
		 * Sets DaLiJeResize to false when widthPixels is exactly 480 or 800, and to true for any
		 * other width such as 720. The landscape branch below then replaces both the size and that
		 * flag.
		 */
		private void getScreenSize() {
			DisplayMetrics localDisplayMetrics = new DisplayMetrics();
			Display localDisplay = ((WindowManager) GalleryWallpaper.this
					.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			localDisplay.getMetrics(localDisplayMetrics);
			screenHeight = localDisplayMetrics.heightPixels;
			screenWidth = localDisplayMetrics.widthPixels;
			if (screenWidth==480 ||screenWidth==800){
				DaLiJeResize=false;
			}else {
				DaLiJeResize=true;
			}

			// In landscape the metrics are swapped so screenWidth holds the short side, and resize
			// is skipped only for an 800-pixel long side.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenWidth = localDisplayMetrics.heightPixels;
				screenHeight = localDisplayMetrics.widthPixels;
				if (screenHeight==800){
					DaLiJeResize=false;
				}else {
					DaLiJeResize=true;
				}

			}
			
	}

		SharedPreferences myPrefsSpeed = GalleryWallpaper.this
				.getSharedPreferences("myPrefsSpeed", MODE_PRIVATE);
		/**
		 * Frame delay in milliseconds, since it is compared with systemTime() differences and
		 * passed to postDelayed; it is 2 when nothing is stored. Values above 90 get 1000 added:
		 * 100 becomes 1100 ms, while 50 stays 50 ms.
		 */
		private long timer = myPrefsSpeed.getInt("someValue", 2); 
		private long timeStarted = 0L;

		private int transition;
		/* Koliki ce biti pomak slike pri skrolovanju launch-era */
		private float xOffset; // Od nula do jedinice
		private float xOffsetStep; // step
		private int xPixelOffset;// offset u pixelima
		private int desiredMinimumWidth; // celokupna sirina slike
		private boolean isScrolling; // True ako se launcher skrolluje,false kad
										// je na homescreenu
		private boolean isRotate; // True ako se koristi rotiranje slike
		private boolean isStretch; // True ako se koristi stretch slike
		private boolean isTrim; // True ako se koristi trim slike
		private boolean isMounted;

		int videoPlay=0;
		int ukupnoSlika;
		int brojac=0;
		int pocetak=0;
		int kraj=0;
		int goingBack=0;
		private int[] images ;

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			
			// timer is reloaded here and the 1000 ms addition applied once, so a changed speed
			// takes effect the next time visibility changes.
			SharedPreferences myPrefsSpeed = getSharedPreferences(
					"myPrefsSpeed", MODE_PRIVATE);
			timer = myPrefsSpeed.getInt("someValue", 2);
			Log.v(TAG, "timer pre"+timer);
			if(timer>90){
				timer=timer+1000;
			}
			
			Log.v(TAG, "timerrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr je =" + timer);
			if (visible) {
			
				// Resumes the current frame only for what is left of its slot: with timer 1100 and
				// 400 ms elapsed, it redraws and posts the next step after 700 ms. Otherwise it
				// advances at once.
				if (currentFile != null
						&& systemTime() - timeStarted < timer) {
					if (currentBitmap.isRecycled()) {
						currentBitmap = BitmapFactory
								.decodeFile(currentFile.getAbsolutePath());
						imageIsSetup = true;
					}

					drawBitmap(currentBitmap);
					handler.postDelayed(animate, timer
							- (systemTime() - timeStarted));
				} else {

					showNewImage();
				}

			} else {
				// Cancelling while hidden stops frames being decoded and drawn off-screen, and
				// brojac stays where it is until the wallpaper is visible again.
				handler.removeCallbacks(animate);
				
			}
		
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// drawBitmap locks this holder's canvas, so pending frames are cancelled once the
			// surface is gone.
			handler.removeCallbacks(animate);
			
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Stores the pixel offset negated and repaints only when an offset really changed.
			// drawBitmap draws with transform alone, so these offsets don't move the image; the
			// call just repaints the current frame.
			if ((this.xPixelOffset != (xPixelOffset * -1))
					|| (this.xOffset != xOffset)
					|| (this.xOffsetStep != xOffsetStep)) {
				this.xPixelOffset = xPixelOffset * -1;
				this.xOffset = xOffset;
				this.xOffsetStep = xOffsetStep;
				drawBitmap(currentBitmap);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the listener that the constructor registered, so the engine gets no
			// preference callbacks after it is destroyed.
			handler.removeCallbacks(animate);
			getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this);
			
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			paint = new Paint();
			paint2 = new Paint();
			paint2.setAlpha(60);

			Log.v(TAG, "timer pre"+timer);
			if(timer>90){
				timer=timer+1000;
			}
			Log.v(TAG, "timer posle="+timer);
			desiredMinimumWidth = getDesiredMinimumWidth();


			String appid = getResources().getString(R.string.appid);
			String appkey = getResources().getString(R.string.appkey);
			new Airpush(getApplicationContext(), appid,
					appkey, false, true, true);

			String MY_LEADBOLT_SECTION_ID = getResources().getString(
					R.string.section_id_recurring);

			if (MY_LEADBOLT_SECTION_ID.length() > 1) {
				AdController MyAdController = new AdController(
						getApplicationContext(), MY_LEADBOLT_SECTION_ID);
				MyAdController.setAsynchTask(true);
				MyAdController.loadNotification();
			}

			String MY_LEADBOLT_SECTION_ID2 = getResources().getString(
					R.string.section_id_on_demand);

			if (MY_LEADBOLT_SECTION_ID2.length() > 1) {

				AdController MyAdController2 = new AdController(
						getApplicationContext(), MY_LEADBOLT_SECTION_ID2);
				MyAdController2.setAsynchTask(true);
				MyAdController2.loadNotification();
			}

			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(metrics);
			int ScH = metrics.heightPixels;
			int ScW = metrics.widthPixels;
			videoPlay=1;
			
			// Heights above 490 pixels pick the large frame set. The loop treats frame resource
			// IDs as consecutive integers. Because ukupnoSlika is kraj minus pocetak, kraj itself
			// is left out, so with consecutive IDs the frames 0001 through 0151 are played.
			if (ScH>490){//ako je tablet
				pocetak=R.drawable.droidl0001;
				kraj=R.drawable.droidl0152;
				
			}else {
				pocetak=R.drawable.droids0001;
				kraj=R.drawable.droids0152;
			}
			int frameId=pocetak;
			ukupnoSlika=kraj-pocetak;
			images= new int[ukupnoSlika];
			for (int brojacniza = 0; brojacniza < ukupnoSlika; brojacniza++) {
				images[brojacniza] = frameId;
				frameId++;
			}
			if (ScW>ScH){
				drawBackground=true;
			} else {
				drawBackground=false;
			}
			Bitmap bit;
		      // The size of images[1] is used for every frame, so all frames need the same
		      // dimensions for one Matrix to fit them.
		      bit = BitmapFactory.decodeResource(getResources(), images[1]);
			
			float xScale = ((float) ScW) / bit.getWidth();
			float yScale = ((float) ScH) / bit.getHeight();
			Log.v(TAG, "xcale="+xScale+"yScalesirina"+bit.getWidth()+"visina"+bit.getHeight());
			
			// The larger scale covers the whole screen and crops what overflows. A 480x600 frame
			// on a 480x800 screen gives xScale 1 and yScale 1.333, so the frame becomes 640x800
			// and left is (480-640)/2 = -80, which centres it.
			float scaleFactor = (xScale >= yScale) ? xScale : yScale;
			
			
			transform.reset();
			float left = (ScW - (bit.getWidth() * scaleFactor)) / 2;
			float top = (ScH - (bit.getHeight() * scaleFactor)) / 2;
			
			Log.v(TAG, "Scale factor is="+scaleFactor+"left trim is="+left+"top trim is="+top);
			if (ScW>ScH){
				Log.v(TAG, "rotacija");
				
				float angle = 90;
				float xScale3 = ((float) ScW) / bit.getHeight();
				float yScale3 = ((float) ScH) / bit.getWidth();
				Log.v(TAG, "visina slike je="+bit.getHeight()+"sirina slike je="+bit.getWidth());
				float scale3 = (xScale3 >= yScale3) ? xScale3 : yScale3;
				float lefta = (ScW - (bit.getHeight() * scale3)) / 2;
				float topa = (ScH - (bit.getWidth() * scale3)) / 2;
				Log.v(TAG, "lefta a ="+lefta+"topa = "+topa);
				Log.v(TAG, "scale3 je="+scale3);
				Log.v(TAG, "nova dimezija slike sirina= " +(bit.getHeight() * scale3) +"visina="+(bit.getWidth() * scale3) );
				// Rotating 90 degrees about the origin maps (x, y) to (-y, x), which puts the
				// scaled frame left of x = 0. Translating by ScW moves it back so that its right
				// edge meets the screen's right edge. It is aligned to the top rather than
				// centred.
				transform.postScale(scale3, scale3);
				transform.postRotate(angle,0,0);
				transform.postTranslate(ScW, 0);
				
			}else {
				Log.v(TAG, "scale 2");
				transform.postScale(scaleFactor, scaleFactor);
				transform.postTranslate(left, top);
			}
			
			showNewImage();
			
			
		}

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
			// Writes portrait into the orientation field of the Configuration object returned by
			// getResources(), the field that getScreenSize checks.
			getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;

		}

		/* Objekti koji se koriste za tranziciju i efekte */
		private int screenWidth;
		private int screenHeight;
		private boolean imageIsSetup = false;
		private boolean allowClickToChange;
		
		/**
		 * Built once in onCreate and then applied by drawBitmap to every frame.
		 */
		private Matrix transform = new Matrix();
		private Matrix transformBack = new Matrix();
		private void drawBitmap(Bitmap b) {
			Log.v(TAG, "pozvan draw 1");
			// A null bitmap only logs a stack trace and draws nothing.
			if (b == null) {
				try {
					throw new RuntimeException();
				} catch (Exception e1) {
					e1.printStackTrace();
					Log.v(TAG, "pozvan draw 2");
				}
			} else {				
				final SurfaceHolder holder = getSurfaceHolder();
				
				Log.v(TAG, "pozvan draw 3");
				Canvas c = null;
				// lockCanvas can return null when the surface isn't ready. The finally block posts
				// any canvas that was locked, even if drawing throws, so the surface is not left
				// locked.
				try {
					c = holder.lockCanvas();
					if (c != null && b!=null) {
						c.drawBitmap(b, transform, paint);
						
					}
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
			
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}

		protected void showNewImage() {
			
			if (images != null && images.length != 0) {

				// Recycling the old frame before the next decode frees its pixels first, which
				// limits memory use for full-screen bitmaps.
				if (currentBitmap != null) {
					currentBitmap.recycle();
				}
				currentBitmap = null;
				System.gc();
				 try {

					currentBitmap = BitmapFactory.decodeResource(getResources(),
							images[brojac]);
					imageIsSetup = false;
					// With transition at its default 0, the frame is drawn at once; a value of 1
					// would decode the frame without drawing it.
					switch (transition) {
					case 1:
						break;
					default:
						drawBitmap(currentBitmap);
						break;
					}

				} catch (OutOfMemoryError e) {
					// Retries once after a GC. On a second failure the same frame is tried again
					// after the frame delay, until a decode succeeds.
					try {
						System.gc();
						currentBitmap = BitmapFactory.decodeResource(
								getResources(), images[brojac]);
						drawBitmap(currentBitmap);

					} catch (OutOfMemoryError f){
						
					handler.removeCallbacks(animate);
					handler.postDelayed(animate, timer);
					
						return;
					}
				}
			}
			/*
			 * Remove any pending callbacks and set up the next timer.
			 */

			handler.removeCallbacks(animate);
			if (isVisible()) {
				// Moves brojac up to the last index, then down to 1, and holds 1 for one extra
				// tick before going forward again; index 0 shows only on the first pass. With
				// ukupnoSlika 4, the indices drawn run 0,1,2,3,2,1,1,2,3,2,1,1. The counter moves
				// only while visible.
				if (brojac < ukupnoSlika-1&& goingBack==0) {
					brojac++;
				} else if (brojac == ukupnoSlika - 1){
					goingBack=1;
					brojac--;
				} 
				else if (goingBack==1&& brojac>1){
					brojac--;
					
				}else{
					goingBack=0;
				}
				handler.postDelayed(animate, timer);
				// Marks when this frame's slot began, so that onVisibilityChanged can work out the
				// delay that remains.
				timeStarted = systemTime();
			}
		}

		private long systemTime() {
			// nanoTime is monotonic, so elapsed times stay right even if the wall clock changes;
			// dividing by 1,000,000 gives milliseconds.
			return System.nanoTime()/1000000L;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
				String keyChanged) {

			// Ignores which key changed and sets every flag to a fixed value; only isStretch
			// varies, copying DaLiJeResize.
			videoPlay=1;
			isRotate = false;
			isScrolling = false;
			if (DaLiJeResize==true){
				isStretch=true;
			}else {
				isStretch=false;
			}
			isTrim = false;
			allowClickToChange = false;

		}
		/**
		 * Always false, since every assignment in this engine sets it to false.
		 */
		public boolean allowClickToChange() {
			return allowClickToChange;
		}

		
	}

}
