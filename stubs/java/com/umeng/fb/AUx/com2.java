// Stand-in for a class of the feedback SDK that the code calls under the scrambled name com.umeng.fb.AUx.com2:
// the feedback conversation, kept in memory. a(String) adds the user's message; replies come only from addReply
// (a test plays the other side) and reach the conversation at the next sync, a(nul). Nothing is sent anywhere.
package com.umeng.fb.AUx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class com2 {

    private final List<com5> messages = new ArrayList<com5>();
    private final List<com4> pendingReplies = new ArrayList<com4>();

    /** The whole conversation, oldest first (a copy). */
    public synchronized List<com5> a() {
        return new ArrayList<com5>(messages);
    }

    public synchronized void a(String text) {
        messages.add(new com5(text, new Date()));
    }

    /** Queues a reply to the user; it joins the conversation at the next sync. */
    public synchronized void addReply(String text) {
        pendingReplies.add(new com4(text, new Date()));
    }

    /** Sync: the replies that arrived join the conversation and go to a(List), then a() tells that the sync is over. */
    public void a(nul listener) {
        List<com4> arrived;
        synchronized (this) {
            arrived = new ArrayList<com4>(pendingReplies);
            pendingReplies.clear();
            messages.addAll(arrived);
        }
        if (listener != null) {
            listener.a(arrived);
            listener.a();
        }
    }

    public interface nul {
        void a(List<com4> replies);

        void a();
    }
}
