// Stands in for the WhisperLink SDK's registrar: the devices known to this device.
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Device;

import java.util.List;

import org.apache.thrift.TException;

public interface RegistrarService {
    /** Known devices, of one explorer or (null) of all. */
    List<Device> getKnownDevices(String explorerId) throws TException;
}
