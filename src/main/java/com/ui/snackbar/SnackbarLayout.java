package com.ui.snackbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ui.snackbar.enums.LineMode;
import com.ui.snackbar.layouts.MaxSizeLinearLayout;
import com.ui.snackbar.listeners.ActionClickListener;
import com.ui.snackbar.listeners.SwipeCallbacks;
import com.ui.snackbar.listeners.SwipeDismissTouchListener;

/**
 * A bar over the activity's content with a text and an optional action. It slides in, hides after
 * its duration (never for LENGTH_INDEFINITE), after its action runs, or when swiped away, and is
 * then removed from its parent. Its views are built in code.
 */
public class SnackbarLayout extends MaxSizeLinearLayout implements Runnable, View.OnClickListener, SwipeCallbacks {

	final Activity activity;
	final TextView textView;
	TextView actionView;
	ActionClickListener actionClickListener;
	/**
	 * Defaults until show sets them; position picks the slide direction and whether a top margin
	 * applies.
	 */
	SnackbarPosition position = SnackbarPosition.BOTTOM;
	SnackbarDuration duration = SnackbarDuration.LENGTH_LONG;
	/**
	 * Refreshes the margins; OverlayView posts it when the system bars are shown or hidden.
	 */
	Runnable layoutRunnable;
	private final LineMode lineMode;
	/**
	 * Keeps the listener to one run even when the action is tapped again while the bar slides out.
	 */
	private boolean actionClicked;
	/**
	 * Set by dismiss or finishDismiss and never cleared, so a hiding bar gets no new timer or
	 * margin refresh.
	 */
	private boolean dismissing;
	/**
	 * Display time still owed. For example, with 3000 ms left and a finger down 1200 ms after the
	 * timer started, 1800 ms remain for when it lifts.
	 */
	private long timeLeftMs;
	private long timerStartMs;

