/*
 * Shows a popup drawing board over the keyboard, collects handwriting strokes on it, and runs
 * recognition off the UI thread. Touches on the stroke view drive the gesture callbacks. These
 * callbacks add raw screen points and stroke breaks to HandwriteManager and cancel any pending
 * recognition. When a gesture ends, an end-stroke message fires after the pen-up delay, clears the
 * trail and asks the background HandlerThread to recognize. Its callback posts the result to
 * uiHandler, which restores the popup size, dismisses the popup or hides panels, and fills the
 * candidate view. getInstance hands out one shared object, and the static recognition thread lives
 * until release quits it.
 */
package com.ralberen.keyboard.handwriting;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.CandidateView;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.HandwriteMiYuAct;
import com.ralberen.keyboard.handwriting.view.StrokeMiYuView;
import com.ralberen.keyboard.theme.ThemeManager;
import com.ralberen.keyboard.util.DrawableUtils;
import com.ralberen.keyboard.util.SettingsStore;
import com.ralberen.keyboard.util.log.LatinIMEShadowImpl;
import com.cyralin.llibrary.utils.Llibrary;

import java.util.List;

/**
 * 手写浮层：手势识别、轨迹渲染、浮层生命周期管理。
 */
public class HandwriteOverlay implements GestureOverlayView.OnGestureListener {

	public static boolean sActive = false;

	private View boardView;
	private StrokeMiYuView strokeView;
	private PopupWindow popupWindow;
	private static final boolean ENABLE_GESTURE_CHECK = true;
	private CandidateView candidateView;

	/**
	 * True while the full-screen popup is expanded to window height for the current stroke;
	 * handleResult uses it to restore the saved height once.
	 */
	private boolean strokeMoved;
	private int downX, downY;
	/**
	 * Popup height saved before a full-screen expansion so updatePopupSize(false) can put it back;
	 * it stays 0 until the first expansion.
	 */
	private int savedHeight;
	/**
	 * Only onGestureCancelled calls it, and it is replaced on each show or showFullScreen call.
	 */
	private CancelListener recognizer;
	private MiYuIMEService imeService;

	/**
	 * 异步识别线程，避免阻塞 UI 线程
	 */
	private static HandlerThread recognitionThread;
	/**
	 * Static and created together with the thread in initThread, so all instances share it; it is
	 * null before the first show and after release, which is why each use checks it first.
	 */
	private static Handler recognitionHandler;

	/**
	 * 浮层相关消息
	 */
	private static final int MSG_END_STROKE = 0, MSG_RECOGNIZE_RESULT = 1,
			MSG_RECOGNIZE_START = 2;

	private static HandwriteOverlay instance = null;

