/*
 * buildEmptyModel lays down the fixed sections, and setValue fills them from a stored map or a
 * server profile. setValue gives each label to the first section that holds it and otherwise
 * appends it to the custom section. getKeyValueSet flattens the sections back, in order, for
 * storage. getProfileBody turns them into server categories plus a signatures category read from
 * shared preferences. The custom section is found as the last list entry, so it must stay the last
 * section added.
 */
package com.adobe.fas.PersonalData;

import android.content.Context;

import com.adobe.fas.PersonalData.FASPersonalDataElement.FASPersonalDataType;

import com.adobe.fas.extensions.SharedPreferenceExtKt;
import com.adobe.fas.model.GroupOrFieldValue;
import com.adobe.fas.model.Profile;
import com.adobe.fas.model.ProfileBody;
import com.adobe.fas.model.ProfileFieldValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The personal data as sections of elements: the standard sections Names, Address, Contact
 * Information and Dates, then the Custom section, always last. It is read from and written to the
 * flat label-to-value map that FASPersonalDataUtils stores; a stored label that no standard
 * section holds is a custom field.
 */
public class FASPersonalDataModelManager {
    /**
     * Names shared with the server profile: CUSTOM names the last section, SIGNATURES the asset
     * category, and SIGNATURE and INITIALS its fields.
     */
    static final String CUSTOM = "Custom";
    static final String SIGNATURES = "Signatures";
    static final String SIGNATURE = "signature";
    static final String INITIALS = "initials";
    private static final String ASSET_TYPE = "image";
    private static final String PROFILE_KEY = "personal";
    /**
     * PROFILE_KEY and PROFILE_VERSION label the single profile that getProfileBody sends.
     */
    private static final int PROFILE_VERSION = 1;

    private final ArrayList<FASPersonalDataSection> mSections = new ArrayList<>();

    public FASPersonalDataModelManager(Context context) {
        // Every standard label starts with an empty value, and the custom section starts with no
        // elements.
        buildEmptyModel();
    }

    private void buildEmptyModel() {
        // Clearing first makes each rebuild drop the custom fields and values of the previous
        // load.
        mSections.clear();
        FASPersonalDataSection names = section("Names");
        // The order here sets the order of sections and keys in getKeyValueSet and getProfileBody.
        add(names, FASPersonalDataType.FASString, "Full Name", "First Name", "Middle Name", "Last Name");
        FASPersonalDataSection address = section("Address");
        add(address, FASPersonalDataType.FASString, "Street1", "Street2", "City", "State");
        add(address, FASPersonalDataType.FASNumber, "Zip");
        add(address, FASPersonalDataType.FASString, "Country");
        FASPersonalDataSection contact = section("Contact Information");
        add(contact, FASPersonalDataType.FASString, "Email");
        add(contact, FASPersonalDataType.FASPhoneNumber, "Tel", "Fax");
        FASPersonalDataSection dates = section("Dates");
        add(dates, FASPersonalDataType.FASDate, "Date", "Birth Date");
        // Added last so that customSection, which takes the final entry, finds it.
        section(CUSTOM);
    }

    private FASPersonalDataSection section(String name) {
        FASPersonalDataSection section = new FASPersonalDataSection(name);
        mSections.add(section);
        return section;
    }

    private static void add(FASPersonalDataSection section, FASPersonalDataType type, String... labels) {
        for (String label : labels) {
            section.addDataElement(new FASPersonalDataElement(type, label, ""));
        }
    }

    private FASPersonalDataSection customSection() {
        return mSections.get(mSections.size() - 1);
    }

