/*
 * Builds Android views for form elements and draws them offscreen into a bitmap, along with a few
 * small UI, date and unit helpers. Element types are text, comb fields, signatures and initials,
 * and check, cross or disc marks. renderElements creates a hidden RelativeLayout the size of the
 * target and fills it through creteElementsViews or renderElementsViews. It then measures and lays
 * out that layout and draws it onto a canvas scaled to the bitmap. Each create* factory copies the
 * element's rect, optionally maps it and its lengths through a Matrix, and positions the view with
 * setX/setY. Signature ink lists are stored normalized to a 1000-unit width and rescaled with
 * scaleInkList.
 */
package com.adobe.fas.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.adobe.fas.DataStorage.FASElement;
import com.adobe.fas.DataStorage.FASElementContent;
import com.adobe.fas.Document.FASAutoCompleteTextView;
import com.adobe.fas.Document.FASCombFieldView;
import com.adobe.fas.Home.FASHome;
import com.adobe.fas.R;
import com.adobe.fas.auth.FasAccountManager;
import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.model.Elements;
import com.adobe.fas.model.FieldValue;
import com.adobe.fas.model.Style;
import com.adobe.fas.view.SignatureImageView;
import com.adobe.signature.SignatureUtils;
import com.adobe.signature.SignatureView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ViewUtils {
  /**
   * Width that saved ink lists are normalized to. Drawing on a 250-wide freehand view scales by 4
   * on save, and loading into a 500-wide rect scales by 0.5.
   */
  public final static float INK_LIST_NORMALIZATION_FACTOR = 1000;
  /**
   * Divisor applied to the style's letterSpacing in px. For example "5.3px" becomes 5.3 / 2.65 =
   * 2.0.
   */
  public final static float COMB_FIELD_LETTER_SPACE_IOS_TO_ANDROID_SCALE = 2.65f;
  /**
   * Returning true lets creteElementsViews add the view to the layout; returning false leaves
   * placement to the callback.
   */
  public interface IOnElementViewCreated {
    boolean onElementViewCreated(FASElement element, ViewGroup layout, View view);
  }

  public static final int RESIZE_IMAGE_WIDTH = 45;

  /**
   * Picks a factory by element type and passes no transform, so element rects are used as they
   * are. Types with no case here get no view, and a null callback adds every created view.
   */
  public static void creteElementsViews(Context context, ArrayList<FASElement> elements, ViewGroup layout, IOnElementViewCreated callback) {
    for (int i = 0; i < elements.size(); i++) {
      FASElement element = elements.get(i);
      View newView = null;

      switch(element.getType()) {
        case FASElementTypeText: {
          newView = createTextView(context, element, null);
          break;
        }
        case FASElementTypeCombField: {
          newView = createCombFieldView(context, element, null);
          break;
        }
        case FASElementTypeSignature:
        case FASElementTypeInitials: {
          newView = createSignatureView(context, element, null);
          break;
        }
        case FASElementTypeDisc:
        case FASElementTypeCross:
        case FASElementTypeCheckmark: {
          newView = createImageView(context, element, null);
          break;
        }
        default: {
          break;
        }
      }

      if (newView != null && (callback == null || callback.onElementViewCreated(element, layout, newView))) {
        layout.addView(newView);
      }
    }
  }

  /**
   * Maps model elements from a 700-unit-wide page space to targetSize. A 1400-wide target gives
   * scale 2, so a left of 50 becomes x 100. Elements with no known type, flattened ones, and types
   * listed as unsupported are skipped.
   */
  private static void renderElementsViews(Context context, List<Elements> elements, Map<String, FieldValue> values, RelativeLayout layout, SizeF targetSize) {
    float scale = targetSize.getWidth() / 700;

    for (Elements element : elements) {
      FASElement.FASElementType type = element.toElementType();
      if (type == null ||
              ((element.getFlattened() != null) && (element.getFlattened())) ||
              FASElement.unsupportedElementType.contains(type)) {
        continue;
      }

      FASElement newElement = new FASElement(type);
      // Negative positions are clamped to 0 before scaling, so elements never start off the left
      // or top edge.
      float x = (float)Math.max(element.getPosition().getLeft(), 0) * scale;
      float y = (float)Math.max(element.getPosition().getTop(), 0) * scale;
      float width = (float)(element.getWidth() * scale);
      float height = (float)(element.getHeight() * scale);
      View newView = null;
      Style style = element.getStyle();

      switch(type) {
        case FASElementTypeCombField: {
          if (style != null && style.getLetterSpacing() != null) {
            // letterSpacing must contain "px", otherwise indexOf returns -1 and substring throws.
            // "5.3px" gives 2.0, x moves left by 2, and the element stores pxToEm(2) = 0.125.
            float letterSpace = Float.parseFloat(style.getLetterSpacing().substring(0, style.getLetterSpacing().indexOf("px"))) / COMB_FIELD_LETTER_SPACE_IOS_TO_ANDROID_SCALE;
            x -= letterSpace;
            newElement.setLetterSpace(pxToEm(letterSpace));      
          }       
        }
        // With no break above, comb fields fall through to here and share the value lookup and
        // sizing with text, keeping the letter space set above.
        case FASElementTypeText: {
          FieldValue fieldValue = values.get(element.getId());
          // An element with no entry in values produces no view.
          if (fieldValue != null) {
            float fontSize = context.getResources().getDimension(R.dimen.element_default_size);
            if (style != null) {
              // fontSize must contain "pt". At scale 2, "12pt" gives 24 px, while the dimension
              // default used without a style is not scaled.
              fontSize = Float.parseFloat(style.getFontSize().substring(0, style.getFontSize().indexOf("pt"))) * scale;
            }

            newElement.setRect(new RectF(x, y, x + width, y + height));
            newElement.setSize(fontSize);
            newElement.setContent(new FASElementContent<>(fieldValue.getText()));
            // Allows the field to grow from x up to the right edge of the target.
            newElement.setMaxWidth(targetSize.getWidth() - x);
            newElement.setMinWidth(context.getResources().getDimension(R.dimen.element_min_width));
            if (type == FASElement.FASElementType.FASElementTypeCombField) {
              newElement.setLetterSpace(newElement.getLetterSpace());
              newView = createCombFieldView(context, newElement, null);
            } else {
              newView = createTextView(context, newElement, null);
            }
          }
          break;
        }
        case FASElementTypeCheckmark:
        case FASElementTypeCross:
        case FASElementTypeDisc:
        {
          newElement.setRect(new RectF(x, y, x + width, y + height));
          // Marks are sized by width alone; createImageView uses this as both dimensions.
          newElement.setSize(width);
          newView = createImageView(context, newElement, null);
          break;
        }
        default: {
          break;
        }
      }

      if (newView != null) {
        layout.addView(newView);
      }
    }
  }

  /**
   * Works on a copy of the rect, so the element is not changed. With a transform, the rect is
   * mapped and each length goes through mapRadius. Only the rect's left and top are used, and
   * width is bounded by min and max width rather than the rect.
   */
  public static FASAutoCompleteTextView createTextView(Context context, FASElement element, Matrix transform) {
    RectF rect = new RectF(element.getRect());
    float fontSize = element.getSize();
    float maxWidth = element.getMaxWidth();
    float minWidth = element.getMinWidth();
    float horizontalPadding = element.getHorizontalPadding();
    float verticalPadding = element.getVerticalPadding();

    if (transform != null) {
      transform.mapRect(rect);
      fontSize = transform.mapRadius(fontSize);
      maxWidth = transform.mapRadius(maxWidth);
      minWidth = transform.mapRadius(minWidth);
      horizontalPadding = transform.mapRadius(horizontalPadding);
      verticalPadding = transform.mapRadius(verticalPadding);
    }

    FASAutoCompleteTextView view = new FASAutoCompleteTextView(context);
    view.setTypeface(getAdobeCleanRegular(context));
    view.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Raw input type sets keyboard behaviour without forcing single-line, so text can wrap while
    // the IME action still shows Done.
    view.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    if (element.getContent() != null) {
      view.setText(element.getContent().getData().toString());
    }

    view.setBackgroundColor(Color.TRANSPARENT);
    view.setTextColor(Color.BLACK);
    // Size is in raw pixels because the caller or the transform has already scaled it.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    view.setPaddingRelative(Math.round(horizontalPadding), Math.round(verticalPadding), Math.round(horizontalPadding), Math.round(verticalPadding));
    view.setX(rect.left);
    view.setY(rect.top);
    view.setMaxWidth(Math.round(maxWidth));
    view.setMinWidth(Math.round(minWidth));

    return view;
  }

  /**
   * Builds the view the same way as createTextView but sets no padding or IME action. The letter
   * space is passed on without going through the transform.
   */
  public static FASCombFieldView createCombFieldView(Context context, FASElement element, Matrix transform) {
    RectF rect = new RectF(element.getRect());
    float fontSize = element.getSize();
    float maxWidth = element.getMaxWidth();
    float minWidth = element.getMinWidth();
    float letterSpace = element.getLetterSpace();

    if (transform != null) {
      transform.mapRect(rect);
      fontSize = transform.mapRadius(fontSize);
      maxWidth = transform.mapRadius(maxWidth);
      minWidth = transform.mapRadius(minWidth);
    }

    FASCombFieldView view = new FASCombFieldView(context);
    view.setTypeface(getAdobeCleanRegular(context));
    view.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    if (element.getContent() != null) {
      view.setText(element.getContent().getData().toString());
    }

    view.setBackgroundColor(Color.TRANSPARENT);
    view.setTextColor(Color.BLACK);
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    view.setX(rect.left);
    view.setY(rect.top);
    view.setMaxWidth(Math.round(maxWidth));
    view.setMinWidth(Math.round(minWidth));
    view.setLetterSpace(letterSpace);

    return view;
  }


  /**
   * The rect only sets position. The view measures size plus twice the padding on each axis: size
   * 20 with padding 4 gives a 28 by 28 view with 4 px inset on each side.
   */
  public static ImageView createImageView(Context context, FASElement element, Matrix transform) {
    RectF rect = new RectF(element.getRect());
    float size = element.getSize();
    float horizontalPadding = element.getHorizontalPadding();
    float verticalPadding = element.getVerticalPadding();

    if (transform != null) {
      transform.mapRect(rect);
      size = transform.mapRadius(size);
      horizontalPadding = transform.mapRadius(horizontalPadding);
      verticalPadding = transform.mapRadius(verticalPadding);
    }

    ImageView view = new ImageView(context);
    view.setX(rect.left);
    view.setY(rect.top);

    // Checkmark is the fallback, so any other type still gets a drawable.
    int res = R.drawable.checkmark_draw;
    switch (element.getType()) {
      case FASElementTypeCheckmark: {
        res = R.drawable.checkmark_draw;
        break;
      }
      case FASElementTypeCross: {
        res = R.drawable.crossmark_draw;
        break;
      }
      case FASElementTypeDisc: {
        res = R.drawable.filleddot_draw;
        break;
      }
    }

    // Tints the drawable black, matching the text colour used for other elements.
    view.setColorFilter(Color.BLACK);
    view.setImageDrawable(context.getResources().getDrawable(res));
    view.setLayoutParams( new RelativeLayout.LayoutParams((int)(size + horizontalPadding * 2), (int)(size + verticalPadding * 2)) );
    view.setPaddingRelative(Math.round(horizontalPadding), Math.round(verticalPadding), Math.round(horizontalPadding), Math.round(verticalPadding));

    return view;
  }

  /**
   * Uses the content string when it is present and non-empty, otherwise the stored signature or
   * initial for the type. If both are absent, the delegate's requireNonNull throws. The cast
   * expects String content; createSignatureView only calls this when the data is a String.
   */
  public static SignatureImageView createSignatureImageView(Context context, FASElement element, Matrix transform) {
    String encodedInk = null;
    FASElementContent content = element.getContent();

    if (content != null) {
      encodedInk = (String)content.getData();
    }

    if ((encodedInk == null) || encodedInk.isEmpty()) {
      FASElement.FASElementType type = element.getType();
      if (type == FASElement.FASElementType.FASElementTypeSignature) {
        encodedInk = SharedPreferenceExtKt.getSignature(context);
      } else if (type == FASElement.FASElementType.FASElementTypeInitials) {
        encodedInk = SharedPreferenceExtKt.getInitial(context);
      }
    }

    return createSignatureImageView(context, element, encodedInk, transform);
  }

  /**
   * Decodes Base64 (NO_WRAP) into a bitmap and fits it inside the rect, keeping its aspect ratio.
   * If the bytes are not a decodable image, decodeByteArray returns null and the getWidth call
   * below throws.
   */
  public static SignatureImageView createSignatureImageView(Context context, FASElement element, String encodedInk, Matrix transform) {
    Objects.requireNonNull(encodedInk);
    RectF rect = new RectF(element.getRect());

    if (transform != null) {
      transform.mapRect(rect);
    }

    byte[] decodedString = Base64.decode(encodedInk, android.util.Base64.NO_WRAP);
    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    SignatureImageView view = new SignatureImageView(context);
    float scale;
    view.setX(rect.left);
    view.setY(rect.top);

    // Compares aspect ratios by cross-multiplying instead of dividing. A 400x100 bitmap in a
    // 200x100 rect gives 40000 > 20000, so it fits by width: scale 0.5 and a 200x50 view.
    if ((float)decodedBitmap.getWidth() * rect.height() > rect.width() * decodedBitmap.getHeight()) {
      scale = rect.width() / decodedBitmap.getWidth();
      view.setLayoutParams((int)rect.width(), (int)(decodedBitmap.getHeight() * scale));
    } else {
      scale = rect.height() / decodedBitmap.getHeight();
      view.setLayoutParams((int)(decodedBitmap.getWidth() * scale), (int)rect.height());
    }

    view.setImageBitmap(decodedBitmap);

    // Stores the ink string only when the element had no content, so existing content is never
    // overwritten.
    if (element.getContent() == null) {
      element.setContent(new FASElementContent<>(encodedInk));
    }

    return view;
  }


  /**
   * Returns null when no view could be built. With no content, it shows stored ink for signed-in
   * users with sync enabled, otherwise a freehand drawing view, and falls back to stored ink if
   * that view is null. String content becomes an image, and any other content is treated as a
   * normalized ink list.
   */
  public static View createSignatureView(Context context, FASElement element, Matrix transform) {
    View view = null;
    RectF rect = new RectF(element.getRect());
    float penWidth = element.getStrokeWidth();

    boolean isSignature = (element.getType() == FASElement.FASElementType.FASElementTypeSignature);
    if (transform != null) {
      transform.mapRect(rect);
      penWidth = transform.mapRadius(penWidth);
    }

    if (element.getContent() == null) {
      String signatureData = null;
      // Stored ink is read on this first pass only when the account is signed in and online sync
      // is on.
      if (FasAccountManager.isAuthenticated() && SharedPreferenceExtKt.isOnlineSyncEnabled(context)) {
        if (isSignature) {
          signatureData = SharedPreferenceExtKt.getSignature(context);
        } else {
          signatureData = SharedPreferenceExtKt.getInitial(context);
        }
      }

      if (signatureData != null) {
        view = createSignatureImageView(context, element, signatureData, transform);
      } else {
        // The freehand view gets only the rect height; its own width is read back below.
        view = SignatureUtils.createFreeHandView((int)rect.height(), isSignature, context);
        if (view != null) {
          SignatureView signatureView = (SignatureView)view;
          // Normalizes the ink list to the 1000-unit width. A 500-wide view gives scale 2, so a
          // point at x 250 is stored as 500.
          float scale = INK_LIST_NORMALIZATION_FACTOR / signatureView.getSignatureViewWidth();
          element.setContent(new FASElementContent<>(scaleInkList(signatureView.getInkList(), scale)));
        } else if (isSignature) {
          signatureData = SharedPreferenceExtKt.getSignature(context);
        } else {
          signatureData = SharedPreferenceExtKt.getInitial(context);
        }

        if (signatureData != null) {
          view = createSignatureImageView(context, element, signatureData, transform);
        }
      }
    } else if (element.getContent().getData() instanceof String) {
      view = createSignatureImageView(context, element, transform);
    } else {
      // Rescales the stored ink from the 1000-unit width to the rect width. A 300-wide rect gives
      // 0.3, so a stored 500 becomes 150.
      float scale = rect.width() / INK_LIST_NORMALIZATION_FACTOR;
      view = SignatureUtils.createFreeHandView(scaleInkList((ArrayList<ArrayList<Float>>)element.getContent().getData(), scale), (int)rect.width(), (int)rect.height(), penWidth, context);
    }

    // Positions every kind of returned view, including image views that were already placed.
    if (view != null) {
      view.setX(rect.left);
      view.setY(rect.top);
    }

    return view;
  }

  /**
   * Does nothing for an empty list. The layout has the target's logical size and gets element
   * views with no transform, and the canvas scale maps that size onto the bitmap.
   */
  public static void renderElements(Context context, ArrayList<FASElement> elements, Bitmap targetBitmap, SizeF targetSize) {
    try {
      if (elements.isEmpty()) return;
      RelativeLayout tempLayout = new RelativeLayout(context);
      tempLayout.setLayoutParams(new ViewGroup.LayoutParams(Math.round(targetSize.getWidth()), Math.round(targetSize.getHeight())));
      tempLayout.setAlpha(0.0f);
      creteElementsViews(context, elements, tempLayout, null);
      tempLayout.measure(Math.round(targetSize.getWidth()), Math.round(targetSize.getHeight()));
      tempLayout.layout(0, 0, tempLayout.getMeasuredWidth(), tempLayout.getMeasuredHeight());
      Canvas elementsCanvas = new Canvas(targetBitmap);
      // A 2100-px bitmap for a 700-wide target gives 3, so every view is drawn three times larger.
      float renderScale = targetBitmap.getWidth() / targetSize.getWidth();
      elementsCanvas.scale(renderScale, renderScale);
      tempLayout.draw(elementsCanvas);
    } catch (OutOfMemoryError e) {}
  }

  /**
   * Same pipeline as the FASElement overload but built from model elements and their values, with
   * no early return for an empty list.
   */
  public static void renderElements(Context context, List<Elements> elements, Map<String, FieldValue> values, Bitmap targetBitmap, SizeF targetSize) {
    try {
      RelativeLayout tempLayout = new RelativeLayout(context);
      tempLayout.setLayoutParams(new ViewGroup.LayoutParams(Math.round(targetSize.getWidth()), Math.round(targetSize.getHeight())));
      tempLayout.setAlpha(0.0f);
      renderElementsViews(context, elements, values, tempLayout, targetSize);
      tempLayout.measure(Math.round(targetSize.getWidth()), Math.round(targetSize.getHeight()));
      tempLayout.layout(0, 0, tempLayout.getMeasuredWidth(), tempLayout.getMeasuredHeight());
      Canvas elementsCanvas = new Canvas(targetBitmap);
      float renderScale = targetBitmap.getWidth() / targetSize.getWidth();
      elementsCanvas.scale(renderScale, renderScale);
      tempLayout.draw(elementsCanvas);
    } catch (OutOfMemoryError e) {}
  }

  /**
   * Cancel and OK run the same code. When finishActivity is set, they optionally log out, open
   * FASHome and finish the activity; otherwise the dialog just closes.
   */
  public static Dialog createErrorDialog(final Activity activity, final boolean finishActivity, final boolean loginRequired) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    builder.setTitle(R.string.error);
    builder.setMessage(R.string.file_open_error)
            .setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                if (finishActivity) {
                  Intent intent = new Intent(activity, FASHome.class);
                  if (loginRequired)
                    FasAccountManager.logout(activity, true);
                  activity.startActivity(intent);
                  activity.finish();
                }
              }
            });
    builder.setPositiveButton(activity.getApplicationContext().getString(R.string.IDS_OK_STR), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (finishActivity) {
          Intent intent = new Intent(activity, FASHome.class);
          if (loginRequired)
            FasAccountManager.logout(activity, true);
          activity.startActivity(intent);
          activity.finish();
        }
      }
    });

    android.app.AlertDialog dialog = builder.create();
    // Touching outside the dialog cancels it, which runs the cancel listener above.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  /**
   * Integer division truncates the age in days, so anything under 24 hours (including future
   * dates) shows a relative span at minute resolution. 47 hours gives 1 and uses "dd MMM yyyy" in
   * the default locale. A size of 0 shows "-- KB".
   */
  public static String getFormattedDateAndSize(Context context, Date date, long size) {
    long nDate = date.getTime();
    long nCurrentDate = new Date().getTime();
    long nDiffInDays = (nCurrentDate - nDate)/(1000 * 60 * 60 * 24);

    String dateString;

    if( nDiffInDays < 1) {
      dateString = DateUtils.getRelativeTimeSpanString(nDate, nCurrentDate, 60000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).toString();
    }
    else {
      SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
      dateString = sdf.format(date);
    }

    String sizeString;
    if( size == 0)
      sizeString = "-- KB";
    else
      sizeString = FileUtils.humanReadableByteCount(size);

    return dateString + ", " + sizeString;
  }

  /**
   * Only left and top are written, and right and bottom keep their old values. With rect 50..150
   * inside 0..120, left becomes 20 while right stays 150, so read the result as a new origin plus
   * the original width.
   */
  public static void constrainRectXY(RectF rectToConstrain, RectF constrainingRect) {
    if( rectToConstrain.left < constrainingRect.left ) {
      rectToConstrain.left = constrainingRect.left;
    } else if( rectToConstrain.right > constrainingRect.right ) {
      rectToConstrain.left = constrainingRect.right - rectToConstrain.width();
    }

    if( rectToConstrain.top < constrainingRect.top ) {
      rectToConstrain.top = constrainingRect.top;
    } else if( rectToConstrain.bottom > constrainingRect.bottom ) {
      rectToConstrain.top = constrainingRect.bottom - rectToConstrain.height();
    }
  }

  /**
   * Only pushes the view right or down into the rect; overflow past the right or bottom edge is
   * left alone.
   */
  public static void alignViewTopLeftWithinRect(View viewToAlign, RectF alignmentRect) {
    if( viewToAlign.getY() < alignmentRect.top )
      viewToAlign.setY(alignmentRect.top);
    if( viewToAlign.getX() < alignmentRect.left )
      viewToAlign.setX(alignmentRect.left);
  }

  /**
   * Loaded once from the first context passed in and reused by every view built here.
   */
  private static Typeface regularFont;
  public static Typeface getAdobeCleanRegular(Context ctx) {
    if(regularFont == null)
      regularFont = ResourcesCompat.getFont(ctx, R.font.adobe_clean_regular);
    return regularFont;
  }

  /**
   * Scales by densityDpi / 160. At 480 dpi, 10 dp becomes 30 px.
   */
  public static float dpToPx(Context context, float dp) {
    float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    return px;
  }

  /**
   * Uses a fixed 16 px per em with no context; pxToEm below is its inverse.
   */
  public static float emToPx(float em) {
    return em * 16.f;
  }
  public static float pxToEm(float px) {
      return px / 16.f;
    }

  /**
   * Each stroke is a flat list of x, y pairs, and both coordinates are multiplied by scale into
   * new lists. [10, 20, 30, 40] at 0.5 gives [5, 10, 15, 20]. A stroke with an odd count throws on
   * the missing y.
   */
  public static ArrayList<ArrayList<Float>> scaleInkList(ArrayList<ArrayList<Float>> inkList, float scale) {
    int numComponents = inkList.size();
    ArrayList<ArrayList<Float>> output = new ArrayList<>();

    for (int i = 0; i < numComponents; ++i) {
      ArrayList<?> inputStroke = inkList.get(i); // loaded from the saved document, the points are Doubles
      ArrayList<Float> outputStroke = new ArrayList<>();
      output.add(i, outputStroke);
      for (int j = 0; j < inputStroke.size(); j += 2) {
        // Reading through Number accepts both Float and Double points.
        outputStroke.add(j, ((Number) inputStroke.get(j)).floatValue() * scale);
        outputStroke.add(j + 1, ((Number) inputStroke.get(j + 1)).floatValue() * scale);
      }
    }

    return output;
  }
}
