package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.ActionClickListener;
import com.mitavan.studentcc.models.InAppMessage;

import java.util.ArrayList;
import java.util.List;

import tk.fenrenix.vtopchennai.R;

/**
 * The list of InAppMessagesActivity: one card per message with its title, text and time; unread
 * messages show the unread dot. A tap (snackbar ActionClickListener kind 5) marks the message read,
 * opens its action URL if it has one, and asks the callback to refresh the list.
 */
public final class InAppMessagesAdapter extends RecyclerView.Adapter<InAppMessagesAdapter.MessageViewHolder> {

    /** Told to reload the messages after one was opened. */
    public interface RefreshListener {
    }

    public final RefreshListener callback;
    public final ArrayList<InAppMessage> messages = new ArrayList<>();

    public InAppMessagesAdapter(RefreshListener callback) {
        this.callback = callback;
    }

    /** Replaces the shown messages. */
    public final void setMessages(List<InAppMessage> list) {
        messages.clear();
        if (list != null) messages.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_app_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        InAppMessage message = messages.get(position);
        holder.title.setText(message.title);
        holder.body.setText(message.message);
        holder.time.setText(message.getFormattedTime());
        holder.unread.setVisibility(message.isRead ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new ActionClickListener(5, this, message));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView body;
        public final TextView time;
        public final View unread;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_view_message_title);
            body = itemView.findViewById(R.id.text_view_message_body);
            time = itemView.findViewById(R.id.text_view_message_time);
            unread = itemView.findViewById(R.id.view_unread_indicator);
        }
    }
}
