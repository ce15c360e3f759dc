/*
 * Lists the in-app messages held by the shared InAppMessageStore, with pull-to-refresh. Each
 * refresh shows the spinner, waits 500 ms, then reloads the list and shows or hides the empty
 * text. A NEW_IN_APP_MESSAGE broadcast, received between onCreate and onDestroy, starts the same
 * refresh.
 */
package com.mitavan.studentcc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitavan.studentcc.models.InAppMessage;

import java.util.List;

import app.core.InAppMessageStore;

import app.listeners.InAppMessagesRefreshListener;

import app.ui.InAppMessagesAdapter;

import tk.fenrenix.vtopchennai.R;

/**
 * The receiver checks the action again so it refreshes only for NEW_IN_APP_MESSAGE intents.
 */
public class InAppMessagesActivity extends AppCompatActivity { public static final int defaultValue = 0; public RecyclerView recyclerView; public SwipeRefreshLayout swipeRefresh; public InAppMessagesAdapter adapter; public InAppMessageStore messageManager; public TextView emptyText; public final BroadcastReceiver messageReceiver = new BroadcastReceiver() { public final void onReceive(Context context, Intent intent) { if ("NEW_IN_APP_MESSAGE".equals(intent.getAction())) { refreshMessages(); } }

};

    /**
     * postDelayed runs showMessages on the main thread after 500 ms. The spinner stays visible
     * until then.
     */
    public final void refreshMessages() { this.swipeRefresh.setRefreshing(true); this.recyclerView.postDelayed(this::showMessages, 500);

    }

    /** Shows the stored messages, or the empty text when there are none, and ends the refresh. */
    public final void showMessages() {
        List<InAppMessage> messages = this.messageManager.getMessages();
        this.adapter.setMessages(messages);
        this.emptyText.setVisibility(messages.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Loads the list once right away, then registers for broadcasts. The adapter is also given a
     * refresh listener of its own.
     */
    public final void onCreate(Bundle savedInstanceState) {  super.onCreate(savedInstanceState); this.setContentView(R.layout.activity_in_app_messages); if (this.getSupportActionBar() != null) {

            this.getSupportActionBar().setTitle("Messages"); this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_messages); this.swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);

        this.emptyText = (TextView) this.findViewById(R.id.text_empty_messages); this.messageManager = InAppMessageStore.getInstance(); this.swipeRefresh.setOnRefreshListener(new InAppMessagesRefreshListener(this)); this.adapter = new InAppMessagesAdapter(new InAppMessagesRefreshListener(this));

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this)); this.recyclerView.setAdapter(this.adapter); this.refreshMessages(); IntentFilter filter = new IntentFilter("NEW_IN_APP_MESSAGE"); ContextCompat.registerReceiver(this, this.messageReceiver, filter, 4);

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * that case is ignored.
     */
    public final void onDestroy() { super.onDestroy(); try { this.unregisterReceiver(this.messageReceiver); } catch (IllegalArgumentException ignored) {}

    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    public final boolean onOptionsItemSelected(MenuItem item) { if (item.getItemId() == android.R.id.home) { this.onBackPressed(); return true; }

        return super.onOptionsItemSelected(item);

    }

}
