/*
 * Reads the whole asset into memory once in the constructor, parses it as JSON and fills the theme
 * and the module list, which the getters then serve unchanged. Lookups by id scan that list in
 * file order.
 */
package com.wellaren.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app data shipped in assets/app_data.json: the theme and the modules.
 */
public final class DataRepository {
    private static final String APP_DATA = "app_data.json";

    private final Theme theme = new Theme();
    private final List<Module> modules = new ArrayList<>();

    public DataRepository(Context context) {
        try (InputStream in = context.getAssets().open(APP_DATA)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject data = new JSONObject(bytes.toString("UTF-8"));
            JSONObject themeJson = data.getJSONObject("theme");
            theme.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
            theme.ActionBarBgColor = themeJson.getString("ActionBarBgColor");
            JSONArray modulesJson = data.getJSONArray("modules");
            for (int i = 0; i < modulesJson.length(); i++) {
                JSONObject module = modulesJson.getJSONObject(i);
                // optJSONObject gives null when the key is absent or not an object, so a module
                // may lack a web or forum part, while the required keys throw JSONException when
                // missing.
                JSONObject web = module.optJSONObject("web");
                JSONObject forum = module.optJSONObject("forum");
                modules.add(new Module(module.getLong("id"), module.getString("guid"), module.getString("title"), module.getString("type"),
                        web == null ? null : new Web(web.getString("type"), web.getString("data")),
                        forum == null ? null : forum.getString("address")));
            }
        } catch (IOException | JSONException ex) {
            // Any read or parse failure becomes an unchecked exception, so no half-filled
            // repository is ever returned.
            throw new IllegalStateException("Cannot read " + APP_DATA, ex);
        }
    }

    public Theme getTheme() {
        return theme;
    }

    public List<Module> getModules() {
        // A read-only view: callers cannot add or remove modules but share the same Module
        // objects.
        return Collections.unmodifiableList(modules);
    }

    public Module getModuleById(long id) {
        for (Module module : modules) {
            // With duplicate ids the first in file order wins; with no match the result is null.
            if (module.getId() == id) {
                return module;
            }
        }
        return null;
    }

    public Web getWebByModuleId(long id) {
        Module module = getModuleById(id);
        // Null both for an unknown id and for a module without a web part.
        return module == null ? null : module.getWeb();
    }
}
