/*
 * Models the JSON body of a create-PDF request: the source asset_uri, target name and parent_uri,
 * OCR options, duplicate-name policy, persistence and tagged-PDF output. Each option is a Gson
 * field with a snake_case key. Each choice-valued option is a nested enum whose constants
 * serialize through @SerializedName as a lowercase wire string, with toString and fromValue
 * mapping between constant and string. Fields are boxed types or references, so an unset option
 * stays null and, under Gson's default settings, is left out of the JSON. Setters and with*
 * methods both assign in place, and with* returns this for chaining.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Create PDF body POJO
 *
 */
public class DCAssetCreatePdfBody {

    /**
     * Gson writes java.net.URI values with its built-in adapter as their string form, so this
     * appears as a plain string under asset_uri.
     */
    @Expose
    @SerializedName("asset_uri")
    private URI assetUri;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Boolean rather than boolean, so there are three states: true, false, and null for not sent;
     * a primitive would always be written, as false when unset.
     */
    @Expose
    @SerializedName("do_ocr")
    private Boolean doOcr;

    /**
     * Nothing in this class ties ocrLang or ocrType to doOcr; each is set and serialized
     * independently.
     */
    @Expose
    @SerializedName("ocr_lang")
    private DCAssetCreatePdfBody.OcrLang ocrLang;

    @Expose
    @SerializedName("ocr_type")
    private DCAssetCreatePdfBody.OcrType ocrType;

    @Expose
    @SerializedName("on_dup_name")
    private DCAssetCreatePdfBody.OnDupName onDupName;

    @Expose
    @SerializedName("persistence")
    private DCAssetCreatePdfBody.Persistence persistence;

    /**
     * A second URI field, serialized the same way as assetUri; the two are independent and either
     * may be null.
     */
    @Expose
    @SerializedName("parent_uri")
    private URI parentUri;

    @Expose
    @SerializedName("tagged_pdf_format")
    private DCAssetCreatePdfBody.TaggedPdfFormat taggedPdfFormat;

    /**
     * Boxed like doOcr, so null leaves the key out rather than sending false.
     */
    @Expose
    @SerializedName("show_markup")
    private Boolean showMarkup;

    /**
     * Get the URI of the asset that has to be converted to PDF
     * 
     * @return
     *     The assetUri
     */
    public URI getAssetUri() {
        return assetUri;
    }

    /**
     * Set the asset URI
     * @param assetUri 
     *      The asset URI
     */
    public void setAssetUri(URI assetUri) {
        this.assetUri = assetUri;
    }

