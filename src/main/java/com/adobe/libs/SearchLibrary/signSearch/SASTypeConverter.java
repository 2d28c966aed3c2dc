/*
 * Converts a participant list to and from a JSON string with Gson.
 */
package com.adobe.libs.SearchLibrary.signSearch;

import com.adobe.libs.SearchLibrary.signSearch.response.SASSignAgreement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SASTypeConverter {
    public List<SASSignAgreement.Participant> stringToParticipantList(String value) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type List<Participant>, so Gson
        // builds Participant objects rather than generic maps.
        Type listType = new TypeToken<List<SASSignAgreement.Participant>>() {
        }.getType();
        return gson.fromJson(value, listType);
    }

    public String participantListToString(List<SASSignAgreement.Participant> participants) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<SASSignAgreement.Participant>>() {}.getType();
        return gson.toJson(participants, listType);
    }
}
