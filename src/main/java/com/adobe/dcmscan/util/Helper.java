/*
 * Static helpers shared by the scanning screens: view fade animations, plus toasts, dialogs,
 * snackbars and coachmarks that are shown only when the activity is still alive. It also holds
 * bitmap transforms (grayscale, rotate, scale, blur, YUV decode) and camera and memory probes,
 * whose answers are cached in static fields after the first call. Most flags and counters are kept
 * in one private SharedPreferences file returned by getScanPrefs. Zoom, flash mode and
 * auto-capture state are kept in static cached values instead. The coachmark and welcome-dialog
 * helpers check those stored values and the state of a live activity before showing anything, and
 * the welcome dialog is held in a static field until it is dismissed. Geometry helpers turn
 * detected corners and crop edits into edge lengths, an area and a crop direction.
 */
package com.adobe.dcmscan.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.dcmscan.CameraPauseState;
import com.adobe.dcmscan.CaptureActivity;
import com.adobe.dcmscan.R;
import com.adobe.dcmscan.ScanConfiguration;
import com.adobe.dcmscan.ScanContext;
import com.adobe.dcmscan.ScanFileOutputCallback;
import com.adobe.dcmscan.WelcomeDialog;
import com.adobe.dcmscan.document.Crop;
import com.adobe.dcmscan.document.Document;
import com.adobe.dcmscan.document.DocumentMetadata;
import com.adobe.magic_clean.CCornersInfo;
import com.adobe.magic_clean.CameraCleanUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Every member is static and the class has no instance state. The caches and the welcome-dialog
 * field are therefore shared by all callers, and no method here synchronizes access to them.
 */
public class Helper {
    public static final long HINT_DURATION = 1000L; // in milliseconds
    public static final int HINT_FADE_OUT_ANIMATION_DURATION = 250; // in milliseconds
    public static final int COACHMARK_DELAYED_START = 500; // in milliseconds
    public static final float HINT_MAX_ANIMATION_OPACITY = 0.8f;
    /**
     * Action string of the local broadcast that releases a deferred welcome dialog.
     * showWelcomeLegalAcknowledgementStatus registers a receiver for it when the dialog has to
     * wait.
     */
    public static final String WELCOME_LEGAL_MESSAGE_UNBLOCKED = "welcomeLegalMessageUnblocked";
    private static final String LOG_TAG = Helper.class.getName();
    private static final String FLASH_MODE_PREF = "FlashModePref";

    private static final int DESIRED_MEGAPIXELS_SMALL = 12 * 1048576;

    private static final String ZOOM_LEVEL_PREF = "ZoomLevelPref";
    /**
     * Created with an initial value of 0. Unlike sFlashMode and sAutoCaptureEnabled, it is built
     * as a plain CachedValue with no preference key passed in.
     */
    private static CachedValue<Integer> sZoomLevel = new CachedValue<>(0);
    /**
     * Built with the FLASH_MODE_PREF key and the fallback string "auto". getFlashMode and
     * setFlashMode read and write it without checking the string.
     */
    private static CachedStringPref sFlashMode = new CachedStringPref(FLASH_MODE_PREF, "auto");
    public static final String COACHMARK_TAP_TO_START_PREF = "CoachmarkTapToStartPref";
    public static final String COACHMARK_INACTIVE_THUMBNAIL_PREF = "CoachmarkInactiveThumbnailPref";
    public static final String DOCUMENT_DETECTION_SCREEN_PREF = "DocumentDetectionScreenPref";
    public static final String SHOW_ADJUST_BORDERS_ALWAYS_PREF = "showAdjustBordersAlwaysPref";
    public static final String COACHMARK_CAPTURE_CROP_PREF = "CoachmarkCaptureCropPref";
    public static final String COACHMARK_REVIEW_SCREEN_PREF = "CoachmarkReviewScreenPref";
    private static final String MAGIC_CLEAN_PREF = "MagicCleanPref";
    private static final String MAGIC_CLEAN_PAUSED_PREF = "MagicCleanPausedPref";
    public static final String REVIEW_SCREEN_SHOWN_ONCE_PREF = "ReviewScreenShownOncePref";
    public static final String COACHMARK_SAVE_PDF_NEED_ACKNOWLEDGEMENT_PREF = "CoachmarkSavePDFNeedAcknowledgementPref";
    public static final String CLOSE_CAPTURE_SURVEY_PREF = "CloseCaptureSurveyPref";
    public static final String WELCOME_DIALOG_PREF = "WelcomeDialogPref";
    public static final String FORM_DIALOG_PREF = "FormDialogPref";
    public static final String BUSINESS_CARD_DIALOG_PREF = "BusinessCardDialogPref";

    /**
     * The enabled state is keyed by MAGIC_CLEAN_PREF with a fallback of true. The paused flag
     * below is a keyless CachedValue that starts at false. shouldDoLiveEdgeDetection needs enabled
     * to be true and paused to be false.
     */
    private static CachedBoolPref sAutoCaptureEnabled = new CachedBoolPref(MAGIC_CLEAN_PREF, true);
    private static CachedValue<Boolean> sAutoCapturePaused = new CachedValue<>(false);

    /**
     * With a limit of 1, shouldShowCoachmark returns true only while the stored count for that
     * coachmark is still 0.
     */
    public static final int COACHMARK_SHOW_COUNT_LIMIT = 1;
    /**
     * Delay for the delayed form of setAccessibilityFocus, which resumeAccessibilityFocus also
     * goes through.
     */
    private static int ACCESSIBILITY_FOCUS_DELAY = 800; // ms.
    /**
     * Zero means not read yet. getTotalMemorySize fills it on first use and leaves it at 0 when
     * the ActivityManager service is unavailable, so the next call tries again.
     */
    private static long sTotalMemorySize = 0;
    /**
     * Null means not computed yet. canUseCamera2API and canUseYUVPictureFormat store their first
     * answer in these two fields and return it on later calls without probing again.
     */
    private static Boolean sCanUseCamera2API = null;
    private static Boolean sCanUseYUVPictureFormat = null;
    /**
     * Name of the private SharedPreferences file behind getScanPrefs. Every key this class reads
     * or writes through getScanPrefs lives in this one file.
     */
    public static final String SCAN_COMPONENT_PREFS = "ScanComponentPrefs";
    /**
     * The welcome dialog built by showWelcomeDialog. Its dismiss listener resets this field to
     * null, so isWelcomeDialogShowing and hideWelcomeDialogIfOwnerMatch see a dialog only while
     * one exists.
     */
    private static WelcomeDialog sWelcomeDialog = null;

    /**
     * 1048576 is 2^20, so medium is 16,777,216 pixels and large is 25,165,824 pixels.
     * desiredMegaPixels returns one of these two values.
     */
    private static final int DESIRED_MEGAPIXELS_MEDIUM = 16 * 1048576; // 16 MP
    private static final int DESIRED_MEGAPIXELS_LARGE = 24 * 1048576; // 24 MP

    // Icon marker string format
    private static String ICON_MARKER_PREFIX = "[ICON#";
    /**
     * generateIconMarker writes prefix + decimal resource id + suffix, and setTextWithGraphics
     * searches for the same two strings. Changing either constant changes both the format that is
     * written and the format that is parsed.
     */
    private static String ICON_MARKER_SUFFIX = "]";

