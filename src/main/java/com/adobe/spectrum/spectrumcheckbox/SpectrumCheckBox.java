package com.adobe.spectrum.spectrumcheckbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewDebug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

import com.adobe.spectrum.R;

/**
 * SpectrumCheckBox class represents a checkbox view within Spectrum
 *
 * <p>Checkbox view has checked and unchecked states, each optionally indeterminate</p>
 *
 * <div class="styleable">
 * <table>
 * <thead>
 * <tr>
 *  <td>Attribute</td>
 *  <td>Related Method</td>
 * </tr>
 * <tr>
 *  <td>{@link R.styleable#SpectrumCheckBoxStyle_spectrum_indeterminate spectrum_indeterminate}</td>
 *  <td>{@link SpectrumCheckBox#setIndeterminate(boolean) setIndeterminate}</td>
 * </tr>
 * <tr>
 *  <td>{@link R.styleable#SpectrumCheckBoxStyle_spectrum_checkbox_emphasized spectrum_checkbox_emphasized}</td>
 *  <td>{@link SpectrumCheckBox#SpectrumCheckBox(Context) style}</td>
 * </tr>
 * <tr>
 *  <td>{@link R.styleable#SpectrumCheckBoxStyle_spectrum_checkbox_error spectrum_checkbox_error}</td>
 *  <td>{@link SpectrumCheckBox#showAsError(boolean) showAsError}</td>
 * </tr>
 * <tr>
 *  <td>{@link R.styleable#SpectrumCheckBoxStyle_android_fontFamily fontFamily}</td>
 *  <td>{@link SpectrumCheckBox#SpectrumCheckBox(Context) style}</td>
 * </tr>
 * </thead>
 * </table>
 * </div>
 */
public class SpectrumCheckBox extends AppCompatCheckBox {

    /**
     * The indices are checked, checked indeterminate, unchecked, unchecked indeterminate. The
     * default allows only 0 and 2, so toggle alternates checked and unchecked.
     */
    private static final int[] DEFAULT_CYCLE = new int[]{ 1, 0, 1, 0 };

    private boolean mError;
    private boolean mIndeterminate;
    private boolean mBroadcasting;

    private int[] mCycle = DEFAULT_CYCLE;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SpectrumCheckBox(@NonNull Context context) {
        this(context, null);
    }