    /**
     * Assigns in place and returns this, so a chain such as new
     * DCAssetCreatePdfBody().withAssetUri(u).withName("a.pdf") builds a single object; reusing one
     * instance for several requests carries the earlier values forward.
     */
    public DCAssetCreatePdfBody withAssetUri(URI assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    /**
     * Get the PDF asset name
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the PDF asset name
     * @param name
     *      The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public DCAssetCreatePdfBody withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Get the do_ocr flag.
     * 
     * @return
     *     The doOcr
     */
    public Boolean getDoOcr() {
        return doOcr;
    }

    /**
     * Set the do_ocr flag.
     * @param doOcr
     *      The do_ocr boolean flag
     */
    public void setDoOcr(Boolean doOcr) {
        this.doOcr = doOcr;
    }

    public DCAssetCreatePdfBody withDoOcr(Boolean doOcr) {
        this.doOcr = doOcr;
        return this;
    }

    /**
     * Get the ocr lang parameter
     * 
     * @return
     *     The ocrLang
     */
    public DCAssetCreatePdfBody.OcrLang getOcrLang() {
        return ocrLang;
    }

    /**
     * Set the ocr_lang parameter. Should be one of the provided values
     * @param ocrLang
     *      The ocrLang
     */
    public void setOcrLang(DCAssetCreatePdfBody.OcrLang ocrLang) {
        this.ocrLang = ocrLang;
    }

    public DCAssetCreatePdfBody withOcrLang(DCAssetCreatePdfBody.OcrLang ocrLang) {
        this.ocrLang = ocrLang;
        return this;
    }

    /**
     * Get the ocr_type parameter
     * 
     * @return
     *     The ocrType
     */
    public DCAssetCreatePdfBody.OcrType getOcrType() {
        return ocrType;
    }

    /**
     * Set the ocr_type parameter. Should be one of the provided values.
     * @param ocrType 
     *      The ocr_type
     */
    public void setOcrType(DCAssetCreatePdfBody.OcrType ocrType) {
        this.ocrType = ocrType;
    }

    public DCAssetCreatePdfBody withOcrType(DCAssetCreatePdfBody.OcrType ocrType) {
        this.ocrType = ocrType;
        return this;
    }

    /**
     * Get the on_dup_name 
     * 
     * @return
     *     The onDupName
     */
    public DCAssetCreatePdfBody.OnDupName getOnDupName() {
        return onDupName;
    }

    /**
     * Set the on_dup_name. Should be one of the provided values
     * @param onDupName 
     *      The on_dup_name
     */
    public void setOnDupName(DCAssetCreatePdfBody.OnDupName onDupName) {
        this.onDupName = onDupName;
    }

    public DCAssetCreatePdfBody withOnDupName(DCAssetCreatePdfBody.OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    /**
     * Get the persistence parameter
     * 
     * @return
     *     The persistence
     */
    public DCAssetCreatePdfBody.Persistence getPersistence() {
        return persistence;
    }

    /**
     * Set the persistence parameter. Should be one of the provided values
     * @param persistence 
     *      The persistence
     */
    public void setPersistence(DCAssetCreatePdfBody.Persistence persistence) {
        this.persistence = persistence;
    }

    public DCAssetCreatePdfBody withPersistence(DCAssetCreatePdfBody.Persistence persistence) {
        this.persistence = persistence;
        return this;
    }

    /**
     * Get the parent_uri
     * 
     * @return
     *     The parentUri the parent URI to place the created pdf
     */
    public URI getParentUri() {
        return parentUri;
    }

    /**
     * Set the parent_uri
     * @param parentUri 
     *      The parent_uri
     */
    public void setParentUri(URI parentUri) {
        this.parentUri = parentUri;
    }

    public DCAssetCreatePdfBody withParentUri(URI parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    /**
     * Get the tagged_pdf_format parameter
     * 
     * @return
     *     The taggedPdfFormat
     */
    public DCAssetCreatePdfBody.TaggedPdfFormat getTaggedPdfFormat() {
        return taggedPdfFormat;
    }

    /**
     * Set the tagged_pdf_format parameter
     * @param taggedPdfFormat 
     *      Should be one of the provided values
     */
    public void setTaggedPdfFormat(DCAssetCreatePdfBody.TaggedPdfFormat taggedPdfFormat) {
        this.taggedPdfFormat = taggedPdfFormat;
    }

    public DCAssetCreatePdfBody withTaggedPdfFormat(DCAssetCreatePdfBody.TaggedPdfFormat taggedPdfFormat) {
        this.taggedPdfFormat = taggedPdfFormat;
        return this;
    }

    /**
     * Get show_markup flag
     * 
     * @return
     *     The showMarkup boolean flag
     */
    public Boolean getShowMarkup() {
        return showMarkup;
    }

    /**
     * Set show_markup flag
     * @param showMarkup 
     *      Boolean flag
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
        /**
         * Reverse map from wire string to constant. It must be filled in the static block, after
         * every constant exists, because each constructor runs before this field is assigned.
         */
        private final static Map<String, DCAssetCreatePdfBody.TaggedPdfFormat> CONSTANTS = new HashMap<String, DCAssetCreatePdfBody.TaggedPdfFormat>();

        static {
            // values() returns every constant in declaration order; since each wire string is
            // distinct, each gets its own key and none is overwritten.
            for (DCAssetCreatePdfBody.TaggedPdfFormat c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        /**
         * Stores the wire string each constant is declared with; value() and toString() both
         * return it.
         */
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
         * Exact-match lookup in CONSTANTS: a constant name like "WELL_TAGGED_PDF", a different
         * letter case, or null is not a key and raises IllegalArgumentException with the input as
         * its message.
         */
        public static DCAssetCreatePdfBody.TaggedPdfFormat fromValue(String value) {
            DCAssetCreatePdfBody.TaggedPdfFormat constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Wire values "transient" and "permanent" for the persistence key; lookup and string behavior
     * match TaggedPdfFormat.
     */
    public enum Persistence {

        @SerializedName("transient")
        TRANSIENT("transient"),
        @SerializedName("permanent")
        PERMANENT("permanent");
        private final String value;
        private final static Map<String, DCAssetCreatePdfBody.Persistence> CONSTANTS = new HashMap<String, DCAssetCreatePdfBody.Persistence>();

        static {
            for (DCAssetCreatePdfBody.Persistence c : values()) {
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

        /**
         * fromValue("permanent") yields PERMANENT, but fromValue("Permanent") throws, since keys
         * are stored exactly as declared.
         */
        public static DCAssetCreatePdfBody.Persistence fromValue(String value) {
            DCAssetCreatePdfBody.Persistence constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Three-way choice for on_dup_name. The declared order is also the order in which CONSTANTS is
     * filled, but with distinct keys that order does not change any lookup.
     */
    public enum OnDupName {

        @SerializedName("error")
        ERROR("error"),
        @SerializedName("auto_rename")
        AUTO_RENAME("auto_rename"),
        @SerializedName("overwrite")
        OVERWRITE("overwrite");
        private final String value;
        private final static Map<String, DCAssetCreatePdfBody.OnDupName> CONSTANTS = new HashMap<String, DCAssetCreatePdfBody.OnDupName>();

        static {
            for (DCAssetCreatePdfBody.OnDupName c : values()) {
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
         * For example, fromValue("auto_rename") returns AUTO_RENAME, while the constant name
         * "AUTO_RENAME" is not a key and throws.
         */
        public static DCAssetCreatePdfBody.OnDupName fromValue(String value) {
            DCAssetCreatePdfBody.OnDupName constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * OCR output modes for ocr_type, each constant paired with its lowercase snake_case wire
     * string.
     */
    public enum OcrType {

        @SerializedName("searchable_image")
        SEARCHABLE_IMAGE("searchable_image"),
        @SerializedName("editable_text_and_images")
        EDITABLE_TEXT_AND_IMAGES("editable_text_and_images");
        private final String value;
        private final static Map<String, DCAssetCreatePdfBody.OcrType> CONSTANTS = new HashMap<String, DCAssetCreatePdfBody.OcrType>();

        static {
            for (DCAssetCreatePdfBody.OcrType c : values()) {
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
         * Same exact lookup as the other enums: "searchable_image" maps to SEARCHABLE_IMAGE, and
         * anything else throws.
         */
        public static DCAssetCreatePdfBody.OcrType fromValue(String value) {
            DCAssetCreatePdfBody.OcrType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Locale-style codes accepted for ocr_lang. The list matches DCOcr.Lang code for code, but the
     * two are separate types, so converting between them needs a round trip such as
     * OcrLang.fromValue(lang.value()).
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
        private final static Map<String, DCAssetCreatePdfBody.OcrLang> CONSTANTS = new HashMap<String, DCAssetCreatePdfBody.OcrLang>();

        static {
            // Fills CONSTANTS with each locale code; a duplicate code in the list would silently
            // keep only the later constant.
            for (DCAssetCreatePdfBody.OcrLang c : values()) {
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
         * Lookup is on the full hyphenated code, so fromValue("en-US") returns EN_US, while
         * "en_US", "en" or "EN_US" throw IllegalArgumentException.
         */
        public static DCAssetCreatePdfBody.OcrLang fromValue(String value) {
            DCAssetCreatePdfBody.OcrLang constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }
}
