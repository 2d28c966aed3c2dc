/*
 * Wraps one form element (text, comb field, signature or initials, checkmark, cross or disc) in an
 * Android view on a page and keeps that view and the page model in step. The constructor builds
 * the view by type, shifts detected elements into place, attaches the view to the page view, adds
 * the element to the model if it is absent, and installs touch, focus and text listeners. Showing
 * the border moves signature and comb views into a container with a resize button, and hiding it
 * moves them back. Dragging, which is allowed only while the border is shown, passes a
 * DragEventData to the drag. Losing focus writes the text back to the model in PDF coordinates.
 */
package com.adobe.fas.Document;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adobe.fas.DataStorage.FASDocStore;
import com.adobe.fas.DataStorage.FASElement;
import com.adobe.fas.DataStorage.FASElement.FASElementType;
import com.adobe.fas.DataStorage.FASElementContent;
import com.adobe.fas.DataStorage.FASSuggestions;
import com.adobe.fas.PersonalData.FASPersonalDataUtils;
import com.adobe.fas.R;
import com.adobe.fas.Util.FASLogger;
import com.adobe.fas.Util.FileUtils;
import com.adobe.fas.Util.ViewUtils;
import com.adobe.fas.view.SignatureImageView;
import com.adobe.signature.SignatureView;

import java.util.LinkedHashMap;

public class FASElementViewer
{

    /**
     * Cast to Activity in assignFocus and removeFocus, so it must be an Activity whenever a text
     * or comb element can gain or lose focus.
     */
    private Context       mContext         = null;
    /**
     * Supplies the page view that parents the element, the page model, the view/PDF coordinate
     * mappings and the zoom scale factor.
     */
    private FASPageViewer mPageViewer      = null;
    /**
     * Its tag holds the FASElement. Model lookups in isElementInModel, removeElement and
     * saveTextField all go through that tag.
     */
    private View          mElementView     = null;
    private FASElement    mElement         = null;
    /**
     * Created only for comb fields, signatures and initials. It stays null for text and mark
     * elements, so relayoutContainer and setResizeButtonImage must only run for types that have a
     * button.
     */
    private ImageButton    mImageButton    = null;
    /**
     * Created together with the resize button. It is attached to the page view only while the
     * border is shown, and it then holds both the element view and the button.
     */
    private RelativeLayout mContainerView  = null;
    /**
     * When true, adjustElementPosition is skipped and the element's rect is used as it is.
     */
    private boolean       misElementNotSetFromOpenCV = false; //condition to check when the user adds the element(manually) won't be recreated based on OpenCv coordinates

    /**
     * Raw screen X at which the last resize step was applied. It is reset only when a step is
     * applied, so small moves add up until they pass the step size.
     */
    private float   mResizeInitialPos      = 0; //This variable holds the initial position of the resize dynamic movement.
    /**
     * Set by showBorder and cleared by hideBorder. ACTION_MOVE starts a drag only while it is
     * true.
     */
    private boolean mBorderShown           = false; //When true, it means that the tap scheme will be used. When false, the long press will be necessary to move and scale.
    /**
     * Touch position at ACTION_DOWN, in the view's own unscaled coordinates. Each move is compared
     * against it.
     */
    private float   mLastMotionX           = 0;
    private float   mLastMotionY           = 0;
    /**
     * Set by the long-click handler and cleared on every ACTION_DOWN. It selects the larger
     * movement threshold.
     */
    private boolean mLongPress             = false;
    /**
     * Stops a second startDrag call within the same gesture.
     */
    private boolean mHasDragStarted        = false;

    /**
     * Compared with a strict greater-than against differences truncated to int. A move of 3.9 px
     * becomes 3 and does not start a drag, while 4.2 px becomes 4 and does.
     */
    private static int MOTION_THRESHOLD = 3; //If action is lower than the threshold, it'd be considered as a tap.
    private static int MOTION_THRESHOLD_LONG_PRESS = 12; //Movement threshold used after a long press.

    /**
     * These two flags form a one-way sequence for comb fields. The first relayoutContainer call
     * chooses single or multiple lines from the fit. The second call switches to multi-line and
     * sets hasModified, after which later calls skip line-mode handling.
     */
    private boolean isFirstCreated = true;
    private boolean hasModified = false;
    