	/**
	 * Bound to the Looper of the thread that constructs the overlay; receives recognition results
	 * and the delayed end-of-stroke signal.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RECOGNIZE_RESULT:
					// The background thread puts the error code in arg1 and the candidate list in
					// obj; after a thrown error, arg1 is 0 and obj is null.
					int errorCode = msg.arg1;
					@SuppressWarnings("unchecked")
					List<CharSequence> candidates = (List<CharSequence>) msg.obj;
					handleResult(errorCode, candidates);
					break;
				case MSG_END_STROKE:
					clearStrokes();
					if (recognitionHandler != null) {
						// Removing any queued start first means repeated end-stroke messages
						// collapse into a single recognition request.
						recognitionHandler.removeMessages(MSG_RECOGNIZE_START);
						recognitionHandler.sendEmptyMessage(MSG_RECOGNIZE_START);
					}
					break;
			}
		}
	};

	/**
	 * 处理识别结果
	 */
	private void handleResult(int errorCode, List<CharSequence> candidates) {
		// Runs on the UI thread for each result: the expanded height is restored first, then
		// stroke points are cleared so the next character starts from an empty list.
		try {
			if (strokeMoved) {
				updatePopupSize(false); // restore the saved popup height
				strokeMoved = false;
			}
			HandwriteManager.getInstance().clearStrokePoints();
			// On the normal board the popup closes after each result; in full-screen mode it stays
			// open, and only other panels and pending messages are cleared.
			if (!HandwriteManager.getInstance().isFullScreenMode()) {
				dismiss();
			} else {
				try {
					imeService.hideAllPanels();
					uiHandler.removeMessages(MSG_END_STROKE);
					if (recognitionHandler != null) {
						uiHandler.removeMessages(MSG_RECOGNIZE_RESULT);
						recognitionHandler.removeMessages(MSG_RECOGNIZE_START);
					}
				} catch (Exception e) {
				}
			}
			if (!AuthManager.getInstance().isAuthorized()) {
				// Codes 1 to 4 map to toasts; any other code, including the 0 sent after a thrown
				// error, shows none.
				switch (errorCode) {
					case 1:
						AppContext.showToast(R.string.handwriting_init_error);
						break;
					case 2:
						AppContext.showToast(R.string.handwriting_auth_error);
						break;
					case 3:
					case 4:
						AppContext
								.showToast(R.string.handwriting_recognition_auth_expired);
						break;
				}
				candidateView = getCandidateView();
				// The first candidate becomes the shown sequence and the whole list fills the
				// candidate bar; a null or empty list leaves the bar untouched.
				if (candidates != null && candidates.size() > 0) {
					imeService.setCandidateState(1);
					getCandidateView().showSequence(candidates.get(0));
					getCandidateView()
							.showCandidates(candidates, false, false, false);
					if (HandwriteManager.isHinPinyinSupported()) {
						getCandidateView().postUpdateCandidates();
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// The keyboard region disabled in show is re-enabled here even after a swallowed
			// exception, so a failure inside this method cannot leave it blocked.
			imeService.findTopContainer().setWholeRegionDisable(false);
		}
	}

	public HandwriteOverlay() {
		initViews();
	}

	/**
	 * Each part is created only when its reference is null, so a later call rebuilds only what was
	 * dropped.
	 */
	private void initViews() {
		if (boardView == null) {
			LayoutInflater inflate = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			boardView = inflate.inflate(R.layout.hand_writing_board_bg, null);
		}
		if (strokeView == null) {
			strokeView = (StrokeMiYuView) boardView
					.findViewById(R.id.gesture_stroke);
			strokeView.setVisibility(View.VISIBLE);
			// The width setting is in dp and is converted to pixels here. The fade offset is the
			// pen-up time, the same delay that schedules recognition.
			strokeView.setGestureStrokeWidth((int) DrawableUtils.scaleDp(AppContext.context,
					(float) getStrokeWidth()));
			strokeView.setFadeOffset(getFadeDelay());
			strokeView.setGestureColor(getGestureColor());
			strokeView.setGestureListener(this);
			if (HandwriteManager.getInstance().getEngineMode() == 2) {
				strokeView.setOverFade(true);
			} else {
				strokeView.setOverFade(false);
			}
			strokeView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// The down position is kept to measure later movement, and the style is
					// refreshed here so changed settings apply from the next stroke.
					if (action == MotionEvent.ACTION_DOWN) {
						// action down
						downX = (int) event.getX();
						downY = (int) event.getY();
						refreshStrokeStyle();
					} else if (action == MotionEvent.ACTION_MOVE) {
						// action move
						if (HandwriteManager.getInstance().isFullScreenMode()
								&& !strokeMoved) {
							int x = (int) event.getX();
							int y = (int) event.getY();
							// Example: a down at (100, 200) and a move to (110, 216) give dy 16 >
							// 15, so the full-screen popup grows to window height once per stroke.
							if (Math.abs(x - downX) > 15
									|| Math.abs(y - downY) > 15) {
								updatePopupSize(true); // full height during trail
								strokeMoved = true;
							}
						}
					} else if (action == MotionEvent.ACTION_UP) {
						// action up
						if (!strokeView.hasStrokes()) {
							int x = (int) event.getX();
							int y = (int) event.getY();
							// A touch that draws nothing and ends within 10 px of its start is a
							// tap that closes the board. Example: down at (100, 200), up at (105,
							// 205).
							if (Math.abs(x - downX) < 10
									&& Math.abs(y - downY) < 10) {
								HandwriteManager.getInstance()
										.clearStrokePoints();
								dismiss();
								if (imeService != null) {
									imeService.findTopContainer().setWholeRegionDisable(false);
								}
							}
						}
					}
					if (strokeView != null) {
						// Every event still reaches the stroke view, and returning true keeps the
						// rest of the touch sequence coming to this listener.
						strokeView.onTouchEvent(event);
					}
					return true;
				}
			});
		}
		if (popupWindow == null) {
			popupWindow = new PopupWindow(boardView);
		}
	}

	/**
	 * Created on the first call; destroy does not reset it, so later calls return the same object.
	 */
	public static HandwriteOverlay getInstance() {
		if (instance == null) {
			instance = new HandwriteOverlay();
		}
		return instance;
	}

