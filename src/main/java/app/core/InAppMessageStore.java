/*
 * Keeps in-app messages and dismissed message ids as JSON strings in one private SharedPreferences
 * file, using Gson to convert them to and from lists. Every read and write goes through
 * MainApplication.appContext; while that is null, reads give an empty list or false and saves do
 * nothing. markAsRead loads the whole list, changes one entry and writes the whole list back.
 * getInstance creates one shared instance the first time it is called.
 */
package app.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavan.studentcc.models.InAppMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InAppMessageStore {
    private static final String DISMISSED_IDS_KEY = "dismissed_message_ids";
    private static final String MESSAGES_KEY = "in_app_messages";
    private static final String PREFS_NAME = "com.example.studentcc";
    public static InAppMessageStore instance;
    public final Gson gson = new Gson();

    /**
     * Gson needs the element type of List<String> at runtime, and generic types are erased, so
     * this subclass carries it.
     */
    public static final class DismissedIdListType extends TypeToken<List<String>> {
    }

    public static final class InAppMessageListType extends TypeToken<List<InAppMessage>> {
    }

    public final List<InAppMessage> getMessages() {
        Context context = MainApplication.appContext;
        if (context == null) {
            return new ArrayList();
        }
        // A missing key falls back to "[]", which gives an empty list; a stored JSON "null" gives
        // null, which the next line replaces with an empty list.
        List<InAppMessage> list = (List) this.gson.fromJson(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(MESSAGES_KEY, "[]"), new InAppMessageListType().getType());
        return list != null ? list : new ArrayList<>();
    }

    public static InAppMessageStore getInstance() {
        if (instance == null) {
            instance = new InAppMessageStore();
        }
        return instance;
    }

    public final boolean isDismissed(String str) {
        Context context = MainApplication.appContext;
        if (context == null) {
            return false;
        }
        List list = (List) this.gson.fromJson(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(DISMISSED_IDS_KEY, "[]"), new DismissedIdListType().getType());
        return list != null && list.contains(str);
    }

    public final void markAsRead(String str) {
        List<InAppMessage> messages = getMessages();
        Iterator<InAppMessage> it = messages.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            InAppMessage next = it.next();
            // Only the first message with a matching id is flagged, and a null id throws
            // NullPointerException here.
            if (str.equals(next.id)) {
                next.isRead = true;
                break;
            }
        }
        // The list is written back even when no id matched, so an unknown id rewrites the same
        // data.
        saveMessages(messages);
    }

    public final void saveMessages(List<InAppMessage> list) {
        Context context = MainApplication.appContext;
        if (context == null) {
            return;
        }
        // apply() queues the write in the background and reports no result.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(MESSAGES_KEY, this.gson.toJson(list)).apply();
    }
}