    /**
     * Does all its work at once, so pageViewer must already have its page view and page model
     * ready.
     */
    public FASElementViewer(Context context, FASPageViewer pageViewer, FASElement element, boolean isElementNotSetFromOpenCV)
    {
        mContext = context;
        mPageViewer = pageViewer;
        mElement = element;
        misElementNotSetFromOpenCV = isElementNotSetFromOpenCV;
        createElement(element);
    }

    public FASPageViewer getPageViewer()
    {
        return mPageViewer;
    }

    public FASElement getElement()
    {
        return mElement;
    }

    // Gets the view that corresponds to element.
    public View getElementView()
    {
        return mElementView;
    }

    public RelativeLayout getContainerView()
    {
        return mContainerView;
    }

    public ImageButton getImageButton()
    {
        return mImageButton;
    }

    /**
     * The order matters here. createElementView creates the button and container that
     * setResizeButtonImage and relayoutContainer use, and the tag must be set before
     * isElementInModel, which compares against it.
     */
    private void createElement(FASElement element)
    {
        mElementView = createElementView(element);
        // A comb field gets its button image and container size from its text size before the user
        // sees it.
        if (mElementView instanceof FASCombFieldView) {
            setResizeButtonImage();
            relayoutContainer();
        }
        mPageViewer.getPageView().addView(mElementView);
        mElementView.setTag(element);

        // If element is not in the model yet, it means it was created manually, so it needs to be added.
        if (!isElementInModel())
        {
            addElementInModel(element);
        }

        // Set the touch, focus and text listeners.
        setListeners();
    }

    /**
     * Takes the model element from the view's tag, removes it from the page, hides the property
     * menu and removes the view from the page view. It does nothing when the view has no parent.
     */
    public void removeElement()
    {
        if (mElementView.getParent() != null)
        {
            mPageViewer.getPage().removeElement((FASElement)mElementView.getTag());
            mPageViewer.hideElementPropMenu();
            mPageViewer.getPageView().removeView(mElementView);
        }
    }
    
    /**
     * Picks a view factory by element type, and returns null for any type the switch does not
     * handle. Text and comb fields are shifted into place unless they were placed by hand.
     * Signature and initials views resize their rect to the width they loaded with. Comb fields,
     * signatures and initials also get a resize button.
     */
    private View createElementView(FASElement element)
    {
        View elementView = null;

        switch (element.getType())
        {
            case FASElementTypeText:
                FASAutoCompleteTextView textView = ViewUtils.createTextView(mContext, element, mPageViewer.getToViewCoordinatesMatrix());

                // An element placed by hand keeps its rect exactly where the user put it.
                if (misElementNotSetFromOpenCV) {}

                else
                {
                    adjustElementPosition(textView, element);
                }
                disableTextSelectionMenu(textView);

                elementView = textView;
                break;

            case FASElementTypeCombField:
                FASCombFieldView combFieldView = ViewUtils.createCombFieldView(mContext, element, mPageViewer.getToViewCoordinatesMatrix());

                if (misElementNotSetFromOpenCV) {}

                else {
                    adjustElementPosition(combFieldView, element);
                }

                disableTextSelectionMenu(combFieldView);

                createResizeButton(combFieldView);

                elementView = combFieldView;
                break;

            case FASElementTypeSignature:
            case FASElementTypeInitials:
                elementView = ViewUtils.createSignatureView(mContext, element, mPageViewer.getToViewCoordinatesMatrix());
                //get the left concept in content mode of the signature view to extend it until the loaded width, persist it
                if (elementView instanceof SignatureView) {
                    SignatureView signView = (SignatureView)elementView;
                    RectF newRect = new RectF(element.getRect().left, element.getRect().top, element.getRect().left + mPageViewer.mapLengthToPDFCoordinates(signView.getSignatureViewWidth()), element.getRect().bottom);
                    element.setRect(newRect);

                    float signatureStrokeWidth = mPageViewer.mapLengthToPDFCoordinates(signView.getStrokeWidth());
                    element.setStrokeWidth(signatureStrokeWidth);
                }
                // These flags let a touch give the view focus, which fires the focus listener, and
                // let it receive long clicks.
                elementView.setFocusable(true);
                elementView.setFocusableInTouchMode(true);
                elementView.setClickable(true);
                elementView.setLongClickable(true);

                // Create the size view to be used as the dynamic scaling.
                createResizeButton(elementView);
                break;

            // Marks get no resize button or container. They are only recoloured and dragged.
            case FASElementTypeCheckmark:
            case FASElementTypeCross:
            case FASElementTypeDisc:
                elementView = ViewUtils.createImageView(mContext, element, mPageViewer.getToViewCoordinatesMatrix());
                elementView.setFocusable(true);
                elementView.setFocusableInTouchMode(true);
                elementView.setClickable(true);
                elementView.setLongClickable(true);
                break;

            default:
                break;
        }

        return elementView;
    }

