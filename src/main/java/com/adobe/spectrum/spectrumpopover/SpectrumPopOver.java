/*
 * Shows a piece of content in a popup window next to an anchor view, either on a side the caller
 * picks or, in intelligent mode, on the side where it overflows the screen least. The constructors
 * create the inner PopupWindow, resolve the background from the theme, and size the content
 * through configPopOver. Callers must pick a side with setPosition or selectPosition before
 * showPopOver. showPopOver then re-runs configPopOver, scores all four sides, computes an origin
 * with getPopUpLocation and shows the popup. Sizes, anchor bounds and screen metrics are kept in
 * fields shared by these methods.
 */
package com.adobe.spectrum.spectrumpopover;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.adobe.spectrum.R;

import java.util.Objects;

public class SpectrumPopOver
    extends PopupWindow {

    /**
     * Every size, content, background and show call goes to this inner window, so isPopoupShown
     * reports its state.
     */
    private final PopupWindow mPopup;

    Context mContext;

    //Position codes of the popup relative to the anchor
    private static final int PopoverDirectionUp = 0; // ^
    public static final int PopoverDirectionDown = 1; // v
    public static final int PopoverDirectionLeft = 2; // <
    public static final int PopoverDirectionRight = 3; // >

    View mAnchorView;

    /**
     * Zero until the setters run; configPopOver and showPopOver use these as the upper size
     * limits, so set them before showPopOver.
     */
    private int mMaximumHeight;
    private int mMaximumWidth;
    private Drawable backgroundPopover;

    private SpectrumPopoverPosition mSelected;

    /**
     * Extra shift added to the origin, applied only when intelligent mode is off.
     */
    private int x_off, y_off;

    View mRootLayout;

    private boolean mPickApplicationTheme = false;
    /**
     * Clamped sizes written by configPopOver; getPopUpLocation centres the popup on the anchor
     * with these rather than with the measured size.
     */
    private int popupWidth;
    private int popupHeight;

    int mPosition;

    View popUpLayout;

    /**
     * Anchor bounds in window coordinates, captured in configPopOver, so a moved or replaced
     * anchor is picked up on the next showPopOver.
     */
    private Rect mAnchorViewRect;
    /**
     * Two-element origin (x, y) filled by getPopUpLocation before each show call.
     */
    int[] popupLocation;
    private int screenWidth;
    private int screenHeight;
    /**
     * compareHeight, source_gap and popup_width are set by showPopOver before the getCalculate
     * methods read them; they stay zero until then.
     */
    private int compareHeight;
    private int source_gap;
    private int popup_width;
    private boolean isIntelligent;

    public SpectrumPopOver(Context context, View anchor, View rootLayout, boolean pickApplicationTheme) {
        this.mAnchorView = anchor;
        this.mContext = context;
        this.mRootLayout = rootLayout;
        this.mPickApplicationTheme = pickApplicationTheme;

        mPopup = new PopupWindow(mContext, null, 0, R.style.Spectrum_Popover);
        setPopoverTheme(context, R.style.Theme_Spectrum_Lightest);
    }

    /**
     * The new anchor takes effect on the next showPopOver, because that call rebuilds
     * mAnchorViewRect.
     */
    public SpectrumPopOver setAnchor(View anchor){
        this.mAnchorView = anchor;
        return this;
    }

    public SpectrumPopOver(Context context, View anchor, View rootLayout, int theme) {
        this.mAnchorView = anchor;
        this.mContext = context;
        this.mRootLayout = rootLayout;

        mPopup = new PopupWindow(mContext, null, 0, R.style.Spectrum_Popover);
        setPopoverTheme(context, theme);
    }

    //Constructor
    public SpectrumPopOver(Context context, View anchor, View rootLayout) {
        this(context, anchor, rootLayout, false);
    }

    /**
     * The popupBackground attribute of the popover style is read through a wrapper carrying the
     * given theme, or through the plain context when the application theme was requested. Theme
     * references in the style therefore resolve against one or the other. The drawable replaces
     * the window background only when the attribute resolved to one.
     */
    private void setPopoverTheme(Context context, int theme) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, theme);
        Context ctx = ctw;

        if(mPickApplicationTheme)
            ctx = context;

        TypedArray attributes = ctx.obtainStyledAttributes(R.style.Spectrum_Popover, new int[]{
                android.R.attr.popupBackground
        });

        // An index count of one means the style actually defines popupBackground.
        if (attributes.getIndexCount() == 1) {
            backgroundPopover = attributes.getDrawable(0);
        }

        if (backgroundPopover != null)
            mPopup.setBackgroundDrawable(backgroundPopover);

        configPopOver();
    }

    public void setMaximumHeight(int height) {
        mMaximumHeight = height;
    }

    public void setMaximumWidth(int width) {
        mMaximumWidth = width;
    }

    /**
     * Content height is clamped to the minimum dimension and then to mMaximumHeight, and width
     * likewise, with the minimum check first. For example, with a minimum of 40, a maximum of 300
     * and a measured height of 500, the height becomes 300. The sizes come from the last measure
     * of mRootLayout. The unconstrained measure at the end is what the next call, and
     * showPopOver's popup_width, will read.
     */
    private void configPopOver() {
        //Apply the default vertical padding to the content
        int vertical_padding = (int) mContext.getResources().getDimension(R.dimen.spectrum_popover_default_dimensions_padding_y);
        // Padding goes on before measuring, so it is counted in the measured size.
        mRootLayout.setPadding(0,vertical_padding, 0, vertical_padding);

        int min_height = (int) mContext.getResources().getDimension(R.dimen.spectrum_popover_default_dimensions_min_height);
        int min_width = (int) mContext.getResources().getDimension(R.dimen.spectrum_popover_default_dimensions_min_width);

        if (mRootLayout.getMeasuredHeight() < min_height) {
            mPopup.setHeight(min_height);
            popupHeight=min_height;
        } else if (mRootLayout.getMeasuredHeight() > mMaximumHeight) {
            mPopup.setHeight(mMaximumHeight);
            popupHeight=mMaximumHeight;
        } else {
            mPopup.setHeight(mRootLayout.getMeasuredHeight());
            popupHeight=mRootLayout.getMeasuredHeight();
        }

        if (mRootLayout.getMeasuredWidth() < min_width) {
            mPopup.setWidth(min_width);
            popupWidth=min_width;
        } else if (mRootLayout.getMeasuredWidth() > mMaximumWidth) {
            mPopup.setWidth(mMaximumWidth);
            popupWidth=mMaximumWidth;
        } else {
            mPopup.setWidth(mRootLayout.getMeasuredWidth());
            popupWidth=mRootLayout.getMeasuredWidth();
        }
        mPopup.setContentView(mRootLayout);

        int anchor_location[] = new int[2];
        mAnchorView.getLocationInWindow(anchor_location);
        mAnchorViewRect = new Rect(
                anchor_location[0],
                anchor_location[1],
                anchor_location[0] + mAnchorView.getWidth(),
                anchor_location[1] + mAnchorView.getHeight()
        );
        this.popUpLayout = mRootLayout;
        mPopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), //override measuring
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Stores the enum as the selected side and returns the matching direction code. Switching on a
     * null enum throws, so showPopOver fails if no side was ever chosen.
     */
    public int setPosition(SpectrumPopoverPosition position) {
        this.mSelected =position;
        switch (position) {
            case TOP:
                this.mPosition = PopoverDirectionUp;
                break;

            case BOTTOM:
                this.mPosition = PopoverDirectionDown;
                break;
            case LEFT:
                this.mPosition = PopoverDirectionLeft;
                break;
            case RIGHT:
                this.mPosition = PopoverDirectionRight;
                break;
        }
        return this.mPosition;
    }

    /**
     * Offsets stored here are used only by the non-intelligent branches of showPopOver.
     */
    public void selectPosition(SpectrumPopoverPosition position, int x_offset, int y_offset) {
        this.mSelected = position;
        x_off = x_offset;
        y_off = y_offset;
    }

    /**
     * configPopOver runs again so sizes and anchor bounds reflect the latest measure and layout.
     * Clipping is turned off so an origin that leaves the screen is kept as computed rather than
     * pulled back.
     */
    public void showPopOver() {
        configPopOver();
        popupLocation = new int[2];

        DisplayMetrics metrics =mContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The vertical overflow checks use the height the popup can actually reach, capped by the
        // maximum.
        compareHeight=Math.min(mRootLayout.getMeasuredHeight(),mMaximumHeight);
        //source_gap between popup and anchor view
        source_gap = (int) mContext.getResources().getDimension(R.dimen.spectrum_popover_default_dimensions_source_gap);
        mPopup.setClippingEnabled(false);
        mPopup.setOutsideTouchable(true);
        popup_width= mPopup.getContentView().getMeasuredWidth();

        int left_gap = getCalculateLeft();
        int top_gap = getCalculateTop();
        int right_gap = getCalculateRight();
        int bottom_gap = getCalculateBottom();

        // min_2 ends up as the smallest of the four overflow scores. For example, left 116, top 0,
        // right 40 and bottom 0 give min_2 = 0.
        int min_1 = left_gap, min_2 = top_gap, max_1, max_2;

        if (top_gap > left_gap) {
            min_1 = top_gap;         //min_1 is the bigger of the first two values
            min_2 = left_gap;     //min_2 is the smaller of the first two values
        }
        if (right_gap > bottom_gap) {
            max_1 = right_gap;     //max_1 is the bigger of the last two values
            max_2 = bottom_gap;     //max_2 is the smaller of the last two values
        } else {
            max_1 = bottom_gap;
            max_2 = right_gap;
        }

        //min_2 becomes the smallest of all four values
        if (min_2 > max_2) {
            min_2 = max_2;
        }

        String direction = getBestDirection(left_gap, top_gap, right_gap, bottom_gap, min_2);

        // The origin is first computed for the side the caller selected; in intelligent mode,
        // show() recomputes it if another side wins.
        mPosition=setPosition(mSelected);
        getPopUpLocation(mAnchorViewRect,popupLocation,mPosition);
        if (mSelected == SpectrumPopoverPosition.LEFT) {
            if(!isIntelligent) {
                mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0]+x_off - source_gap, popupLocation[1]+y_off);
            }else {
                // The chosen side is kept when it ties for the smallest overflow. Otherwise the
                // best-scoring side is used, and the x and y offsets are dropped.
                if (min_2 == left_gap) {
                    showLeft();
                } else {
                    show(direction);
                }
            }
        } else if (mSelected == SpectrumPopoverPosition.RIGHT) {
            if(!isIntelligent) {
                mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0]+x_off + source_gap, popupLocation[1]+y_off);
            }else {
                if (min_2 == right_gap) {
                    showRight();
                } else {
                    show(direction);
                }
            }
        } else if (mSelected == SpectrumPopoverPosition.TOP){
            if(!isIntelligent) {
                mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0]+x_off, popupLocation[1]+y_off - source_gap);
            }else {
                if (min_2 == top_gap) {
                    showTop();
                } else {
                    show(direction);
                }
            }
        } else {
            if(!isIntelligent) {
                mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0]+x_off, popupLocation[1]+y_off + source_gap);
            }else{
                if (min_2 == bottom_gap) {
                    showBottom();
                } else {
                    show(direction);
                }
            }
        }

        // Each show replaces the listener. A down press handled by the root layout dismisses the
        // popup, and returning false lets the view's own touch handling still run.
        mRootLayout.setOnTouchListener(new  View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    mPopup.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Overflow score in pixels for placing the popup left of the anchor; zero means it fits. It
     * adds the horizontal shortfall to whatever the vertically centred popup sticks out past the
     * top or bottom edge. For example, width 200, gap 8 and anchor left 150 leave room for 142
     * against 208 needed, giving 66. A centre Y of 100 with compareHeight 300 adds 50, for a total
     * of 116.
     */
    private int getCalculateLeft() {
        int count = 0;

        //check if the popup fits to the left of the anchor
        if(mRootLayout.getMeasuredWidth()+source_gap>( mAnchorViewRect.left-source_gap))
            count += (mRootLayout.getMeasuredWidth()+source_gap-(mAnchorViewRect.left-source_gap));

        //add the part of the popup lying beyond the bottom or top screen edge
        if(mAnchorViewRect.centerY()+compareHeight/2>screenHeight) {
            count += (mAnchorViewRect.centerY() + compareHeight/2 - screenHeight);
        }
        if(mAnchorViewRect.centerY()-compareHeight/2<0) {
            count +=(compareHeight/2-mAnchorViewRect.centerY());
        }
        return count;
    }

    /**
     * Same scoring as getCalculateLeft, with the room measured from the anchor's right edge to the
     * screen width.
     */
    private int getCalculateRight() {
        int count = 0;

        //check if the popup fits to the right of the anchor
        if(mRootLayout.getMeasuredWidth()+source_gap>( screenWidth -mAnchorViewRect.right-source_gap))
            count += (mRootLayout.getMeasuredWidth()+source_gap-(screenWidth -mAnchorViewRect.right-source_gap));

        //add the part of the popup lying beyond the bottom or top screen edge
        if(mAnchorViewRect.centerY()+compareHeight/2>screenHeight) {
            count += (mAnchorViewRect.centerY() + compareHeight/2 - screenHeight);
        }
        if(mAnchorViewRect.centerY()-compareHeight/2<0) {
            count +=(compareHeight/2-mAnchorViewRect.centerY());
        }
        return count;
    }


    /**
     * Overflow score for placing the popup above the anchor. It adds the vertical shortfall to the
     * horizontal overhang of the popup centred on the anchor, using its measured width.
     */
    private int getCalculateTop() {
        int count = 0;

        //check if the popup fits above the anchor
        if(compareHeight+source_gap>(mAnchorViewRect.top-source_gap))
            count += (compareHeight+source_gap-(mAnchorViewRect.top-source_gap));

        //add the part of the popup lying beyond the right or left screen edge
        if(mAnchorViewRect.centerX()+popup_width/2>screenWidth) {
            count += (mAnchorViewRect.centerX() + popup_width/2 - screenWidth);
        }
        if(mAnchorViewRect.centerX()-popup_width/2<0) {
            count +=(popup_width/2-mAnchorViewRect.centerX());
        }

        return count;
    }


    /**
     * Mirrors getCalculateTop, with the room measured from the anchor's bottom to the screen
     * height.
     */
    private int getCalculateBottom() {
        int count = 0;
        if(compareHeight+source_gap>(screenHeight-mAnchorViewRect.bottom-source_gap))
            count += (compareHeight+source_gap-(screenHeight-mAnchorViewRect.bottom-source_gap));
        if(mAnchorViewRect.centerX()+popup_width/2>screenWidth) {
            count += (mAnchorViewRect.centerX() + popup_width/2 - screenWidth);
        }
        if(mAnchorViewRect.centerX()-popup_width/2<0) {
            count +=(popup_width/2-mAnchorViewRect.centerX());
        }
        return count;
    }

    /**
     * Switches to the winning side through setPosition, which also overwrites mSelected so
     * getPosition reports the side actually shown. It then recomputes the origin and shows the
     * popup pushed one source gap away from the anchor.
     */
    private void show(String direction){
        if (Objects.equals(direction, "left")) {
            mPosition=setPosition(SpectrumPopoverPosition.LEFT);
            getPopUpLocation(mAnchorViewRect,popupLocation,mPosition);
            showLeft();
        } else if (Objects.equals(direction, "right")) {
            mPosition=setPosition(SpectrumPopoverPosition.RIGHT);
            getPopUpLocation(mAnchorViewRect,popupLocation,mPosition);
            showRight();
        } else if (Objects.equals(direction, "top")){
            mPosition=setPosition(SpectrumPopoverPosition.TOP);
            getPopUpLocation(mAnchorViewRect,popupLocation,mPosition);
            mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0], popupLocation[1] - source_gap);
        } else if (Objects.equals(direction, "bottom")){
            mPosition=setPosition(SpectrumPopoverPosition.BOTTOM);
            getPopUpLocation(mAnchorViewRect,popupLocation,mPosition);
            showBottom();
        }
    }
    private void showLeft(){
        mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0] - source_gap, popupLocation[1]);
    }
    private void showRight(){
        mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0] + source_gap, popupLocation[1]);
    }
    private void showTop(){
        mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0], popupLocation[1] - source_gap);
    }
    private void showBottom(){
        mPopup.showAtLocation(mRootLayout, Gravity.NO_GRAVITY, popupLocation[0], popupLocation[1] + source_gap);
    }

    public boolean isPopoupShown() {
        return mPopup.isShowing();
    }

    public SpectrumPopoverPosition getPosition() {
        return mSelected;
    }

    public int getMaximumHeight() {
        return mMaximumHeight;
    }

    public int getMaximumWidth() {
        return mMaximumWidth;
    }

    /**
     * Origin per direction. For an anchor at (300,500,400,560) with a 200×100 popup, LEFT gives
     * (100,480), RIGHT (400,480), DOWN (250,560) and UP (250,400). An unknown code returns early
     * and leaves the array untouched, which is zeros for a fresh array.
     */
    private void getPopUpLocation(Rect rect,int[] location,Integer position) {
        //override measuring
        mPopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        int width = popupWidth;
        int height = popupHeight;
        int x = 0, y = 0;

        //position determines the origin of the popup relative to the anchor

        switch (position) {
            case PopoverDirectionLeft:
                x = (rect.left-width);
                y = (rect.centerY()-(height/2));
                break;
            case PopoverDirectionDown:
                x = (rect.centerX()-(width/2));
                y = (rect.bottom);
                break;

            case PopoverDirectionRight:
                x = (rect.right);
                y = (rect.centerY()-(height/2));
                break;

            case PopoverDirectionUp:
                x = (rect.centerX()-(width/2));
                y = (rect.top-height);
                break;

            default:
                return;
        }
        location[0]=x;
        location[1]=y;
    }

    public void setIntelligent(boolean intelligent) {
        isIntelligent = intelligent;
    }

    public boolean getIntelligent() {
        return isIntelligent;
    }

    public View getPopOverView() {
        return mRootLayout;
    }

    /**
     * Ties are resolved in the order left, right, top, bottom; for example, top and bottom both at
     * 0 with the others higher yields "top".
     */
    private String getBestDirection(int left_gap, int top_gap, int right_gap, int bottom_gap, int min_2) {
        String direction;
        if (min_2 == (left_gap)) {
            direction = "left";
        } else if (min_2 == (right_gap)) {
            direction = "right";
        } else if (min_2 == (top_gap)) {
            direction = "top";
        } else {
            direction = "bottom";
        }
        return direction;
    }
}
