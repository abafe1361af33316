// Stands in for the WhisperLink SDK's marker for channels between apps on the same device.
package com.amazon.whisperlink.transport;

public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {
}