    /**
     * Measures and lays out the view so that its height is known. It then moves the view up by
     * that height, less the padding, because the detected location is the bottom-left corner, and
     * it writes the shifted rect back to the element in PDF units.
     */
    private void adjustElementPosition(FASAutoCompleteTextView textView, FASElement element)
    {
        textView.measure(Math.round(WRAP_CONTENT), Math.round(WRAP_CONTENT));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

        // OpenCV locates the bottom left corner as the location for this content, so it is necessary to place it on different places
        // depending on the element type.

        float viewHeight = textView.getHeight();
        RectF viewRect = new RectF(element.getRect());
        mPageViewer.mapRectToViewCoordinates(viewRect);

        float yValueIncrement = mContext.getResources().getDimension(R.dimen.element_vertical_padding);
        // Both edges move by the same amount, so the rect keeps its height. For example, a top of
        // 500 with a view height of 40 and padding of 8 gives a new top of 468.
        viewRect.top = viewRect.top - viewHeight + yValueIncrement;
        viewRect.bottom = viewRect.bottom - viewHeight + yValueIncrement;

        textView.setX(viewRect.left);
        textView.setY(viewRect.top);

        // Don't forget to assign the right values to the element model.
        element.setRect(mPageViewer.mapRectToPDFCoordinates(viewRect));
    }

