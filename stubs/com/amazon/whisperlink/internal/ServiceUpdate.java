// Stands in for the WhisperLink SDK's ServiceUpdate: a change to the local services being announced.
package com.amazon.whisperlink.internal;

public interface ServiceUpdate {
}
