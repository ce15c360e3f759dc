/*
 * A Predicate that matches an InAppMessage whose id equals the id given to the constructor.
 */
package app.core;

import com.mitavan.studentcc.models.InAppMessage;

import java.util.function.Predicate;

public final class MessageIdPredicate implements Predicate {
    public final String messageId;

    public MessageIdPredicate(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public final boolean test(Object obj) {
        String id = ((InAppMessage) obj).id;
        // equals is called on the stored id, so a message with a null id simply does not match.
        return this.messageId.equals(id);
    }
}