    /**
     * Returning false from onCreateActionMode stops the cut, copy and paste action mode from
     * starting, so the other callbacks have no effect.
     */
    private void disableTextSelectionMenu(AutoCompleteTextView view)
    {
        // This option prevents the menu for cut, paste etc that will appear if the user clicks too long on a text field.
        view.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Do nothing.
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                return false;
            }

        });

        // Long click stays enabled so that the long-click handler in setTouchListener still fires
        // and raises the drag threshold.
        view.setLongClickable(true);
        view.setTextIsSelectable(false);
    }
    
    private void addElementInModel(FASElement element)
    {
        mPageViewer.getPage().addElement(element);
    }
    
    /**
     * Does a linear scan of the page's elements, comparing each one to the view's tag by
     * reference.
     */
    private boolean isElementInModel()
    {
        for(int i = 0; i < mPageViewer.getPage().getNumElements(); i++)
        {
            if (mPageViewer.getPage().getElement(i) == mElementView.getTag())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Crosses, checkmarks and discs always count as small. The other types are small only when
     * both the scaled width and the scaled height fit within the finger size. For example, a 40x20
     * view at scale 2 is 80x40, and against a 48x48 finger size its width fails, so it is not
     * small.
     */
    public boolean isSmallElement()
    {
        return getElement().getType() == FASElementType.FASElementTypeCross || getElement().getType() == FASElementType.FASElementTypeCheckmark || getElement().getType() == FASElementType.FASElementTypeDisc || ((getElement().getType() == FASElementType.FASElementTypeSignature || getElement().getType() == FASElementType.FASElementTypeInitials || getElement().getType() == FASElementType.FASElementTypeCombField || getElement().getType() == FASElementType.FASElementTypeText) && getElementView().getWidth() * mPageViewer.getScaleFactor() <= mContext.getResources().getDimension(R.dimen.finger_width) && getElementView().getHeight() * mPageViewer.getScaleFactor() <= mContext.getResources().getDimension(R.dimen.finger_height));
    }

    // ==========================================================================
    // Listeners for the element.
    // ==========================================================================
    public void setListeners()
    {
        setTouchListener();
        setFocusListener();
        
        if (mElementView instanceof FASAutoCompleteTextView)
        {
            setTextChangeListener();
        }
    }
    
    private void setTouchListener()
    {
        // Requesting focus fires the focus listener, which shows the property menu. The flag then
        // raises the threshold for the drag that follows.
        mElementView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // Since this needs to start the drag session, let's set the focus here.
                view.requestFocus();
                mLongPress = true;

                return true;
            }
        });

        mElementView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                int action = event.getAction();
                FASLogger.log(mContext, "action", Integer.toString(action));

                // Masking removes the pointer index, so multi-touch variants of an action land on
                // the same cases.
                switch( action & MotionEvent.ACTION_MASK )
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        mHasDragStarted = false;
                        mLongPress = false;
                        mLastMotionX = event.getX();
                        mLastMotionY = event.getY();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                    {
                        // Once a drag has started, the rest of the gesture's moves are left to the
                        // drag framework.
                        if (mHasDragStarted) {
                            return false;
                        }

                        int diffX = Math.abs((int) (event.getX() - mLastMotionX));
                        int diffY = Math.abs((int) (event.getY() - mLastMotionY));
                        int threshold = mLongPress ? MOTION_THRESHOLD_LONG_PRESS : MOTION_THRESHOLD;

                        // A drag needs the border to be shown, the pointer to be at non-negative
                        // view coordinates, and a move past the threshold on either axis. In tap
                        // mode a move of (5, 1) starts one, while after a long press it must pass
                        // 12.
                        if (event.getX() >= 0 && event.getY() >= 0 && mBorderShown && (diffX > threshold || diffY > threshold))
                        {
                            // Start the drag.
                            float initialX = event.getX();
                            float initialY = event.getY();

                            // For small elements, the drag's touch point is the view centre rather
                            // than the finger position.
                            if (isSmallElement())
                            {
                                initialX = getElementView().getWidth() / 2;
                                initialY = getElementView().getHeight() / 2;
                            }

                            CustomDragShadowBuilder shadowBuilder = new CustomDragShadowBuilder(view, Math.round(initialX), Math.round(initialY));
                            // The same offset is sent two ways: as "x y" text in the ClipData, and
                            // as the float offsets in the DragEventData local state, together with
                            // this viewer.
                            ClipData clipData = ClipData.newPlainText("pos", String.format("%d %d", Math.round(initialX), Math.round(initialY)));
                            view.startDrag(clipData, shadowBuilder, new DragEventData(FASElementViewer.this, initialX, initialY), 0); //Keep the initial position, to easily find the current relative position on the view.

                            mHasDragStarted = true;
                        }

                        // Only moves are consumed here. Other actions fall through to return
                        // false.
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                    {
                        mHasDragStarted = false;
                        
                        mPageViewer.setElementAlreadyPresentOnTap(true);// Set this to true, so if an element was pressed, the page viewer doesn't add a new element.
                        
                        // Container-wrapped views are made visible through their container. Other
                        // views are made visible directly. The container exists for these types
                        // because createResizeButton ran for them.
                        if (view instanceof SignatureView || view instanceof FASCombFieldView || view instanceof SignatureImageView) {
                            mContainerView.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                // Returning false for down and up lets the view's own handling, such as long-click
                // detection, focus and text editing, still see those events.
                return false;
            }
        });
    }
    
    /**
     * hideBorder calls this again, because showBorder removes the listener while the view is moved
     * into the container.
     */
    private void setFocusListener()
    {
        mElementView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                FASLogger.log(mContext, "onFocusChange", Boolean.toString(hasFocus));
                
                if (hasFocus)
                {
                    assignFocus();
                }
                else
                {
                    removeFocus();
                }
            }
        });
    }

    /**
     * Shows the property menu for this element. For text views it also shows the soft keyboard
     * and, when the chk_suggest_word preference is on (it defaults to true), loads
     * personal-profile data and document-store suggestions into the view and makes the view the
     * page's suggestion target.
     */
    public void assignFocus()
    {
        mPageViewer.showElementPropMenu(FASElementViewer.this);
        
        // If this is a text view, let's activate the edit text.
        if (mElementView instanceof FASAutoCompleteTextView)
        {
            InputMethodManager imm = (InputMethodManager)((Activity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mElementView, InputMethodManager.SHOW_IMPLICIT);

            if (FileUtils.getBooleanPref("chk_suggest_word", mPageViewer.getContext(), true)) {
                FASAutoCompleteTextView autoCompleteTextView = (FASAutoCompleteTextView) mElementView;

                LinkedHashMap<String, String> personalProfileSet = FASPersonalDataUtils.getPersonalDataSet(mContext);
                FASDocStore docStore = FASDocStore.getInstance(mContext);
                LinkedHashMap<String, FASSuggestions.Suggestion> fasDataspace = docStore.getSuggestions();
                autoCompleteTextView.setSuggestions(personalProfileSet, fasDataspace);
                mPageViewer.setSuggestionsTarget(autoCompleteTextView);
            }
        }
    }

    /**
     * Non-text views need nothing saved, so for them this does nothing.
     */
    public void removeFocus()
    {
        if (mElementView instanceof FASAutoCompleteTextView) {
            saveTextField();
            InputMethodManager inputManager = (InputMethodManager)((Activity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(((FASAutoCompleteTextView) mElementView).getWindowToken(), 0);
        }
    }

    /**
     * Builds a rect in view coordinates from the view's position and its size truncated to int. It
     * maps that rect and the text size to PDF units and updates the model element. Empty text
     * leaves the model unchanged.
     */
    private void saveTextField()
    {
        FASAutoCompleteTextView editTextView = (FASAutoCompleteTextView) mElementView;
        float left = mElementView.getX();
        float top = mElementView.getY();

        // Inside the container, a comb view sits at (0, 0), so its page position comes from the
        // container.
        if (mElementView instanceof FASCombFieldView) {
            left = mContainerView.getX();
            top = mContainerView.getY();
        }

        if (editTextView.getText().length() != 0) {
            FASElementContent<String> elementContent = new FASElementContent<String>(editTextView.getText().toString());
            RectF rect = new RectF(left, top, (int) (left + editTextView.getWidth()), (int) (top + editTextView.getHeight()));
            float textSize = editTextView.getTextSize();

            // An undo-style text update is recorded only when suggestions are on, the element is
            // still on the page, and the trimmed text differs from the stored content.
            if (FileUtils.getBooleanPref("chk_suggest_word", mPageViewer.getContext(), true) && mPageViewer.getPage().hasElement((FASElement) mElementView.getTag())) {
                String existingContent = ((FASElement) mElementView.getTag()).getContent().toString().trim();
                if (!editTextView.getText().toString().trim().equals(existingContent)){
                    mPageViewer.getDocumentViewer().recordTextUpdate(this);
                }
            }

            // Don't forget to map the rect and the textSize from view coordinates to pdf coordinates.
            mPageViewer.mapRectToPDFCoordinates(rect);

            // The three trailing zero floats are passed unchanged to updateElement.
            mPageViewer.getPage().updateElement((FASElement) mElementView.getTag(), rect, elementContent, mPageViewer.mapLengthToPDFCoordinates(textSize), 0.0f, 0.0f, 0.0f);
        }
    }
    
    private void setTextChangeListener()
    {
        FASAutoCompleteTextView editTextView = (FASAutoCompleteTextView)mElementView;
        
        editTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Do nothing.
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Do nothing.
            }

            // Comb fields save on every keystroke and relayout, so the container and its button
            // follow the text as it grows.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Just make sure that the element prop menu is still visible.
                if (!mPageViewer.isElementPropMenuVisible(FASElementViewer.this))
                {
                    mPageViewer.showElementPropMenu(FASElementViewer.this);
                }
                
                if (mElementView instanceof FASCombFieldView) {
                    saveTextField();
                    relayoutContainer();
                }
            }
        });
    }
    
    /**
     * Local state of a drag. x and y are the touch offset inside the element, in unscaled view
     * pixels.
     */
    class DragEventData
    {
        public FASElementViewer viewer;
        public float x;
        public float y;

        public DragEventData(FASElementViewer viewer, float x, float y)
        {
            this.viewer = viewer;
            this.x = x;
            this.y = y;
        }
    }
    
    // ==========================================================================
    // Shadow builder.
    // ==========================================================================
    class CustomDragShadowBuilder extends View.DragShadowBuilder 
    {
        int mX, mY;

        public CustomDragShadowBuilder(View v, int x, int y)
        {
            super(v);
            mX = x;
            mY = y;
        }

        @Override
        public void onDrawShadow(Canvas canvas)
        {
            // DO NOT DRAW ANY SHADOW!
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point touchPoint)
        {
            super.onProvideShadowMetrics(shadowSize, touchPoint);
            // The base metrics are replaced. For example, an offset of (10, 5) at scale 2 gives a
            // touch point of (20, 10).
            touchPoint.set((int)(mX * mPageViewer.getScaleFactor()), (int)(mY * mPageViewer.getScaleFactor()));
            shadowSize.set((int)(getView().getWidth() * mPageViewer.getScaleFactor()), (int)(getView().getHeight() * mPageViewer.getScaleFactor()));
        }
    }

    /**
     * Assumes a comb field, since it casts to FASAutoCompleteTextView and uses mImageButton. It
     * settles the line mode, measures the view and the button, sizes the container, and hides the
     * button once the text wraps.
     */
    public void relayoutContainer() {
        if (!hasModified) {
            if (mElementView instanceof FASCombFieldView) {
                 // Assign the text as single or multiple lines
                if (isFirstCreated) {
                    ((FASCombFieldView) mElementView).setSingleLine(((FASCombFieldView) mElementView).canFitSingleLine(mPageViewer, mImageButton));
                    isFirstCreated = false;
                } else {
                    ((FASCombFieldView) mElementView).setSingleLine(false);
                    ((FASCombFieldView) mElementView).setSelection(((FASCombFieldView) mElementView).getText().length());
                    // From this point on, calls skip the line-mode handling and only resize the
                    // container.
                    hasModified = true;
                }
            }
        }

        mElementView.measure(Math.round(WRAP_CONTENT), Math.round(WRAP_CONTENT));
        mElementView.layout(0, 0, mElementView.getMeasuredWidth(), mElementView.getMeasuredHeight());
        mImageButton.measure(Math.round(WRAP_CONTENT), Math.round(WRAP_CONTENT));
        mImageButton.layout(0, 0, mImageButton.getMeasuredWidth(), mImageButton.getMeasuredHeight());

        // Half of the button's measured height is added to the width. A 200x40 view with a 30 px
        // tall button gives a 215x40 container.
        int containerWidth = mElementView.getMeasuredWidth() + mImageButton.getMeasuredHeight() / 2;
        int containerHeight = mElementView.getMeasuredHeight();

        FASLogger.log(mContext, "LineCount", Integer.toString(((FASAutoCompleteTextView) mElementView).getLineCount()));
        // The button is hidden while the text spans more than one line and shown again when it
        // fits on one.
        if (((FASAutoCompleteTextView) mElementView).getLineCount() > 1) {
            mImageButton.setVisibility(View.INVISIBLE);
        } else {
            mImageButton.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        mContainerView.setLayoutParams(params);
    }

    /**
     * Chooses the button image by text size. With a default size of 20 and a step of 2, sizes
     * below 20 get small, 20 up to just under 30 get medium, and 30 or more get large.
     */
    public void setResizeButtonImage() {
        float textSize = ((FASAutoCompleteTextView) mElementView).getTextSize();
        float defaultElementSize = mContext.getResources().getDimension(R.dimen.element_default_size);
        float elementStepSize = mContext.getResources().getDimension(R.dimen.element_step_size);

        if (textSize < defaultElementSize) {
            mImageButton.setImageResource(R.drawable.resizecombsmall);
        } else if (textSize < defaultElementSize + elementStepSize * 5){
            mImageButton.setImageResource(R.drawable.resizecombmedium);
        }  else {
            mImageButton.setImageResource(R.drawable.resizecomblarge);
        }
    }
    
    /**
     * The button is measured and laid out here so that showBorder and relayoutContainer can read
     * its measured size before it is attached. The container cannot take focus, so focus stays
     * with the element view.
     */
    private void createResizeButton(View elementView) {
        mImageButton = new ImageButton(mContext);
        if (elementView instanceof FASCombFieldView) {
            mImageButton.setImageResource(R.drawable.resizecombsmall);
        } else {
            mImageButton.setImageResource(R.drawable.resize);
        }
        mImageButton.setBackgroundColor(Color.TRANSPARENT);
        mImageButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mImageButton.setLayoutParams(params);
        mImageButton.measure(Math.round(WRAP_CONTENT), Math.round(WRAP_CONTENT));
        mImageButton.layout(0, 0, mImageButton.getMeasuredWidth(), mImageButton.getMeasuredHeight());

        mContainerView = new RelativeLayout(mContext);
        mContainerView.setFocusable(false);
        mContainerView.setFocusableInTouchMode(false);

        mImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Dynamically react to the touch.
                FASLogger.log(mContext, "action", Float.toString(event.getAction()));
                FASLogger.log(mContext, "x", Float.toString(event.getRawX()));
                FASLogger.log(mContext, "y", Float.toString(event.getRawY()));

                // Every event is consumed by returning true, so touches on the button never reach
                // the page.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mResizeInitialPos = event.getRawX();
                        mPageViewer.setResizeInOperation(true);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (mPageViewer.getResizeInOperation()) {
                            // Raw screen X does not depend on where the button sits while the
                            // container resizes. The horizontal move is halved to give diff.
                            float diff = (event.getRawX() - mResizeInitialPos) / 2;
                            if (mElementView instanceof SignatureView || mElementView instanceof SignatureImageView) {
                                // The signature is left unchanged when a change is smaller than
                                // one step, or when it would push the height outside the minimum
                                // or maximum. Width scales with the aspect ratio: a 300x100 view
                                // with a diff of 12 grows by 36 by 12.
                                if ((diff > -mContext.getResources().getDimension(R.dimen.sign_field_step_size) && diff < mContext.getResources().getDimension(R.dimen.sign_field_step_size)) || (mElementView.getHeight() + diff < mContext.getResources().getDimension(R.dimen.sign_field_min_height)) ||  (mElementView.getHeight() + diff > mContext.getResources().getDimension(R.dimen.sign_field_max_height))) {
                                    return true;
                                }

                                mResizeInitialPos = event.getRawX(); // Adds the ability to move both width and height dynamically.
                                mPageViewer.modifyElementSignatureSize((FASElement) mElementView.getTag(), mElementView, mContainerView, (int)(mElementView.getWidth()*diff/mElementView.getHeight()), (int)diff);
                            } else if (mElementView instanceof FASCombFieldView) {
                                // Letter spacing changes by diff / 200, so a raw move of 100 px
                                // gives a diff of 50 and a spacing change of 0.25. It follows the
                                // same step and range rules as signatures.
                                float newDiff = diff / 200;
                                if ((newDiff > -mContext.getResources().getDimension(R.dimen.comb_field_space_step_size) && newDiff < mContext.getResources().getDimension(R.dimen.comb_field_space_step_size)) || (((FASCombFieldView)mElementView).getLetterSpace() + newDiff < mContext.getResources().getDimension(R.dimen.comb_field_min_space)) || (((FASCombFieldView)mElementView).getLetterSpace() + newDiff > mContext.getResources().getDimension(R.dimen.comb_field_max_space))){
                                    return true;
                                }

                                mResizeInitialPos = event.getRawX();
                                mPageViewer.modifyElementCombFieldSize(FASElementViewer.this, ((FASCombFieldView)mElementView).getLetterSpace() + newDiff);
                            }
                        }
                        break;
                    }
                    // Cancel and up both end resize mode on the page viewer.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        mPageViewer.setResizeInOperation(false);
                        break;
                    }
                }
                return true;
            }
        });
    }
    
    // ==========================================================================
    // Borders for signature views.
    // ==========================================================================
    public void showBorder()
    {
        changeColor(true);

        if (mElementView instanceof SignatureView || mElementView instanceof FASCombFieldView || mElementView instanceof SignatureImageView) {
            if (mContainerView.getParent() == null) {
                if (mElementView.getParent() == mPageViewer.getPageView()) {
                    // The listener is removed before the move, so the focus changes caused by
                    // moving the view do not run assignFocus or removeFocus.
                    mElementView.setOnFocusChangeListener(null);
                    mPageViewer.getPageView().removeView(mElementView);
                    mContainerView.addView(mElementView);
                }
                mContainerView.addView(mImageButton);
                mContainerView.setX(mElementView.getX());
                mContainerView.setY(mElementView.getY());
                // Set the position of relative layout children to zero, since they are relative to the relative layout.
                mElementView.setX(0.0f);
                mElementView.setY(0.0f);

                int containerWidth;
                int containerHeight;
                if (mElementView instanceof SignatureView) {
                    containerWidth = ((SignatureView) mElementView).getSignatureViewWidth() + mImageButton.getMeasuredWidth() / 2;
                    containerHeight = ((SignatureView) mElementView).getSignatureViewHeight();
                } else {
                    mElementView.measure(Math.round(WRAP_CONTENT), Math.round(WRAP_CONTENT));
                    mElementView.layout(0, 0, mElementView.getMeasuredWidth(), mElementView.getMeasuredHeight());
                    containerWidth = mElementView.getWidth() + mImageButton.getMeasuredWidth() / 2;
                    containerHeight = mElementView.getHeight();
                    // The comb view regains focus after the move without the focus listener
                    // running, because the listener was removed above.
                    mElementView.requestFocus();
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
                mContainerView.setLayoutParams(params);
                mPageViewer.getPageView().addView(mContainerView);
            }
        }

        // The border is a 2 px stroke in the focus colour, set as the element view's background.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, mContext.getResources().getColor(R.color.element_focus_color));
        mElementView.setBackground(shape);

        mBorderShown = true;
    }

    /**
     * Reverses showBorder. The view takes the container's position and returns to the page view
     * with its focus listener, and comb fields save their text and hide the keyboard. The border
     * and focus colour are always cleared.
     */
    public void hideBorder()
    {
        changeColor(false);

        if (mElementView instanceof SignatureView || mElementView instanceof FASCombFieldView || mElementView instanceof SignatureImageView) {
            if (mContainerView.getParent() == mPageViewer.getPageView()) {
                mElementView.setX(mContainerView.getX());
                mElementView.setY(mContainerView.getY());
                mPageViewer.getPageView().removeView(mContainerView);
                mContainerView.removeView(mImageButton);
                if (mElementView.getParent() == mContainerView) {
                    mContainerView.removeView(mElementView);
                    mPageViewer.getPageView().addView(mElementView);
                    setFocusListener();
                }

                if (mElementView instanceof FASCombFieldView) {
                    removeFocus();
                }
            }
        }
        mElementView.setBackground(null);
        mBorderShown = false;
    }

    // ==========================================================================
    // Element helper functions.
    // ==========================================================================
    public void changeColor(boolean hasFocus)
    {
        int color = (mElementView instanceof SignatureImageView)? Color.TRANSPARENT : Color.BLACK;

        if (hasFocus) {
            color = mContext.getResources().getColor(R.color.element_focus_color);
        }

        if (mElementView instanceof FASAutoCompleteTextView) {
            ((FASAutoCompleteTextView)mElementView).setTextColor(color);
            if (mElementView instanceof FASCombFieldView) {
                ((FASCombFieldView) mElementView).onFocusChange(hasFocus);
            }
        } else if (mElementView instanceof SignatureView) {
            ((SignatureView)mElementView).setStrokeColor(color);
        } else if (mElementView instanceof ImageView) {
            ((ImageView)mElementView).setColorFilter(color);
        }
    }

    public boolean isBorderShown()
    {
        return mBorderShown;
    }
}
