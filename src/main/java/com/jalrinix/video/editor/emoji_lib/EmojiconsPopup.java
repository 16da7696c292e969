/*
 * A PopupWindow holding the emoji grid and a backspace key, anchored to the bottom of rootView's
 * window. Callers wire listeners through the setters: emoji taps go straight to the grid's
 * listener field, and backspace taps go to this class's own listener. Keyboard state is known only
 * after setSizeForSoftKeyboard has run, because its layout listener is the one place that updates
 * isOpened, the popup height and pendingOpen. showAtBottomPending relies on that listener to show
 * a popup that was queued while the keyboard was closed.
 */
package com.jalrinix.video.editor.emoji_lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.jalrinix.video.editor.R;

/**
 * An emoji grid with a backspace button, shown at the bottom of the window in the soft keyboard's
 * place. setSizeForSoftKeyboard watches the window's visible height to learn when the keyboard
 * opens or closes and how tall it is; until then the popup takes emoji_popup_height.
 */
public class EmojiconsPopup extends PopupWindow {
    private final View rootView;
    private final EmojiconGridView grid;
    /**
     * Written only by the layout listener, so it stays false if setSizeForSoftKeyboard is never
     * called.
     */
    private boolean isOpened = false;
    /**
     * Set by showAtBottomPending while the keyboard is closed and cleared only after the next open
     * is seen; nothing here cancels it.
     */
    private boolean pendingOpen = false;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_popup, null);
        grid = view.findViewById(R.id.emoji_grid);
        view.findViewById(R.id.emoji_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null)
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The fallback height, used until the layout listener measures a real keyboard height.
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.emoji_popup_height));
    }

    /**
     * The keyboard counts as open while it hides more than a quarter of the window's height. A
     * popup queued by showAtBottomPending shows as soon as it opens.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                // Worked example: root height 1280 and visible bottom 780 give 500, which is above
                // 1280 / 4 = 320, so the keyboard counts as open and the popup becomes 500 px
                // tall. A visible bottom of 1230 gives only 50, so a bar of that size counts as
                // closed.
                int keyBoardHeight = screenHeight - visible.bottom;
                if (keyBoardHeight > screenHeight / 4) {
                    setHeight(keyBoardHeight);
                    // onKeyboardOpen fires only on the change from closed to open; later layouts
                    // with the keyboard still up just update the height.
                    if (!isOpened && onSoftKeyboardOpenCloseListener != null)
                        onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                    isOpened = true;
                    if (pendingOpen) {
                        // Shown after setHeight above, so a queued popup takes the keyboard's
                        // measured height.
                        showAtBottom();
                        pendingOpen = false;
                    }
                } else {
                    // onKeyboardClose likewise fires only on the change from open to closed.
                    if (isOpened && onSoftKeyboardOpenCloseListener != null)
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    isOpened = false;
                }
            }
        });
    }

    public boolean isKeyBoardOpen() {
        return isOpened;
    }

    public void showAtBottom() {
        // Offsets of 0 with Gravity.BOTTOM put the popup flush with the bottom edge of the window
        // that owns rootView.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void showAtBottomPending() {
        // Shows at once when the keyboard is already open; otherwise it waits for the layout
        // listener to see the keyboard open.
        if (isKeyBoardOpen())
            showAtBottom();
        else
            pendingOpen = true;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        // Writes the grid's package-visible field directly; the grid checks it for null on each
        // tap.
        grid.listener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }
}
