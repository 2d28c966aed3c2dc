package com.adobe.fas.PersonalData;

import android.content.Context;

import com.adobe.fas.PersonalData.FASPersonalDataElement.FASPersonalDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The personal data as sections of elements: the standard sections Names, Address, Contact
 * Information and Dates, then the Custom section, always last. It is read from and written to the
 * flat label-to-value map that FASPersonalDataUtils stores; a stored label that no standard
 * section holds is a custom field.
 */
public class FASPersonalDataModelManager {
    static final String CUSTOM = "Custom";

    private final Context mContext;
    private final ArrayList<FASPersonalDataSection> mSections = new ArrayList<>();

    public FASPersonalDataModelManager(Context context) {
        mContext = context;
        buildEmptyModel();
    }

    private void buildEmptyModel() {
        mSections.clear();
        FASPersonalDataSection names = section("Names");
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
            setValue(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
    }

    /** Sets the value of the element with this label; a label that no section holds becomes a custom field. */
    private void setValue(String label, String value) {
        for (FASPersonalDataSection section : mSections) {
            if (section.setValue(label, value)) {
                return;
            }
        }
        customSection().addDataElement(new FASPersonalDataElement(FASPersonalDataType.FASString, label, value));
    }

    /** Every label with its value, section by section. */
    public LinkedHashMap<String, Object> getKeyValueSet() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (FASPersonalDataSection section : mSections) {
            for (int i = 0; i < section.getSize(); i++) {
                FASPersonalDataElement element = section.getDataElement(i);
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
        customSection().addDataElement(element);
    }

    public void removeCustomSectionElement(String key) {
        customSection().removeElement(key);
    }
}
