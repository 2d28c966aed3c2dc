/*
 * Turns lists of participants and assets from the shared search result type into JSON strings and
 * back again, using Gson, so that a whole list can be carried as one string. Each method builds a
 * fresh Gson instance and has no state, so the four methods can be called in any order. Each one
 * captures the full generic list type with an anonymous TypeToken subclass, because a plain List
 * class would lose its element type at runtime.
 */
package com.adobe.libs.SearchLibrary.uss.sendandtrack;

import com.adobe.libs.SearchLibrary.uss.sendandtrack.response.USSSharedSearchResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class USSSharedTypeConverter
{
    /*
     * Converters for participantlist
     */
    public List<USSSharedSearchResult.Participant> stringToParticipantList( String data )
    {
        Gson gson = new Gson();
        // The empty anonymous subclass keeps the element type, so Gson builds Participant objects
        // instead of generic maps.
        Type type = new TypeToken<List<USSSharedSearchResult.Participant>>()
        {
        }.getType();
        // Gson returns null here when data is null or empty, so callers must allow a null list.
        return gson.fromJson( data, type );
    }

    public String participantListToString( List<USSSharedSearchResult.Participant> participantList )
    {
        Gson gson = new Gson();
        TypeToken<List<USSSharedSearchResult.Participant>> token = new TypeToken<List<USSSharedSearchResult.Participant>>()
        {
        };
        // Giving the captured type makes Gson serialize with the declared element type; a null
        // list comes back as the text null.
        String json = gson.toJson( participantList, token.getType() );
        return json;
    }

    /*
     * Converters for asset list
     */
    public List<USSSharedSearchResult.Asset> stringToAssettList( String data )
    {
        Gson gson = new Gson();
        // Same type capture as for participants, so the elements come back as Asset objects and
        // not as maps.
        Type type = new TypeToken<List<USSSharedSearchResult.Asset>>()
        {
        }.getType();
        return gson.fromJson( data, type );
    }

    public String assetListToString( List<USSSharedSearchResult.Asset> assetList )
    {
        Gson gson = new Gson();
        TypeToken<List<USSSharedSearchResult.Asset>> token = new TypeToken<List<USSSharedSearchResult.Asset>>()
        {
        };
        // Output from this method can be read back by stringToAssettList, because both use the
        // same list type.
        String json = gson.toJson( assetList, token.getType() );
        return json;
    }
}
