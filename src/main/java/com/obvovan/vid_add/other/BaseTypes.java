/*
 * Holds Gson's runtime Type for List<ChatDto>, needed because generic element types are erased.
 */
package com.obvovan.vid_add.other;

import com.google.gson.reflect.TypeToken;
import com.obvovan.vid_add.dto.ChatDto;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson types of generic lists.
 */
public class BaseTypes {
    public static final Type chatDtoBaseType = new TypeToken<List<ChatDto>>() {
    }.getType();
}
