package com.dallalix.teldatro.color;

import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Turns objects into the rows kept in the local database and back.
 */
public class ShopDbHelper {

    /**
     * A new dbClass object with every field that source has under the same name and a
     * matching type copied over (e.g. a ShopListObj into a ShopListDb); null when dbClass cannot
     * be created.
     */
    public static Object toDb(Class<?> dbClass, Object source) {
        if (source == null) {
            return null;
        }
        try {
            Object row = dbClass.newInstance();
            for (Field target : dbClass.getDeclaredFields()) {
                if (Modifier.isStatic(target.getModifiers()) || Modifier.isFinal(target.getModifiers())) {
                    continue;
                }
                Field from;
                try {
                    from = source.getClass().getDeclaredField(target.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (Modifier.isStatic(from.getModifiers()) || !target.getType().isAssignableFrom(from.getType())) {
                    continue;
                }
                from.setAccessible(true);
                target.setAccessible(true);
                target.set(row, from.get(source));
            }
            return row;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The database cannot hold a shop's device list, so before saving it is written as JSON
     * into the shop's device column. The list is changed in place and returned.
     */
    public static List<FavorShop> toDbList(List<FavorShop> shops) {
        if (shops == null) {
            return null;
        }
        Gson gson = new Gson();
        for (FavorShop shop : shops) {
            shop.setDevice(shop.getDevices() == null ? null : gson.toJson(shop.getDevices()));
        }
        return shops;
    }

    /**
     * Rebuilds each shop's device list from its device column after reading. The list is changed
     * in place and returned.
     */
    public static List<FavorShop> fromDbList(List<FavorShop> shops) {
        if (shops == null) {
            return null;
        }
        Gson gson = new Gson();
        for (FavorShop shop : shops) {
            String json = shop.getDevice();
            if (json == null || json.length() == 0) {
                continue;
            }
            try {
                List<Device> devices = gson.fromJson(json, new TypeToken<List<Device>>() {
                }.getType());
                shop.setDevices(devices);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return shops;
    }
}
