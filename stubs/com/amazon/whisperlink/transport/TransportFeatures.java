// Stands in for the WhisperLink SDK's transport features; channels are ordered by priority.
package com.amazon.whisperlink.transport;

public class TransportFeatures implements Comparable<TransportFeatures> {
    private int priority;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(TransportFeatures other) {
        return Integer.compare(priority, other.priority);
    }
}