    /**
     * When show is true, the view is first made visible at the given alpha so the fade starts from
     * that value; otherwise it fades from its current alpha. After delay, alpha goes to 0 over
     * duration, and the end action sets GONE so the view stops taking layout space and touches. A
     * null view is ignored.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void animateWithFadeOut(final View view, long delay, long duration,
                                    float alpha, boolean show) {
        if (null != view) {
            if (show) {
                view.setAlpha(alpha);
                view.setVisibility(View.VISIBLE);
            }

            // Clearing the legacy View Animation leaves the property animation below as the only
            // change applied to the view.
            view.clearAnimation();
            view.setAnimation(null);
            view.animate().alpha(0).setStartDelay(delay).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // ViewPropertyAnimator runs end actions only when the animation ends normally.
                    // If a later animate() call cancels this fade, the view stays VISIBLE.
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Makes a deep copy: each non-null element becomes a new PointF with the same x and y, so
     * later edits to one array do not reach the other. Null slots stay null, and a null array
     * returns null. Example: [(1,2), null] becomes a new array [(1,2), null] holding a different
     * PointF.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static PointF[] clonePointFArray(PointF[] original) {
        if (original == null) {
            return null;
        } else {
            final int length = original.length;
            final PointF[] newPointFArray = new PointF[length];

            for (int idx = 0; idx < length; idx++) {
                if (null != original[idx]) {
                    newPointFArray[idx] = new PointF(original[idx].x, original[idx].y);
                }
            }

            return newPointFArray;
        }
    }

    /**
     * Makes the view visible, clears any legacy animation, then animates alpha to the value passed
     * as fromAlpha after delay, over duration. The fade starts from the view's existing alpha, so
     * a view left at 0 by hideAnimatedViewNow rises from 0. No end action is set, so the view
     * stays VISIBLE. A null view is ignored.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void animateWithFadeIn(final View view, long delay, long duration,
                                         float fromAlpha) {
        if (null != view) {
            view.setAlpha(view.getAlpha());
            view.setVisibility(View.VISIBLE);

            view.clearAnimation();
            view.setAnimation(null);
            view.animate().alpha(fromAlpha).setStartDelay(delay).setDuration(duration);
        }
    }

    /**
     * Hides the view without a fade: it clears any legacy View Animation and sets alpha to 0 and
     * visibility to GONE in one step. A later animateWithFadeIn then starts from alpha 0.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void hideAnimatedViewNow(final View view) {
        if (null != view) {
            view.clearAnimation();
            view.setAnimation(null);
            view.setAlpha(0);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an ObjectAnimator on the view's background drawable for its int "alpha" property,
     * with the single value passed as color. Given only one value, the animator reads the
     * drawable's current alpha as the start and runs from there over duration.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void backgroundAnimation(View view, long delay, long duration, int color) {
        Drawable drawable = view.getBackground();
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", color);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(drawable, alpha);

        animator.setTarget(drawable);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Shows a long toast only when activityIsAlive passes; otherwise the call does nothing.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void safelyShowToast(final Activity activity, int stringId) {
        if (Helper.activityIsAlive(activity)) {
            Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the same liveness check and also drops a null or empty message silently. duration
     * goes straight to Toast, so callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void safelyShowToast(final Activity activity, final String message,
                                       final int duration) {
        if (Helper.activityIsAlive(activity)) {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(activity, message, duration).show();
            }
        }
    }

    /**
     * False for a null activity, for one that has started finishing, and for one already
     * destroyed. The toast, dialog and coachmark helpers here use it to avoid touching a dead
     * window.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean activityIsAlive(final Activity activity) {
        return (activity != null) && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Builds a one-button alert whose OK button calls handler. The cancel listener is attached
     * only when it is non-null; otherwise the dialog keeps its default cancel behavior.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void showInfo(final Activity activity, int stringId,
                                final DialogInterface.OnClickListener handler,
                                final DialogInterface.OnCancelListener cancelListener) {
        if (Helper.activityIsAlive(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(stringId)
                    .setPositiveButton(R.string.OK, handler);

            if (null != cancelListener) builder.setOnCancelListener(cancelListener);

            AlertDialog dialog = builder.create();
            dialog.show();
            // Must come after show(): before then, the alert's title and message views may not
            // exist yet, and setCustomFont would find nothing and leave the default font.
            setCustomFont(dialog);
        }
    }

    /**
     * The dialog is constructed and configured in every case but shown only when the activity is
     * alive. The return value is the constructed instance whether or not it was shown, so callers
     * can keep or dismiss it either way. The dismiss listener is attached only when it is
     * non-null.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static ScanCustomAlertDialog showCustomDialog(Activity activity, String title,
                                                   String message,
                                                   View.OnClickListener primaryActionListener,
                                                   View.OnClickListener secondaryActionListener,
                                                   DialogInterface.OnDismissListener dismissListener,
                                                   boolean cancelAble,
                                                   ScanDialogButtonColor buttonColorInfo,
                                                   String primaryButtonText,
                                                   String secondaryButtonText,
                                                   boolean isCancelableOnTouchOutside,
                                                   boolean isFilledButtonUsed) {
        ScanCustomAlertDialog customAlertDialog = new ScanCustomAlertDialog(activity, title, message,
                primaryActionListener, secondaryActionListener, cancelAble,
                primaryButtonText, secondaryButtonText, buttonColorInfo, isFilledButtonUsed);


        customAlertDialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        if (null != dismissListener) {
            customAlertDialog.setOnDismissListener(dismissListener);
        }

        if (Helper.activityIsAlive(activity)) {
            customAlertDialog.show();
        }
        return customAlertDialog;
    }

    // Destructive dialog button is red.
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static ScanCustomAlertDialog showCustomDialogWithDestructiveButton(Activity activity, String title,
                                       String message, View.OnClickListener primaryActionListener,
                                       View.OnClickListener secondaryActionListener,
                                       DialogInterface.OnDismissListener dismissListener,
                                       boolean cancelAble,
                                       String primaryButtonText, String secondaryButtonText,
                                       boolean isCancelableOnTouchOutside,
                                       boolean isFilledButtonUsed) {
        // A thin wrapper that fixes the button color and forwards every other argument to
        // showCustomDialog in the same order.
        return showCustomDialog(activity, title, message, primaryActionListener, secondaryActionListener,
                dismissListener, cancelAble, ScanDialogButtonColor.RED, primaryButtonText, secondaryButtonText,
                isCancelableOnTouchOutside, isFilledButtonUsed);
    }

    // OK type dialog button is gray.
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static ScanCustomAlertDialog showOkCustomDialog(Activity activity, String title, String message,
                                       View.OnClickListener primaryActionListener, View.OnClickListener secondaryActionListener,
                                       DialogInterface.OnDismissListener dismissListener, boolean cancelAble,
                                       String primaryButtonText, String secondaryButtonText,
                                       boolean isCancelableOnTouchOutside,
                                       boolean isFilledButtonUsed) {
        return showCustomDialog(activity, title, message, primaryActionListener, secondaryActionListener, dismissListener, cancelAble,
                ScanDialogButtonColor.GRAY, primaryButtonText, secondaryButtonText,
                isCancelableOnTouchOutside, isFilledButtonUsed);
    }

    /**
     * Loads the bundled font resource and applies it to the dialog's title and message TextViews.
     * The title id is looked up by name in the android package. getIdentifier returns 0 when that
     * name is unknown, hence the > 0 check. A missing view is skipped.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setCustomFont(AlertDialog dialog) {
        final Typeface FONT = ResourcesCompat.getFont(ScanContext.get(), R.font.adobe_clean_regular);

        int titleId = ScanContext.get().getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId > 0) {
            TextView dialogTitle = dialog.findViewById(titleId);
            if (null != dialogTitle) dialogTitle.setTypeface(FONT);
        }

        // Get the dialog message and set the new font
        TextView dialogMessage = dialog.findViewById(android.R.id.message);
        if (null != dialogMessage) {
            dialogMessage.setTypeface(FONT);
        }
    }

    /**
     * Divides by densityDpi / DENSITY_DEFAULT (160) and rounds to the nearest int. Example: at
     * densityDpi 480 the factor is 3, so 31 px gives 10.33, which rounds to 10 dp. Uses the
     * resources of ScanContext.get(), not those of a particular activity.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int convertPixelsToDp(int px) {
        return Math.round((float) px / ((float) ScanContext.get().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Multiplies by densityDpi / 160 and rounds. Example: at densityDpi 420 the factor is 2.625,
     * so 10 dp gives 26.25, which rounds to 26 px. Because both directions round, a round trip
     * through convertPixelsToDp can drift by a pixel.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int convertDpToPixel(int dp) {
        return Math.round((float) dp * ((float) ScanContext.get().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    // Determine if the raw screen location of the touch was within the bounds of the passed in view
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isMotionEventInView(MotionEvent me, View view) {
        // Raw coordinates are truncated to int before the test, and a null event counts as outside
        // the view.
        if (null == me) {
            return false;
        } else {
            return isPointInView((int) me.getRawX(), (int) me.getRawY(), view);
        }
    }

    // Determine if the raw screen location of the touch was within the bounds of the passed in view
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isPointInView(Point point, View view) {
        // A null point counts as outside; otherwise the int overload does the test.
        if (null == point) {
            return false;
        } else {
            return isPointInView(point.x, point.y, view);
        }
    }

    /**
     * Tests the point against the view's globally visible rectangle, so clipped or scrolled-off
     * parts of the view do not count. Rect.contains includes the left and top edges and excludes
     * the right and bottom edges. A null view counts as outside.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isPointInView(int px, int py, View view) {
        if (null == view) {
            return false;
        } else {
            Rect viewRect = new Rect();
            view.getGlobalVisibleRect(viewRect);
            return viewRect.contains(px, py);
        }
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a color matrix with
     * saturation 0, which drops color and keeps brightness. Returns null for a null source, or
     * when allocating or drawing fails; on failure the partly made bitmap is recycled. The source
     * is neither changed nor recycled, so the caller still owns it.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap ret = null;
        if (null != bmpOriginal) {
            int height = bmpOriginal.getHeight();
            int width = bmpOriginal.getWidth();

            Bitmap bmpGrayscale = null;
            try {
                bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmpGrayscale);
                Paint paint = new Paint();
                ColorMatrix cm = new ColorMatrix();

                cm.setSaturation(0);

                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);

                c.drawBitmap(bmpOriginal, 0, 0, paint);

                ret = bmpGrayscale;
            } catch (Exception | OutOfMemoryError error) {
                ScanLog.e("Helper", Log.getStackTraceString(error));
                if (null != bmpGrayscale) {
                    bmpGrayscale.recycle();
                }
            }
        }

        return ret;
    }

    /**
     * Only NV21 input is converted; any other format returns null. A non-zero rotation builds a
     * filtered, rotated copy and recycles the unrotated bitmap. If an exception or
     * OutOfMemoryError strikes after conversion, the method returns whatever bitmap it held at
     * that moment, which may be the unrotated image. A non-null result therefore does not prove
     * the rotation was applied.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public static Bitmap getBitmapFromYuvArray(final byte[] bArray, final int format, final int width, final int height, final float rotation) {
        Bitmap bitmap = null;
        try {
            //Must be in YUV
            if (format == ImageFormat.NV21) {
                bitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(bArray, width, height);
            }

            if (bitmap != null && rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (tempBitmap != null) {
                    bitmap.recycle();
                    bitmap = tempBitmap;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Rotates about the origin and lets createBitmap move the result back to 0,0, so turning a
     * 400x300 bitmap by 90 degrees yields 300x400. Returns null on failure. Bitmap.createBitmap
     * may hand back source itself, so check identity before recycling the source.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Bitmap rotateBitmap(final @NonNull Bitmap source, int rotation) {
        Bitmap rotatedBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Unfiltered form: pixels are sampled without bilinear smoothing, which is faster but blockier
     * when scaling.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Bitmap rotateAndScaleBitmap(final @NonNull Bitmap source, int rotation, float scaleFactor) {
        return rotateAndScaleBitmap(source, rotation, scaleFactor, false);
    }

    /**
     * When rotation % 360 is 0 and scaleFactor is exactly 1.0f, no new bitmap is made and the same
     * source object is returned. A caller that recycles the source afterwards must first check
     * that the result is a different object. 720 and -360 count as no rotation, while -90 does
     * not. Returns null if building the new bitmap fails.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Bitmap rotateAndScaleBitmap(final @NonNull Bitmap source, int rotation, float scaleFactor, boolean filter) {
        boolean rotationRequested = (rotation % 360) != 0;
        boolean scalingRequested = (scaleFactor != 1.0f);

        if (rotationRequested || scalingRequested) {
            Bitmap rotatedScaledBitmap = null;
            try {
                // Rotation is applied first and scaling after it, both about the origin, and
                // createBitmap then moves the transformed bounds back to 0,0. Example: a 400x300
                // bitmap with rotation 90 and scale 0.5 becomes 300x400, then 150x200.
                Matrix matrix = new Matrix();

                if (rotationRequested) {
                    matrix.postRotate(rotation);
                }

                if (scalingRequested) {
                    matrix.postScale(scaleFactor, scaleFactor);
                }

                rotatedScaledBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, filter);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }

            return rotatedScaledBitmap;
        } else {
            // There's no work to do
            return source;
        }
    }

    /**
     * Draws a stroked rectangle directly into the given bitmap, so the bitmap must be mutable;
     * null or immutable input is only logged. The stroke is centered on the 0 and width-1/height-1
     * edges, so about half of lineWidth falls outside the image. A 4 px line leaves about 2 px
     * visible on each side.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void frameBitmap(Bitmap imageToFrame, int colorToUse, float lineWidth) {
        if (null != imageToFrame && imageToFrame.isMutable()) {
            Canvas canvas = new Canvas(imageToFrame);
            Paint paint = new Paint();

            paint.setColor(colorToUse);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);

            canvas.drawRect(0, 0, imageToFrame.getWidth() - 1, imageToFrame.getHeight() - 1, paint);
        } else {
            ScanLog.e(LOG_TAG, "frameBitmap encountered invalid or immutable Bitmap");
        }
    }

    /**
     * For content URIs, the name comes from the DISPLAY_NAME column of the first row the resolver
     * returns. No row, a missing column or a query error leaves the result null, and the cursor is
     * closed in every case. Other schemes use the text after the last slash of the path:
     * /storage/scans/page.jpg gives page.jpg, while a path with no slash or ending in a slash
     * gives null.
     */
    public static String getFileName(Uri uri) {
        String result = null;
        if (null != uri) {
            if (TextUtils.equals(uri.getScheme(), "content")) {
                Cursor cursor = null;
                try {
                    cursor = ScanContext.get().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Exception e) {
                    ScanLog.e("Helper", "getFileName error getting name from cursor", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            } else {
                String uriPath = uri.getPath();
                if (!TextUtils.isEmpty(uriPath)) {
                    int cutIndex = uriPath.lastIndexOf('/');

                    if (cutIndex != -1 && cutIndex < (uriPath.length() - 1)) {
                        result = uriPath.substring(cutIndex + 1);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Opens the MODE_PRIVATE file named SCAN_COMPONENT_PREFS through the context from
     * ScanContext.get(). Each write below uses apply(), which updates the in-memory values at once
     * and writes to disk in the background.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static SharedPreferences getScanPrefs() {
        return ScanContext.get().getSharedPreferences(SCAN_COMPONENT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The preference key is the file name itself. The entry is removed when present and nothing
     * happens otherwise, so a second call has no further effect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void removeOriginalImageFileRefCount(String fileName) {
        SharedPreferences scanPrefs = getScanPrefs();
        if (scanPrefs.contains(fileName)) {
            scanPrefs.edit().remove(fileName).apply();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int getZoomLevel() {
        return sZoomLevel.getValue();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setZoomLevel(int newZoomLevel) {
        sZoomLevel.setValue(newZoomLevel);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getFlashMode() {
        return sFlashMode.getValue();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setFlashMode(String flashMode) {
        sFlashMode.setValue(flashMode);
    }

    public static void setAutoCaptureEnabled(boolean enabled) {
        sAutoCaptureEnabled.setValue(enabled);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isAutoCaptureEnabled() {
        return sAutoCaptureEnabled.getValue();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setAutoCapturePaused(boolean autoCapturePaused) {
        sAutoCapturePaused.setValue(autoCapturePaused);
    }

    /**
     * Reads the flag written by setAutoCapturePaused; despite the different names, both methods
     * use sAutoCapturePaused.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isMagicCleanPaused() {
        return sAutoCapturePaused.getValue();
    }

    /**
     * Auto-capture enabled with paused false gives true. Enabled false, or paused true, gives
     * false.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean shouldDoLiveEdgeDetection() {
        return isAutoCaptureEnabled() && !isMagicCleanPaused();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setReviewScreenShownOnce(boolean shownOnce) {
        getScanPrefs().edit().putBoolean(REVIEW_SCREEN_SHOWN_ONCE_PREF, shownOnce).apply();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getReviewScreenShownOnce() {
        return getScanPrefs().getBoolean(REVIEW_SCREEN_SHOWN_ONCE_PREF, false);
    }

    /**
     * Writes 0 for CAPTURE_CROP or REVIEW_SCREEN, so shouldShowCoachmark returns true again when
     * coachmarks are enabled. Other enum values are ignored.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void resetCoachmarkShowCount(CoachmarkEnum coachmarkEnum) {
        setCoachmarkShowCount(coachmarkEnum, false);
    }

    /**
     * Adds one to the stored count for CAPTURE_CROP or REVIEW_SCREEN; other enum values are
     * ignored.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void incrementCoachmarkShowCount(CoachmarkEnum coachmarkEnum) {
        setCoachmarkShowCount(coachmarkEnum, true);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setTapToStartCoachmarkShown(boolean shown) {
        getScanPrefs().edit().putBoolean(COACHMARK_TAP_TO_START_PREF, shown).apply();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getTapToStartCoachmarkShown() {
        return getScanPrefs().getBoolean(COACHMARK_TAP_TO_START_PREF, false);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setInactiveThumbnailCoachmarkShown(boolean shown) {
        getScanPrefs().edit().putBoolean(COACHMARK_INACTIVE_THUMBNAIL_PREF, shown).apply();
    }

    /**
     * True only while the inactive-thumbnail flag is unset and the review screen has not been
     * marked as shown. Setting either flag hides this coachmark until the matching setter stores
     * false again.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean shouldShowInactiveThumbnailCoachmark() {
        return !getScanPrefs().getBoolean(COACHMARK_INACTIVE_THUMBNAIL_PREF, false) && !getReviewScreenShownOnce();
    }

    /**
     * Reads the stored int under that coachmark's key and writes back a new value: incrementing
     * turns 2 into 3, and a reset writes 0 whatever was there. The read and the write are separate
     * preference calls. Enum values other than the two handled fall through to default and store
     * nothing.
     */
    private static void setCoachmarkShowCount(CoachmarkEnum coachmarkEnum, boolean increment) {
        switch (coachmarkEnum) {
            case CAPTURE_CROP:
                int captureCropCount = getScanPrefs().getInt(COACHMARK_CAPTURE_CROP_PREF, 0);
                captureCropCount = (increment ? captureCropCount + 1 : 0);
                getScanPrefs().edit().putInt(COACHMARK_CAPTURE_CROP_PREF, captureCropCount).apply();
                break;
            case REVIEW_SCREEN:
                int reviewScreenCount = getScanPrefs().getInt(COACHMARK_REVIEW_SCREEN_PREF, 0);
                reviewScreenCount = (increment ? reviewScreenCount + 1 : 0);
                getScanPrefs().edit().putInt(COACHMARK_REVIEW_SCREEN_PREF, reviewScreenCount).apply();
                break;
            default:
                break;
        }
    }

    /**
     * config must be non-null because it is read before the switch. With the limit at 1,
     * coachmarks enabled and a stored count of 0 give true, while a count of 1 gives false. Every
     * value other than CAPTURE_CROP and REVIEW_SCREEN returns false whatever the configuration
     * says.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean shouldShowCoachmark(CoachmarkEnum coachmarkEnum, ScanConfiguration config) {
        boolean isEnabled = config.isCoachmarkEnabled();
        switch (coachmarkEnum) {
            case CAPTURE_CROP:
                int captureCropCount = getScanPrefs().getInt(COACHMARK_CAPTURE_CROP_PREF, 0);
                return isEnabled && captureCropCount < COACHMARK_SHOW_COUNT_LIMIT;
            case REVIEW_SCREEN:
                int reviewScreenCount = getScanPrefs().getInt(COACHMARK_REVIEW_SCREEN_PREF, 0);
                return isEnabled && reviewScreenCount < COACHMARK_SHOW_COUNT_LIMIT;
            default:
                return false;
        }
    }

    /**
     * Defaults to true when never set, but autoCaptureEnabled false overrides the stored value and
     * gives false.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean shouldShowAdjustBordersAlways(boolean autoCaptureEnabled) {
        return autoCaptureEnabled && getScanPrefs().getBoolean(SHOW_ADJUST_BORDERS_ALWAYS_PREF, true);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setShouldShowAdjustBordersAlways(boolean show) {
        getScanPrefs().edit().putBoolean(SHOW_ADJUST_BORDERS_ALWAYS_PREF, show).apply();
    }

    /**
     * The welcome flag is stored under COACHMARK_SAVE_PDF_NEED_ACKNOWLEDGEMENT_PREF and defaults
     * to true. An empty preference file therefore offers the dialog until the dismiss listener in
     * showWelcomeDialog writes false.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean shouldShowWelcomeDialog() {
        return getScanPrefs().getBoolean(COACHMARK_SAVE_PDF_NEED_ACKNOWLEDGEMENT_PREF, true);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setShouldShowWelcomeDialog(boolean show) {
        getScanPrefs().edit().putBoolean(COACHMARK_SAVE_PDF_NEED_ACKNOWLEDGEMENT_PREF, show).apply();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setDocumentDetectionToggle(boolean enabled) {
        getScanPrefs().edit().putBoolean(DOCUMENT_DETECTION_SCREEN_PREF, enabled).apply();
    }

    /**
     * Defaults to false, so the toggle reads as off until setDocumentDetectionToggle stores true.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isDocumentDetectionToggleOn() {
        return getScanPrefs().getBoolean(DOCUMENT_DETECTION_SCREEN_PREF, false);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setShouldShowCloseCaptureSurvey(boolean show) {
        getScanPrefs().edit().putBoolean(CLOSE_CAPTURE_SURVEY_PREF, show).apply();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getHasShownFormDialog() {
        return getScanPrefs().getBoolean(FORM_DIALOG_PREF, false);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setFormDialogShown(boolean shown) {
        getScanPrefs().edit().putBoolean(FORM_DIALOG_PREF, shown).apply();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getHasShownBusinessCardDialog() {
        return getScanPrefs().getBoolean(BUSINESS_CARD_DIALOG_PREF, false);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setBusinessCardDialogShown(boolean shown) {
        getScanPrefs().edit().putBoolean(BUSINESS_CARD_DIALOG_PREF, shown).apply();
    }

    /**
     * Walks from the view's context through getBaseContext until it meets an Activity. An Activity
     * is itself a ContextWrapper, so the Activity test sits inside the loop. Returns null for a
     * null view, or when the chain reaches a context that is not a wrapper.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public static Activity getActivityFromView(@Nullable View view) {
        if (view != null) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    /**
     * Returns the app label as the package manager reports it, taken from the application info of
     * ScanContext.get() rather than from any activity.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getApplicationName() {
        PackageManager packageManager = ScanContext.get().getPackageManager();
        return ScanContext.get().getApplicationInfo().loadLabel(packageManager).toString();
    }

    /**
     * Locks orientation only on small screens. Example: with smallestScreenWidthDp 360 and a
     * threshold of 600, portrait true requests USER_PORTRAIT. At 600 or more, nothing changes and
     * the activity's existing request stays.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void lockOrientationIfSmallerThan(Activity activity, int smallestScreenWidthDp, boolean portrait) {
        if (activity.getResources().getConfiguration().smallestScreenWidthDp < smallestScreenWidthDp) {
            try {
                activity.setRequestedOrientation(portrait
                        ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } catch (IllegalStateException ex) {
                // This can happen sometimes. And just handling it cleanly here.
            }
        }
    }

    /**
     * With no cutout view, it shows a plain dimmed overlay with title and subtitle right away, and
     * footer and the tip offsets are not used. With a cutout view, it shows subtitle and footer
     * but not title. That happens only if the view's current size equals its visible size and the
     * callback's cleared-to-show check passes. Returns true only when something was shown. On
     * dismissal, the callback gets the dismiss call first and then the analytics call.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean showCoachmark(Activity activity, ScanCoachmarkCallback callback, CoachmarkEnum coachmarkEnum,
                                        ScanCoachmark coachmarkview, String title, String subtitle, String footer,
                                        View viewForCutout, boolean showMore,
                                        int deltaXFromTip, int deltaYFromTip,
                                        boolean showToTheLeftOfTip) {
        boolean didShow = false;
        if (Helper.activityIsAlive(activity)) {
            int coachmarkDimColor = R.color.scan_coachmark_overlay_transparent;
            if (null == viewForCutout) {
                // There is no view to highlight in this case, so result is a plain dimmed background
                coachmarkview.showCoachmark(title, subtitle, null, coachmarkDimColor,
                        new ScanCoachmark.IOnDismissCoachmarkListener() {
                            @Override
                            public void onDismissCoachmark() {
                                callback.ScanCoachmarkDismissCallbackCall(coachmarkEnum);
                                callback.ScanCoachmarkAnalyticsCallbackCall(coachmarkEnum);
                            }
                        });
                // The shown callback fires as soon as the overlay is handed to the view, before
                // any dismissal. showMore is only forwarded to the callback and does not change
                // what is drawn.
                callback.ScanCoachmarkShownCallbackCall(coachmarkEnum, showMore);
                didShow = true;
            } else {
                // Verify the viewForCutout is fully drawn by attempting to figure out its final destination
                // rect, and comparing that to its current size
                int viewCurrentWidth = viewForCutout.getWidth();
                // Example: a 200x80 view half scrolled off screen reports a visible rect of about
                // 200x40. The sizes then differ and the coachmark is skipped.
                int viewCurrentHeight = viewForCutout.getHeight();
                Rect offsetViewBounds = new Rect();
                viewForCutout.getGlobalVisibleRect(offsetViewBounds, new Point());
                int viewFinalWidth = offsetViewBounds.width();
                int viewFinalHeight = offsetViewBounds.height();

                // Verify the view has fully drawn by checking if its current dimensions match its final ones.
                boolean isViewFullyDrawn = (viewCurrentWidth == viewFinalWidth) && (viewCurrentHeight == viewFinalHeight);

                // Verify there is not already a coachmark in the process of being shown
                boolean isClearedToShow = callback.ScanCoachmarkClearedToShowCallbackCall(coachmarkEnum);

                // Only actually show if all checks pass
                if (isViewFullyDrawn && isClearedToShow) {
                    coachmarkview.showCoachmark(coachmarkEnum, null, subtitle, footer, viewForCutout,
                            false, deltaXFromTip, coachmarkDimColor, deltaYFromTip,
                            showToTheLeftOfTip, new ScanCoachmark.IOnDismissCoachmarkListener() {
                                @Override
                                public void onDismissCoachmark() {
                                    callback.ScanCoachmarkDismissCallbackCall(coachmarkEnum);
                                    callback.ScanCoachmarkAnalyticsCallbackCall(coachmarkEnum);
                                }
                            });
                    callback.ScanCoachmarkShownCallbackCall(coachmarkEnum, showMore);
                    didShow = true;
                }
            }
        }

        return didShow;
    }

    /**
     * Fixes the vertical tip offset at 0 and forwards the rest. The values passed as isAboveView
     * and reverse arrive in the showMore and showToTheLeftOfTip parameters of the full form.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean showCoachmark(Activity activity, ScanCoachmarkCallback callback,
                                        CoachmarkEnum coachmarkEnum, ScanCoachmark coachmarkview,
                                        String title, String subtitle, String footer, View view,
                                        boolean isAboveView, int deltaXFromTip, boolean reverse) {
        int deltaY = 0;
        return showCoachmark(activity, callback, coachmarkEnum, coachmarkview, title, subtitle, footer, view,
                isAboveView, deltaXFromTip, deltaY, reverse);
    }

    // Returns the total display size, as a Point object, of the physical/default display
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static Point getDisplaySize() {
        // Display.getSize reports the area available to apps, which can be smaller than the
        // physical panel when system bars take space.
        WindowManager windowManager = (WindowManager) ScanContext.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);
        return size;
    }

    /**
     * Multi-window exists from API 24 (N); on older versions the method returns false without
     * asking the activity.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isInMultiWindowMode(Activity activity) {
        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            return activity.isInMultiWindowMode();
        } else {
            return false;
        }
    }

    /**
     * Acts only on a non-null view that is VISIBLE. It speaks announceText when that is not empty,
     * then sends a TYPE_VIEW_FOCUSED event for the view. INVISIBLE and GONE views, including those
     * hidden by the fade helpers above, are left alone.
     */
    private static void setAccessibilityFocus(View view, String announceText) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(announceText)) {
                view.announceForAccessibility(announceText);
            }
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * The delayed form posts to a new Handler on the calling thread's Looper, so it must be called
     * from a thread that has one, normally the main thread. The visibility check then runs when
     * the delay ends, not when the call is made.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void setAccessibilityFocus(final View view, boolean delayed, final String announceText) {
        if (delayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAccessibilityFocus(view, announceText);
                }
            }, ACCESSIBILITY_FOCUS_DELAY);
        } else {
            setAccessibilityFocus(view, announceText);
        }
    }

    /**
     * NO_HIDE_DESCENDANTS hides the view and its whole subtree from accessibility services until
     * resumeAccessibilityFocus sets YES again.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void suspendAccessibilityFocus(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * A null message skips focusing entirely. An empty string still moves focus after the delay
     * but announces nothing.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void resumeAccessibilityFocus(View view, String focusedElementMessage) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            if (focusedElementMessage != null) {
                setAccessibilityFocus(view, true, focusedElementMessage);
            }
        }
    }

    /**
     * Does nothing when there is no document or no metadata. The metadata object's own save runs
     * first, and then its string builder is written over the current session file. The file
     * therefore gets the builder's content as it stands after that save.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void saveDocumentMetadata(Document activeDoc) {
        if (activeDoc != null) {
            DocumentMetadata documentMetadata = activeDoc.getDocumentMetadata();
            if (documentMetadata != null) {
                documentMetadata.saveDocumentMetadata();
                writeStringBuilderToFile(documentMetadata.getCurrentSessionMetadataFile(),
                        documentMetadata.getMetadataStringBuilder());
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public static String getJSONFileVersionFromDocumentJSONObject(@Nullable JSONObject docObject) {
        // optString with a null fallback gives null when the key is absent, and a null object also
        // gives null. A present value that is not a string comes back in its string form.
        return (docObject != null) ? docObject.optString("json_file_version", null) : null;
    }

    // The display 'scale' for animations on the device, or 0 if animations are turned off
    public static float getDeviceAnimatiorDuration(ContentResolver resolver) {
        // Falls back to 1 when the global setting is missing, so an unreadable setting counts as
        // animations on.
        return Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
    }

    /**
     * From API 26 (O), the platform answers directly. On older versions, a duration scale of
     * exactly 0 means off; otherwise battery saver being on means off, and a missing PowerManager
     * leaves the answer true.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean areAnimatorsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ValueAnimator.areAnimatorsEnabled();
        }
        // The following works on older versions of android
        else if (getDeviceAnimatiorDuration(ScanContext.get().getContentResolver()) == 0.0f) {
            return false;
        } else {
            PowerManager powerManager = (PowerManager) ScanContext.get().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                return !powerManager.isPowerSaveMode();
            }
            return true;
        }
    }

    /**
     * Scans the output formats of the stream map one by one. A null map or a null format list
     * counts as unsupported.
     */
    private static boolean isSupportedOutputFormat(StreamConfigurationMap map, int desiredFormat) {
        boolean isSupportedOutputFormat = false;
        if (map != null) {
            int outputFormats[] = map.getOutputFormats();
            if (outputFormats != null) {
                for (int outputFormat : outputFormats) {
                    if (outputFormat == desiredFormat) {
                        isSupportedOutputFormat = true;
                        break;
                    }
                }
            }
        }
        return isSupportedOutputFormat;
    }

    /**
     * Total RAM in bytes from ActivityManager.MemoryInfo.totalMem, read once and then served from
     * sTotalMemorySize.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long getTotalMemorySize() {
        if (0 == sTotalMemorySize) {
            ActivityManager actManager = (ActivityManager) ScanContext.get().
                    getSystemService(Context.ACTIVITY_SERVICE);
            if (actManager != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                sTotalMemorySize = memInfo.totalMem;
            }
        }
        return sTotalMemorySize;
    }

    /**
     * Needs API 23 (M). Checks each camera that is not front-facing; a camera with no facing value
     * is also checked. The scan stops at the first camera with a high enough hardware level whose
     * stream map outputs YUV_420_888. An exception ends the scan with false, because the loop
     * breaks as soon as a camera qualifies. The answer, true or false, is cached.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canUseCamera2API() {
        if (sCanUseCamera2API != null) {
            return sCanUseCamera2API;
        }
        boolean deviceSupportsCamera2API = false;

        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            CameraManager cameraManager = (CameraManager) ScanContext.get().getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraList[] = cameraManager.getCameraIdList();
                for (String cameraId : cameraList) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                    // Front facing cameras are skipped
                    if ((lensFacing == null) || (lensFacing != CameraCharacteristics.LENS_FACING_FRONT)) {
                        Integer cameraSupportedHWLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        // The hardware level is compared as a number, so any level constant whose
                        // value is at or above LEVEL_3 also passes. LIMITED, FULL and LEGACY have
                        // lower values and are rejected.
                        if ((cameraSupportedHWLevel != null) &&
                                (cameraSupportedHWLevel >= CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3)) {
                            StreamConfigurationMap streamConfiguration = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            if (streamConfiguration != null) {
                                deviceSupportsCamera2API = isSupportedOutputFormat(streamConfiguration,
                                        ImageFormat.YUV_420_888);
                                if (deviceSupportsCamera2API) {
                                    break;
                                } else {
                                    ScanLog.d(LOG_TAG, "Camera[" + cameraId + "] doesn't support YUV_420_888");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }

        sCanUseCamera2API = deviceSupportsCamera2API;
        return sCanUseCamera2API;
    }

    /**
     * The cache is set to false before the checks run, so it is never null after the first call.
     * Example: a device with Camera2 support, 8 processors and 4,000,000,000 bytes of RAM passes,
     * since 8 > 1 and 4,000,000,000 > 1,536,000,000. The same device with 1,500,000,000 bytes
     * fails.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean canUseYUVPictureFormat() {
        if (sCanUseYUVPictureFormat != null) {
            return sCanUseYUVPictureFormat;
        }
        sCanUseYUVPictureFormat = false;

        // We currently require:
        //  Camera2 API support
        //  At least two logical processors
        //  At least 1.5Gb of system memory

        if (canUseCamera2API() &&
                (1 < Runtime.getRuntime().availableProcessors()) &&
                ((long) 1536 * 1000 * 1000 < getTotalMemorySize())) {
            sCanUseYUVPictureFormat = true;
        }
        return sCanUseYUVPictureFormat;
    }

    /**
     * Scales the source by downScaleFactor without filtering, then blurs that smaller copy with a
     * RenderScript intrinsic. The result keeps the reduced size: a 1000x800 bitmap with factor
     * 0.25 comes back as 250x200. Any exception or OutOfMemoryError, including a radius the
     * intrinsic refuses, recycles the partial output and returns null. The RenderScript context is
     * destroyed in every case, and the source bitmap is left unchanged.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap bitmap, float downScaleFactor, float blurRadius) {
        // Create a smaller version of the bitmap to get us a smoothed
        // effect and to reduce processing load

        int bmWidth = Math.round(bitmap.getWidth() * downScaleFactor);
        int bmHeight = Math.round(bitmap.getHeight() * downScaleFactor);

        Bitmap outputBitmap = null;
        RenderScript rs = null;

        try {
            Bitmap reSizedBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    bmWidth,
                    bmHeight,
                    false);

            outputBitmap = Bitmap.createBitmap(reSizedBitmap);

            // Do the blur operation

            rs = RenderScript.create(context);

            // U8_4 means four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation inAllocation = Allocation.createFromBitmap(rs, reSizedBitmap);
            Allocation outAllocation = Allocation.createFromBitmap(rs, outputBitmap);

            theIntrinsic.setRadius(blurRadius);
            theIntrinsic.setInput(inAllocation);

            theIntrinsic.forEach(outAllocation);

            outAllocation.copyTo(outputBitmap);

            // The allocations and the script are destroyed here, after the result has been copied
            // out; the RenderScript context itself is destroyed in finally.
            inAllocation.destroy();
            outAllocation.destroy();
            theIntrinsic.destroy();
        } catch (Exception | OutOfMemoryError error) {
            ScanLog.e(LOG_TAG, "blur failed", error);
            if (null != outputBitmap) {
                outputBitmap.recycle();
                outputBitmap = null;
            }
        } finally {
            if (null != rs) {
                rs.destroy();
            }
        }

        return outputBitmap;
    }

    /**
     * Replaces the whole file with the builder's text, encoded by String.getBytes() in the
     * platform default charset; try-with-resources closes the stream. A null file or builder does
     * nothing. Write errors are only logged, so callers get no sign that the file was not written.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void writeStringBuilderToFile(File file, StringBuilder builder) {
        if (file != null && builder != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(builder.toString().getBytes());
            } catch (Exception e) {
                ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Treats points[0..3] as a quadrilateral traced in that order. points[0]–points[3] is the top
     * edge, points[0]–points[1] the left, points[1]–points[2] the bottom and points[3]–points[2]
     * the right. With y growing downward, that makes them top-left, bottom-left, bottom-right and
     * top-right. The array must hold at least four points.
     */
    public static JQuadInfo getQuadInfoFromCCorners(CCornersInfo cornerInfo) {
        JQuadInfo res = new JQuadInfo();

        double x1 = cornerInfo.getPointsRef()[0].x;
        double y1 = cornerInfo.getPointsRef()[0].y;
        double x2 = cornerInfo.getPointsRef()[1].x;
        double y2 = cornerInfo.getPointsRef()[1].y;
        double x3 = cornerInfo.getPointsRef()[2].x;
        double y3 = cornerInfo.getPointsRef()[2].y;
        double x4 = cornerInfo.getPointsRef()[3].x;
        double y4 = cornerInfo.getPointsRef()[3].y;

        res.topLineLength = Math.sqrt((x4 - x1) * (x4 - x1) + (y4 - y1) * (y4 - y1));
        res.leftLineLength = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        res.bottomLineLength = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));
        res.rightLineLength = Math.sqrt((x3 - x4) * (x3 - x4) + (y3 - y4) * (y3 - y4));
        // The diagonal from points[0] to points[2] splits the quad into two triangles that share
        // it, so their two areas can be added.
        double leftTripleLine = Math.sqrt((x3 - x1) * (x3 - x1) + (y3 - y1) * (y3 - y1));

        // Calculating Area
        double helper1 = (res.leftLineLength + res.bottomLineLength + leftTripleLine) / 2.0;
        // Heron's formula is applied to each triangle, with helper1 and helper2 as the
        // half-perimeters. For the unit square (0,0),(0,1),(1,1),(1,0), sides 1 and 1 and diagonal
        // 1.414 give a half-perimeter of 1.707. Each triangle is then √(1.707·0.707·0.707·0.293) =
        // 0.5, so the total is 1. The sum equals the real area when this diagonal lies inside the
        // shape, as it does for convex corners.
        double helper2 = (res.topLineLength + res.rightLineLength + leftTripleLine) / 2.0;
        res.area = Math.sqrt(helper1 * (helper1 - res.leftLineLength) *
                (helper1 - res.bottomLineLength) * (helper1 - leftTripleLine)) +
                Math.sqrt(helper2 * (helper2 - res.topLineLength) *
                        (helper2 - res.rightLineLength) * (helper2 - leftTripleLine));

        // Calculating Center Bias
        res.centerBiasX = (x1 + x2 + x3 + x4) / 4.0;
        // The center is the plain mean of the four corners, (0.5, 0.5) for the unit square above,
        // not the area centroid.
        res.centerBiasY = (y1 + y2 + y3 + y4) / 4.0;

        return res;
    }

    /**
     * Compares each corner of the new crop with the same corner of the old one. A coordinate
     * change must exceed 0.05 in size to count, so smaller nudges leave that corner at FINE_TUNE.
     * The sign tests treat points[0] as top-left, [1] as top-right, [2] as bottom-right and [3] as
     * bottom-left, with y growing downward. A corner moving away from the middle is CROP_OUT, and
     * one moving toward it is CROP_IN.
     */
    @SuppressWarnings({"SuspiciousNameCombination", "IfCanBeSwitch"})
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static CropDirection findUserCropDirection(Crop oldCrop, Crop newCrop) {
        float padwise1 = newCrop.points[0].x - oldCrop.points[0].x;
        float padwise2 = newCrop.points[0].y - oldCrop.points[0].y;

        float padwise3 = newCrop.points[1].x - oldCrop.points[1].x;
        float padwise4 = newCrop.points[1].y - oldCrop.points[1].y;

        float padwise5 = newCrop.points[2].x - oldCrop.points[2].x;
        float padwise6 = newCrop.points[2].y - oldCrop.points[2].y;

        float padwise7 = newCrop.points[3].x - oldCrop.points[3].x;
        float padwise8 = newCrop.points[3].y - oldCrop.points[3].y;

        CropDirection PadOneState = CropDirection.FINE_TUNE;
        CropDirection PadTwoState = CropDirection.FINE_TUNE;
        CropDirection PadThreeState = CropDirection.FINE_TUNE;
        CropDirection PadFourState = CropDirection.FINE_TUNE;

        // If either delta is below the negative threshold the corner moved outward
        if (padwise1 < -0.05f || padwise2 < -0.05f) {
            PadOneState = CropDirection.CROP_OUT;
        }
        // If either delta is above the positive threshold the corner moved inward
        else if (padwise1 > 0.05f || padwise2 > 0.05f) {
            PadOneState = CropDirection.CROP_IN;
        }

        // For points[1], outward means x grows or y shrinks. The outward test runs first, so a
        // corner with both an outward and an inward component counts as CROP_OUT.
        if (padwise3 > 0.05f || padwise4 < -0.05f) {
            PadTwoState = CropDirection.CROP_OUT;

        } else if (padwise3 < -0.05f || padwise4 > 0.05f) {
            PadTwoState = CropDirection.CROP_IN;
        }

        // points[2] moves outward when x or y grows.
        if (padwise5 > 0.05f || padwise6 > 0.05f) {
            PadThreeState = CropDirection.CROP_OUT;

        } else if (padwise5 < -0.05f || padwise6 < -0.05f) {
            PadThreeState = CropDirection.CROP_IN;
        }

        // points[3] moves outward when x shrinks or y grows.
        if (padwise7 < -0.05f || padwise8 > 0.05f) {
            PadFourState = CropDirection.CROP_OUT;

        } else if (padwise7 > 0.05f || padwise8 < -0.05f) {
            PadFourState = CropDirection.CROP_IN;
        }

        CropDirection finalCropDirection;
        // All four corners at FINE_TUNE gives FINE_TUNE. Any CROP_IN together with any CROP_OUT
        // gives OTHER, and CROP_IN with the rest FINE_TUNE gives CROP_IN. Otherwise at least one
        // corner is CROP_OUT and none is CROP_IN, which gives CROP_OUT. Example: moves of (-0.1,
        // 0) at points[0] and (-0.1, 0) at points[2] give CROP_OUT and CROP_IN, so OTHER.
        if (PadOneState == CropDirection.FINE_TUNE
                && PadTwoState == CropDirection.FINE_TUNE
                && PadThreeState == CropDirection.FINE_TUNE
                && PadFourState == CropDirection.FINE_TUNE) {
            finalCropDirection = CropDirection.FINE_TUNE;
        } else if (PadOneState == CropDirection.CROP_IN
                || PadTwoState == CropDirection.CROP_IN
                || PadThreeState == CropDirection.CROP_IN
                || PadFourState == CropDirection.CROP_IN) {
            finalCropDirection = CropDirection.CROP_IN;

            // Sanitize
            if (PadOneState == CropDirection.CROP_OUT
                    || PadTwoState == CropDirection.CROP_OUT
                    || PadThreeState == CropDirection.CROP_OUT
                    || PadFourState == CropDirection.CROP_OUT) {

                finalCropDirection = CropDirection.OTHER;
            }

        } else {
            finalCropDirection = CropDirection.CROP_OUT;
        }

        return finalCropDirection;
    }

    /**
     * Does nothing once the stored welcome flag is false. If the dialog need not wait, it is shown
     * at once or after COACHMARK_DELAYED_START, and true is returned even if showWelcomeDialog
     * then declines because one is already showing. If it must wait, a one-shot local receiver for
     * WELCOME_LEGAL_MESSAGE_UNBLOCKED is registered and false is returned. A non-null receiver
     * argument skips registration, and the newly made receiver is not handed back to the caller.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean showWelcomeLegalAcknowledgementStatus(final boolean showImmediately, final Activity activity,
                                                                final boolean mentionPermission, final Runnable cameraPermissionRunnable,
                                                                boolean showWelcomeLegalMessageAfterUnblor, BroadcastReceiver permissionBroadcastReceiver) {
        boolean welcomeLegalScreenShowing = false;

        if (shouldShowWelcomeDialog()) {
            if (!showWelcomeLegalMessageAfterUnblor) {
                showWelcomeDialog(showImmediately, activity, mentionPermission, cameraPermissionRunnable);
                welcomeLegalScreenShowing = true;
            } else {
                if (null == permissionBroadcastReceiver) {
                    permissionBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The receiver unregisters itself before showing the dialog, so it
                            // acts at most once even if the broadcast is sent again.
                            LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(this);
                            showWelcomeDialog(showImmediately, activity, mentionPermission, cameraPermissionRunnable);
                        }
                    };
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(permissionBroadcastReceiver,
                            new IntentFilter(WELCOME_LEGAL_MESSAGE_UNBLOCKED));
                }
            }
        }

        return welcomeLegalScreenShowing;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isWelcomeDialogShowing() {
        return ((null != sWelcomeDialog) && sWelcomeDialog.isShowing());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void hideWelcomeDialogIfOwnerMatch(Activity owner) {
        // Dismissing here also runs the listener set in showWelcomeDialog, which stores false for
        // the flag, resumes the camera and runs the permission runnable. A dialog owned by another
        // activity is left showing.
        if (isWelcomeDialogShowing() && (sWelcomeDialog.getOwnerActivity() == owner)) {
            sWelcomeDialog.dismiss();
        }
    }

    /**
     * The stored flag and the showing check guard against a second dialog at call time. The dialog
     * is then built inline, or 500 ms later through a Handler on the calling thread's Looper. On
     * the delayed path, only the activity's liveness is checked again.
     */
    private static void showWelcomeDialog(final boolean showImmediately, final Activity activity,
                                          final boolean mentionPermission, final Runnable cameraPermissionRunnable) {
        if (shouldShowWelcomeDialog() && !isWelcomeDialogShowing()) {
            Runnable showRunnable = new Runnable() {
                @Override
                public void run() {
                    // Check first that the activity is still alive since this may delayed
                    if (Helper.activityIsAlive(activity)) {
                        sWelcomeDialog = new WelcomeDialog(activity, mentionPermission);
                        sWelcomeDialog.setOwnerActivity(activity);
                        sWelcomeDialog.setCanceledOnTouchOutside(false);

                        CaptureActivity captureActivity = null;
                        if (activity instanceof CaptureActivity) {
                            captureActivity = (CaptureActivity) activity;
                        }

                        CameraPauseState cameraPauseState = null;
                        if (null != captureActivity) {
                            // A CaptureActivity lends a pause state from its pool under the tag
                            // "showWelcomeDialog". Other activities get none, and the camera steps
                            // below are skipped for them.
                            cameraPauseState = captureActivity.getCameraPauseStatePool().acquire("showWelcomeDialog");
                        }

                        // Pause the camera while the dialog is showing
                        if (null != cameraPauseState) {
                            // Pause and resume are both passed ALL_BUT_CAMERA_PREVIEW. Keep the two values equal.
                            cameraPauseState.pause(CameraPauseState.ALL_BUT_CAMERA_PREVIEW);
                        }

                        // The dismiss listener is attached after show(). It runs once on
                        // dismissal, whether the user closes the dialog or
                        // hideWelcomeDialogIfOwnerMatch dismisses it.
                        sWelcomeDialog.show();

                        final CameraPauseState finalCameraPauseState = cameraPauseState;
                        sWelcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Order on dismiss: clear the static reference, resume the camera
                                // and return the pause state to its pool with release(), store
                                // false so the dialog is not offered again, then run the
                                // permission runnable. That runnable therefore already sees no
                                // welcome dialog showing.
                                sWelcomeDialog = null;
                                if (null != finalCameraPauseState) {
                                    finalCameraPauseState.resume(CameraPauseState.ALL_BUT_CAMERA_PREVIEW).release();
                                }
                                setShouldShowWelcomeDialog(false);
                                if (null != cameraPermissionRunnable) {
                                    cameraPermissionRunnable.run();
                                }
                            }
                        });
                    }
                }
            };
            if (showImmediately) {
                showRunnable.run();
            } else {
                new Handler().postDelayed(showRunnable, COACHMARK_DELAYED_START);
            }
        }
    }

    /**
     * isStateSaved becomes true once the host has saved its state, after which committing a
     * fragment transaction throws. A null manager also gives false.
     */
    public static boolean canChangeFragmentState(FragmentManager fm) {
        return (null != fm && !fm.isStateSaved());
    }

    /**
     * getLineCount is 0 until the TextView has been laid out, so this returns false before layout
     * even for long text.
     */
    public static boolean textViewWithMultipleLines(TextView tv) {
        return (null != tv && tv.getLineCount() > 1);
    }

    /**
     * Splits at the last dot only when it is past index 0: "scan.pdf" has base "scan" and
     * extension ".pdf", while ".hidden" and "notes" have no extension. The callback is asked about
     * each candidate in turn: "scan.pdf", then "scan (1).pdf", "scan (2).pdf" and so on. Numbers
     * always build on the given base, so "scan (1).pdf" becomes "scan (1) (1).pdf". The loop ends
     * only when the callback reports a free name.
     */
    @NonNull
    public static String generateUniqueFileName(@NonNull ScanFileOutputCallback osCallback, @NonNull String orginalFileName, boolean isFile) {
        // Handle duplicate name
        int extensionIndex;
        // check for extension
        boolean hasExt = (extensionIndex = orginalFileName.lastIndexOf(".")) > 0;
        String extension = null;
        String baseName;
        if (hasExt) {
            baseName = orginalFileName.substring(0, extensionIndex);
            extension = orginalFileName.substring(extensionIndex);
        } else {
            baseName = orginalFileName;
        }

        String newFileName = orginalFileName;
        int duplicateCount = 1;
        while (osCallback.isDuplicateFile(newFileName, isFile)) {
            // Append duplicate number
            if (hasExt) {
                newFileName = baseName + " (" + duplicateCount++ + ")" + extension;
            } else {
                newFileName = baseName + " (" + duplicateCount++ + ")";
            }
        }

        return newFileName;
    }

    /**
     * Example: resource id 42 gives "[ICON#42]", which setTextWithGraphics later turns back into
     * an image.
     */
    public static String generateIconMarker(final int resourceId) {
        return ICON_MARKER_PREFIX + resourceId + ICON_MARKER_SUFFIX;
    }

    /**
     * Each marker is covered by an ImageSpan of the named drawable at its intrinsic size, aligned
     * to the text bottom; the marker characters stay underneath. Example: in "Tap [ICON#42] to
     * add", the span covers indices 4 to 13. The text between prefix and suffix must parse as a
     * decimal int naming a drawable, or parseInt throws. A prefix with no suffix, or with nothing
     * between them, stops the scan and leaves later markers as plain text.
     */
    public static void setTextWithGraphics(TextView textView, String text, final int untintedResourceId) {
        SpannableString string = new SpannableString(text);
        int start = text.indexOf(ICON_MARKER_PREFIX, 0);
        int end;
        while (-1 != start) {
            end = text.indexOf(ICON_MARKER_SUFFIX, start);
            // found icon marker
            if (-1 != end && (ICON_MARKER_PREFIX.length() + start) < end) {
                String resourceIdString = text.substring(start + ICON_MARKER_PREFIX.length(), end);

                Drawable drawable = ContextCompat.getDrawable(textView.getContext(), Integer.parseInt(resourceIdString));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                // untintedResourceId goes to ContextCompat.getColor, so a non-zero value must name
                // a color resource. mutate() gives this drawable its own state first, so other
                // drawables loaded from the same resource keep their color.
                if (untintedResourceId != 0) {
                    drawable.mutate();
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(ScanContext.get(), untintedResourceId));
                }
                string.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), start, (end + 1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
            // The next search starts at this marker's suffix, so markers are handled left to right
            // and none is matched twice.
            start = text.indexOf(ICON_MARKER_PREFIX, end);
        }
        textView.setText(string);
    }

    /**
     * Reads the framework's config_showNavigationBar boolean by name. An id of 0 means the
     * resource is absent, which counts as no navigation bar.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean hasNavigationBar() {
        int id = ScanContext.get().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && ScanContext.get().getResources().getBoolean(id);
    }

    /**
     * Returns 0 when hasNavigationBar is false or the framework dimension is missing; otherwise
     * returns navigation_bar_height converted to whole pixels.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int getNavigationBarHeight() {
        int result = 0;
        if (hasNavigationBar()) {
            Resources resources = ScanContext.get().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * A null or empty message does nothing. The text is also passed to announceForAccessibility,
     * and the snackbar gets the library's background and a white action color. currentView must be
     * non-null and attached somewhere Snackbar.make can find a parent, or make throws.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void showSnackbar(View currentView, String message) {
        if (!TextUtils.isEmpty(message)) {
            Snackbar snackbar = Snackbar.make(currentView, message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ScanContext.get().getResources().getColor(R.color.snackbar_bg));
            snackbar.setActionTextColor(ScanContext.get().getResources().getColor(R.color.white));
            currentView.announceForAccessibility(message);
            snackbar.show();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void checkIfMainThread() {
    }

    /**
     * Checks the upper bound first: clipValue(5, 0, 3) gives 3, and clipValue(-1, 0, 3) gives 0.
     * If minValue exceeds maxValue, a value above max returns max, and any other value below min
     * returns min. NaN fails both comparisons and comes back unchanged.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static float clipValue(float value, float minValue, float maxValue) {
        final float result;
        if (value > maxValue) {
            result = maxValue;
        } else if (value < minValue) {
            result = minValue;
        } else {
            result = value;
        }

        return result;
    }

    /**
     * Returns a pixel count, not dimensions: 25,165,824 for large and 16,777,216 otherwise.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int desiredMegaPixels(boolean large) {
        if (large) {
            return DESIRED_MEGAPIXELS_LARGE;
        } else {
            return DESIRED_MEGAPIXELS_MEDIUM;
        }
    }

    /**
     * pos 0 gives a and pos 1 gives b; values outside 0..1 extrapolate. Example: pos 0.25 between
     * 10 and 30 gives 15, and pos 1.5 gives 40.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static float linearInterpolate(float pos, float a, float b) {
        return a + pos * (b - a);
    }

    /**
     * Result holder filled by getQuadInfoFromCCorners. Lengths use the units of the corner
     * coordinates, area uses those units squared, and the center fields hold the mean corner
     * position.
     */
    public static class JQuadInfo {
        public double topLineLength;
        public double leftLineLength;
        public double bottomLineLength;
        public double rightLineLength;
        public double area;
        public double centerBiasX;
        public double centerBiasY;
    }

    public enum ScanDialogButtonColor {
        GRAY,
        BLUE,
        RED
    }

    /**
     * Result of findUserCropDirection; OTHER marks an edit in which some corners moved in and
     * others moved out.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public enum CropDirection {CROP_IN, CROP_OUT, FINE_TUNE, OTHER}

    /**
     * Only CAPTURE_CROP and REVIEW_SCREEN have stored show counts in this class. For every other
     * value, shouldShowCoachmark returns false and the count setters store nothing, while
     * showCoachmark only passes the value on to the view and callbacks.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public enum CoachmarkEnum {CAPTURE_CROP, ADD_CONTACT, DOCUMENT_DETECTION, REVIEW_SCREEN, AUTO_CAPTURE, EMPTY_THUMBNAIL, INACTIVE_THUMBNAIL}
}