    /** Rebuilds the model from a stored map; a null map leaves every value empty. */
    public void initializeModel(LinkedHashMap<String, Object> keyValueSet) {
        buildEmptyModel();
        if (keyValueSet == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : keyValueSet.entrySet()) {
            // Null values become empty strings, and any other value is kept as its toString, so a
            // number 5 becomes "5".
            setValue(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
    }

    /** Sets the value of the element with this label; a label that no section holds becomes a custom field. */
    private void setValue(String label, String value) {
        for (FASPersonalDataSection section : mSections) {
            // The boolean result tells whether the section held the label. The first match wins,
            // so a label held by two sections is set only in the earlier one. A custom label seen
            // before is matched by the custom section instead of being added again.
            if (section.setValue(label, value)) {
                return;
            }
        }
        // Custom fields added this way are always plain strings.
        customSection().addDataElement(new FASPersonalDataElement(FASPersonalDataType.FASString, label, value));
    }

    /** Every label with its value, section by section. */
    public LinkedHashMap<String, Object> getKeyValueSet() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (FASPersonalDataSection section : mSections) {
            for (int i = 0; i < section.getSize(); i++) {
                FASPersonalDataElement element = section.getDataElement(i);
                // A label repeated across sections keeps its first position but takes the later
                // value, since a LinkedHashMap keeps insertion order when an existing key is put
                // again.
                map.put(element.getKey(), element.getElementValue());
            }
        }
        return map;
    }

    public int size() {
        return mSections.size();
    }

    public FASPersonalDataSection getSection(int index) {
        return mSections.get(index);
    }

    public int getSectionSize(int index) {
        return mSections.get(index).getSize();
    }

    public boolean containsKey(String key) {
        for (FASPersonalDataSection section : mSections) {
            if (section.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public void addCustomElement(FASPersonalDataElement element) {
        // No check for an existing label is made here; containsKey can test for one first.
        customSection().addDataElement(element);
    }

    public void removeCustomSectionElement(String key) {
        customSection().removeElement(key);
    }

    /** The profile as the server keeps it: one category per section, and one for the signature and initials asset ids. */
    public ProfileBody getProfileBody(Context context) {
        List<GroupOrFieldValue> categories = new ArrayList<>();
        for (FASPersonalDataSection section : mSections) {
            List<ProfileFieldValue> fields = new ArrayList<>();
            for (int i = 0; i < section.getSize(); i++) {
                FASPersonalDataElement element = section.getDataElement(i);
                // Each value is sent as its string form under its label, with the section name as
                // the category key.
                fields.add(new ProfileFieldValue(element.getKey(), element.getElementValue().toString()));
            }
            categories.add(new GroupOrFieldValue(section.getGroupName(), fields));
        }
        List<ProfileFieldValue> assets = new ArrayList<>();
        // Each asset id is sent only if one is stored; the Signatures category is always present,
        // even when empty.
        String signatureId = SharedPreferenceExtKt.getSignatureAssetId(context);
        String initialId = SharedPreferenceExtKt.getInitialAssetId(context);
        if (signatureId != null) {
            assets.add(asset(SIGNATURE, signatureId));
        }
        if (initialId != null) {
            assets.add(asset(INITIALS, initialId));
        }
        categories.add(new GroupOrFieldValue(SIGNATURES, assets));
        return new ProfileBody(PROFILE_VERSION, Collections.singletonList(new Profile(PROFILE_KEY, categories)));
    }

    /**
     * Takes the server's non-empty values over the local ones (a label that no section holds
     * becomes a custom field), keeps local values the server lacks, stores the result and the
     * server's signature and initials asset ids.
     */
    public void mergeServerProfileToLocal(Context context, ProfileBody body) {
        for (Profile profile : body.getProfiles()) {
            for (GroupOrFieldValue category : profile.getValue()) {
                // A category without a field list is skipped.
                if (category.getValue() == null) {
                    continue;
                }
                for (ProfileFieldValue field : category.getValue()) {
                    // Signatures fields carry asset ids rather than text. Only a non-null id for
                    // signature or initials is kept, and it goes to shared preferences, not to the
                    // sections.
                    if (SIGNATURES.equals(category.getKey())) {
                        if (SIGNATURE.equals(field.getKey()) && field.getAssetID() != null) {
                            SharedPreferenceExtKt.setSignatureAssetId(context, field.getAssetID());
                        } else if (INITIALS.equals(field.getKey()) && field.getAssetID() != null) {
                            SharedPreferenceExtKt.setInitialAssetId(context, field.getAssetID());
                        }
                    } else if (field.getKey() != null && field.getText() != null && !field.getText().isEmpty()) {
                        setValue(field.getKey(), field.getText());
                    }
                }
            }
        }
        // The merged model is written back in full, local-only values included.
        FASPersonalDataUtils.updatePersonalDataSet(getKeyValueSet(), context);
    }

    private static ProfileFieldValue asset(String key, String assetId) {
        // The key fills three of the nine constructor arguments, the asset id and the image type
        // fill one each, and the rest are null.
        return new ProfileFieldValue(key, key, null, assetId, null, null, null, ASSET_TYPE, key);
    }
}
