package com.adobe.fas.Document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageButton;

import com.adobe.fas.R;

public class FASCombFieldView extends FASAutoCompleteTextView
{
    public FASCombFieldView(Context context)
    {
        super(context);
        // mPaint draws the character separator lines in the focus colour.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(context.getResources().getColor(R.color.element_focus_color));
        mPaint.setStrokeWidth(2);
        setPadding(0, 0, (int)context.getResources().getDimension(R.dimen.comb_field_right_padding), 0);
        setLetterSpacing(mLetterSpacing);
        setTypeface(Typeface.MONOSPACE);
        invalidate();
        this.bringToFront();
    }

    private float mLetterSpacing = 0f;

    private boolean mDrawSeparatorLine = false;
    private Paint mPaint = new Paint();

    @Override
    public void setTypeface(Typeface tf)
    {
        super.setTypeface(tf);
        // the super constructor may call this before mPaint is initialized
        if (mPaint != null)
        {
            mPaint.setTypeface(tf);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // x accumulates the measured width of each character, and a line is drawn after each one.
        // With the monospace typeface every step is equal.
        if (mDrawSeparatorLine)
        {
            String text = this.getText().toString();
            float x = 0;

            for (int i = 0, l = text.length(); i < l; i++)
            {
                x += getPaint().measureText(String.valueOf(text.charAt(i)));
                canvas.drawLine(x, 0, x, getHeight(), mPaint);
            }
        }
    }

    public void setLetterSpace(float space)
    {
        mLetterSpacing = space;
        this.setLetterSpacing(mLetterSpacing);
        invalidate();
    }

    public float getLetterSpace()
    {
        return mLetterSpacing;
    }

    /**
     * Only sets the flag and does not invalidate, so the lines change on the next redraw.
     */
    public void onFocusChange(boolean show)
    {
        mDrawSeparatorLine = show;
    }

    /**
     * Method checks whether field input value can fit in a single line or need's to be displayed on two lines.
     * @param parent
     * @param checkIcon checkIcon image in checked state.
     * @return true if we can fit the text in a single line.
     */
    public boolean canFitSingleLine(View parent, ImageButton checkIcon)
    {
        Rect bounds = new Rect();
        String text = getText().toString();
        TextPaint textPaint = this.getPaint();

        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        // Counts two more gaps than characters: 8 characters at spacing 0.5 give 5.0 ems, converted to pixels by the text size.
        float pixelsBetweenChar = (text.length() + 2) * this.getLetterSpacing() * this.getTextSize();
        float spaceRequired = textWidth + pixelsBetweenChar + checkIcon.getMeasuredWidth() + getX();
        boolean singleLine = false;

        // Can only switch to single line. Returning false never turns single-line mode off.
        if (parent.getWidth() > spaceRequired)
        {
            setSingleLine();
            singleLine = true;
        }

        return singleLine;
    }
}