	public SnackbarLayout(Activity activity, CharSequence text, LineMode lineMode) {
		super(activity);
		this.activity = activity;
		this.lineMode = lineMode;
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFF323232);
		// dp rounds to the nearest pixel, so these values depend on the screen density.
		setPadding(dp(24), dp(14), dp(24), dp(14));
		// Phones use the full width; on wide screens the bar stays at most 568dp wide.
		setMaxWidth(dp(568));
		setClickable(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setElevation(dp(6));
		}
		// OverlayView posts layoutRunnable when the system bars change, which keeps the top margin
		// current.
		addView(new OverlayView(activity));
		textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setMaxLines(lineMode.lineCount);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// Width 0 with weight 1 gives the text only the room the action leaves, so a long text is
		// ellipsized instead of pushing the action out.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
		params.gravity = lineMode.anchorGravity;
		addView(textView, params);
		// The bar handles its own swipes; the listener reports back through onSwipeStateChanged
		// and onDismissed.
		setOnTouchListener(new SwipeDismissTouchListener(this, this));
		layoutRunnable = new LayoutRunnable(this);
	}

	/**
	 * Shows text, with an action when actionLabel is not null, at the bottom of the activity. May be
	 * called from any thread: the bar is built and shown on the UI thread, replacing a shown one.
	 */
	public static void show(Activity activity, CharSequence text, CharSequence actionLabel, ActionClickListener listener, SnackbarDuration duration) {
		activity.runOnUiThread(new ShowRunnable(activity, text, actionLabel, listener, duration));
	}

	public final SnackbarLayout setAction(CharSequence label, ActionClickListener listener) {
		actionClickListener = listener;
		actionView = new TextView(activity);
		actionView.setText(label);
		actionView.setAllCaps(true);
		actionView.setTypeface(Typeface.DEFAULT_BOLD);
		actionView.setTextColor(0xFF3FA9F5);
		actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		actionView.setPadding(dp(24), 0, 0, 0);
		actionView.setOnClickListener(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = lineMode.gravity;
		addView(actionView, params);
		return this;
	}

	/**
	 * Must run on the UI thread. Any other SnackbarLayout in the content view is dismissed first.
	 */
	public final void show(SnackbarPosition position, SnackbarDuration duration) {
		this.position = position;
		this.duration = duration;
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// dismiss only starts an animation and removes nothing here, so counting up through the
		// children stays valid. A bar that is already hiding ignores the call.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SnackbarLayout) {
				((SnackbarLayout) root.getChildAt(i)).dismiss();
			}
		}
		// Full width, but capped by setMaxWidth; the gravity puts the bar at the top or bottom and
		// centres it once it is capped.
		root.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, position.gravity | Gravity.CENTER_HORIZONTAL));
		bringToFront();
		// Needs the layout params that addView just set; it would return early before that.
		refreshLayout();
		startAnimation(slide(true));
		// The timer starts with the slide-in, so the 250 ms animation counts toward the duration.
		timeLeftMs = duration.durationMs;
		startTimer();
	}

	/**
	 * Slides the bar out; HideAnimationListener then removes it.
	 */
	public final void dismiss() {
		// The timer, a tap on the action and show on a newer bar can all call this; without the
		// guard a second animation and listener would start.
		if (dismissing) {
			return;
		}
		dismissing = true;
		// Cancels the pending timeout.
		removeCallbacks(this);
		Animation animation = slide(false);
		animation.setAnimationListener(new HideAnimationListener(this));
		startAnimation(animation);
	}

	final void finishDismiss() {
		// A swipe reaches this directly, without dismiss, so the flag and the timer are handled
		// here as well.
		dismissing = true;
		removeCallbacks(this);
		// Stops a slide that is still running before the view is detached.
		clearAnimation();
		ViewGroup parent = (ViewGroup) getParent();
		// A second call finds no parent and does nothing.
		if (parent != null) {
			parent.removeView(this);
		}
	}

	/**
	 * Keeps a bar shown at the top clear of a translucent status bar while the status bar is shown.
	 */
	final void refreshLayout() {
		// Before the bar is attached its params are not margin params; a hiding bar keeps its
		// margins.
		if (dismissing || !(getLayoutParams() instanceof MarginLayoutParams)) {
			return;
		}
		MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
		// The content reaches under the status bar only when the window is translucent and the
		// status bar is not hidden by the fullscreen flag.
		boolean underStatusBar = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
				&& (getWindowSystemUiVisibility() & SYSTEM_UI_FLAG_FULLSCREEN) == 0;
		// getIdentifier returns 0 when the dimension is not found; the margin is then 0.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Bottom bars always get a top margin of 0.
		params.topMargin = (position == SnackbarPosition.TOP && underStatusBar && id > 0) ? getResources().getDimensionPixelSize(id) : 0;
		// Setting the params again is what makes the changed margin take effect in the next
		// layout.
		setLayoutParams(params);
	}

	/**
	 * The duration timer: time is up.
	 */
	@Override
	public final void run() {
		// Posted by startTimer and removed by dismiss, finishDismiss and the start of a swipe.
		dismiss();
	}

	/**
	 * The action runs its listener once, then the bar hides.
	 */
	@Override
	public final void onClick(View v) {
		if (actionClicked) {
			return;
		}
		actionClicked = true;
		if (actionClickListener != null) {
			actionClickListener.onActionClicked();
		}
		// The listener runs while the bar is still shown; the bar only starts hiding afterwards.
		dismiss();
	}

	@Override
	public final void onDismissed(View view) {
		finishDismiss();
	}

	/**
	 * The timer stops while a finger is down and goes on with the time left when it is lifted.
	 */
	@Override
	public final void onSwipeStateChanged(boolean swiping) {
		if (swiping) {
			removeCallbacks(this);
			// Subtracts the time shown since the timer last started, so lifting the finger resumes
			// with what is left.
			timeLeftMs -= SystemClock.uptimeMillis() - timerStartMs;
		} else if (!dismissing) {
			startTimer();
		}
	}

	private void startTimer() {
		timerStartMs = SystemClock.uptimeMillis();
		// LENGTH_INDEFINITE posts nothing, so only the action or a swipe hides the bar.
		if (duration != SnackbarDuration.LENGTH_INDEFINITE) {
			// Clamped at 0, so a timer that is already overdue fires at once instead of getting a
			// negative delay.
			postDelayed(this, Math.max(timeLeftMs, 0L));
		}
	}

	private Animation slide(boolean in) {
		// Offsets are in the bar's own heights: a top bar hides one height above its place, a
		// bottom bar one height below.
		float hidden = position == SnackbarPosition.TOP ? -1.0F : 1.0F;
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, in ? hidden : 0.0F, Animation.RELATIVE_TO_SELF, in ? 0.0F : hidden);
		animation.setDuration(250L);
		return animation;
	}

	private int dp(int value) {
		// Adding 0.5 rounds. For example, at density 2.625, 14dp is 36.75 + 0.5 = 37.25, which
		// gives 37 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
	}
}
