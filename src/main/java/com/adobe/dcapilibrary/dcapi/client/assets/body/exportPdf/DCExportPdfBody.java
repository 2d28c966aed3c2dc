/*
 * Holds the JSON request body for exporting a PDF asset. Callers fill it through chained with*
 * calls or setters, and Gson turns it into JSON using the key in each field's @SerializedName.
 * Image settings sit in a nested DCImageParams object, written under "image_params". Each nested
 * enum maps its constants to wire strings in both directions: Gson uses the constant's
 * @SerializedName, value() and toString() return the same string, and fromValue() looks the string
 * up in a map filled once when the enum loads. The format, ocrLang and persistence fields are
 * plain Strings, so the enums do not constrain them; callers can pass an enum's value().
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.exportPdf;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 *  DC Export Pdf Body Object
 *  Pojo class for getting and setting export pdf body parameters
 */

public class DCExportPdfBody {

    @SerializedName("asset_uri")
    @Expose
    private String assetUri;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Any string is stored as given, such as Format.DOCX.value(), which is "docx".
     */
    @SerializedName("format")
    @Expose
    private String format;
    /**
     * Boxed so that null can mean not set. Under Gson's default settings, null fields are left out
     * of the JSON rather than written as null.
     */
    @SerializedName("do_ocr")
    @Expose
    private Boolean doOcr;
    @SerializedName("ocr_lang")
    @Expose
    private String ocrLang;
    @SerializedName("persistence")
    @Expose
    private String persistence;
    /**
     * A java.net.URI, unlike the String assetUri; Gson writes it as the URI's string form through
     * its built-in URI adapter.
     */
    @SerializedName("parent_uri")
    @Expose
    private URI parentUri;
    @SerializedName("on_dup_name")
    @Expose
    private OnDupName onDupName;
    /**
     * Written as a nested JSON object, and left out entirely while null.
     */
    @SerializedName("image_params")
    @Expose
    private DCImageParams imageParams;

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }

    /**
     * Each with* method assigns like its setter but returns this, so calls chain. For example, new
     * DCExportPdfBody().withAssetUri(u).withFormat("docx") yields one body with both fields set.
     */
    public DCExportPdfBody withAssetUri(String assetUri) {
        this.assetUri = assetUri;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DCExportPdfBody withName(String name) {
        this.name = name;
        return this;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public DCExportPdfBody withFormat(String format) {
        this.format = format;
        return this;
    }

    public Boolean getDoOcr() {
        return doOcr;
    }

    public void setDoOcr(Boolean doOcr) {
        this.doOcr = doOcr;
    }

    public DCExportPdfBody withDoOcr(Boolean doOcr) {
        this.doOcr = doOcr;
        return this;
    }

    public String getOcrLang() {
        return ocrLang;
    }

    public void setOcrLang(String ocrLang) {
        this.ocrLang = ocrLang;
    }

    public DCExportPdfBody withOcrLang(String ocrLang) {
        this.ocrLang = ocrLang;
        return this;
    }

    public String getPersistence() {
        return persistence;
    }

    public void setPersistence(String persistence) {
        this.persistence = persistence;
    }

    public DCExportPdfBody withPersistence(String persistence) {
        this.persistence = persistence;
        return this;
    }

    public URI getParentUri() {
        return parentUri;
    }

    public void setParentUri(URI parentUri) {
        this.parentUri = parentUri;
    }

    public DCExportPdfBody withParentUri(URI parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    public OnDupName getOnDupName() {
        return onDupName;
    }

    public void setOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
    }

    public DCExportPdfBody withOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }

    public DCImageParams getImageParams() {
        return imageParams;
    }

    public void setImageParams(DCImageParams imageParams) {
        this.imageParams = imageParams;
    }

    public DCExportPdfBody withImageParams(DCImageParams imageParams) {
        this.imageParams = imageParams;
        return this;
    }

    public enum Persistence {

        @SerializedName("transient")
        TRANSIENT("transient"),
        @SerializedName("permanent")
        PERMANENT("permanent");
        private final String value;
        /**
         * Reverse lookup from wire string to constant, shared by the whole enum and written only
         * in the static block below.
         */
        private final static Map<String, Persistence> CONSTANTS = new HashMap<String, Persistence>();

        static {
            // Enum constants are built before this static block runs, and the map is declared
            // above it, so values() and CONSTANTS are both ready here.
            for (Persistence c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        Persistence(String value) {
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
         * The lookup is exact and case-sensitive: "permanent" gives PERMANENT. "Permanent", an
         * unknown string or null finds no entry and throws IllegalArgumentException carrying the
         * given value as its message.
         */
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
     * Follows the same pattern as Persistence; its strings match those Gson writes for the
     * onDupName field.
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

        OnDupName(String value) {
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
         * Uses the same exact-match rule: "overwrite" returns OVERWRITE, and anything else throws
         * IllegalArgumentException.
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
        private final static Map<String, OcrLang> CONSTANTS = new HashMap<String, OcrLang>();

        static {
            for (OcrLang c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        OcrLang(String value) {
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
         * Tags must match exactly, including case, so "en-US" returns EN_US while "en-us" throws
         * IllegalArgumentException.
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

    /**
     * Each value() can be passed to withFormat as the raw string; for example, Format.XLSX.value()
     * is "xlsx".
     */
    public enum Format {

        @SerializedName("doc")
        DOC("doc"),
        @SerializedName("docx")
        DOCX("docx"),
        @SerializedName("xls")
        XLS("xls"),
        @SerializedName("xlsx")
        XLSX("xlsx"),
        @SerializedName("pptx")
        PPTX("pptx"),
        @SerializedName("rtf")
        RTF("rtf"),
        @SerializedName("image")
        IMAGE("image");
        private final String value;
        private final static Map<String, Format> CONSTANTS = new HashMap<String, Format>();

        static {
            for (Format c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        Format(String value) {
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
         * Reverses value(): fromValue("rtf") returns RTF, while an unlisted string such as "pdf"
         * throws IllegalArgumentException.
         */
        public static Format fromValue(String value) {
            Format constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }
}
