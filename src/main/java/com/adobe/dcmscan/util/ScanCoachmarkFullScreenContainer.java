/*
 * Draws a full-screen coachmark: a tinted backdrop with a speech bubble whose caret points at a
 * given spot, and a message box rotated to match the screen rotation. The constructor inflates the
 * bubble view and the message views and reads the bubble's paddings. onLayout then places the
 * bubble by hand against the caret. For UP or DOWN it clamps the caret, sizes the bubble from the
 * message size plus padding, and tells the bubble view where to draw its tip. For CENTER it
 * centers the bubble with no caret.
 */
package com.adobe.dcmscan.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.adobe.dcmscan.R;

public class ScanCoachmarkFullScreenContainer extends RelativeLayout {
    private View msgContainer = null;
    private View msgOk = null;
    /**
     * Bubble view; its own left and top paddings become the gap between bubble edge and message,
     * and its tip position is set on each layout.
     */
    private ScanCoachmarkCustomView drawableView = null;
    private int paddingX = 0;
    private int paddingY = 0;
    private float tipTrianglePaddingX = 0;
    /**
     * Caret coordinates are clamped in place during onLayout, so a clamped value carries over to
     * later layout passes.
     */
    private int caretX = 0;
    private int caretY = 0;
    /**
     * In degrees; only 90 and 270 take the vertical path, and any other value is laid out as
     * horizontal.
     */
    private int rotation = 0;
    public enum CoachmarkDirectionEnum {
        UP,
        DOWN,
        CENTER
    }
    private CoachmarkDirectionEnum direction;

    public ScanCoachmarkFullScreenContainer(Context context) {
        super(context);
    }

