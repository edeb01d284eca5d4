/*
 * Keeps each forum module's account values in the private "forum_accounts" store, under keys built
 * from the module id: module 3 uses "account_id_3" and "account_code_3". Getters return null when
 * nothing is stored.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The stored account id and code of each forum module; a null value removes it.
 */
public final class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
    }

    public String getForumAccountId(ForumModule module) {
        return preferences.getString("account_id_" + module.id, null);
    }

    public String getForumAccountCode(ForumModule module) {
        return preferences.getString("account_code_" + module.id, null);
    }

    public void setForumAccountId(ForumModule module, String accountId) {
        // apply writes to disk in the background, while the new value is readable at once.
        preferences.edit().putString("account_id_" + module.id, accountId).apply();
    }

    public void setForumAccountCode(ForumModule module, String accountCode) {
        preferences.edit().putString("account_code_" + module.id, accountCode).apply();
    }
}
