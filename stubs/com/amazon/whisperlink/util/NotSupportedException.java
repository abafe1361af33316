// Stands in for the WhisperLink SDK's exception for an operation a component does not support.
package com.amazon.whisperlink.util;

public class NotSupportedException extends RuntimeException {
}