	public boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}

	public void dismiss() {
		clearStrokes();
		strokeMoved = false;
		// Queued end-stroke, start and result messages are dropped so no stroke or result is
		// processed after closing.
		uiHandler.removeMessages(MSG_END_STROKE);
		if (recognitionHandler != null) {
			uiHandler.removeMessages(MSG_RECOGNIZE_RESULT);
			recognitionHandler.removeMessages(MSG_RECOGNIZE_START);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearStrokes() {
		if (strokeView != null) strokeView.clearStrokes();
	}

	public void resetGesture() {
		strokeMoved = false;
		hideStroke();
	}

	public void hideStroke() {
		if (strokeView != null) strokeView.fadeOut();
	}

	/**
	 * The listener is detached before the view is dropped, then pending work is cancelled and the
	 * shared thread is stopped through release.
	 */
	public void destroy() {
		if (strokeView != null) {
			strokeView.clearGestureListener();
			strokeView = null;
		}
		boardView = null;
		dismiss();
		release();
	}

	public static void release() {
		if (instance != null) {
			// Dismissal is posted to the handler from Llibrary.getHandler() instead of running
			// directly, while the recognition thread is quit at once.
			Llibrary.getHandler().post(new Runnable() {
				@Override
				public void run() {
					instance.dismiss();
				}
			});
		}
		if (recognitionThread != null) {
			recognitionThread.quit();
			recognitionThread = null;
			recognitionHandler = null;
		}
	}

	/**
	 * Built once and reused by every later show until release. The handler captures this instance,
	 * so results go to the uiHandler of the overlay that created it.
	 */
	private void initThread() {
		if (recognitionThread == null) {
			recognitionThread = new HandlerThread("HandwritingAsyncRecognition");
			recognitionThread.start();
			recognitionHandler = new Handler(recognitionThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == MSG_RECOGNIZE_START) {
						try {
							// Recognition runs here on the background thread; the callback only
							// forwards errorCode (as both arg1 and arg2) and the candidates to the
							// UI thread.
							HandwriteManager.getInstance().setCandidateMode(1);
							HandwriteManager.getInstance().recognizeStrokes(
									new Handwriting.RecognizeCallback() {
										@Override
										public void onResult(final int errorCode, final List<CharSequence> candidates) {
											uiHandler.sendMessage(uiHandler.obtainMessage(MSG_RECOGNIZE_RESULT, errorCode, errorCode, candidates));
										}
									});
						} catch (Throwable e) {
							// Any throwable still sends a result message, with code 0 and no
							// candidates, so handleResult runs and re-enables the keyboard region.
							uiHandler.sendMessage(uiHandler.obtainMessage(MSG_RECOGNIZE_RESULT));
						}
					}
				}
			};
		}
	}

	public void show(View anchor, int height, MiYuIMEService service,
					 CancelListener cancelListener) {
		try {
			if (boardView == null) {
				initViews();
			}
			initThread();
			recognizer = cancelListener;
			imeService = service;
			// The keyboard's own touch region stays disabled while the board is up; handleResult
			// and the tap dismissal re-enable it.
			imeService.findTopContainer().setWholeRegionDisable(true);
			popupWindow.setWidth(imeService.getAvailableWidth());
			popupWindow.setHeight(height);
			int[] xy = new int[2];
			anchor.getLocationInWindow(xy);
			(boardView)
					.setBackgroundColor(imeService.getResources().getColor(
							R.color.transparent));
			// Gravity 0 with the anchor's window coordinates puts the board's top-left corner on
			// the anchor.
			popupWindow.showAtLocation(anchor, 0, xy[0], xy[1]);
		} catch (Exception e) {
			// Any failure while showing tears the overlay down through destroy.
			destroy();
		}
	}

	int[] location = new int[2];

	public void showFullScreen(View anchor, MiYuIMEService service,
							   CancelListener cancelListener) {
		try {
			// A second call while the board is visible is ignored.
			if (isShowing()) {
				return;
			}
			if (boardView == null) {
				initViews();
			}
			initThread();
			recognizer = cancelListener;
			imeService = service;
			anchor.getLocationInWindow(location);
			// The height is the anchor's top in the window, so the board spans the full screen
			// width from the window top down to the anchor.
			int height = location[1];
			int width = DrawableUtils.getScreenSize(imeService)[0];
			popupWindow.setWidth(width);
			popupWindow.setHeight(height);
			(boardView)
					.setBackgroundColor(imeService.getResources().getColor(
							R.color.handwriting_full_bg));
			popupWindow.showAtLocation(anchor, 0, 0, 0);
			// A click on the stroke view closes the full-screen board.
			strokeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					instance.dismiss();
				}
			});
		} catch (Exception e) {
			destroy();
		}
	}

	/**
	 * true saves the current height and grows the popup to the IME window height; false returns it
	 * to the saved height. Example: a 600 px board grows during the trail and goes back to 600
	 * after the result. The width is the screen width both ways.
	 */
	private void updatePopupSize(boolean fullScreen) {
		try {
			if (fullScreen) {
				savedHeight = popupWindow.getHeight();
				int width = DrawableUtils.getScreenSize(imeService)[0];
				int height = imeService.getWindowHeight();
				popupWindow.update(width, height);
			} else {
				int width = DrawableUtils.getScreenSize(imeService)[0];
				popupWindow.update(width, savedHeight);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the view references without touching the singleton.
	 */
	public void clearReferences() {
		// Unlike destroy, nothing is dismissed or cancelled, and the next show rebuilds all three
		// through initViews.
		boardView = null;
		popupWindow = null;
		strokeView = null;
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		// Each new point cancels pending end-stroke and recognition work, so recognition waits
		// until the pen has stayed up for the whole fade delay.
		uiHandler.removeMessages(MSG_END_STROKE);
		if (recognitionHandler != null) {
			uiHandler.removeMessages(MSG_RECOGNIZE_RESULT);
			recognitionHandler.removeMessages(MSG_RECOGNIZE_START);
		}
		// Raw screen coordinates are stored, not view-relative ones.
		HandwriteManager.getInstance().addStrokePoint(
				(int) event.getRawX(), (int) event.getRawY());
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		uiHandler.removeMessages(MSG_END_STROKE);
		if (recognitionHandler != null) {
			uiHandler.removeMessages(MSG_RECOGNIZE_RESULT);
			recognitionHandler.removeMessages(MSG_RECOGNIZE_START);
		}
		HandwriteManager.getInstance().addStrokePoint(
				(int) event.getRawX(), (int) event.getRawY());
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		// The break ends one stroke in the point list. Recognition is then scheduled after the
		// pen-up delay, and a new stroke within that delay cancels it.
		HandwriteManager.getInstance().addStrokeBreak();
		uiHandler.removeMessages(MSG_END_STROKE);
		if (recognitionHandler != null) {
			uiHandler.removeMessages(MSG_RECOGNIZE_RESULT);
			recognitionHandler.removeMessages(MSG_RECOGNIZE_START);
		}
		uiHandler.sendEmptyMessageDelayed(MSG_END_STROKE, getFadeDelay());
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		if (recognizer != null) {
			recognizer.onCancelled();
		}
	}

	public boolean dispatchTouch(MotionEvent ev) {
		if (ev == null) {
			return false;
		}
		int action = ev.getAction();

		// Action 0 is ACTION_DOWN, so the logger is flushed at the start of each touch before the
		// event is forwarded.
		if (imeService != null && action == 0) {
			LatinIMEShadowImpl lg = imeService.getLogger();
			if (lg != null) {
				lg.flush();
			}
		}
		// Returns false once the stroke view has been destroyed.
		return (strokeView != null ? strokeView
				.dispatchTouchEvent(ev) : false);
	}

	public interface CancelListener {
		public void onCancelled();
	}

	private CandidateView getCandidateView() {
		return imeService.getCandidateView();
	}

	private int getStrokeWidth() {
		return SettingsStore.getGeekPaintThickness();
	}

	private long getFadeDelay() {
		return (long) SettingsStore.getGeekHandwritePenUpTime();
	}

	private int getGestureColor() {
		// Custom themes use the deep color and other themes the light one; each falls back to the
		// theme's custom color when its default option is set.
		if (ThemeManager.themeCustomFlag) {
			if (SettingsStore.isGeekHandwriteDeepDefault()) {
				return DrawableUtils.resolveColor(ThemeManager.customColor);
			}
			return HandwriteMiYuAct.getDeepColor();
		} else {
			if (SettingsStore.isGeekHandwriteLightDefault()) {
				return DrawableUtils.resolveColor(ThemeManager.customColor);
			}
			return HandwriteMiYuAct.getLightColor();
		}
	}

	public void refreshStrokeStyle() {
		// The refresh flag is consumed here, so settings are reapplied once per change, not on
		// every touch; the brush pen is set only on this path.
		if (HandwriteMiYuAct.isNeedRefresh()) {
			HandwriteMiYuAct.clearNeedRefresh();
			if (strokeView != null) {
				strokeView.setGestureStrokeWidth(
						(int) DrawableUtils.scaleDp(AppContext.context, (float) getStrokeWidth()));
				strokeView.setFadeOffset(getFadeDelay());
				strokeView.setGestureColor(getGestureColor());
				strokeView.setBrushPen(
						HandwriteManager.getPenType() == 1);
				strokeView.setOverFade(
						HandwriteManager.getInstance().getEngineMode() == 2);
			}
		}
	}

	public void updateGestureColor() {
		if (strokeView != null) {
			strokeView.setGestureColor(getGestureColor());
		}
	}

	public void setOverFade(boolean overFade) {
		if (strokeView != null) {
			strokeView.setOverFade(overFade);
		}
	}
}
