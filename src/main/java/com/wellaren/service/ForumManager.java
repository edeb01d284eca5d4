/*
 * Keeps one ForumModule per module id, created on first use from the repository's forum address,
 * and runs each server call through request, which joins that address with a page name. loadConfig
 * and signIn store their results on the ForumModule, where its flags and signed-in state read
 * them. signIn and signOut post the single account set by setAccount. request blocks on the
 * network for up to its timeouts, so calls belong off the main thread.
 */
package com.wellaren.service;

import android.text.TextUtils;

import com.wellaren.data.DataRepository;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatisticsData;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.service.model.ServiceResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to each forum module's server over HTTP with JSON, for the one account the app holds.
 */
public final class ForumManager {
    /**
     * Volatile so values set on one thread are seen by the background thread that posts them.
     */
    public volatile String accountId;
    public volatile String accountCode;

    private final DataRepository dataRepository;
    private final Map<Long, ForumModule> modules = new HashMap<>();

    public ForumManager(DataRepository dataRepository) {
        this.dataRepository = dataRepository;
    }

    /**
     * Synchronized so two threads asking for the same id share one ForumModule instead of creating
     * two.
     */
    public synchronized ForumModule getModule(long id) {
        ForumModule module = modules.get(id);
        if (module == null) {
            // An id that is not in the repository makes getModuleById return null, and this line
            // then throws NullPointerException.
            module = new ForumModule(id, dataRepository.getModuleById(id).getForumAddress());
            modules.put(id, module);
        }
        return module;
    }

    public boolean hasAccount() {
        // Both values must be non-empty; TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountCode);
    }

    public void setAccount(String accountId, String accountCode) {
        this.accountId = accountId;
        this.accountCode = accountCode;
    }

    public void loadConfig(long id) throws IOException, JSONException {
        ForumModule module = getModule(id);
        JSONObject json = request(module, "config", null);
        ForumModule.ForumConfig config = new ForumModule.ForumConfig();
        config.signUpFlag = json.optString("signUpFlag", null);
        config.guestPeopleFlag = json.optString("guestPeopleFlag", null);
        config.guestSearchFlag = json.optString("guestSearchFlag", null);
        config.messageFlag = json.optString("messageFlag", null);
        config.conversationFlag = json.optString("conversationFlag", null);
        config.memberListHiddenFlag = json.optString("memberListHiddenFlag", null);
        // Assigned only after every flag is filled, so other threads never see a half-built
        // config.
        module.forumConfig = config;
    }

    /** Signs the account in and sets the module's user; without an account it does nothing. */
    public void signIn(long id) throws IOException, JSONException {
        // accountForm needs both values, so this guard comes before any request.
        if (!hasAccount()) {
            return;
        }
        ForumModule module = getModule(id);
        JSONObject json = request(module, "signin", accountForm());
        ForumModule.ForumUser user = new ForumModule.ForumUser();
        // getString throws JSONException when userId is missing, leaving the previous user in
        // place; optString gives "" for a missing name or avatar.
        user.userId = json.getString("userId");
        user.userName = json.optString("userName");
        user.avatarUrl = json.optString("avatarUrl");
        module.user = user;
    }

    /** Ends the account's session on the server; true when it did. */
    public boolean signOut(long id) {
        try {
            // Any exception, a refusal included, is logged and read as false, and so is a missing
            // signedOut value.
            return request(getModule(id), "signout", accountForm()).optBoolean("signedOut");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /** The figures, or success false with the server's message when it refuses. */
    public ServiceResult<ForumStatisticsData> getForumStatistics(long id) throws IOException, JSONException {
        // Starts with success false and null data, the state a refusal returns.
        ServiceResult<ForumStatisticsData> result = new ServiceResult<>();
        JSONObject json;
        try {
            json = request(getModule(id), "statistics", null);
        } catch (RefusedException ex) {
            result.message = ex.getMessage();
            return result;
        }
        ForumStatisticsData data = new ForumStatisticsData();
        data.totalThreads = figure(json, "totalThreads");
        data.totalPosts = figure(json, "totalPosts");
        data.totalMembers = figure(json, "totalMembers");
        data.activeMembers = figure(json, "activeMembers");
        data.totalOnline = figure(json, "totalOnline");
        data.guestOnline = figure(json, "guestOnline");
        result.data = data;
        result.success = true;
        return result;
    }

    private static Long figure(JSONObject json, String name) throws JSONException {
        // isNull is true for an absent key or a JSON null, both giving null; getLong throws when
        // the value is not a number.
        return json.isNull(name) ? null : json.getLong(name);
    }

    private String accountForm() throws IOException {
        // Both values are form-encoded: id "a b" and code "x&y" give
        // "accountId=a+b&accountCode=x%26y".
        return "accountId=" + URLEncoder.encode(accountId, "UTF-8") + "&accountCode=" + URLEncoder.encode(accountCode, "UTF-8");
    }

    /** GET, or POST of form when it is set; a refusal throws RefusedException with the server's message. */
    private static JSONObject request(ForumModule module, String page, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(module.address + page).openConnection();
        try {
            // Fifteen seconds each to connect and to read; a timeout surfaces as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (form != null) {
                // Output must be enabled and the body written before getResponseCode, which sends
                // the request.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // The error stream may be null; the loop's null check then leaves the body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Any status but 200 is a refusal, including other 2xx codes such as 204.
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-empty error body must be a JSON object, or JSONException is thrown
                // instead; with no message, a 503 reads "HTTP 503".
                String message = body.size() > 0 ? new JSONObject(body.toString("UTF-8")).optString("message") : "";
                throw new RefusedException(TextUtils.isEmpty(message) ? "HTTP " + status : message);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on every path, including thrown exceptions.
            connection.disconnect();
        }
    }

    /** The server answered with an error status and, where it gave one, its message. */
    public static final class RefusedException extends IOException {
        /**
         * Package-private, so only this package creates it; callers can catch it as an
         * IOException.
         */
        RefusedException(String message) {
            super(message);
        }
    }
}