    /**
     * background is a color resource id resolved through ContextCompat; direction decides both
     * caret drawing and layout path.
     */
    public ScanCoachmarkFullScreenContainer(Context context, int caretX, int caretY, CoachmarkDirectionEnum direction, int background, int rotation) {
        super (context);

        this.direction = direction;
        this.caretX = caretX;
        this.caretY = caretY;
        this.rotation = rotation;
        setBackgroundColor(ContextCompat.getColor(context, background));
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this container, so the findViewById calls below search
        // this view's own children.
        layoutInflater.inflate(R.layout.scan_coachmark_view, this, true);
        drawableView = findViewById(R.id.scan_coachmark_view);
        msgContainer = findViewById(R.id.scan_coachmark_msg_container);
        msgOk = findViewById(R.id.scan_coachmark_ok_msg);
        // Only UP and DOWN bubbles draw a caret; CENTER bubbles are plain boxes.
        drawableView.setWithCaret(direction == CoachmarkDirectionEnum.UP || direction == CoachmarkDirectionEnum.DOWN);
        paddingX = drawableView.getPaddingLeft();
        paddingY = drawableView.getPaddingTop();
        tipTrianglePaddingX = drawableView.getTriangleTipPadding();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        // Child placement uses this view's own size rather than the l,t,r,b arguments, treating
        // the container as the whole coordinate space.
        int right = getMeasuredWidth();
        int bottom = getMeasuredHeight();
        int msgWidth = msgContainer.getMeasuredWidth();
        int msgHeight = msgContainer.getMeasuredHeight();
        Helper.setAccessibilityFocus(msgOk, true, null);

        if (direction == CoachmarkDirectionEnum.UP || direction == CoachmarkDirectionEnum.DOWN) {
            int msgLeft = 0;
            int msgTop = 0;
            int msgRight = 0;
            int msgBottom = 0;

            // With a quarter turn the message reads sideways, so the bubble's width is built from
            // msgHeight and its height from msgWidth.
            if (rotation == 90 || rotation == 270) {
                // Vertical rotations

                // Caret
                if (caretY < tipTrianglePaddingX) {
                    caretY = (int) tipTrianglePaddingX;
                }
                if (caretY > bottom - tipTrianglePaddingX) {
                    caretY = bottom - (int) tipTrianglePaddingX;
                }
                drawableView.setOrientation(true); // vertical
                if (direction == CoachmarkDirectionEnum.UP) {
                    // UP puts the bubble to the right of caretX; if it would overflow the right
                    // edge the caret is pulled left to fit.
                    if (right - caretX < msgHeight + paddingY * 2) {
                        caretX = right - msgHeight - paddingY * 2;
                    }
                    drawableView.setTipDirection(true);
                    left = caretX;
                    right = left + msgHeight + paddingY * 2;
                }
                else {
                    if (caretX < msgHeight + paddingY * 2) {
                        caretX = msgHeight + paddingY * 2;
                    }
                    drawableView.setTipDirection(false);
                    right = caretX;
                    left = right - msgHeight - paddingY * 2;
                }
                // Top and bottom
                int tempBottom = caretY + paddingY + msgHeight;
                int tempTop = tempBottom - msgWidth - paddingX * 2;
                if (caretY < msgWidth / 2 + paddingX) {
                    // caret is too high
                    top = 0;
                    bottom = top + msgWidth + paddingX * 2;
                }
                else if (bottom - msgWidth / 2 + paddingX < caretY) {
                    // caret is too low
                    top = bottom - msgWidth - paddingY * 2;
                }
                else {
                    top = tempTop;
                    bottom = tempBottom;
                }
                // Center the message inside the bubble
                msgLeft = (left + right) / 2 - msgWidth / 2;
                msgTop = (top + bottom) / 2 - msgHeight / 2;
                msgRight = msgLeft + msgWidth;
                msgBottom = msgTop + msgHeight;
            }
            else {
                // Horizontal rotations

                // Caret
                if (caretX < tipTrianglePaddingX) {
                    caretX = (int) tipTrianglePaddingX;
                }
                if (caretX > right - tipTrianglePaddingX) {
                    caretX = right - (int) tipTrianglePaddingX;
                }
                if (direction == CoachmarkDirectionEnum.UP) {
                    // Example: bottom 1000, caretY 950, msgHeight 100, paddingY 20 gives 50 < 140,
                    // so caretY becomes 860 and the bubble spans 860 to 1000.
                    if (bottom - caretY < msgHeight + paddingY * 2) {
                        caretY = bottom - msgHeight - paddingY * 2;
                    }
                    drawableView.setTipDirection(true);
                    top = caretY;
                    bottom = top + msgHeight + paddingY * 2;
                }
                else {
                    if (caretY < msgHeight + paddingY * 2) {
                        caretY = msgHeight + paddingY * 2;
                    }
                    drawableView.setTipDirection(false);
                    bottom = caretY;
                    top = bottom - msgHeight - paddingY * 2;
                }
                // Left and right
                int tempLeft = caretX - msgWidth / 2 - paddingX; // Center horizontally on caretX
                int tempRight = tempLeft + msgWidth + paddingX * 2;
                if (caretX < msgWidth / 2 + paddingX) {
                    // caret is too far to the left
                    left = 0;
                    right = left + msgWidth + paddingX * 2;
                }
                else if (right - msgWidth / 2 + paddingX < caretX) {
                    // caret is too far to the right
                    left = right - msgWidth - paddingX * 2;
                }
                else {
                    left = tempLeft;
                    right = tempRight;
                }
                msgLeft = left + paddingX;
                msgTop = top + paddingY;
                msgRight = right - paddingX;
                msgBottom = bottom - paddingY;
            }
            // The tip position is passed in container coordinates after clamping, so the drawn
            // caret matches the adjusted bubble.
            drawableView.setTipXPosition(caretX);
            drawableView.setTipYPosition(caretY);
            drawableView.layout(left, top, right, bottom);
            msgContainer.layout(msgLeft, msgTop, msgRight, msgBottom);
            msgContainer.setRotation(rotation);
        }
        else {
            // Example: width 1080, msgWidth 400, paddingX 16 gives left 324 and right 756, a box
            // centered on the screen.
            left = right / 2 - msgWidth / 2 - paddingX;
            top = bottom / 2 - msgHeight / 2 - paddingY;
            right = right / 2 + msgWidth / 2 + paddingX;
            bottom = bottom / 2 + msgHeight / 2 + paddingY;
            drawableView.layout(left, top, right, bottom);

            msgContainer.layout(left + paddingX,
                    top + paddingY,
                    right - paddingX,
                    bottom - paddingY);
            msgContainer.setRotation(rotation);
        }
    }
}
