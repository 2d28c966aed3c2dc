/*
 * Wraps a single OCR language choice for the ocr entry of a PDF action body. Gson writes the lang
 * field under "lang" using the enum constant's @SerializedName code, such as "en-US". The nested
 * Lang enum pairs each constant with its code, exposes it through value() and toString(), and maps
 * codes back through a static lookup table. withLang assigns the field and returns this for
 * chaining.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCOcr {

    /**
     * Null unless set; with Gson's default settings the lang key is then omitted, leaving the ocr
     * object empty.
     */
    @Expose
    @SerializedName("lang")
    private Lang lang;

    /**
     * 
     * @return
     *     The lang
     */
    public Lang getLang() {
        return lang;
    }

    /**
     * 
     * @param lang
     *     The lang
     */
    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public DCOcr withLang(Lang lang) {
        this.lang = lang;
        return this;
    }

    /**
     * Has the same code list as DCAssetCreatePdfBody.OcrLang in the same order, yet is a distinct
     * type, so values must be converted through their string codes rather than assigned.
     */
    public enum Lang {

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
         * Declared after the constants, so it is still null while their constructors run; the
         * static block below fills it once all constants exist.
         */
        private final static Map<String, Lang> CONSTANTS = new HashMap<String, Lang>();

        static {
            for (Lang c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Lang(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the code rather than the constant name, so "" + Lang.DE_CH gives "de-CH".
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Exact string match: fromValue("zh-CN") returns ZH_CN, while "zh-cn", "ZH_CN" or null
         * throw IllegalArgumentException with that input as the message.
         */
        public static Lang fromValue(String value) {
            Lang constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