    public SpectrumCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.defaultStyleCheckbox);
    }

    public SpectrumCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpectrumCheckBoxStyle, defStyleAttr, 0);
        boolean emphasize = false;
        boolean showAsError = false;
        try {
            // This runs in the constructor, before any listener can be registered, so the
            // notification it triggers reaches no one.
            if (typedArray.getBoolean(R.styleable.SpectrumCheckBoxStyle_spectrum_indeterminate, false)) {
                setIndeterminate(true);
            }

            // The emphasized flag only chooses which style supplies the text color below.
            if (typedArray.getBoolean(R.styleable.SpectrumCheckBoxStyle_spectrum_checkbox_emphasized, false)) {
                emphasize = typedArray.getBoolean(R.styleable.SpectrumCheckBoxStyle_spectrum_checkbox_emphasized, false);
            }

            if (typedArray.hasValue(R.styleable.SpectrumCheckBoxStyle_spectrum_checkbox_error)) {
                if (typedArray.getBoolean(R.styleable.SpectrumCheckBoxStyle_spectrum_checkbox_error, false)) {
                    showAsError(true);
                    showAsError = true;
                }
            }

            if (typedArray.hasValue(R.styleable.SpectrumCheckBoxStyle_android_fontFamily)) {
                Typeface typeface = ResourcesCompat.getFont(
                        context,
                        typedArray.getResourceId(R.styleable.SpectrumCheckBoxStyle_android_fontFamily, -1));
                setTypeface(typeface);
            }

            if (typedArray.hasValue(R.styleable.SpectrumCheckBoxStyle_spectrum_checkable_cycle)) {
                int cycleResId = typedArray.getResourceId(R.styleable.SpectrumCheckBoxStyle_spectrum_checkable_cycle, 0);
                if (cycleResId != 0) {
                    // setCycle validates the array, so a malformed resource throws
                    // RuntimeException during inflation.
                    int[] cycle = getResources().getIntArray(cycleResId);
                    setCycle(cycle);
                }
            }
        } finally {
            typedArray.recycle();
        }

        // The text color is applied after the attribute array is recycled. The error style takes
        // precedence over the emphasized style.
        int[] attr = new int[]{ android.R.attr.textColor };
        if (!showAsError) {
            TypedArray ta;
            if (emphasize) {
                ta = getContext().obtainStyledAttributes(R.style.Spectrum_Checkbox_Emphasized, attr);
            }else{
                ta = getContext().obtainStyledAttributes(R.style.Spectrum_Checkbox, attr);
            }
            if (ta.getIndexCount() > 0) {
                setTextColor(ta.getColorStateList(0));
                ta.recycle();
            }
        } else {
            final TypedArray errorTypedArray = getContext().obtainStyledAttributes(R.style.Spectrum_Checkbox_Error, attr);
            if (errorTypedArray.getIndexCount() > 0) {
                setTextColor(errorTypedArray.getColorStateList(0));
                errorTypedArray.recycle();
            }
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return SpectrumCheckBox.class.getName();
    }

    /**
     * Checks the cycle has valid length and at least two of its elements are positive, then sets it.
     * @param cycle - Nullable variable. Cycle is array with 4 elements.
     *                Elements show if the check can move on certain state.
     *                Positive element means this state is possible in cycle.
     *                States order is checked, checked indeterminate,
     *                unchecked, unchecked indeterminate.
     *                {@code null} resets to the default cycle.
     */
    private void setCycle(@Nullable int[] cycle) {
        // Validation runs before assignment, so an invalid array never replaces the current cycle.
        validateCycle(cycle);
        this.mCycle = cycle == null ? DEFAULT_CYCLE : cycle;
    }

    private void validateCycle(@Nullable int[] cycle) {
        if (cycle == null) {
            return;
        }

        if (cycle.length != 4) {
            throw new RuntimeException("Invalid cycle length. Expected 4 an array or 4 int");
        }

        int positives = 0;
        for (int element : cycle) {
            // Any non-zero value counts, including negatives.
            if (element != 0) {
                positives++;
            }
        }

        // With at least one non-zero entry, getNextValidIndex always terminates. Requiring two
        // means toggle has at least two reachable states.
        if (positives < 2) {
            throw new RuntimeException("Invalid cycle. At least 2 elements must be positive");
        }
    }

    /**
     * Shows if the check is set to be shown in error state or a regular one.
     */
    public boolean isShownAsError() {
        return this.mError;
    }

    /**
     * Sets the check to be show in error state or a regular one.
     * @param showAsError {@code boolean} - If set to {@code true}
     *                                        applies the error text color and button, else
     *                                        resets to regular checkbox.
     */
    public void showAsError(boolean showAsError) {
        // Repeated calls with the same value do nothing. mError starts false, so
        // showAsError(false) on a fresh view does not restyle it.
        if (showAsError == this.mError) {
            return;
        }
        this.mError = showAsError;
        // Leaving the error state always restores the regular style, even if the checkbox was
        // emphasized.
        final int styleId = showAsError ? R.style.Spectrum_Checkbox_Error : R.style.Spectrum_Checkbox;
        TypedArray typedArray = getContext().obtainStyledAttributes(styleId, new int[]{
                android.R.attr.textColor,
                android.R.attr.button
        });
        if (typedArray.getIndexCount() > 0) {
            typedArray.getColorStateList(0);
            setTextColor(typedArray.getColorStateList(0));
            // The button drawable is replaced as well, so any custom button set earlier is lost.
            setButtonDrawable(typedArray.getDrawable(1));
        }
        typedArray.recycle();
    }

    /**
     * The mapping is checked 0, checked indeterminate 1, unchecked 2 and unchecked indeterminate
     * 3. For example, unchecked and indeterminate gives 3.
     */
    private int getStateIndex() {
        int index = 0;
        if (isChecked()) {
            index = index + (isIndeterminate() ? 1 : 0);
        } else {
            index = index + (isIndeterminate() ? 3 : 2);
        }
        return index;
    }

    @Override
    public void toggle() {
        // Toggling follows mCycle instead of the superclass's plain flip.
        int stateIndex = getStateIndex();
        moveToNextState(stateIndex);
    }

    private void moveToNextState(int stateIndex) {
        int validIndex = getNextValidIndex(stateIndex);
        // Indices 0 and 1 mean checked, and the odd indices mean indeterminate.
        boolean checked = validIndex < 2;
        boolean indeterminate = (validIndex == 1) || (validIndex == 3);
        // When the checked value changes, the field is assigned directly, so setIndeterminateImpl's
        // refresh and notification are skipped and the callback comes from setChecked only.
        if (checked == isChecked()) {
            setIndeterminateImpl(indeterminate);
        } else {
            mIndeterminate = indeterminate;
            setChecked(checked);
        }
    }

    /**
     * The search starts after the current state and wraps from 3 to 0. With the default cycle
     * starting from 0, index 1 is zero, so the result is 2, which is unchecked.
     */
    private int getNextValidIndex(int stateIndex) {
        int i = stateIndex + 1;
        if (i >= mCycle.length) {
            i = 0;
        }
        int nextStateCycleElement = mCycle[i];
        if (nextStateCycleElement != 0) {
            return i;
        }
        return getNextValidIndex(i);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // A copy is kept so indeterminate changes can notify the same listener the superclass uses
        // for checked changes.
        mOnCheckedChangeListener = listener;
    }

    private static final int[] INDETERMINATE_STATE_SET = {
            R.attr.spectrum_checkbox_state_indeterminate
    };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates needs room for the indeterminate
        // state in the returned array.
        final int[] baseDrawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isIndeterminate()) {
            mergeDrawableStates(baseDrawableState, INDETERMINATE_STATE_SET);
        }
        return baseDrawableState;
    }

    @ViewDebug.ExportedProperty
    public boolean isIndeterminate () {
        return mIndeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        setIndeterminateImpl(indeterminate);
    }

    private void setIndeterminateImpl(boolean indeterminate) {
        if (mIndeterminate != indeterminate) {
            // This only runs when the value changes. It redraws and then reports the unchanged
            // checked value to the listener.
            mIndeterminate = indeterminate;
            refreshDrawableState();
            notifyStateListener();
        }
    }

    private void notifyStateListener() {
        // This guards against reentrance: a listener that changes the indeterminate state from
        // inside its callback does not trigger a nested callback.
        if (mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
        mBroadcasting = false;
    }
}
