/*
 * Holds the JSON request body that creates a PDF from an asset. It carries OCR options (whether to
 * run OCR, its language and its output type), duplicate-name handling, persistence, the parent
 * location, a tagged-PDF format and markup display. Callers fill it through setters or chained
 * with methods, and Gson serializes it under the @SerializedName keys, leaving unset fields null.
 * Each choice-valued option has its own nested enum, which keeps its wire string in a value field,
 * returns it from toString and looks it up again in fromValue through a static map. These enums
 * are separate types from the block-upload ones; this OnDupName adds overwrite.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.createPdf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class DCAssetCreatePdfBody {

    /**
     * Typed as java.net.URI, unlike the String URIs of the block-upload bodies. Malformed text
     * fails when the caller builds the URI, and Gson writes the URI as a JSON string.
     */
    @SerializedName("asset_uri")
    @Expose
    private URI assetUri;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Boolean, so it has three states: true, false, or null when unset. With Gson's default
     * settings null leaves do_ocr out of the JSON entirely.
     */
    @SerializedName("do_ocr")
    @Expose
    private Boolean doOcr;
    /**
     * No code here ties ocrLang or ocrType to doOcr. Whatever combination the caller sets is
     * serialized as is, even a language with doOcr false.
     */
    @SerializedName("ocr_lang")
    @Expose
    private OcrLang ocrLang;
    @SerializedName("ocr_type")
    @Expose
    private OcrType ocrType;
    @SerializedName("on_dup_name")
    @Expose
    private OnDupName onDupName;
    @SerializedName("persistence")
    @Expose
    private Persistence persistence;
    /**
     * Also a URI; it is serialized under "parent_uri" independently of assetUri, and nothing
     * checks that the two relate.
     */
    @SerializedName("parent_uri")
    @Expose
    private URI parentUri;
    @SerializedName("tagged_pdf_format")
    @Expose
    private TaggedPdfFormat taggedPdfFormat;
    @SerializedName("show_markup")
    @Expose
    private Boolean showMarkup;

    /**
     * 
     * @return
     *     The assetUri
     */
    public URI getAssetUri() {
        return assetUri;
    }

    /**
     * 
     * @param assetUri
     *     The asset_uri
     */
    public void setAssetUri(URI assetUri) {
        this.assetUri = assetUri;
    }

    /**
     * Chains like the other with methods, as in new
     * DCAssetCreatePdfBody().withAssetUri(uri).withDoOcr(true).withOcrLang(OcrLang.EN_US). Every
     * step mutates the same instance.
     */
    public DCAssetCreatePdfBody withAssetUri(URI assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public DCAssetCreatePdfBody withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 
     * @return
     *     The doOcr
     */
    public Boolean getDoOcr() {
        return doOcr;
    }

    /**
     * 
     * @param doOcr
     *     The do_ocr
     */
    public void setDoOcr(Boolean doOcr) {
        this.doOcr = doOcr;
    }

    public DCAssetCreatePdfBody withDoOcr(Boolean doOcr) {
        this.doOcr = doOcr;
        return this;
    }

    /**
     * 
     * @return
     *     The ocrLang
     */
    public OcrLang getOcrLang() {
        return ocrLang;
    }

    /**
     * 
     * @param ocrLang
     *     The ocr_lang
     */
    public void setOcrLang(OcrLang ocrLang) {
        this.ocrLang = ocrLang;
    }

    public DCAssetCreatePdfBody withOcrLang(OcrLang ocrLang) {
        this.ocrLang = ocrLang;
        return this;
    }

    /**
     * 
     * @return
     *     The ocrType
     */
    public OcrType getOcrType() {
        return ocrType;
    }

    /**
     * 
     * @param ocrType
     *     The ocr_type
     */
    public void setOcrType(OcrType ocrType) {
        this.ocrType = ocrType;
    }

    public DCAssetCreatePdfBody withOcrType(OcrType ocrType) {
        this.ocrType = ocrType;
        return this;
    }

    /**
     * 
     * @return
     *     The onDupName
     */
    public OnDupName getOnDupName() {
        return onDupName;
    }

    /**
     * 
     * @param onDupName
     *     The on_dup_name
     */
    public void setOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
    }

    public DCAssetCreatePdfBody withOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    /**
     * 
     * @return
     *     The persistence
     */
    public Persistence getPersistence() {
        return persistence;
    }

    /**
     * 
     * @param persistence
     *     The persistence
     */
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
    }

    public DCAssetCreatePdfBody withPersistence(Persistence persistence) {
        this.persistence = persistence;
        return this;
    }

    /**
     * 
     * @return
     *     The parentUri
     */
    public URI getParentUri() {
        return parentUri;
    }

    /**
     * 
     * @param parentUri
     *     The parent_uri
     */
    public void setParentUri(URI parentUri) {
        this.parentUri = parentUri;
    }

    public DCAssetCreatePdfBody withParentUri(URI parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    /**
     * 
     * @return
     *     The taggedPdfFormat
     */
    public TaggedPdfFormat getTaggedPdfFormat() {
        return taggedPdfFormat;
    }

    /**
     * 
     * @param taggedPdfFormat
     *     The tagged_pdf_format
     */
    public void setTaggedPdfFormat(TaggedPdfFormat taggedPdfFormat) {
        this.taggedPdfFormat = taggedPdfFormat;
    }

    public DCAssetCreatePdfBody withTaggedPdfFormat(TaggedPdfFormat taggedPdfFormat) {
        this.taggedPdfFormat = taggedPdfFormat;
        return this;
    }

    /**
     * 
     * @return
     *     The showMarkup
     */
    public Boolean getShowMarkup() {
        return showMarkup;
    }

    /**
     * 
     * @param showMarkup
     *     The show_markup
     */
    public void setShowMarkup(Boolean showMarkup) {
        this.showMarkup = showMarkup;
    }

    public DCAssetCreatePdfBody withShowMarkup(Boolean showMarkup) {
        this.showMarkup = showMarkup;
        return this;
    }

    public enum TaggedPdfFormat {

        @SerializedName("fully_tagged_pdf")
        FULLY_TAGGED_PDF("fully_tagged_pdf"),
        @SerializedName("well_tagged_pdf")
        WELL_TAGGED_PDF("well_tagged_pdf");
        private final String value;
        private final static Map<String, TaggedPdfFormat> CONSTANTS = new HashMap<String, TaggedPdfFormat>();

        static {
            // Runs after all constants exist and after CONSTANTS is assigned. Filling the map from
            // the constructor instead would hit a null map.
            for (TaggedPdfFormat c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private TaggedPdfFormat(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * fromValue("fully_tagged_pdf") returns FULLY_TAGGED_PDF. Null or any other string,
         * including different case, throws IllegalArgumentException.
         */
        public static TaggedPdfFormat fromValue(String value) {
            TaggedPdfFormat constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Holds the same two wire strings as the initialize body's Persistence but is a distinct Java
     * type, so neither can be assigned to the other's field. Convert through the wire string, as
     * in Persistence.fromValue(other.value()).
     */
    public enum Persistence {

        @SerializedName("transient")
        TRANSIENT("transient"),
        @SerializedName("permanent")
        PERMANENT("permanent");
        private final String value;
        private final static Map<String, Persistence> CONSTANTS = new HashMap<String, Persistence>();

        static {
            for (Persistence c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Persistence(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        public static Persistence fromValue(String value) {
            Persistence constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Has three choices where the finalize body's OnDupName has two. Values must be mapped per
     * enum rather than shared.
     */
    public enum OnDupName {

        @SerializedName("error")
        ERROR("error"),
        @SerializedName("auto_rename")
        AUTO_RENAME("auto_rename"),
        @SerializedName("overwrite")
        OVERWRITE("overwrite");
        private final String value;
        private final static Map<String, OnDupName> CONSTANTS = new HashMap<String, OnDupName>();

        static {
            for (OnDupName c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private OnDupName(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * fromValue("overwrite") returns OVERWRITE here, yet the same string throws in the
         * finalize body's OnDupName.fromValue, because that enum has no such constant.
         */
        public static OnDupName fromValue(String value) {
            OnDupName constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    public enum OcrType {

        @SerializedName("searchable_image")
        SEARCHABLE_IMAGE("searchable_image"),
        @SerializedName("searchable_image_exact")
        SEARCHABLE_IMAGE_EXACT("searchable_image_exact"),
        @SerializedName("editable_text_and_images")
        EDITABLE_TEXT_AND_IMAGES("editable_text_and_images");
        private final String value;
        private final static Map<String, OcrType> CONSTANTS = new HashMap<String, OcrType>();

        static {
            for (OcrType c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private OcrType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Lookup is exact: "searchable_image" gives SEARCHABLE_IMAGE and never
         * SEARCHABLE_IMAGE_EXACT. Unknown or null input throws IllegalArgumentException.
         */
        public static OcrType fromValue(String value) {
            OcrType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Constant names follow the tag with the hyphen turned into an underscore and the letters
     * upper-cased, so "pt-BR" is PT_BR. The wire form keeps the hyphen and its mixed case, and
     * that form is what must be passed to fromValue.
     */
    public enum OcrLang {

        @SerializedName("da-DK")
        DA_DK("da-DK"),
        @SerializedName("lt-LT")
        LT_LT("lt-LT"),
        @SerializedName("sl-SI")
        SL_SI("sl-SI"),
        @SerializedName("el-GR")
        EL_GR("el-GR"),
        @SerializedName("ru-RU")
        RU_RU("ru-RU"),
        @SerializedName("en-US")
        EN_US("en-US"),
        @SerializedName("zh-HK")
        ZH_HK("zh-HK"),
        @SerializedName("hu-HU")
        HU_HU("hu-HU"),
        @SerializedName("et-EE")
        ET_EE("et-EE"),
        @SerializedName("pt-BR")
        PT_BR("pt-BR"),
        @SerializedName("uk-UA")
        UK_UA("uk-UA"),
        @SerializedName("nb-NO")
        NB_NO("nb-NO"),
        @SerializedName("pl-PL")
        PL_PL("pl-PL"),
        @SerializedName("lv-LV")
        LV_LV("lv-LV"),
        @SerializedName("fi-FI")
        FI_FI("fi-FI"),
        @SerializedName("ja-JP")
        JA_JP("ja-JP"),
        @SerializedName("es-ES")
        ES_ES("es-ES"),
        @SerializedName("bg-BG")
        BG_BG("bg-BG"),
        @SerializedName("en-GB")
        EN_GB("en-GB"),
        @SerializedName("cs-CZ")
        CS_CZ("cs-CZ"),
        @SerializedName("mt-MT")
        MT_MT("mt-MT"),
        @SerializedName("de-DE")
        DE_DE("de-DE"),
        @SerializedName("hr-HR")
        HR_HR("hr-HR"),
        @SerializedName("sk-SK")
        SK_SK("sk-SK"),
        @SerializedName("sr-SR")
        SR_SR("sr-SR"),
        @SerializedName("ca-CA")
        CA_CA("ca-CA"),
        @SerializedName("mk-MK")
        MK_MK("mk-MK"),
        @SerializedName("ko-KR")
        KO_KR("ko-KR"),
        @SerializedName("de-CH")
        DE_CH("de-CH"),
        @SerializedName("nl-NL")
        NL_NL("nl-NL"),
        @SerializedName("zh-CN")
        ZH_CN("zh-CN"),
        @SerializedName("sv-SE")
        SV_SE("sv-SE"),
        @SerializedName("it-IT")
        IT_IT("it-IT"),
        @SerializedName("no-NO")
        NO_NO("no-NO"),
        @SerializedName("tr-TR")
        TR_TR("tr-TR"),
        @SerializedName("fr-FR")
        FR_FR("fr-FR"),
        @SerializedName("ro-RO")
        RO_RO("ro-RO"),
        @SerializedName("iw-IL")
        IW_IL("iw-IL");
        private final String value;
        /**
         * Keyed by the hyphenated tag, so lookups by constant name such as "EN_US" find nothing.
         */
        private final static Map<String, OcrLang> CONSTANTS = new HashMap<String, OcrLang>();

        static {
            // A new language needs a unique tag here and the same string in its @SerializedName. A
            // repeated tag would replace the earlier constant's map entry.
            for (OcrLang c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private OcrLang(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * fromValue("en-GB") returns EN_GB, while "en-gb" or "en_GB" throws
         * IllegalArgumentException, because keys match only the exact tag strings given to the
         * constructors.
         */
        public static OcrLang fromValue(String value) {
            OcrLang constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
