// Stands in for the WhisperLink SDK's Registrar thrift service; only its Iface type is referred to.
package com.amazon.whisperlink.service;

public class Registrar {
    public interface Iface {
    }
}
