package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /** <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
        "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
        "<code>#<i>aarrggbb</i></code>". */
    public static final int cardBackgroundColor = 0x7f040096;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int cardCornerRadius = 0x7f040097;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int cardElevation = 0x7f040098;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int cardMaxElevation = 0x7f04009a;

    /** <p>May be a boolean value, such as "<code>true</code>" or
        "<code>false</code>". */
    public static final int cardPreventCornerOverlap = 0x7f04009b;

    /** <p>May be a boolean value, such as "<code>true</code>" or
        "<code>false</code>". */
    public static final int cardUseCompatPadding = 0x7f04009c;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int contentPadding = 0x7f0400f6;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int contentPaddingBottom = 0x7f0400f7;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int contentPaddingLeft = 0x7f0400f8;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int contentPaddingRight = 0x7f0400f9;

    /** <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`. */
    public static final int contentPaddingTop = 0x7f0400fa;

    /** <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
        or a theme attribute in the form
        "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
        <p>May be a reference to another theme attribute. */
    public static final int cardViewStyle = 0x7f04009d;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f0600f5;

    public static final int cardview_light_background = 0x7f0600f6;

    public static final int cardview_shadow_end_color = 0x7f0600f7;

    public static final int cardview_shadow_start_color = 0x7f0600f8;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f0701fc;

    public static final int cardview_default_elevation = 0x7f0701fd;

    public static final int cardview_default_radius = 0x7f0701fe;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f14003c;

    /**  Card style */
    public static final int CardView = 0x7f140127;

    public static final int CardView_Dark = 0x7f140128;

    public static final int CardView_Light = 0x7f140129;

    private style() {}
  }

  public static final class styleable {
    /** Attributes that can be used with a CardView.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #CardView_android_minHeight androidx.cardview:android_minHeight}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_android_minWidth androidx.cardview:android_minWidth}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_cardBackgroundColor androidx.cardview:cardBackgroundColor}</code></td><td>Background color for CardView.</td></tr>
    <tr><td><code>{@link #CardView_cardCornerRadius androidx.cardview:cardCornerRadius}</code></td><td>Corner radius for CardView.</td></tr>
    <tr><td><code>{@link #CardView_cardElevation androidx.cardview:cardElevation}</code></td><td>Elevation for CardView.</td></tr>
    <tr><td><code>{@link #CardView_cardMaxElevation androidx.cardview:cardMaxElevation}</code></td><td>Max Elevation for CardView.</td></tr>
    <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx.cardview:cardPreventCornerOverlap}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_cardUseCompatPadding androidx.cardview:cardUseCompatPadding}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_contentPadding androidx.cardview:contentPadding}</code></td><td>Inner padding between the edges of the Card and its children.</td></tr>
    <tr><td><code>{@link #CardView_contentPaddingBottom androidx.cardview:contentPaddingBottom}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_contentPaddingLeft androidx.cardview:contentPaddingLeft}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_contentPaddingRight androidx.cardview:contentPaddingRight}</code></td><td></td></tr>
    <tr><td><code>{@link #CardView_contentPaddingTop androidx.cardview:contentPaddingTop}</code></td><td></td></tr>
    </table>
    @see #CardView_android_minHeight
    @see #CardView_android_minWidth
    @see #CardView_cardBackgroundColor
    @see #CardView_cardCornerRadius
    @see #CardView_cardElevation
    @see #CardView_cardMaxElevation
    @see #CardView_cardPreventCornerOverlap
    @see #CardView_cardUseCompatPadding
    @see #CardView_contentPadding
    @see #CardView_contentPaddingBottom
    @see #CardView_contentPaddingLeft
    @see #CardView_contentPaddingRight
    @see #CardView_contentPaddingTop
    */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f040096, 0x7f040097,
      0x7f040098, 0x7f04009a, 0x7f04009b, 0x7f04009c,
      0x7f0400f6, 0x7f0400f7, 0x7f0400f8, 0x7f0400f9,
      0x7f0400fa
    };

    /**
      <p>This symbol is the offset where the {@link androidx.cardview.R.attr#minHeight}
      attribute's value can be found in the {@link #CardView} array.
      */
    public static final int CardView_android_minHeight = 1;

    /**
      <p>This symbol is the offset where the {@link androidx.cardview.R.attr#minWidth}
      attribute's value can be found in the {@link #CardView} array.
      */
    public static final int CardView_android_minWidth = 0;

    /**
      <p>Background color for CardView.
      <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
        "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
        "<code>#<i>aarrggbb</i></code>".
      @attr name androidx.cardview:cardBackgroundColor
    */
    public static final int CardView_cardBackgroundColor = 2;

    /**
      <p>Corner radius for CardView.
      <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`.
      @attr name androidx.cardview:cardCornerRadius
    */
    public static final int CardView_cardCornerRadius = 3;

    /**
      <p>Elevation for CardView.
      <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`.
      @attr name androidx.cardview:cardElevation
    */
    public static final int CardView_cardElevation = 4;

    /**
      <p>Max Elevation for CardView.
      <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`.
      @attr name androidx.cardview:cardMaxElevation
    */
    public static final int CardView_cardMaxElevation = 5;

    /**
 @see #CardView_cardUseCompatPadding

      <p>May be a boolean value, such as "<code>true</code>" or
        "<code>false</code>".
      @attr name androidx.cardview:cardPreventCornerOverlap
    */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
      <p>May be a boolean value, such as "<code>true</code>" or
        "<code>false</code>".
      @attr name androidx.cardview:cardUseCompatPadding
    */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
      <p>Inner padding between the edges of the Card and its children.
      <p>May be a dimension value, which is a float followed by a
        unit suffix of `px`, `dp`, `dip`, `sp`, `pt`, `in`,
        and `mm`.
      @attr name androidx.cardview:contentPadding
    */
    public static final int CardView_contentPadding = 8;

    /**
      @attr name androidx.cardview:contentPaddingBottom
    */
    public static final int CardView_contentPaddingBottom = 9;

    /**
      @attr name androidx.cardview:contentPaddingLeft
    */
    public static final int CardView_contentPaddingLeft = 10;

    /**
      @attr name androidx.cardview:contentPaddingRight
    */
    public static final int CardView_contentPaddingRight = 11;

    /**
      @attr name androidx.cardview:contentPaddingTop
    */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
