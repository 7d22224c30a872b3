/*
 * Keeps user-chosen live channel names in a per-user SharedPreferences entry and copies them onto
 * EPGChannel rows in Realm. The entry is a JSON map from a channel key, as built by
 * LiveChannelOrderSync.channelKey, to a record holding the original and custom names.
 * renameChannel and restoreDefaultName change the map first, then the Realm row, and then refresh
 * the favourite and locked channel lists and run the category sync. applySavedNames writes every
 * stored custom name back onto Realm.
 */
package com.fenvozo.livestore.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvozo.livestore.adapter.CategoryBatchHelper;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LiveChannelEditSync {

    /**
     * buildKey appends the current user id to this prefix, so each user keeps a separate map.
     */
    private static final String KEY_LIVE_CHANNEL_NAMES = "live_channel_names";
    private static final String DELIMITER = "|||";
    private static final Gson GSON = new Gson();

    private LiveChannelEditSync() {
    }

    public static void applySavedNames(Context context) {
        try {
            Map<String, String> savedNames = getSavedNames(new PreferenceHelper(context));
            if (savedNames.isEmpty()) {
                return;
            }

            // The default Realm is opened only when there are names to apply, and it is closed
            // after the transaction.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new ApplyNamesTransaction(savedNames));
            realm.close();
        } catch (Exception ignored) {
        }
    }

    private static String buildKey(PreferenceHelper helper) {
        return KEY_LIVE_CHANNEL_NAMES + helper.getSharedPreferenceUserId();
    }

    /**
     * Returns the original name, which is the text before the first delimiter, so "BBC One|||BBC"
     * gives "BBC One". A value without a delimiter is returned whole, and null or empty gives "".
     */
    private static String defaultName(String saved) {
        if (TextUtils.isEmpty(saved)) {
            return "";
        }
        int idx = saved.indexOf(DELIMITER);
        if (idx >= 0) {
            return saved.substring(0, idx);
        }
        return saved;
    }

    /**
     * Returns the custom name, which is the text after the first delimiter, so "BBC One|||BBC"
     * gives "BBC". A value without a delimiter is returned whole.
     */
    public static String displayName(String saved) {
        if (TextUtils.isEmpty(saved)) {
            return "";
        }
        int idx = saved.indexOf(DELIMITER);
        if (idx >= 0) {
            return saved.substring(idx + DELIMITER.length());
        }
        return saved;
    }

    /**
     * Scans the entries in map iteration order and returns the key of the first one whose custom
     * name equals the given name, or null if none does.
     */
    private static String findKeyByDisplayName(Map<String, String> saved, String name) {
        if (saved == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : saved.entrySet()) {
            if (TextUtils.equals(displayName(entry.getValue()), name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Parses the current user's stored JSON map. Missing, empty or unparsable data each give a new
     * empty map, so callers never receive null.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getSavedNames(PreferenceHelper helper) {
        try {
            String saved = helper.settings.getString(buildKey(helper), "");
            if (TextUtils.isEmpty(saved)) {
                return new LinkedHashMap<>();
            }
            Map<String, String> map = GSON.fromJson(saved, Map.class);
            return map != null ? map : new LinkedHashMap<>();
        } catch (Exception ignored) {
            return new LinkedHashMap<>();
        }
    }

    // A record holds the original name and the custom name, joined by the delimiter.
    private static String makeRecord(String original, String custom) {
        return (original == null ? "" : original) + DELIMITER + (custom == null ? "" : custom);
    }

    /**
     * A channel without a stream id is keyed by its name, and after a rename that name no longer
     * equals the stored key. So when the direct key is absent, the entry whose custom name equals
     * the channel's current name is used instead. If neither matches, the direct key is returned
     * and a new entry is made under it.
     */
    private static String resolveKey(Map<String, String> saved, String key, String name) {
        if (saved != null && saved.containsKey(key)) {
            return key;
        }
        String byName = findKeyByDisplayName(saved, name);
        return byName != null ? byName : key;
    }

    /**
     * The trimmed new name must not be empty. The original comes from an existing record, or from
     * the current name when there is none, so repeated renames keep the first name. Renaming back
     * to the original deletes the entry instead of storing equal halves. For example, stream id
     * "101" named "BBC One" renamed to "BBC" stores "BBC One|||BBC" under "101", and renaming it
     * to "BBC One" later removes that key. Errors are swallowed.
     */
    public static void renameChannel(Context context, EPGChannel channel, String newName) {
        if (channel == null) {
            return;
        }

        String custom = newName == null ? "" : newName.trim();
        if (TextUtils.isEmpty(custom)) {
            Toast.makeText(context, "Channel name cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            PreferenceHelper helper = new PreferenceHelper(context);
            Map<String, String> saved = getSavedNames(helper);
            String key = LiveChannelOrderSync.channelKey(channel);
            String liveName = channel.getName();
            String actualKey = resolveKey(saved, key, liveName);

            if (TextUtils.isEmpty(actualKey)) {
                return;
            }

            String original = defaultName(saved.get(actualKey));
            if (TextUtils.isEmpty(original)) {
                original = liveName;
            }

            if (custom.equals(original)) {
                saved.remove(actualKey);
            } else {
                saved.put(actualKey, makeRecord(original, custom));
            }
            saveNames(helper, saved);

            // The Realm row changes only after the preferences are saved, and the favourite and
            // locked lists are read from Realm after this, so they see the new name.
            RealmController.with().realm.executeTransaction(new RenameTransaction(channel, custom));

            updateFavLockPrefs(helper);
            CategorySyncHelper.syncCurrentProfile(context);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when there is no record or the record has no original name. Otherwise it drops
     * the entry, puts the original name back on the Realm row, and then does the same list refresh
     * and sync as a rename.
     */
    public static void restoreDefaultName(Context context, EPGChannel channel) {
        if (channel == null) {
            return;
        }

        try {
            PreferenceHelper helper = new PreferenceHelper(context);
            Map<String, String> saved = getSavedNames(helper);
            if (saved.isEmpty()) {
                return;
            }

            String key = LiveChannelOrderSync.channelKey(channel);
            String actualKey = resolveKey(saved, key, channel.getName());
            String record = saved.get(actualKey);
            if (record == null) {
                return;
            }

            String original = defaultName(record);
            if (TextUtils.isEmpty(original)) {
                return;
            }

            saved.remove(actualKey);
            saveNames(helper, saved);

            RealmController.with().realm.executeTransaction(new RenameTransaction(channel, original));

            updateFavLockPrefs(helper);
            CategorySyncHelper.syncCurrentProfile(context);
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty map removes the preference entry instead of storing "{}". apply() updates the
     * in-memory preferences at once and writes them to disk in the background.
     */
    private static void saveNames(PreferenceHelper helper, Map<String, String> saved) {
        if (helper == null || saved == null) {
            return;
        }
        SharedPreferences.Editor editor = helper.settings.edit();
        String key = buildKey(helper);
        if (saved.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(saved));
        }
        editor.apply();
    }

    /**
     * A null map is ignored, while an empty map clears the stored entry through saveNames.
     */
    public static void saveRestoredNames(PreferenceHelper helper, Map<String, String> saved) {
        if (saved == null) {
            return;
        }
        saveNames(helper, new LinkedHashMap<>(saved));
    }

    public static void showRenameDialog(Context context, EPGChannel channel) {
        if (channel == null) {
            return;
        }

        // The field starts with the current name and the cursor at its end. Cancel closes the
        // dialog without changes, and Save passes the text to renameChannel.
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(channel.getName());
        input.setSelection(input.getText().length());

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Rename channel")
                .setView(input)
                .setPositiveButton("Save", new RenameClick(context, channel, input))
                .setNegativeButton("Cancel", null)
                .show();
        CategoryBatchHelper.styleDialog(dialog);
    }

    /**
     * Reads the favourite and locked channel name lists from Realm again and stores them in
     * preferences, so the stored lists follow the names now in Realm.
     */
    private static void updateFavLockPrefs(PreferenceHelper helper) {
        helper.setSharedPreferenceLiveFavChannels(RealmController.with().getFavChannelNames());
        helper.setSharedPreferenceLiveLockChannels(RealmController.with().getLockChannelNames());
    }

    /**
     * Runs inside a Realm write transaction and sets each stored custom name on the matching
     * channel, found by stream id and then by name. Entries with an empty custom name, or with no
     * matching channel, are skipped.
     */
    private static final class ApplyNamesTransaction implements Realm.Transaction {
        private final Map<String, String> saved;

        ApplyNamesTransaction(Map<String, String> saved) {
            this.saved = saved;
        }

        @Override
        public void execute(Realm realm) {
            if (saved == null) {
                return;
            }
            for (Map.Entry<String, String> entry : saved.entrySet()) {
                String key = entry.getKey();
                String name = displayName(entry.getValue());
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                EPGChannel channel = LiveChannelOrderSync.findChannel(realm, key);
                if (channel != null) {
                    channel.setName(name);
                }
            }
        }
    }

    /**
     * Setting the name inside executeTransaction is what allows Realm to accept the change on a
     * managed channel object.
     */
    private static final class RenameTransaction implements Realm.Transaction {
        private final EPGChannel channel;
        private final String name;

        RenameTransaction(EPGChannel channel, String name) {
            this.channel = channel;
            this.name = name;
        }

        @Override
        public void execute(Realm realm) {
            if (channel != null) {
                channel.setName(name);
            }
        }
    }

    private static final class RenameClick implements DialogInterface.OnClickListener {
        private final Context context;
        private final EPGChannel channel;
        private final EditText input;

        RenameClick(Context context, EPGChannel channel, EditText input) {
            this.context = context;
            this.channel = channel;
            this.input = input;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null Editable is passed as an empty string, which renameChannel rejects with a
            // toast.
            Editable edit = input.getText();
            String text = edit == null ? "" : edit.toString();
            renameChannel(context, channel, text);
        }
    }
}
