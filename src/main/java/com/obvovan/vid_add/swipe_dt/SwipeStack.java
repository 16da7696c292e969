package com.obvovan.vid_add.swipe_dt;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.obvovan.vid_add.swipe_dt.util.ClickHandle1;

/**
 * A stack of cards over an Adapter: the card of getCurrentPosition() lies on top, the next ones
 * beneath it. The top card is dragged sideways by touch; let go beyond a third of the width it
 * leaves the stack to that side, else it springs back. The listener hears each swipe with the
 * swiped card's adapter position (getCurrentPosition() still returns it during the call), and
 * onStackEmpty once the last card is gone. A tap on the top card goes to the ClickHandle1.
 */
public class SwipeStack extends ViewGroup {
    private static final int STACK_SIZE = 3;
    private static final float ROTATION = 15f;

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    private Adapter adapter;
    private SwipeStackListener listener;
    private Activity activity;
    private ClickHandle1 clickHandle;
    private int currentPosition = 0;
    // cards still animating out: always the top children
    private int leaving = 0;
    private float downX, downY;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillStack();
        }
    };

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the shown cards. The position is kept, so an adapter set next over the same, grown
     * list goes on from the card the user had reached.
     */
    public void resetStack(Activity activity, ClickHandle1 clickHandle) {
        this.activity = activity;
        this.clickHandle = clickHandle;
        leaving = 0;
        removeAllViews();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        removeViews(0, getChildCount() - leaving);
        fillStack();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private View getTopView() {
        int active = getChildCount() - leaving;
        return active > 0 ? getChildAt(active - 1) : null;
    }

    private void fillStack() {
        if (adapter == null) {
            return;
        }
        int active = getChildCount() - leaving;
        while (active < STACK_SIZE && currentPosition + active < adapter.getCount()) {
            addView(adapter.getView(currentPosition + active, null, this), 0);
            active++;
        }
    }

    private void swipeOut(int dir) {
        final View top = getTopView();
        if (top == null) {
            return;
        }
        if (listener != null) {
            if (dir < 0) {
                listener.onViewSwipedToLeft(currentPosition);
            } else {
                listener.onViewSwipedToRight(currentPosition);
            }
        }
        currentPosition++;
        if (top.getParent() != this) {
            return;
        }
        leaving++;
        fillStack();
        int width = activity != null ? activity.getWindow().getDecorView().getWidth() : getWidth();
        top.animate().translationX(dir * 1.5f * Math.max(width, getWidth())).rotation(dir * ROTATION)
                .setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (top.getParent() == SwipeStack.this) {
                            leaving--;
                            removeView(top);
                        }
                    }
                });
        if (getChildCount() == leaving && listener != null) {
            listener.onStackEmpty();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int cw = MeasureSpec.makeMeasureSpec(Math.max(0, w - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(Math.max(0, h - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cw, ch);
        }
    }

    /**
     * Every card fills the padded area; each card lower in the stack is a little smaller and
     * lower, so its edge shows under the one above.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int active = getChildCount() - leaving;
        float step = getResources().getDisplayMetrics().density * 8;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            if (i < active) {
                int depth = active - 1 - i;
                child.setScaleX(1 - depth * 0.05f);
                child.setScaleY(1 - depth * 0.05f);
                child.setTranslationY(depth * step);
            }
        }
    }

    /**
     * Takes the gesture from the card's own views once it moves sideways; a tap without a move
     * goes on to the card and to the ClickHandle1.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getTopView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - downX);
                return dx > touchSlop && dx > Math.abs(ev.getRawY() - downY);
            case MotionEvent.ACTION_UP:
                if (clickHandle != null) {
                    clickHandle.ItemClick(currentPosition);
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopView();
        if (top == null) {
            return false;
        }
        float dx = ev.getRawX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                top.setTranslationX(dx);
                top.setRotation(ROTATION * dx / Math.max(1, getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
                if (dx < -getWidth() / 3f) {
                    swipeOut(-1);
                } else if (dx > getWidth() / 3f) {
                    swipeOut(1);
                } else {
                    if (Math.abs(dx) <= touchSlop && clickHandle != null) {
                        clickHandle.ItemClick(currentPosition);
                    }
                    top.animate().translationX(0).rotation(0).setDuration(200);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                top.animate().translationX(0).rotation(0).setDuration(200);
                return true;
            default:
                return true;
        }
    }
}
