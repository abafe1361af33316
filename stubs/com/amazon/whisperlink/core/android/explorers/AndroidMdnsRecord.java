// Stands in for the WhisperLink SDK's record of one discovered DNS-SD service instance.
package com.amazon.whisperlink.core.android.explorers;

public class AndroidMdnsRecord {
    public final String sid;

    public AndroidMdnsRecord(String sid) {
        this.sid = sid;
    }
}
