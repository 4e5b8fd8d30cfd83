/*
 * Saves exhibit fields for each position as strings in the private "suzhou" preferences file and
 * reads them back. Each store/get pair builds its key from a fixed prefix plus the index, so
 * storeTitle(2, t) writes "Title2" and getTitle(2) reads it. One editor is created in the
 * constructor and reused, and every store commits at once, so each field is saved synchronously on
 * its own. Getters return an empty string for a key never stored, which cannot be told apart from
 * a stored empty string.
 */
package com.dorrotec.suzhou.searchTreasure;

import android.content.Context;
import android.content.SharedPreferences;

public class StroeTreasureDetail {
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The context must be non-null; the preferences and the editor are fetched here once and kept
     * for the object's lifetime.
     */
    public StroeTreasureDetail(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(
                "suzhou", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public void storeImageUrl(int index,String ImageURL)
    {
        // Store and get share this key scheme, so index and position must refer to the same slot;
        // index 10 gives "ImgUrl10".
        String name = "ImgUrl" + index;
        editor.putString(name,ImageURL);
        // commit writes synchronously before returning, so the value is already saved when the
        // call ends.
        editor.commit();
    }
    public String getImageUrl(int position)
    {
        String name = "ImgUrl" + position;
        // A missing key yields "" rather than null.
        return preferences.getString(name, "");

    }
    public void storeGuid(int index,String Guid)
    {
        String name = "Guid" + index;
        editor.putString(name, Guid);
        editor.commit();
    }
    public String getGuid(int position)
    {
        String name = "Guid" + position;
        return preferences.getString(name, "");

    }
    public void storeTitle(int index,String Title)
    {
        String name = "Title" + index;
        editor.putString(name, Title);
        editor.commit();
    }
    public String getTitle(int position)
    {
        String name = "Title" + position;
        return preferences.getString(name, "");

    }
    public void storeDescription(int index,String Description)
    {
        String name = "Description" + index;
        editor.putString(name, Description);
        editor.commit();
    }
    public String getDescription(int position)
    {
        String name = "Description" + position;
        return preferences.getString(name, "");

    }
    public void storeExplainWords(int index,String ExplainWords)
    {
        String name = "ExplainWords" + index;
        editor.putString(name, ExplainWords);
        editor.commit();
    }
    public String getExplainWords(int position)
    {
        String name = "ExplainWords" + position;
        return preferences.getString(name, "");

    }
    public void storeMatter(int index,String Matter)
    {
        String name = "Matter" + index;
        editor.putString(name, Matter);
        editor.commit();
    }
    public String getMatter(int position)
    {
        String name = "Matter" + position;
        return preferences.getString(name, "");

    }
    public void storeExhibitTypeName(int index,String ExhibitTypeName)
    {
        String name = "ExhibitTypeName" + index;
        editor.putString(name, ExhibitTypeName);
        editor.commit();
    }
    public String getExhibitTypeName(int position)
    {
        String name = "ExhibitTypeName" + position;
        return preferences.getString(name, "");

    }
    public void storeTwoCode(int index,String TwoCode)
    {
        String name = "TwoCode" + index;
        editor.putString(name, TwoCode);
        editor.commit();
    }
    public String getTwoCode(int position)
    {
        String name = "TwoCode" + position;
        return preferences.getString(name, "");

    }
    /**
     * Same pattern with the "GameGuid" prefix; storing again at the same index overwrites the
     * earlier value.
     */
    public void storeGameGuid(int index,String GameGuid)
    {
        String name = "GameGuid" + index;
        editor.putString(name, GameGuid);
        editor.commit();
    }
    public String getGameGuid(int position)
    {
        String name = "GameGuid" + position;
        return preferences.getString(name, "");

    }

}
