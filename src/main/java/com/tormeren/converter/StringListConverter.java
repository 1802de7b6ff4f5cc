package com.tormeren.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.util.List;

/**
 * Stores a List<String> property (a game's categories) as one JSON array string.
 */
public class StringListConverter implements PropertyConverter<List<String>, String> {

    /**
     * One shared instance; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // A null column stays null, and an empty list is stored as "[]", so the two stay distinct.
        if (databaseValue == null) {
            return null;
        }
        return GSON.fromJson(databaseValue, new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
